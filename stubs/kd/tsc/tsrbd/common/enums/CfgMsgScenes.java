// Replacement for the base-data application: the scenes of the message configuration page, by the
// id of the preset record.
package kd.tsc.tsrbd.common.enums;

public enum CfgMsgScenes {
    ARRANGE_INTERVIEW("1010"),
    CANCEL_INTERVIEW("1020");

    private final String baseDataId;

    CfgMsgScenes(String baseDataId) {
        this.baseDataId = baseDataId;
    }

    public String getBaseDataId() {
        return baseDataId;
    }
}
