/*
 * Holds the approval-state letters of advert publications, read through getStateKey.
 */
package kd.tsc.tsirm.common.enums.advert;

/**
 * 招聘广告发布单审批状态
 */
public enum AdvertApprovalStateEnum {
    /** 已发布-待审核 */
    ADVERT_APPROVAL_AUDIT_WAIT("B"),
    /** 已发布-审核中 */
    ADVERT_APPROVAL_AUDIT_WAIT_SUBMIT("D"),
    /** 已发布-已审核 */
    ADVERT_APPROVAL_AUDIT_PASS("C"),
    /** 已发布-审核驳回 */
    ADVERT_APPROVAL_AUDIT_NOTPASS("E"),
    /** 已发布-无需审核 */
    ADVERT_APPROVAL_AUDIT_NOT("H"),
    /** 已废弃 */
    ADVERT_APPROVAL_AUDIT_DROP("F");

    /**
     * Declaration order (B, D, C, E, H, F) differs from letter order, so ordinal() does not follow
     * the codes.
     */
    private final String stateKey;

    AdvertApprovalStateEnum(String stateKey) {
        this.stateKey = stateKey;
    }

    public String getStateKey() {
        return stateKey;
    }
}
