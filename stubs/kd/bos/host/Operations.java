// Stand-in for the host platform: the operation path over the store. The data operations, and those
// that set fields of their records ("setvalues" in the form's file), change the stored records of
// the given pks; any other operation succeeds without a data change.
package kd.bos.host;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;

public final class Operations {
    /** The data operations and the bill status each leaves ("" keeps it). */
    private static final Map<String, String> STATUS_AFTER = new HashMap<>();

    static {
        STATUS_AFTER.put("save", "");
        STATUS_AFTER.put("submit", "B");
        STATUS_AFTER.put("unsubmit", "A");
        STATUS_AFTER.put("audit", "C");
        STATUS_AFTER.put("unaudit", "A");
        STATUS_AFTER.put("submiteffect", "C");
        STATUS_AFTER.put("discard", "F");
        STATUS_AFTER.put("abandon", "F");
    }

    private Operations() {
    }

    public static boolean isDataOperation(String operateKey) {
        return STATUS_AFTER.containsKey(operateKey) || "delete".equals(operateKey);
    }

    /** Saves the record as the operation leaves it. */
    public static void apply(String operateKey, DynamicObject record, OperationResult result) {
        String status = STATUS_AFTER.get(operateKey);
        if (status != null && !status.isEmpty()) {
            record.set("billstatus", status);
        }
        DataStore.save(record);
        result.getSuccessPkIds().add(record.getPkValue());
    }

    /** Saves the records as the operation leaves them, then runs the entity's operation plug-ins on them. */
    public static void apply(String operateKey, DynamicObject[] records, OperationResult result, OperateOption option) {
        for (DynamicObject record : records) {
            apply(operateKey, record, result);
        }
        runPlugIns(operateKey, records, result, option);
    }

    /** Runs the operation plug-ins of the records' entity. */
    public static void runPlugIns(String operateKey, DynamicObject[] records, OperationResult result, OperateOption option) {
        if (records.length > 0) {
            for (AbstractOperationServicePlugIn plugIn : FormMeta.of(records[0].getDataEntityType().getName()).createOpPlugins()) {
                plugIn.setOption(option);
                plugIn.setOperationResult(result);
                plugIn.afterExecuteOperationTransaction(new AfterOperationArgs(operateKey, records));
            }
        }
    }

    /** Runs the operation on the stored records of the pks; entity may be a form over its entity. */
    public static OperationResult execute(String operateKey, String entity, Object[] pks) {
        OperationResult result = new OperationResult();
        QFilter[] byPk = new QFilter("id", "in", pks).toArray();
        Map<String, Object> values = FormMeta.of(entity).getSetValues(operateKey);
        if ("delete".equals(operateKey)) {
            DataStore.delete(entity, byPk);
            result.getSuccessPkIds().addAll(Arrays.asList(pks));
        } else if (STATUS_AFTER.containsKey(operateKey) || !values.isEmpty()) {
            DataStore.load(entity, byPk, null).forEach(record -> {
                values.forEach(record::set);
                apply(operateKey, record, result);
            });
        } else {
            result.getSuccessPkIds().addAll(Arrays.asList(pks));
        }
        return result;
    }
}
