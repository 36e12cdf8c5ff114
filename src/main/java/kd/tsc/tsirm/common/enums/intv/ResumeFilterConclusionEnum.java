/*
 * Maps resume screening conclusions to codes 1 pass, 2 pending and 3 fail; checkType accepts only
 * these three codes.
 */
package kd.tsc.tsirm.common.enums.intv;

/**
 * 简历筛选结论
 */
public enum ResumeFilterConclusionEnum {
    PASS("1"),
    PENDING("2"),
    FAIL("3");

    private final String type;

    ResumeFilterConclusionEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * 是否为有效的筛选结论
     */
    public static boolean checkType(String type) {
        for (ResumeFilterConclusionEnum conclusion : values()) {
            // equals is called on the constant's code, so a null input returns false instead of
            // throwing.
            if (conclusion.type.equals(type)) {
                return true;
            }
        }
        return false;
    }
}
