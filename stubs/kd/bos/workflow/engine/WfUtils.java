// Stand-in for the host platform's workflow engine: historic tasks are the wf_hitaskinst records
// of the store (businesskey).
package kd.bos.workflow.engine;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.orm.query.QFilter;

public final class WfUtils {
    private static final WfService SERVICE = new WfService();

    private WfUtils() {
    }

    public static WfService getWfService() {
        return SERVICE;
    }

    public static final class WfService {
        private final TaskService taskService = new TaskService();

        public TaskService getTaskService() {
            return taskService;
        }
    }

    public static final class TaskService {
        /** The finished task of that id, or null. */
        public HistoricTask getHistoricTask(Long taskId) {
            List<DynamicObject> found = DataStore.load("wf_hitaskinst", new QFilter("id", "=", taskId).toArray(), null);
            return found.isEmpty() ? null : new HistoricTask(found.get(0).getString("businesskey"));
        }
    }

    public static final class HistoricTask {
        private final String businessKey;

        HistoricTask(String businessKey) {
            this.businessKey = businessKey;
        }

        public String getBusinessKey() {
            return businessKey;
        }
    }
}
