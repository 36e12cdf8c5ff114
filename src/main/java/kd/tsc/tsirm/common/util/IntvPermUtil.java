/*
 * Checks one permission item of an entity for the current user through the platform permission
 * service, using this app's fixed id.
 */
package kd.tsc.tsirm.common.util;

import kd.bos.context.RequestContext;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 面试的操作权限
 */
public final class IntvPermUtil {

    private static final String APP_ID = "2+TXFE9NU13A";

    private IntvPermUtil() {
    }

    /**
     * 当前用户在该组织是否有实体的该权限项
     */
    public static boolean verifyHasPerm(String entityNumber, String permItem, long orgId) {
        HasPermOrgResult result = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), "01",
                APP_ID, entityNumber, permItem);
        // Passes when the user holds the item in all orgs or orgId is among the permitted orgs,
        // e.g. permitted [100, 200] with orgId 200 gives true.
        return result.hasAllOrgPerm() || result.getHasPermOrgs().contains(orgId);
    }
}
