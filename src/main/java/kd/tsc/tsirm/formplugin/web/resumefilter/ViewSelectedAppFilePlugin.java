/*
 * Shows a modal page listing every selected candidate file and loads that selection through
 * SelectedAppFileService when the page is created. Its delete control removes entries through the
 * same service. Before the page closes, it returns the remaining ids as a string, which
 * SelectedAppFilePlugin receives under the "viewAllappFilePage" callback.
 */
package kd.tsc.tsirm.formplugin.web.resumefilter;

import java.util.EventObject;

import kd.bos.form.control.Control;
import kd.bos.form.control.Vector;
import kd.bos.form.events.BeforeClosedEvent;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsirm.business.domain.resumefilter.service.SelectedAppFileService;

public final class ViewSelectedAppFilePlugin extends HRDynamicFormBasePlugin {

	private SelectedAppFileService selectedAppFileService = SelectedAppFileService.getInstance();

	@Override
	public void registerListener(EventObject evt) {
		super.registerListener(evt);
		Vector vector=(Vector)this.getControl("deleteap");
        vector.addClickListener(this);
	}

	@Override
	public void afterCreateNewData(EventObject evt) {
		super.afterCreateNewData(evt);
		//已选简历加载
		this.selectedAppFileService.initAppFileInfo(this.getView());
	}
	
	@Override
	public void click(EventObject eventObject) {
		super.click(eventObject);
		Control control=(Control)eventObject.getSource();
		if (HRStringUtils.equals(control.getKey(),"deleteap")) {
			this.selectedAppFileService.deleteAppFiles(this.getView());
		}
	}

	@Override
	public void beforeClosed(BeforeClosedEvent evt) {
		super.beforeClosed(evt);
		// This runs on every close, even when nothing was deleted, so the parent always gets the
		// current list. If the list is empty, the parent skips the update.
		this.getView().returnDataToParent(this.selectedAppFileService.getSelectedAppFileIdListStr(this.getView()));
	}
}
