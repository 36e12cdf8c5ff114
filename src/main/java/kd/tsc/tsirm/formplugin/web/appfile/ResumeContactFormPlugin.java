/*
 * Shows an embedded contact-history record that switches between view and edit with its own
 * toolbar items. Before binding it links the record to the parent through "tsirmemployee" and
 * shows only the edit button. The edit item switches the view to EDIT and shows cancel and save;
 * cancel swaps the buttons back and returns the view to VIEW status, as does a successful "save".
 */
package kd.tsc.tsirm.formplugin.web.appfile;

import java.util.EventObject;

import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * 简历联系方式历史记录插件
 */
public final class ResumeContactFormPlugin extends HRDataBaseEdit {

    private static final Log logger = LogFactory.getLog(ResumeContactFormPlugin.class);

    private static final String ATTCANCEL = "attcancel";

    private static final String ATTSAVE = "attsave";

    private static final String ATTEDIT = "attedit";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addItemClickListeners(ATTCANCEL, ATTSAVE, ATTEDIT);
        // Item clicks from the "advcontoolbarap" toolbar also reach itemClick.
        this.addItemClickListeners("advcontoolbarap");
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // The parent's join value, passed as "embedform_joinfieldvalue", ties this record to its
        // employee.
        this.getView().getModel().setValue("tsirmemployee", formShowParameter.getCustomParam("embedform_joinfieldvalue"));
        this.getView().setVisible(false, ATTCANCEL, ATTSAVE);
        this.getView().setVisible(true, ATTEDIT);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String key = evt.getItemKey();
        // Cancel restores button visibility and returns the view to VIEW status.
        if (ATTCANCEL.equals(key)) {
            this.getView().setVisible(false, ATTCANCEL, ATTSAVE);
            this.getView().setVisible(true, ATTEDIT);
            this.getView().setStatus(OperationStatus.VIEW);
        }
        if (ATTEDIT.equals(key)) {
            this.getView().setStatus(OperationStatus.EDIT);
            this.getView().setVisible(true, ATTCANCEL, ATTSAVE);
            this.getView().setVisible(false, ATTEDIT);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // The buttons and view status reset only after a successful "save", so a failed one stays
        // in edit.
        if ("save".equals(operateKey) && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            this.getView().setVisible(false, ATTCANCEL, ATTSAVE);
            this.getView().setVisible(true, ATTEDIT);
            this.getView().setStatus(OperationStatus.VIEW);
        }
    }
}
