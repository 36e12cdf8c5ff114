/*
 * Gives each position status its letter code; D is not used, so INVALID is E.
 */
package kd.tsc.tsirm.common.enums;

/**
 * 招聘职位状态
 */
public enum PositionStatusEnum {
    OPEN("A"),
    DRAFT("B"),
    STOP("C"),
    INVALID("E");

    private final String value;

    PositionStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
