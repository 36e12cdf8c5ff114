// Replacement for the base-data application: the scenes a message template applies to, by the id of
// their preset record.
package kd.tsc.tsrbd.common.enums;

public enum AppingSceneEnum {
    NOTICE_INTE(1010L),
    NOTICE_INTE_MODIFY(1020L),
    NOTICE_INTE_CANCEL(1030L),
    NOTICE_EXAM(1040L),
    NOTICE_FILTERRECOMMEND(1050L);

    private final long combKey;

    AppingSceneEnum(long combKey) {
        this.combKey = combKey;
    }

    public long getCombKey() {
        return combKey;
    }
}
