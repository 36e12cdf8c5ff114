// Stand-in for the host platform's HR master-data services. The organisation query is answered from
// the organisation records in the store (bos_adminorg, parentorg); nothing else runs here.
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.orm.query.QFilter;

public final class HRMServiceHelper {
    private HRMServiceHelper() {
    }

    /** querySubOrgToList: every organisation below the given ones, each as a map with its orgId. */
    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object[] args) {
        if (!"querySubOrgToList".equals(methodName)) {
            throw new UnsupportedOperationException(appId + "." + serviceName + "." + methodName + " is not served here");
        }
        List<Map<String, Object>> subOrgs = new ArrayList<>();
        List<Object> parents = new ArrayList<>((Collection<?>) args[0]);
        while (!parents.isEmpty()) {
            List<Object> children = new ArrayList<>();
            for (DynamicObject org : DataStore.load("bos_adminorg", new QFilter("parentorg", "in", parents).toArray(), null)) {
                Map<String, Object> subOrg = new HashMap<>(2);
                subOrg.put("orgId", org.getPkValue());
                subOrgs.add(subOrg);
                children.add(org.getPkValue());
            }
            parents = children;
        }
        return subOrgs;
    }
}
