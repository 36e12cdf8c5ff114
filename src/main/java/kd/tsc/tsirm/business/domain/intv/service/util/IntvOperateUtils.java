/*
 * Runs a named operation on a form view and reports whether it succeeded. A null operation result
 * counts as failure.
 */
package kd.tsc.tsirm.business.domain.intv.service.util;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;

/**
 * 面试操作
 */
public final class IntvOperateUtils {

    private IntvOperateUtils() {
    }

    /**
     * 在页面执行操作，返回是否成功
     */
    public static boolean invokeOperate(IFormView view, String operateKey) {
        OperationResult result = view.invokeOperation(operateKey);
        return result != null && result.isSuccess();
    }
}
