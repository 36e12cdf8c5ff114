/*
 * Builds the shared fixture for the application-file tests in an emptied store. It creates a
 * current user, two stages, a status with one reason, a process whose first entry is Screening and
 * whose second is Interview with Passed beneath it, and a position that uses that process. file()
 * and lock() then add records that point at these, so the constructor must run first in each test.
 */
package kd.tsc.tsirm.formplugin.web.appfile;

import static kd.bos.host.DataStore.record;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;

/** Seeds a recruiter, a position with a two-stage process and application files. */
final class AppFileSeed {
    final DynamicObject recruiter;
    final DynamicObject screening;
    final DynamicObject interview;
    final DynamicObject passed;
    final DynamicObject reason;
    final DynamicObject position;

    AppFileSeed() {
        // Clearing first keeps records left by an earlier test out of the loads each test makes.
        DataStore.clear();
        recruiter = record("bos_user", "name", "Wang");
        // The recruiter becomes the current user, and is also the handler of every file that
        // file() creates, so locks the recruiter holds are the user's own.
        RequestContext.get().setCurrUserId(recruiter.getLong("id"));
        screening = record("tsrbd_recrustg", "name", "Screening");
        interview = record("tsrbd_recrustg", "name", "Interview");
        // The group value 1020 is the one the elimination dialog's reason picker filters on.
        reason = record("tsrbd_reason", "name", "Strong skills", "group", 1020L);
        passed = record("tsrbd_recrustat", "name", "Passed");
        // The reason is attached to Passed through its reason entries, which the stage dialog
        // reads when it offers reasons.
        passed.getDynamicObjectCollection("reasonentry").addNew().set("reasonnumber", reason);
        DataStore.save(passed);
        DynamicObject process = record("tsrbd_recruproc", "name", "Standard");
        process.getDynamicObjectCollection("entryentity").addNew().set("rqmtstg", screening);
        DynamicObject interviewRow = process.getDynamicObjectCollection("entryentity").addNew();
        interviewRow.set("rqmtstg", interview);
        interviewRow.getDynamicObjectCollection("subentryentity").addNew().set("jobstatus", passed);
        DataStore.save(process);
        position = record("tsirm_position", "name", "Developer", "recruproc", process, "createorg",
                record("bos_org", "name", "HQ"));
    }

    /** A file in that status for a new employee with a résumé of the same name. */
    DynamicObject file(String name, String status) {
        DynamicObject employee = record("hrpi_employee", "name", name);
        DynamicObject resume = record("tsirm_stdrsm", "name", name + " CV", "employee", employee);
        return record("tsirm_appfile", "name", name, "filestatus", status, "employee", employee, "stdrsm", resume,
                "position", position, "recruproc", position.get("recruproc"), "recrustg", screening,
                "createorg", position.get("createorg"), "handler", recruiter);
    }

    /**
     * The lock is keyed to the file's employee rather than to the file, and it is returned so
     * tests can compare its primary key.
     */
    DynamicObject lock(DynamicObject file, DynamicObject locker) {
        return record("tsirm_appfileflowlock", "employee", file.get("employee"), "locker", locker);
    }

}
