/*
 * One shared lookup of platform users by id, backed by a single service helper for the bos_user
 * entity.
 */
package kd.tsc.tsirm.business.domain.intv.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 用户（bos_user：name、email、phone）
 */
public final class BosUserServiceHelper {

    private static final BosUserServiceHelper INSTANCE = new BosUserServiceHelper();

    private final HRBaseServiceHelper user = new HRBaseServiceHelper("bos_user");

    private BosUserServiceHelper() {
    }

    public static BosUserServiceHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Loads the full user record by primary key.
     */
    public DynamicObject getUser(long userId) {
        return user.loadOne(userId);
    }
}
