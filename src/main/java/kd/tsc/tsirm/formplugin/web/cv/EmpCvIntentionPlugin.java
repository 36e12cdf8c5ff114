/*
 * Binds a CV intention form to the employee given by the caller's tsirmemployee parameter and
 * switches its status: the update operation puts it into edit, and a successful save puts it back
 * to view.
 */
package kd.tsc.tsirm.formplugin.web.cv;

import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;

public final class EmpCvIntentionPlugin extends AbstractFormPlugin{

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        FormShowParameter parameter = this.getView().getFormShowParameter();
        Map<String, Object> customParams = parameter.getCustomParams();
        // Without that parameter the field is set to null.
        Object tsirmemployee = customParams.get("tsirmemployee");
        //默认传一个员工
        this.getView().getModel().setValue("tsirmemployee",tsirmemployee);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        if("update".equals(formOperate.getOperateKey())){
            // The status changes before the operation runs, whether or not the operation later
            // succeeds.
            this.getView().setStatus(OperationStatus.EDIT);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        FormOperate formOperate = (FormOperate) afterDoOperationEventArgs.getSource();
        if("save".equals(formOperate.getOperateKey()) && afterDoOperationEventArgs.getOperationResult().isSuccess()){
            // Only a successful save returns the form to view; after a failed one the edits can
            // still be corrected.
            this.getView().setStatus(OperationStatus.VIEW);
        }
    }
}
