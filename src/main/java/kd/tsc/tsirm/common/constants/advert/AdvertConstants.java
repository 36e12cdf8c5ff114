/*
 * Gives the localized error shown when an advert's position is not in recruiting status.
 */
package kd.tsc.tsirm.common.constants.advert;

import kd.bos.dataentity.resource.ResManager;

/**
 * 招聘广告常量
 */
public final class AdvertConstants {

    private AdvertConstants() {
    }

    public static String STATUS_ERROR_NOTICE() {
        return ResManager.loadKDString("只有“招聘中”的职位可以发布广告。", "AdvertConstants_0", "tsc-tsirm-common");
    }
}
