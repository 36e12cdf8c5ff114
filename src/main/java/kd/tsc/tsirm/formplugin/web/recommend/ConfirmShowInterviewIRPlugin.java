/*
 * Handles the button that reopens interview-time selection from a notification page. On click it
 * finds the parent view, and when there is one it returns "wait_tsirm_intvcalendarir" to the
 * parent and closes itself. It then opens the interview-calendar page on the parent, or on itself
 * when there is no parent, in the selected-entrance mode. That page reuses the close callback this
 * page was opened with, and the pending actions are pushed to the parent view.
 */
package kd.tsc.tsirm.formplugin.web.recommend;

import java.util.EventObject;

import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.intv.service.SetAbleInterviewTimeFormHelper;
import kd.tsc.tsrbd.common.enums.InterviewTimeWayEnum;
import kd.tsc.tsrbd.common.utils.PageUtils;

/**
 * 修改 面试时间插件
 */

public final class ConfirmShowInterviewIRPlugin extends AbstractFormPlugin {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // 修改预约按钮
        this.addClickListeners("showinterviewbtn");
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        if (HRStringUtils.equals(source.getKey(), "showinterviewbtn")) {
            //父页面
            IFormView parentView = PageUtils.getParentView(this.getView());
            // Read before closing so the calendar page reports back to the same listener that
            // opened this page.
            CloseCallBack closeCallBack = this.getView().getFormShowParameter().getCloseCallBack();
            // With no parent, this view hosts the new page and is not closed.
            if (parentView == null) {
                parentView = this.getView();
            } else {
                //关闭通知页面
                this.getView().returnDataToParent("wait_tsirm_intvcalendarir");
                this.getView().close();
            }
            SetAbleInterviewTimeFormHelper.openSetInterviewTimePage(parentView, "tsirm_intvcalendarir", InterviewTimeWayEnum.ENTRANCE_SELECTED, closeCallBack);
            this.getView().sendFormAction(parentView);
        }
    }
}
