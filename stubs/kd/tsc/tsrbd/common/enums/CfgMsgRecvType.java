// Replacement for the base-data application: who receives a configured message, by the id of the
// preset record.
package kd.tsc.tsrbd.common.enums;

public enum CfgMsgRecvType {
    CANDIDATE("1010"),
    INTERVIEWER("1020"),
    RECEIVER("1030");

    private final String baseDataId;

    CfgMsgRecvType(String baseDataId) {
        this.baseDataId = baseDataId;
    }

    public String getBaseDataId() {
        return baseDataId;
    }
}
