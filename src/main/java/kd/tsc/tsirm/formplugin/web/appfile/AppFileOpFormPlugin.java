/*
 * Drives the edit form of an application file through two operation flows. Before an unlock it
 * marks the operation as a validation-only pass. After that pass it asks the user to confirm,
 * naming the record's resume, and on confirmation runs unlock again with validation turned off,
 * then refreshes the view. Before the transfer-position and change-stage operations it checks the
 * license for the record's employee, and it cancels the operation with a notice form when the
 * check returns FORBID or FAIL.
 */
package kd.tsc.tsirm.formplugin.web.appfile;

import com.google.common.collect.Lists;

import java.util.EventObject;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.bussiness.cert.HRCertCommonHelper;
import kd.hr.hbp.bussiness.cert.HRCertNoticeTypeEnum;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsirm.business.domain.appfile.service.AppFileResManagerHelper;
import kd.tsc.tsirm.business.license.TSIRMCertCommonHelper;

public final class AppFileOpFormPlugin extends HRDataBaseEdit {

    /**
     * Toolbar item key registered for item-click events along with the base class's listeners.
     */
    private static final String BAR_UNLOCK = "bar_unlock";

    @Override
    public void registerListener(final EventObject event) {
        super.registerListener(event);
        addItemClickListeners(BAR_UNLOCK);
    }

    @Override
    public void beforeDoOperation(final BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        final FormOperate operate = (FormOperate) args.getSource();
        final String operateKey = operate.getOperateKey();
        final OperateOption option = operate.getOption();
        // Only an unlock without the onlyvalidate variable becomes the validation pass. The
        // confirm callback sets the variable to false explicitly, so the second run is left as it
        // is and does the real unlock.
        if (HRStringUtils.equals(operateKey, "unlock") && !option.containsVariable("onlyvalidate")) {
            option.setVariableValue("onlyvalidate", "true");
        }
        if (HRStringUtils.equals(operateKey, "transferposright") || HRStringUtils.equals(operateKey, "changestageright")) {
            validateLicense(args);
        }
    }

    /**
     * 执行许可证检查和人员编码检查
     */
    private void validateLicense(final BeforeDoOperationEventArgs args) {
        final DynamicObject dataEntity = this.getModel().getDataEntity();
        // Only the current record's single employee is checked, while the list plugin checks every
        // selected row.
        final long employeeId = dataEntity.getLong("employee.id");
        final Map<String, Object> certRstMap = TSIRMCertCommonHelper
            .verifyCertByEmployeeIds("2+TXFE9NU13A", "tsirm_employeersm", Lists.newArrayList(employeeId));
        final String state = certRstMap.get("STATE").toString();
        //状态为事件效果为禁止使用，申请只要业务失败
        if ("FORBID".equals(state)) {
            // FORBID carries its HTML text inside the nested DATA map under FD_HTML_MESSAGE.
            // Cancelling with that text stops the operation after the forbidden notice is shown.
            final Map<String, Object> data = (Map<String, Object>) certRstMap.get("DATA");
            final String message = (String) data.get("FD_HTML_MESSAGE");
            this.getView().showForm(
                HRCertCommonHelper.getFormShowParameter(HRCertNoticeTypeEnum.FORBIDDEN.getName(), null, message));
            args.setCancelMessage(message);
            args.setCancel(true);
        }
        // FAIL puts its HTML text at the top level under FAIL_HTML_MESSAGE and shows it with the
        // encode notice type. Any other state lets the operation go on.
        if ("FAIL".equals(state)) {
            final String message = (String) certRstMap.get("FAIL_HTML_MESSAGE");
            this.getView().showForm(
                HRCertCommonHelper.getFormShowParameter(HRCertNoticeTypeEnum.ENCODE.getName(), null, message));
            args.setCancelMessage(message);
            args.setCancel(true);
        }
    }

    @Override
    public void afterDoOperation(final AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // 解锁后是否弹出提示
        final FormOperate operate = (FormOperate) args.getSource();
        final String operateKey = operate.getOperateKey();
        final OperateOption option = operate.getOption();
        // Reads onlyvalidate with a default of false, so only the first pass, marked in
        // beforeDoOperation, opens the confirmation, and only when that pass succeeded.
        if (HRStringUtils.equals(operateKey, "unlock") && HRStringUtils
            .equals(option.getVariableValue("onlyvalidate", "false"), "true")
            && args.getOperationResult().isSuccess()) {
            final ConfirmCallBackListener confirmCallBackListener =
                new ConfirmCallBackListener("unlock", this);
            final String name = this.getModel().getDataEntity().getString("stdrsm.name");
            // The unlock confirmation text is a format pattern whose placeholder receives the
            // resume name. Locale.ROOT keeps the formatting the same whatever the user's locale.
            final String confirmMessage =
                String.format(Locale.ROOT, AppFileResManagerHelper.getUnLockSureDesc(), name);
            this.getView().showConfirm(confirmMessage, MessageBoxOptions.OKCancel, confirmCallBackListener);
            final OperationResult operationResult = args.getOperationResult();
            // Only a successful result has its message hidden, so the user then sees just the
            // confirm box.
            if (operationResult.isSuccess()) {
                operationResult.setShowMessage(false);
            }
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        // Acts only on a Yes result for the unlock callback id. The refresh after the real unlock
        // reloads the record so its new state shows.
        if (event.getResult().getValue() == MessageBoxResult.Yes.getValue() && HRStringUtils
            .equals(event.getCallBackId(), "unlock")) {
            final OperateOption option = OperateOption.create();
            option.setVariableValue("onlyvalidate", "false");
            final IFormView formView = this.getView();
            formView.invokeOperation("unlock", option);
            formView.invokeOperation("refresh");
        }
    }
}
