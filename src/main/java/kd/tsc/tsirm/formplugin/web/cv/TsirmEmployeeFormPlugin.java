/*
 * Gives the employee CV form two independent edit toggles. The attachment toggle swaps the edit
 * button for save and cancel and enables the standard resume attachment field. The
 * main-information toggle swaps its buttons and switches the form between view and edit status.
 * Both start in the read-only state before binding, and a successful "save" operation returns both
 * to it.
 */
package kd.tsc.tsirm.formplugin.web.cv;

import java.util.EventObject;

import kd.bos.bill.OperationStatus;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

public final class TsirmEmployeeFormPlugin extends HRDataBaseEdit {
    private static final Log logger = LogFactory.getLog(TsirmEmployeeFormPlugin.class);
    private static final String MAINCANCEL = "maincancel";  //保存的取消
    private static final String MAINSAVE = "mainsave";  //员工保存
    private static final String MAINEDIT = "mainedit"; //员工编辑
    private static final String ATTCANCEL = "attcancel";  //保存的取消
    private static final String ATTSAVE = "attsave";  //附件保存
    private static final String ATTEDIT = "attedit"; //附件编辑
    private static final String STDRESUMEATTACH = "stdresumeattach";   //标准简历附件
    private static final String ADVCONTOOLBARAP = "advcontoolbarap"; //附件编辑保存的两个按钮
    private static final String MAINADVCONTOOLBARAP = "mainadvcontoolbarap"; //主要信息保存的两个按钮

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addItemClickListeners(ADVCONTOOLBARAP);
        this.addItemClickListeners(MAINADVCONTOOLBARAP);

    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        //初始化还是不能修改的
        this.getView().setEnable(false, STDRESUMEATTACH);
        this.getView().setVisible(false, ATTCANCEL, ATTSAVE);
        this.getView().setVisible(true, ATTEDIT);
        this.getView().setVisible(false, MAINCANCEL, MAINSAVE);
        this.getView().setVisible(true, MAINEDIT);

    }

    /**
     * 员工简历里面的按钮事件
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String key = evt.getItemKey();
        //附件部分的->取消->显示编辑按钮
        if (ATTCANCEL.equals(key)) {
            this.getView().setVisible(false, ATTCANCEL, ATTSAVE);
            this.getView().setVisible(true, ATTEDIT);
            this.getView().setEnable(false, STDRESUMEATTACH);
        }
        //附件部分的->编辑
        if (ATTEDIT.equals(key)) {
            this.getView().setVisible(true, ATTCANCEL, ATTSAVE);
            this.getView().setVisible(false, ATTEDIT);
            this.getView().setEnable(true, STDRESUMEATTACH);
        }
        //主要信息部分的->取消
        if (MAINCANCEL.equals(key)) {
            this.getView().setVisible(false, MAINCANCEL, MAINSAVE);
            this.getView().setVisible(true, MAINEDIT);
            // Cancel in the main section only switches back to VIEW status and restores the
            // buttons; it does not reload the model.
            this.getView().setStatus(OperationStatus.VIEW);
        }
        //主要信息部分的->编辑
        if (MAINEDIT.equals(key)) {
            // EDIT status makes the main fields editable; the attachment field is still controlled
            // separately by its own toggle.
            this.getView().setStatus(OperationStatus.EDIT);
            this.getView().setVisible(true, MAINCANCEL, MAINSAVE);
            this.getView().setVisible(false, MAINEDIT);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // After a successful "save" operation both sections return to the read-only layout,
        // whichever section was being edited; after a failed one the edits can still be corrected.
        if ("save".equals(operateKey) && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            this.getView().setVisible(false, ATTCANCEL, ATTSAVE);
            this.getView().setVisible(false, MAINCANCEL, MAINSAVE);
            this.getView().setVisible(true, ATTEDIT);
            this.getView().setVisible(true, MAINEDIT);
            this.getView().setEnable(false, STDRESUMEATTACH);
            this.getView().setStatus(OperationStatus.VIEW);
        }
    }
}
