// Replacement for the base-data application: a candidate's sign-in status at an interview, by the
// text shown for it.
package kd.tsc.tsrbd.common.enums;

import kd.bos.dataentity.resource.ResManager;

public enum SignStatusEnum {
    UN_SIGN("未签到", "SignStatusEnum_0"),
    SIGN_COMPLETE("已签到", "SignStatusEnum_1"),
    UN_READY("未就绪", "SignStatusEnum_2");

    private final String text;
    private final String resourceId;

    SignStatusEnum(String text, String resourceId) {
        this.text = text;
        this.resourceId = resourceId;
    }

    public String getValue() {
        return ResManager.loadKDString(text, resourceId, "tsc-tsrbd-common");
    }
}
