package kd.tsc.tsirm.business.domain.appfile.service;

import kd.bos.dataentity.OperateOption;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.tsc.tsirm.common.enums.AppFileOperateEnum;

/**
 * 应聘档案操作的确认回调
 */
public final class AppFileOpHelper {

    private AppFileOpHelper() {
    }

    /**
     * 部分候选人不能执行操作时的确认：选“是”则只对能执行的候选人再次执行该操作
     */
    public static void handleConfirmCallBack(MessageBoxClosedEvent event, AbstractFormPlugin plugin) {
        AppFileOperateEnum op = AppFileOperateEnum.getByOpRightKey(event.getCallBackId());
        if (op == null || event.getResult() != MessageBoxResult.Yes) {
            return;
        }
        OperateOption option = OperateOption.create();
        option.setVariableValue(AppFileOperateService.OPTION_APP_FILE_IDS,
                plugin.getPageCache().get(AppFileOperateService.CACHE_VALID_IDS + op.getOpRightKey()));
        plugin.getView().invokeOperation(op.getOpRightKey(), option);
    }
}
