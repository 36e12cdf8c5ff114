/*
 * Lists the seven candidate status codes, A to G. Each code has a multi-language label bridge that
 * uses the Chinese default text from tsc-tsirm-common. getEnum maps a stored code back to its
 * constant.
 */
package kd.tsc.tsirm.common.enums;

import kd.bos.dataentity.entity.MultiLangEnumBridge;

/**
 * 应聘档案候选人状态
 */
public enum AppFileStatusEnum {
    IN_PROCESS("A", new MultiLangEnumBridge("在招", "AppFileStatusEnum_0", "tsc-tsirm-common")),
    TBEMP("B", new MultiLangEnumBridge("待入职", "AppFileStatusEnum_1", "tsc-tsirm-common")),
    OUT("C", new MultiLangEnumBridge("已淘汰", "AppFileStatusEnum_2", "tsc-tsirm-common")),
    INVALID("D", new MultiLangEnumBridge("已转变", "AppFileStatusEnum_3", "tsc-tsirm-common")),
    EMPED("E", new MultiLangEnumBridge("已入职", "AppFileStatusEnum_4", "tsc-tsirm-common")),
    ENDEMP("F", new MultiLangEnumBridge("终止入职", "AppFileStatusEnum_5", "tsc-tsirm-common")),
    EXPIRED("G", new MultiLangEnumBridge("已过期", "AppFileStatusEnum_6", "tsc-tsirm-common"));

    private final String value;

    private final MultiLangEnumBridge text;

    AppFileStatusEnum(String value, MultiLangEnumBridge text) {
        this.value = value;
        this.text = text;
    }

    public String getValue() {
        return value;
    }

    public MultiLangEnumBridge getText() {
        return text;
    }

    /**
     * 状态值对应的枚举，未知值为 null
     */
    public static AppFileStatusEnum getEnum(String value) {
        // Linear scan over values(). Because equals is called on the constant's code, a null or
        // unknown value falls through to null, e.g. getEnum("X") returns null, so callers must
        // check for null.
        for (AppFileStatusEnum status : values()) {
            if (status.value.equals(value)) {
                return status;
            }
        }
        return null;
    }
}
