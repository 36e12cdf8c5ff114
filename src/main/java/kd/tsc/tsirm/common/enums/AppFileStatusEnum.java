package kd.tsc.tsirm.common.enums;

/**
 * 应聘档案候选人状态
 */
public enum AppFileStatusEnum {
    IN_PROCESS("A"),
    OUT("C"),
    ENDEMP("F"),
    EXPIRED("G");

    private final String value;

    AppFileStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
