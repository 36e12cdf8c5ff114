// Stand-in for the host platform: runs an operation on stored records through the operation path.
package kd.bos.service.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.Operations;

public class OperationServiceImpl {
    public OperationResult localInvokeOperation(String operateKey, String entity, Object[] pks, OperateOption option) {
        return Operations.execute(operateKey, entity, pks);
    }

    /**
     * Runs the operation on these records; with the "onlyvalidate" option it only validates, and as
     * the stand-in's save holds no checks of its own, that stores nothing and succeeds.
     */
    public OperationResult localInvokeOperation(String operateKey, DynamicObject[] dataEntities, OperateOption option) {
        OperationResult result = new OperationResult();
        if (!"true".equals(option.getVariableValue("onlyvalidate"))) {
            Operations.apply(operateKey, dataEntities, result, option);
        }
        return result;
    }
}
