/*
 * Holds the code of each user-to-advert relation; collection is the only one, with code 1.
 */
package kd.tsc.tsirm.common.enums.advert;

/**
 * 用户与招聘广告的关系类型
 */
public enum UserAdvertRelTypeEnum {
    /** 收藏 */
    COLLECTION("1");

    private final String type;

    UserAdvertRelTypeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
