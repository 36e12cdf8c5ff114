/*
 * Controls the CV update on an employee CV form. Before binding it shows the employee's head
 * image, and before updatecv runs it picks the assignment to pass as an operation variable. With a
 * single assignment that one is used at once. With several, the operation is cancelled and the
 * assignment F7 picker opens, restricted to this employee's assignments with status 1. The pick
 * reruns updatecv with a skip flag so the chosen assignment is taken, and a successful update
 * refreshes the form.
 */
package kd.tsc.tsirm.formplugin.web.cv;

import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.Image;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsirm.business.application.service.IEmpCVApplicationService;

public final class EmpCVFormPlugin extends HRDataBaseEdit implements BeforeF7SelectListener, AfterF7SelectListener {
    private static final Log logger = LogFactory.getLog(EmpCVFormPlugin.class);
    private static final String UPDATECV_OP = "updatecv";
    private static final String IMAGEAP = "imageap";
    /**
     * Option variable that only afterF7Select sets to "1", marking a rerun after an assignment was
     * picked.
     */
    private static final String OPTION_SKIP = "skip_beforedooperation";

    @Override
    public void beforeBindData(EventObject eventObject) {
        Image image = this.getControl(IMAGEAP);
        String headImg = this.getModel().getDataEntity().getString("employee.headsculpture");
        // The stored head sculpture value is turned into a full image URL before it is set on the
        // image control.
        image.setUrl(HRImageUrlUtil.getImageFullUrl(headImg));
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args){
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        OperateOption option = formOperate.getOption();
        if(UPDATECV_OP.equals(operateKey)){
            DynamicObject employee = (DynamicObject) this.getModel().getValue("employee");
            long employeeId = employee.getLong("id");
            DynamicObject[] assignmentDyArr = IEmpCVApplicationService.getInstance().getAssignmentByEmpId(employeeId);
            // With no assignment for the employee, the code warns, logs the employee id and
            // cancels, so the update never runs without an assignment.
            if(assignmentDyArr == null || assignmentDyArr.length == 0) {
                this.getView().showTipNotification("assignment is null");
                logger.error("assignment is null,employee:{}", employeeId);
                args.setCancel(true);
                return;
            }
            if(assignmentDyArr.length == 1){
                option.setVariableValue("assignment", String.valueOf(assignmentDyArr[0].getLong("id")));
            }else {
                // On a rerun from afterF7Select, the F7 has already written the picked assignment
                // into the field, so its primary key is passed on.
                if(option.containsVariable(OPTION_SKIP) && "1".equals(option.getVariableValue(OPTION_SKIP))){
                    DynamicObject assignmentDy = (DynamicObject) this.getModel().getValue("assignment");
                    option.setVariableValue("assignment", assignmentDy.getPkValue().toString());
                }else {
                    BasedataEdit basedataEdit = this.getControl("assignment");
                    // Opening the picker and cancelling this run leaves the update to
                    // afterF7Select, which fires once a row is chosen.
                    basedataEdit.click();
                    args.setCancel(true);
                }
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        FormOperate formOperate = (FormOperate) afterDoOperationEventArgs.getSource();
        String operateKey = formOperate.getOperateKey();
        if(UPDATECV_OP.equals(operateKey) && afterDoOperationEventArgs.getOperationResult().isSuccess()){
            // Refresh reloads the form so the updated CV shows; a failed update leaves the form as
            // it is.
            this.getView().invokeOperation("refresh");
        }
    }

    @Override
    public void registerListener(EventObject eventObject) {
        BasedataEdit control = this.getView().getControl("assignment");
        control.addBeforeF7SelectListener(this);
        control.addAfterF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        BasedataEdit source = (BasedataEdit) beforeF7SelectEvent.getSource();
        String key = source.getKey();
        if("assignment".equals(key)){
            List<QFilter> customQFilters = beforeF7SelectEvent.getCustomQFilters();
            DynamicObject employee = (DynamicObject) this.getModel().getValue("employee");
            long employeeId = employee.getLong("id");
            // Only the current employee's assignments with assignmentstatus 1 appear in the
            // picker.
            customQFilters.add(new QFilter("employee", "=", employeeId));
            customQFilters.add(new QFilter("assignmentstatus", "=", "1"));
        }
    }

    @Override
    public void afterF7Select(AfterF7SelectEvent afterF7SelectEvent) {
        BasedataEdit source = (BasedataEdit) afterF7SelectEvent.getSource();
        String key = source.getKey();
        if("assignment".equals(key)){
            // A fresh option carries the skip flag into beforeDoOperation, which then reads the
            // assignment field instead of opening the picker again.
            OperateOption option = OperateOption.create();
            option.setVariableValue(OPTION_SKIP, "1");
            this.getView().invokeOperation(UPDATECV_OP, option);
        }
    }
}
