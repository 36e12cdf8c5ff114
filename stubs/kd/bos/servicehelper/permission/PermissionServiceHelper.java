// Stand-in for the host platform's permission service. A run or test restricts a permission item
// to some organisations (none: refused); an item never restricted is held in every organisation.
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.permission.api.HasPermOrgResult;

public final class PermissionServiceHelper {
    private static final Map<String, List<Long>> RESTRICTED = new HashMap<>();

    private PermissionServiceHelper() {
    }

    /** Restricts the permission item to these organisations; null lifts the restriction. */
    public static void restrict(String permItemId, List<Long> orgIds) {
        if (orgIds == null) {
            RESTRICTED.remove(permItemId);
        } else {
            RESTRICTED.put(permItemId, new ArrayList<>(orgIds));
        }
    }

    public static boolean hasSpecificPerm(long userId, String appId, String entityNum, String permItemId) {
        return !RESTRICTED.containsKey(permItemId) || !RESTRICTED.get(permItemId).isEmpty();
    }

    public static boolean checkPermission(long userId, String appId, String entityNum, String permItemId) {
        return hasSpecificPerm(userId, appId, entityNum, permItemId);
    }

    public static HasPermOrgResult getAllPermOrgs(long userId, String orgViewType, String appId, String entityNum,
                                                  String permItemId) {
        List<Long> orgs = RESTRICTED.get(permItemId);
        return new HasPermOrgResult(orgs == null, orgs == null ? new ArrayList<>() : orgs);
    }
}
