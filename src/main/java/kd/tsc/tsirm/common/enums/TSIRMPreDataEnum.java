/*
 * Exposes three preset record ids, 1010, 1020 and 1030, as the boxed Longs that getId returns.
 */
package kd.tsc.tsirm.common.enums;

/**
 * 预置数据：面试方式（现场、电话、视频）
 */
public enum TSIRMPreDataEnum {
    KEY_1010(1010L),
    KEY_1020(1020L),
    KEY_1030(1030L);

    private final Long id;

    TSIRMPreDataEnum(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
