/*
 * Each value's text equals its constant name. verifyCert stores FORBIDDEN's text as infoType.
 */
package kd.tsc.tsirm.business.license;

/**
 * 许可校验结果类型
 */
public enum VerifyCertTypeEnum {
    WARNING("WARNING"),
    EXCEED("EXCEED"),
    FORBIDDEN("FORBIDDEN");

    private final String value;

    VerifyCertTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
