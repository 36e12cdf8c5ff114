/*
 * Handles a bill form whose record id is also the id of a tsirm_intvevl evaluation. Before
 * opening, it sets the right flag and adds SOURCE=WF to the custom params. The btnintvevl
 * operation opens that evaluation as a modal dialog. If the arranged interview's status is C, it
 * shows a tip and cancels instead. When the dialog closes, the callback id tsirm_argintv triggers
 * a refresh of this form.
 */
package kd.tsc.tsirm.formplugin.web.intv;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

public final class IntverReplyEdit extends HRDataBaseEdit {

    @Override
    public void preOpenForm(PreOpenFormEventArgs preOpenFormEventArgs) {
        super.preOpenForm(preOpenFormEventArgs);

        BillShowParameter showParameter = (BillShowParameter) preOpenFormEventArgs.getFormShowParameter();
        // Both settings are made on the show parameter before the form opens, so the opened form's
        // plugins can read SOURCE.
        showParameter.setHasRight(true);
        showParameter.setCustomParam("SOURCE", "WF");
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // 跳转到面试评价页面
        if (HRStringUtils.equals(operateKey, "btnintvevl")) {
            // The argintv reference must be loaded on the entity. Status C blocks the jump, so the
            // evaluation is not opened.
            if ("C".equals(this.getModel().getDataEntity().getDynamicObject("argintv").getString("interviewstatus"))) {
                this.getView().showTipNotification(ResManager.loadKDString("面试已结束。", "IntverReplyEdit_0", "tsc-tsirm-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }
            //打开面试评价页面
            this.jumpIntvevlPage();
        }
    }

    private void jumpIntvevlPage() {
        BillShowParameter formShowParameter = new BillShowParameter();
        formShowParameter.setFormId("tsirm_intvevl");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        // The evaluation opens with this record's own id, and isfromwf=1 is passed along. The
        // callback id must match the check in closedCallBack.
        formShowParameter.setPkId(this.getModel().getValue("id"));
        formShowParameter.getCustomParams().put("isfromwf", "1");
        formShowParameter.setCloseCallBack(new CloseCallBack(this, "tsirm_argintv"));
        this.getView().showForm(formShowParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        if (HRStringUtils.equalsIgnoreCase(closedCallBackEvent.getActionId(), "tsirm_argintv")) {
            // The refresh reloads this form so that changes made in the evaluation dialog become
            // visible.
            this.getView().invokeOperation("refresh");
        }
    }
}
