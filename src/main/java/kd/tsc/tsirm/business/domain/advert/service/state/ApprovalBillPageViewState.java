/*
 * Sets which toolbar buttons of the advert release bill page are visible from its billstatus
 * value.
 */
package kd.tsc.tsirm.business.domain.advert.service.state;

import kd.bos.form.IFormView;

/**
 * 发布单页面按审批状态显示按钮：暂存与待重新提交的可保存、提交，已提交的可撤销，待重新提交的可废弃
 */
public class ApprovalBillPageViewState {

    public void changePage(IFormView view) {
        Object billStatus = view.getModel().getValue("billstatus");
        // A bill with no status yet counts as editable like "A" and "G"; any other value, e.g.
        // "C", hides save and submit, and also unsubmit and abandon.
        boolean editable = billStatus == null || "".equals(billStatus) || "A".equals(billStatus) || "G".equals(billStatus);
        view.setVisible(editable, "bar_save", "bar_submit");
        view.setVisible("B".equals(billStatus), "bar_unsubmit");
        view.setVisible("G".equals(billStatus), "bar_abandon");
    }
}
