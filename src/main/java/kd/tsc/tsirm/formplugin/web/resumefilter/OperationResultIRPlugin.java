/*
 * Shows a result dialog whose interview-calendar button stays visible only when the caller passes
 * the custom parameter "filterfeedbackconclusion" as "1". Clicking that button opens the
 * interview-time calendar with a close callback. When the calendar closes, a "success" return
 * value is passed on to this dialog's parent, and the dialog then closes.
 */
package kd.tsc.tsirm.formplugin.web.resumefilter;

import java.util.EventObject;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.intv.service.SetAbleInterviewTimeFormHelper;
import kd.tsc.tsrbd.common.enums.InterviewTimeWayEnum;

public final class OperationResultIRPlugin extends AbstractFormPlugin {

	@Override
	public void registerListener(EventObject event) {
		super.registerListener(event);
		this.addClickListeners("showinterviewbtn");
	}
	
	@Override
	public void beforeBindData(EventObject event) {
		super.beforeBindData(event);
		FormShowParameter parameter = this.getView().getFormShowParameter();
		String feedbackResult = (String) parameter.getCustomParam("filterfeedbackconclusion");
		// Any other value hides the button, including a missing parameter, since a null result
		// never equals "1".
		if (!HRStringUtils.equals(feedbackResult, "1")) {
			this.getView().setVisible(Boolean.FALSE, new String[] {"showinterviewbtn"});
		}
	}
	
	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control source = (Control)evt.getSource();
        if(HRStringUtils.equals(source.getKey(),"showinterviewbtn")) {
        	SetAbleInterviewTimeFormHelper.openSetInterviewTimePage(this.getView(), "tsirm_intvcalendarir", InterviewTimeWayEnum.ENTRANCE_SELECTED, new CloseCallBack(this, "close_intvcalendar_or_filtersuccpop"));
        }
	}
	
	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		super.closedCallBack(closedCallBackEvent);
		// The same action id is given to the CloseCallBack in click, so only the calendar's
		// closing is handled here.
		if ("close_intvcalendar_or_filtersuccpop".equals(closedCallBackEvent.getActionId())) {
			String returnData = (String) closedCallBackEvent.getReturnData();
			if (HRStringUtils.equals(returnData, "success")) {
				this.getView().returnDataToParent(returnData);
			}
			// The dialog closes whether or not the calendar reported success; only the parent
			// notification depends on "success".
			this.getView().close();
		}
	}
}
