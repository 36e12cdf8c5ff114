// Replacement for the base-data application: the preset message channels, by the id of their record.
package kd.tsc.tsrbd.common.constants;

public interface MsgTplConstants {
    Long EMAIL_CHANNEL_PRIMARY_KEY = 475773782250774528L;
    Long SMS_CHANNEL_PRIMARY_KEY = 475773159430184960L;
}
