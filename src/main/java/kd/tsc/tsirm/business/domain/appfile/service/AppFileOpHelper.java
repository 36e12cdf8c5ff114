/*
 * Handles two follow-ups on the applicant-file list. When some selected candidates fail the status
 * check, AppFileOperateService caches the ids that passed and asks for confirmation, using the
 * operation's right key as the callback id. A Yes answer lands here and reruns the operation on
 * just those ids. The class also opens a new interview arrangement tab for a set of files.
 */
package kd.tsc.tsirm.business.domain.appfile.service;

import java.util.List;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.tsc.tsirm.common.enums.AppFileOperateEnum;

/**
 * 应聘档案操作的确认回调与安排面试
 */
public final class AppFileOpHelper {

    private AppFileOpHelper() {
    }

    /**
     * 部分候选人不能执行操作时的确认：选“是”则只对能执行的候选人再次执行该操作
     */
    public static void handleConfirmCallBack(MessageBoxClosedEvent event, AbstractFormPlugin plugin) {
        // The callback id is the operation's right key, so an id that maps to no operation, or any
        // answer other than Yes, ends here.
        AppFileOperateEnum op = AppFileOperateEnum.getByOpRightKey(event.getCallBackId());
        if (op == null || event.getResult() != MessageBoxResult.Yes) {
            return;
        }
        OperateOption option = OperateOption.create();
        // Passing the cached JSON id list as OPTION_APP_FILE_IDS makes AppFileOperateService.ids
        // read it instead of the current selection, so the rerun covers only the candidates that
        // passed.
        option.setVariableValue(AppFileOperateService.OPTION_APP_FILE_IDS,
                plugin.getPageCache().get(AppFileOperateService.CACHE_VALID_IDS + op.getOpRightKey()));
        plugin.getView().invokeOperation(op.getOpRightKey(), option);
    }

    /**
     * 为这些候选人新建面试安排，带首个档案的职位与招聘阶段
     */
    public static void showFormArrangeInterview(List<Long> appFileIds, AbstractFormPlugin plugin) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("tsirm_argintv");
        parameter.setStatus(OperationStatus.ADDNEW);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setCustomParam("appFileId", appFileIds);
        // Expects at least one id; the first file alone supplies position and stage, and if it
        // does not load the form opens with only the id list.
        DynamicObject appFile = AppFileHelper.queryOne(appFileIds.get(0));
        if (appFile != null) {
            parameter.setCustomParam("position", appFile.getLong("position.id"));
            parameter.setCustomParam("recrustg", appFile.getLong("recrustg.id"));
        }
        plugin.getView().showForm(parameter);
    }
}
