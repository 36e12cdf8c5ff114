/*
 * Singleton that opens position application bills and shows their status label. All three open
 * methods build their parameters through billParameter, which opens the form in a new main tab.
 * The methods differ only in the operation status, the primary key passed, and the custom
 * parameters given for a new bill.
 */
package kd.tsc.tsirm.business.domain.position.service;

import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 招聘职位申请单页面
 */
public final class PositionBillService {

    /**
     * Each label name is "auditstatus" followed by a lower-case status letter from a to h.
     * setBillStatusLbl builds the visible label's name this way.
     */
    private static final String[] STATUS_LABELS = {"auditstatusa", "auditstatusb", "auditstatusc", "auditstatusd",
        "auditstatuse", "auditstatusf", "auditstatusg", "auditstatush"};

    private static final PositionBillService INSTANCE = new PositionBillService();

    private PositionBillService() {
    }

    public static PositionBillService getInstance() {
        return INSTANCE;
    }

    /**
     * 在新页签查看申请单
     */
    public void openPositionBillPage(String formId, DynamicObject bill, AbstractFormPlugin plugin) {
        // View mode uses the plugin's own view as the parent of the new tab.
        plugin.getView().showForm(billParameter(formId, bill.getPkValue(), OperationStatus.VIEW));
    }

    /**
     * 在新页签修改申请单
     */
    public void openPositionBillEditPage(String formId, DynamicObject bill, IFormView view) {
        view.showForm(billParameter(formId, bill.getPkValue(), OperationStatus.EDIT));
    }

    /**
     * 在新页签新建申请单
     */
    public void openNewPositionBillPage(String formId, Map<String, Object> params, IFormView view) {
        // A new bill has no primary key, and the caller's parameters travel as custom params of
        // the new form.
        BillShowParameter parameter = billParameter(formId, null, OperationStatus.ADDNEW);
        parameter.setCustomParams(params);
        view.showForm(parameter);
    }

    /**
     * 只显示与审批状态对应的状态标签
     */
    public void setBillStatusLbl(IFormView view, String billStatus) {
        // All labels are hidden first, so at most one stays visible. For example, status "C" shows
        // only auditstatusc, and a null or empty status shows none.
        view.setVisible(Boolean.FALSE, STATUS_LABELS);
        if (billStatus != null && !billStatus.isEmpty()) {
            view.setVisible(Boolean.TRUE, "auditstatus" + billStatus.toLowerCase());
        }
    }

    /**
     * Shared setup for every open call: form id, primary key, operation status, and a new main tab
     * as the display type.
     */
    private static BillShowParameter billParameter(String formId, Object pkId, OperationStatus status) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(pkId);
        parameter.setStatus(status);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        return parameter;
    }
}
