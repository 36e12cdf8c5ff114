/*
 * Builds a fresh in-memory store that holds one user, an employee linked to that user and a CV for
 * that employee. It then makes the user current, so the CV forms under test find this employee.
 */
package kd.tsc.tsirm.formplugin.web.cv;

import static kd.bos.host.DataStore.record;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;

/** Seeds the current user as an employee with a CV. */
final class CvSeed {
    final DynamicObject user;
    final DynamicObject employee;
    final DynamicObject cv;

    CvSeed() {
        DataStore.clear();
        user = record("bos_user", "name", "Li Lei");
        RequestContext.get().setCurrUserId(user.getLong("id"));
        employee = record("hrpi_employee", "user", user, "name", "Li Lei", "headsculpture", "img/li.png");
        cv = record("tsirm_empcv", "employee", employee, "name", "Li Lei");
    }

}
