/*
 * Fills the hire-approval form from its record. setHireInfo shows the creation date and shows the
 * file-related panels only when a file is linked. initHireApprovalData copies five fields from a
 * chosen file and toggles the same panels.
 */
package kd.tsc.tsirm.business.domain.hire.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * 录用审批单页面：顶部业务信息与档案带出的数据
 */
public final class HireApprovalViewService {

    /**
     * 档案相关的面板与按钮
     */
    private static final String[] APP_FILE_PANELS = {"flexnewhead", "comparepanel", "openappfile", "hirefile"};

    private HireApprovalViewService() {
    }

    /**
     * 已有单据：申请日期取自创建时间，关联了档案时显示档案相关面板
     */
    public static void setHireInfo(IFormView view, IDataModel model) {
        DynamicObject bill = model.getDataEntity();
        Label applyTimeLabel = view.getControl("applytime");
        // The apply-time label shows the bill's createtime rather than a separate field.
        applyTimeLabel.setText(HRDateTimeUtils.format(bill.getDate("createtime")));
        boolean hasAppFile = bill.getDynamicObject("appfile") != null;
        // The panels and the view-file bar follow the same flag, so a bill without a file hides
        // all of them.
        view.setVisible(hasAppFile, APP_FILE_PANELS);
        view.setVisible(hasAppFile, "bar_viewappfile");
    }

    /**
     * 由档案带出录用组织、岗位、业务组织、员工与简历；没有档案时清空
     */
    public static void initHireApprovalData(IFormView view, IDataModel model, DynamicObject appFile) {
        // A null file clears all five fields, so choosing no file leaves no values from a previous
        // one.
        boolean hasAppFile = appFile != null;
        // 先带出组织：组织变化时页面插件会清空岗位，岗位随后再带出
        model.setValue("aorgbo", hasAppFile ? appFile.get("adminorg") : null);
        model.setValue("positionbo", hasAppFile ? appFile.get("position") : null);
        model.setValue("org", hasAppFile ? appFile.get("createorg") : null);
        model.setValue("employee", hasAppFile ? appFile.get("employee") : null);
        model.setValue("stdrsm", hasAppFile ? appFile.get("stdrsm") : null);
        view.setVisible(hasAppFile, APP_FILE_PANELS);
    }
}
