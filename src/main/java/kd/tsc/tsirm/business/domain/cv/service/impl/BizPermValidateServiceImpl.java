/*
 * Checks one fixed permission on the hbss_laborreltype entity through the platform permission
 * service.
 */
package kd.tsc.tsirm.business.domain.cv.service.impl;

import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 业务权限校验
 */
public final class BizPermValidateServiceImpl {

    private static final BizPermValidateServiceImpl INSTANCE = new BizPermValidateServiceImpl();

    private BizPermValidateServiceImpl() {
    }

    public static BizPermValidateServiceImpl getInstance() {
        return INSTANCE;
    }

    /**
     * 用户是否有用工关系类型配置的查看权限
     */
    public Boolean hasBizPermInLaborrelTypeConf(long userId) {
        // The app and permission-item ids are fixed strings, so the answer varies only with the
        // user id.
        return PermissionServiceHelper.hasSpecificPerm(userId, "2+TXFE9NU13A", "hbss_laborreltype", "47150e89000000ac");
    }
}
