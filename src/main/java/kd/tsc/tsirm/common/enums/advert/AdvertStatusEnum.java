/*
 * Maps advert publish states to codes A pending, S released and E failed, read through getCode.
 */
package kd.tsc.tsirm.common.enums.advert;

/**
 * 招聘广告发布状态
 */
public enum AdvertStatusEnum {
    PENDING_RELEASE("A"),
    RELEASED("S"),
    RELEASE_FAILED("E");

    private final String code;

    AdvertStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
