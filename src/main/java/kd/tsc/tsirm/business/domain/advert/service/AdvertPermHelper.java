/*
 * Singleton that tells whether the current user holds the advert view permission item on
 * tsirm_advert; AdvertTplExDataHelper reuses the same item id.
 */
package kd.tsc.tsirm.business.domain.advert.service;

import kd.bos.context.RequestContext;
import kd.bos.form.FormShowParameter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 招聘广告权限
 */
public final class AdvertPermHelper {

    /**
     * 查看权限项
     */
    public static final String PERM_ITEM_VIEW = "47150e89000000ac";

    private static final AdvertPermHelper INSTANCE = new AdvertPermHelper();

    private AdvertPermHelper() {
    }

    public static AdvertPermHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 当前用户在页面校验权限的应用下是否有广告的查看权限
     */
    public boolean verifyHasAdvViewPerm(FormShowParameter formShowParameter) {
        // The app checked is the one the form show parameter names for permission checks, so one
        // user may get different answers on pages opened under different apps.
        return PermissionServiceHelper.hasSpecificPerm(RequestContext.get().getCurrUserId(),
                formShowParameter.getCheckRightAppId(), "tsirm_advert", PERM_ITEM_VIEW);
    }
}
