/*
 * Handles the application file list's toolbar operations. It passes most click, before, after and
 * close handling to AppFileOperateService and adds list-specific rules around it. Unlock runs in
 * two passes: a validation pass flagged with onlyvalidate, then a confirmation naming the selected
 * resume, then a real unlock from confirmCallBack; it is refused when more than one row is
 * selected. Recovery validation turns into a recover call, directly when several rows are chosen
 * and after a successful validation when one is. Transfer-position and change-stage operations
 * first have their selected employees checked against the license. Callbacks pass a permission
 * check before running and clear the list selection afterwards.
 */
package kd.tsc.tsirm.formplugin.web.appfile;

import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.hr.hbp.bussiness.cert.HRCertCommonHelper;
import kd.hr.hbp.bussiness.cert.HRCertNoticeTypeEnum;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseList;
import kd.tsc.tsirm.business.application.service.IAppFileApplicationService;
import kd.tsc.tsirm.business.domain.appfile.AppFilePermissionHelper;
import kd.tsc.tsirm.business.domain.appfile.service.AppFileHelper;
import kd.tsc.tsirm.business.domain.appfile.service.AppFileListHelper;
import kd.tsc.tsirm.business.domain.appfile.service.AppFileOpHelper;
import kd.tsc.tsirm.business.domain.appfile.service.AppFileOperateService;
import kd.tsc.tsirm.business.domain.appfile.service.AppFileResManagerHelper;
import kd.tsc.tsirm.business.license.TSIRMCertCommonHelper;
import kd.tsc.tsirm.common.constants.AppFileListConstants;

public final class AppFileOpList extends HRCoreBaseList {

    /**
     * Operations whose partly successful results have their standard message hidden in
     * afterDoOperation.
     */
    private static final Set<String> OPEN_PAGE_OPS = Collections.unmodifiableSet(Sets.newHashSet("eliminateright",
        "changestageright", "transferposright", "archiveright", "unlockright"));

    @Override
    public void registerListener(final EventObject object) {
        // Clicks on the main toolbar reach itemClick, which hands them to the shared operate
        // service.
        addItemClickListeners("tbmain");
    }

    @Override
    public void itemClick(final ItemClickEvent evt) {
        AppFileOperateService.getInstance().handleItemClick(this, evt);
    }

    @Override
    public void beforeDoOperation(final BeforeDoOperationEventArgs evt) {
        // An operation already cancelled by an earlier handler is left as it is.
        if (evt.isCancel()) {
            return;
        }
        AppFileOperateService.getInstance().handleOperateBefore(this, evt);
        final String operateKey = ((FormOperate) evt.getSource()).getOperateKey();
        // With several rows the validation step is skipped and recover is invoked directly. With
        // one row, afterDoOperation invokes recover once validation succeeds. The cancelled event
        // still reaches validateLicense, which ignores cancelled events.
        if (HRStringUtils.equalsIgnoreCase(operateKey, "recoveryvalidate") && this.getSelectedRows().size() > 1) {
            this.getView().invokeOperation("recover");
            evt.setCancel(true);
        }
        // Both unlock variants work on one record only, because the confirmation names a single
        // resume. The early return also skips the license check.
        if (("unlock".equals(operateKey) || "unlockright".equals(operateKey))
            && this.getSelectedRows().size() > 1) {
            this.getView().showTipNotification(ResManager.loadKDString("只能选择1条数据执行", "AppFileOpList_0",
                    "tsc-tsirm-business", new Object[0]));
            evt.setCancel(true);
            return;
        }

        final FormOperate operate = (FormOperate) evt.getSource();
        final OperateOption option = operate.getOption();
        // Marks the first unlock as validation-only. The real unlock started from confirmCallBack
        // already carries onlyvalidate=false and keeps it.
        if (HRStringUtils.equals(operateKey, "unlock") && !option.containsVariable("onlyvalidate")) {
            option.setVariableValue("onlyvalidate", "true");
        }
        validateLicense(evt);
    }

    /**
     * 执行许可证检查和人员编码检查
     */
    private void validateLicense(final BeforeDoOperationEventArgs evt) {
        final FormOperate operate = (FormOperate) evt.getSource();
        String operateKey = operate.getOperateKey();
        // Only these two operations are license checked, and only while the event is not
        // cancelled, so the earlier cancels in beforeDoOperation prevent an extra check.
        if (("changestageright".equals(operateKey) || "transferposright".equals(operateKey)) && !evt.isCancel()) {
            final ListSelectedRowCollection selectedRows = this.getSelectedRows();
            // Primary keys are cast to Long, so list keys must be longs. The files are loaded only
            // to read each one's employee id.
            final Object[] pkIds = selectedRows.stream().map(ListSelectedRow::getPrimaryKeyValue).map(
                x -> (Long) x).toArray();
            final DynamicObject[] appFiles = IAppFileApplicationService.getInstance().query("employee", pkIds);
            final List<Long> employeeIds = Arrays.stream(appFiles)
                .map(appFile -> appFile.getLong("employee.id"))
                .collect(Collectors.toList());
            final Map<String, Object> certRstMap = TSIRMCertCommonHelper
                .verifyCertByEmployeeIds("2+TXFE9NU13A", "tsirm_employeersm", employeeIds);
            final String state = (String) certRstMap.get("STATE");
            //状态为事件效果为禁止使用，申请只要业务失败
            if ("FORBID".equals(state)) {
                final Map<String, Object> data = (Map<String, Object>) certRstMap.get("DATA");
                final String message = (String) data.get("FD_HTML_MESSAGE");
                this.getView().showForm(
                    HRCertCommonHelper.getFormShowParameter(HRCertNoticeTypeEnum.FORBIDDEN.getName(), null, message));
                evt.setCancelMessage(message);
                evt.setCancel(true);
            }
            if ("FAIL".equals(state)) {
                final String message = (String) certRstMap.get("FAIL_HTML_MESSAGE");
                this.getView().showForm(
                    HRCertCommonHelper.getFormShowParameter(HRCertNoticeTypeEnum.ENCODE.getName(), null, message));
                evt.setCancelMessage(message);
                evt.setCancel(true);
            }
        }
    }

    @Override
    public void afterDoOperation(final AfterDoOperationEventArgs afterDoOperationEventArgs) {
        AppFileOperateService.getInstance().handleOperateAfter(this, afterDoOperationEventArgs);
        // A result that failed overall but still has success keys is a partial success, and for
        // the page-opening operations its message is suppressed.
        if (OPEN_PAGE_OPS.contains(afterDoOperationEventArgs.getOperateKey()) && !afterDoOperationEventArgs
            .getOperationResult().isSuccess()
            && !afterDoOperationEventArgs.getOperationResult().getSuccessPkIds().isEmpty()) {
            afterDoOperationEventArgs.getOperationResult().setShowMessage(false);
        }
        // Every completed operation records its localized name in the page cache under
        // KEY_OPERATE_NAME.
        this.getPageCache().put(AppFileListConstants.KEY_OPERATE_NAME,
            ((FormOperate) afterDoOperationEventArgs.getSource()).getOperateName().getLocaleValue());
        if (afterDoOperationEventArgs.getOperationResult() != null && afterDoOperationEventArgs.getOperationResult()
            .isSuccess() && "recover".equals(afterDoOperationEventArgs.getOperateKey())) {
            ((IListView) this.getView()).clearSelection();
        }
        final String operateKey = ((FormOperate) afterDoOperationEventArgs.getSource()).getOperateKey();
        // This is the single-row half of the recovery flow: a successful validation is followed by
        // the real recover.
        if (HRStringUtils.equalsIgnoreCase(operateKey, "recoveryvalidate")
            && afterDoOperationEventArgs.getOperationResult() != null && afterDoOperationEventArgs.getOperationResult()
            .isSuccess() && this.getSelectedRows().size() == 1) {
            this.getView().invokeOperation("recover");
        }
        if (HRStringUtils.equals(operateKey, "unlock")) {
            final FormOperate operate = (FormOperate) afterDoOperationEventArgs.getSource();
            final OperateOption option = operate.getOption();
            // Only the validation pass opens the confirmation. The real unlock, run with
            // onlyvalidate=false, ends here without prompting again.
            if (HRStringUtils.equals(option.getVariableValue("onlyvalidate", "false"), "true")) {
                final OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
                if (operationResult != null && operationResult.isSuccess()) {
                    final ListSelectedRowCollection selectedRows = this.getSelectedRows();
                    String name = "";
                    // The name stays empty unless exactly one row is selected. beforeDoOperation
                    // already rejects more than one, so normally the selected file's stdrsm.name
                    // is loaded.
                    if (selectedRows.size() == 1) {
                        final Object pkId = selectedRows.get(0).getPrimaryKeyValue();
                        final DynamicObject[] appFiles = AppFileHelper.queryAppFiles(
                            Collections.singletonList(Long.valueOf(pkId.toString())), "stdrsm");
                        if (appFiles != null && appFiles.length > 0) {
                            name = appFiles[0].getString("stdrsm.name");
                        }
                    }
                    final ConfirmCallBackListener confirmCallBackListener =
                        new ConfirmCallBackListener("unlock", this);
                    final String confirmMessage =
                        String.format(Locale.ROOT, AppFileResManagerHelper.getUnLockSureDesc(), name);
                    this.getView().showConfirm(confirmMessage, MessageBoxOptions.OKCancel, confirmCallBackListener);
                    // Hides the validation pass's success message so only the confirm box appears.
                    operationResult.setShowMessage(false);
                }
            }
        }
    }

    @Override
    public void closedCallBack(final ClosedCallBackEvent closedCallBackEvent) {
        // When the permission helper returns false, nothing else runs and the selection is kept.
        if (!AppFilePermissionHelper.handleCloseCallBckPermission(this, closedCallBackEvent, this.getSelectedRows())) {
            return;
        }
        AppFileOperateService.getInstance().handleOperateCloseCallBack(this, closedCallBackEvent);
        ((IListView) this.getView()).clearSelection();
    }

    @Override
    public void confirmCallBack(final MessageBoxClosedEvent messageBoxClosedEvent) {
        if (!AppFilePermissionHelper
            .handleConfirmCallBckPermission(this, messageBoxClosedEvent, this.getSelectedRows())) {
            return;
        }
        // A Yes on the unlock confirmation starts the real unlock with onlyvalidate=false. Every
        // other confirmation, including No on unlock, goes to AppFileOpHelper, and the selection
        // is cleared in both cases.
        if (MessageBoxResult.Yes == messageBoxClosedEvent.getResult() && "unlock".equals(messageBoxClosedEvent
            .getCallBackId())) {
            final OperateOption option = OperateOption.create();
            option.setVariableValue("onlyvalidate", "false");
            this.getView().invokeOperation("unlock", option);
        } else {
            AppFileOpHelper.handleConfirmCallBack(messageBoxClosedEvent, this);
        }
        ((IListView) this.getView()).clearSelection();
    }

    @Override
    protected void reload() {
        // After the list reloads, the helper refreshes its child views so they match the new data.
        super.reload();
        AppFileListHelper.refreshChildViews(this);
    }
}
