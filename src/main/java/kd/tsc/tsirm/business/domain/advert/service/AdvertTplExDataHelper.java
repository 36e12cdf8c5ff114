/*
 * Loads single adverts and lists the organizations where the current user has the advert view
 * permission item on a given entity, turning full permission into the ids of every bos_org row.
 */
package kd.tsc.tsirm.business.domain.advert.service;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 招聘广告数据与组织权限
 */
public final class AdvertTplExDataHelper {

    private static final AdvertTplExDataHelper INSTANCE = new AdvertTplExDataHelper();

    private AdvertTplExDataHelper() {
    }

    public static AdvertTplExDataHelper getInstance() {
        return INSTANCE;
    }

    public DynamicObject queryAdvert(Long advertId) {
        return new HRBaseServiceHelper("tsirm_advert").loadOne(advertId);
    }

    /**
     * 当前用户对该实体有查看权限的组织；有全部组织权限时为所有组织
     */
    public static List<Long> getAllPermOrgIds(String entity) {
        // Uses the same view permission item as AdvertPermHelper, for the current user and the
        // given entity.
        HasPermOrgResult result = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), "01",
                "2+TXFE9NU13A", entity, AdvertPermHelper.PERM_ITEM_VIEW);
        // A restricted user gets the permitted org list as returned; only full permission triggers
        // the unfiltered bos_org load below.
        if (!result.hasAllOrgPerm()) {
            return result.getHasPermOrgs();
        }
        // Null filters load every org row, so full-permission users get the ids of all
        // organizations.
        return Arrays.stream(new HRBaseServiceHelper("bos_org").load("id", null))
                .map(org -> org.getLong("id")).collect(Collectors.toList());
    }
}
