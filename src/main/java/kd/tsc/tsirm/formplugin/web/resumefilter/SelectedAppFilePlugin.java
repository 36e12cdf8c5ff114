/*
 * Maintains a list of selected candidate application files on a form, and keeps the selection in
 * SelectedAppFileService, which reads and writes it through the view. On create, the selection is
 * loaded, the "view all" link is shown only for more than 10 entries, and the count label is set.
 * Clicks open a modal view-all page or an F7 list for adding entries, or delete through the
 * service. Both child pages report back through closedCallBack as a JSON id string for
 * updateAppFileInfo, after which the view is refreshed.
 */
package kd.tsc.tsirm.formplugin.web.resumefilter;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsirm.business.domain.appfile.service.AppFileListHelper;
import kd.tsc.tsirm.business.domain.resumefilter.service.SelectedAppFileService;
import kd.tsc.tsrbd.common.util.GenerateFormShowParamUtils;

public final class SelectedAppFilePlugin extends HRDynamicFormBasePlugin {


	/**
	 * The service keeps no per-form fields here; every call passes this view so it works on this
	 * form's own data.
	 */
	private SelectedAppFileService selectedAppFileService = SelectedAppFileService.getInstance();

	@Override
	public void registerListener(EventObject evt) {
		super.registerListener(evt);
		Label label = (Label)this.getControl("labelap");
		label.addClickListener(this);
		Button buttonAdd = (Button)this.getControl("btn_add");
		buttonAdd.addClickListener(this);
		Button buttonDelete=(Button)this.getControl("deleteap");
        buttonDelete.addClickListener(this);
	}

	@Override
	public void afterCreateNewData(EventObject evt) {
		super.afterCreateNewData(evt);
		//初始化已选择简历档案，并设置显示的简历档案数量
		this.selectedAppFileService.initAppFileInfo(this.getView());
		List<Long> selectAppFileIds = this.selectedAppFileService.getSelectedAppFileIds(this.getView());
		// A null id list counts as zero, so the view-all link is hidden.
		this.setViewBtnVisible(selectAppFileIds != null ? selectAppFileIds.size() : 0);
		this.updateSelectAppFileNumberLabel();
	}

	/**
	 * 点击事件：查看、添加、删除已选候选人
	 */
	@Override
	public void click(EventObject eventObject) {
		super.click(eventObject);
		Control control = (Control) eventObject.getSource();
		switch (control.getKey()) {
		case "labelap":
			this.showViewSelectedAppFilePage();
			break;
		case "btn_add":
			this.showAddAppFileF7Page();
			break;
		case "deleteap":
			this.selectedAppFileService.deleteAppFiles(this.getView());
			break;
		default:
			break;
		}
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		super.closedCallBack(closedCallBackEvent);

		Object returnData = closedCallBackEvent.getReturnData();
		// Empty return data, as when a child page closes without a result, leaves the selection
		// unchanged and also skips the refresh below.
		if (HRObjectUtils.isEmpty(returnData)) {
			return;
		}

		// 查看页面关闭后，返回剩余的已选候选人主键
		if (HRStringUtils.equals(closedCallBackEvent.getActionId(), "viewAllappFilePage")) {
			// The view-all page returns the remaining ids as a string from
			// getSelectedAppFileIdListStr, which is passed on as is.
			String appFileIdStr = (String) returnData;
			this.selectedAppFileService.updateAppFileInfo(this.getView(), appFileIdStr);
		}
		// 添加候选人后关闭F7列表，返回已选中候选人主键
		if (HRStringUtils.equals(closedCallBackEvent.getActionId(), "addAppFilePage")) {
			ListSelectedRowCollection listSelectedRows = (ListSelectedRowCollection) returnData;
			// The F7 rows are turned into Long keys and serialised to JSON, so that
			// updateAppFileInfo gets a string in both cases. For example, rows with keys 5 and 9
			// become "[5,9]".
			List<Long> appFileIds = new ArrayList<>(listSelectedRows.size());
			for (ListSelectedRow selectRow: listSelectedRows) {
				// The cast requires the list's primary keys to be Long values.
				appFileIds.add((Long)selectRow.getPrimaryKeyValue());
			}
			String appFileIdStr = SerializationUtils.toJsonString(appFileIds);
			this.selectedAppFileService.updateAppFileInfo(this.getView(), appFileIdStr);
		}
		//进行刷新操作
        this.getView().invokeOperation("refresh");
	}
	
	private void updateSelectAppFileNumberLabel() {
		Label label = (Label)this.getView().getControl("selectlabel");
		int size = this.selectedAppFileService.getSelectedAppFileIds(this.getView()).size();
		String text = ResManager.loadKDString("已选候选人(共{0}人)", "SelectedAppFilePlugin_0", "tsc-tsirm-formplugin", size);
		label.setText(text);
	}


	/**
	 * 对象属性变化事件
	 *
	 * @param args 事件参数 {@link PropertyChangedArgs}
	 */
	@Override
	public void propertyChanged(PropertyChangedArgs args) {
		super.propertyChanged(args);
	}

	/**
	 * 设置查看已选候选人按钮是否显示
	 * @param num 已选择的简历档案数量
	 */
	public void setViewBtnVisible(int num) {
		// The link needs strictly more than 10 entries: 10 keeps it hidden and 11 shows it.
		Boolean showViewBtnFlag = num > 10;
		this.getView().setVisible(showViewBtnFlag, "labelap");
	}

	private void showViewSelectedAppFilePage() {
		FormShowParameter formShowParameter = new FormShowParameter();
		formShowParameter.setFormId("tsirm_viewallappfile");
		formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
		// The current selection goes to the view page under "appFileIds", so it opens with the
		// same entries this form holds.
		formShowParameter.setCustomParam("appFileIds", this.selectedAppFileService.getSelectedAppFileIdListStr(this.getView()));

		CloseCallBack closeCallBack = new CloseCallBack(this, "viewAllappFilePage");
		formShowParameter.setCloseCallBack(closeCallBack);
		this.getView().showForm(formShowParameter);
	}

	/**
	 * 打开添加候选人的弹窗F7列表
	 */
	private void showAddAppFileF7Page() {
		ListShowParameter listShowParameter = GenerateFormShowParamUtils.listShowParameterF7("tsirm_appfilequerylist", "hrcs_querylistf7", this.getAddAppfileCaptionMultiLanguage(), true, false, true);
		
		CloseCallBack closeCallBack = new CloseCallBack(this, "addAppFilePage");
		listShowParameter.setCloseCallBack(closeCallBack);


		//设置已选中的简历档案
		Long[] selectAppFileIds = this.selectedAppFileService.getSelectedAppFileIds(this.getView()).toArray(new Long[0]);
		// Preselects the current entries so they appear checked when the F7 list opens.
		listShowParameter.setSelectedRows(selectAppFileIds);
		// Defaults to an empty string so that the equals checks below also work when there is no
		// parent view.
		String formId = "";
		if (this.getView().getParentView() != null) {
			formId = this.getView().getParentView().getFormShowParameter().getFormId();
		}

		//设置列表过滤条件
		ListFilterParameter selectF7Filter = new ListFilterParameter();

		// Parents for message push and batch recommendation get a separate filter from all other
		// parents.
		if (formId.equals("tsirm_messagepush") || formId.equals("tsirm_recommendbatch")) {
			selectF7Filter.setFilter(AppFileListHelper.getPushMessageQFilter());

			// 过滤掉被锁定的人员，蓝名单锁定的档案除外
			QFilter grayLockedFilter = new QFilter("employee", "not in", AppFileListHelper.getLockedEmployeeIds());
			grayLockedFilter.or(new QFilter("id", "in", AppFileListHelper.getBlueLockedAppFileIds()));
			selectF7Filter.getQFilters().add(grayLockedFilter);
		} else {
			// All other parents list only files that match the in-process filter from
			// AppFileListHelper.
			selectF7Filter.setFilter(AppFileListHelper.getIsInProcessQFilter());
		}
		// 设置自定义列表过滤条件
        listShowParameter.setListFilterParameter(selectF7Filter);
        // These custom parameters go to the F7 list form: a selection limit of 200 and the fields
        // used for number and name.
        listShowParameter.setCustomParam("maxSelectNumber", 200);
		listShowParameter.setCustomParam("numberKey", "number");
		listShowParameter.setCustomParam("nameKey", "stdrsm.name");
		this.getView().showForm(listShowParameter);
	}


	/**
	 * Loads the F7 caption through ResManager, so it follows the user's language.
	 */
	private String getAddAppfileCaptionMultiLanguage() {
		return ResManager.loadKDString("添加候选人", "SelectedAppFilePlugin_1", "tsc-tsirm-formplugin");
	}

}
