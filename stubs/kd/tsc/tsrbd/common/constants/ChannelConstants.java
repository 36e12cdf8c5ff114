// Replacement for the base-data application: the preset recruitment channels.
package kd.tsc.tsrbd.common.constants;

public interface ChannelConstants {
    /** The internal recruitment channel. */
    Long INTRECO_CHANNEL_ID = 1010L;
}
