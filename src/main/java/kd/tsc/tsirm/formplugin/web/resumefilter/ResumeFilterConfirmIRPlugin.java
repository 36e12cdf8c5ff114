/*
 * Confirmation dialog that shows the caller's "message" custom parameter in its tips label. When
 * its OK button is pressed, it runs the parent's refresh operation and then closes itself.
 */
package kd.tsc.tsirm.formplugin.web.resumefilter;

import java.util.EventObject;

import kd.bos.form.IFormView;
import kd.bos.form.control.Button;
import kd.bos.form.control.Label;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;

public final class ResumeFilterConfirmIRPlugin extends HRCoreBaseBillEdit {

	private static final String TIPS_MESSAGE_LABEL = "tipsmessage";

	@Override
	public void registerListener(EventObject event) {
		super.registerListener(event);
		Button btnOk = (Button)this.getView().getControl("btnok");
		btnOk.addClickListener(this);
	}
	
	@Override
	public void click(EventObject evt) {
		super.click(evt);
        Button button = (Button)evt.getSource();
        if("btnok".equals(button.getKey())) {
        	this.refreshParentPage();
        	this.getView().close();
        }
	}
	
	// 完成操作后，刷新父页面的数据
	private void refreshParentPage() {
		IFormView parentView;
		// With no parent view, nothing is refreshed and the click only closes the dialog.
		if ((parentView=this.getView().getParentView())!=null) {
			parentView.invokeOperation("refresh");
			// Sends the refresh invoked on the parent to that parent's page, because the action
			// comes from this dialog's request and not the parent's.
			this.getView().sendFormAction(parentView);
		}
	}
	
	@Override
	public void afterCreateNewData(EventObject event) {
		Label tipsmessageLabel=(Label)this.getControl(TIPS_MESSAGE_LABEL);
		// The text is read once, when new data is created, so the label shows whatever the opener
		// passed in.
		tipsmessageLabel.setText((String)this.getView().getFormShowParameter().getCustomParam("message"));
	}
}
