// Replacement for the base-data application: shared constants.
package kd.tsc.tsrbd.common.constants;

public interface TSCBaseConstants {
    /** How long a success notification stays, in milliseconds. */
    int SUCCESS_NOTIFICATION_DEFAULT_TIME = 3000;
}
