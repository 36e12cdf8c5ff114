package kd.tsc.tsirm.business.domain.advert.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tsirm.common.enums.PositionStatusEnum;

/**
 * 招聘广告业务规则
 */
public final class AdvertBusinessHelper {

    private AdvertBusinessHelper() {
    }

    /**
     * 只有招聘中的职位可以发布广告
     */
    public static boolean checkPositionOpen(DynamicObject position) {
        return PositionStatusEnum.OPEN.getValue().equals(position.getString("positionstatus"));
    }
}
