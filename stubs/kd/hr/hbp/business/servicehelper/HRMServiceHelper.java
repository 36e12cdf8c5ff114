// Stand-in for the host platform's HR master-data services. The organisation query is answered from
// the organisation records in the store (bos_adminorg, parentorg), the users of employees from the
// employee records (hrpi_employee, user); nothing else runs here.
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.orm.query.QFilter;

public final class HRMServiceHelper {
    private HRMServiceHelper() {
    }

    /**
     * querySubOrgToList: every organisation below the given ones, each as a map with its orgId;
     * getUserIdByPersonInfo: success and, by employee id, the employee's user.
     */
    @SuppressWarnings("unchecked")
    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object[] args) {
        if ("getUserIdByPersonInfo".equals(methodName)) {
            Map<Long, Map<String, Long>> users = new LinkedHashMap<>();
            for (Object id : ((Map<String, List<Long>>) args[0]).get("employee")) {
                for (DynamicObject employee : DataStore.load("hrpi_employee", new QFilter("id", "=", id).toArray(), null)) {
                    if (employee.get("user") != null) {
                        users.put(employee.getLong("id"), Collections.singletonMap("user", employee.getLong("user")));
                    }
                }
            }
            Map<String, Object> result = new HashMap<>(2);
            result.put("success", true);
            result.put("data", users);
            return result;
        }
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
