/*
 * Holds exam type codes; the written exam is the only type, with code 1.
 */
package kd.tsc.tsirm.common.enums.intv;

/**
 * 考试类型
 */
public enum ExamTypeEnum {
    /** 笔试 */
    DIC_EXAMTYPE_WRITTEN("1");

    private final String code;

    ExamTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
