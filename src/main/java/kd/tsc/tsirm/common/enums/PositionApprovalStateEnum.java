/*
 * Maps each approval state of a position application to a one-letter code. B and D are not used,
 * so the letters are not contiguous.
 */
package kd.tsc.tsirm.common.enums;

/**
 * 招聘职位申请单审批状态
 */
public enum PositionApprovalStateEnum {
    SAVE("A"),
    AUDITPASS("C"),
    AUDITNOTPASS("E"),
    DISCARD("F"),
    REJECTTOSUBMIT("G"),
    NOCHECK("H");

    private final String value;

    PositionApprovalStateEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
