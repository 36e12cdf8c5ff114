// Stand-in for the host platform's workflow service: answers from the process instances in the
// store (wf_processinstance: businesskey).
package kd.bos.servicehelper.workflow;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.orm.query.QFilter;

public final class WorkflowServiceHelper {
    private WorkflowServiceHelper() {
    }

    public static Long getProcessInstanceIdByBusinessKey(String businessKey) {
        List<DynamicObject> found = DataStore.load("wf_processinstance",
                new QFilter("businesskey", "=", businessKey).toArray(), null);
        return found.isEmpty() ? null : found.get(0).getLong("id");
    }
}
