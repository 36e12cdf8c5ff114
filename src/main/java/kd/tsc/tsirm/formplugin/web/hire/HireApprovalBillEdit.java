/*
 * Drives the edit form of a hire approval bill from two things: the bill's single-letter
 * "billstatus" code and the chosen "appfile". For a new bill, it zeroes "org", hides the file
 * panels, and fills the applicant and apply date; for a loaded bill, HireApprovalViewService fills
 * the header. After binding, the status code picks one header status label and a set of toolbar
 * buttons. Choosing a file first runs HireApprovalService.verifyAddData, which either blocks save
 * and submit or lets the file's data fill the bill. Forms asked to open for edit open read-only,
 * and each successful save, submit, unsubmit, submit-effect or discard returns the form to view
 * mode.
 */
package kd.tsc.tsirm.formplugin.web.hire;

import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.tsc.tsirm.business.domain.hire.service.HireApprovalService;
import kd.tsc.tsirm.business.domain.hire.service.HireApprovalViewService;
import kd.tsc.tsirm.common.constants.hire.HireVerifyResult;

/**
 * 录用审批单单据编辑插件
 */
public final class HireApprovalBillEdit extends HRCoreBaseBillEdit {

	// 审批状态 -> 单据头状态控件标识
	private static final Map<String, String> AUDIT_STATUSMAP = Collections.unmodifiableMap(createAuditStatusMap());

	/**
	 * Links each status code to the id of the header label that shows it; setBillStatusVisible
	 * looks codes up here, so a code with no entry shows no label.
	 */
	private static Map<String, String> createAuditStatusMap() {
		Map<String, String> map = new HashMap<>();
		map.put("C", "auditstatusc");
		map.put("B", "auditstatusb");
		map.put("A", "auditstatusa");
		map.put("E", "auditstatuse");
		map.put("D", "auditstatusd");
		map.put("G", "auditstatusg");
		map.put("F", "auditstatusf");
		map.put("H", "auditstatush");
		return map;
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		this.getModel().setValue("org", 0L);
		this.getView()
				.setVisible(Boolean.FALSE,
						new String[] { "flexnewhead", "comparepanel", "openappfile", "bar_viewappfile", "hirefile" });
		initHeadInfoForNew();// 新增时初始化顶部字段信息
	}

	@Override
	public void afterLoadData(EventObject e) {
		super.afterLoadData(e);
		HireApprovalViewService.setHireInfo(this.getView(), this.getModel());// 设置顶部的业务信息
	}

	@Override
	public void preOpenForm(PreOpenFormEventArgs preOpenFormEventArgs) {
		super.preOpenForm(preOpenFormEventArgs);
		OperationStatus status = preOpenFormEventArgs.getFormShowParameter().getStatus();
		// Statuses are compared by their numeric value, so a form requested as EDIT always opens
		// in VIEW instead.
		if (status.getValue() == OperationStatus.EDIT.getValue()) {
			preOpenFormEventArgs.getFormShowParameter().setStatus(OperationStatus.VIEW);
		}
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		Label billNoLabel = this.getControl("billnoshow");
		billNoLabel.setText((String) this.getModel().getValue("billno"));
		// Both calls read "billstatus", so they must run after the data is bound.
		setBillStatusVisible();// 设置审批状态
		setToolbarVisible();// 设置操作按钮的显隐性
		// 由外部传入档案时带出档案并锁定
		if (this.getView().getFormShowParameter().getCustomParam("appFileId") != null) {
			// Setting "appfile" here fires propertyChanged, which verifies the file, fills the
			// bill from it and then clears the data-changed flag because "appFileId" is present.
			this.getModel().setValue("appfile", this.getView().getFormShowParameter().getCustomParam("appFileId"));
			this.getView().setEnable(Boolean.FALSE, new String[] { "appfile" });
		}
		FormShowParameter showParameter = this.getView().getFormShowParameter();
		// Under the "wftask" app id, the record panel is hidden even when setToolbarVisible showed
		// it, and updateView pushes that change to the client.
		if ("wftask".equals(showParameter.getAppId())) {
			this.getView().setVisible(false, new String[] { "recordflex" });
			this.getView().updateView("recordflex");
		}
	}

	private void setToolbarVisible() {
		// All six buttons are hidden first, and each status then shows its own subset, so a status
		// with no branch here (for example "F") leaves all six hidden. For example, "G" shows
		// modify, submit, discard and flowchart. "recordflex" is set only in some branches; in the
		// others it keeps whatever visibility it already had.
		this.getView().setVisible(Boolean.FALSE,
				new String[] { "bar_modify", "bar_submit", "bar_submiteffect", "bar_unsubmit", "bar_discard",
						"bar_viewflowchart" });
		String auditstatus = this.getModel().getDataEntity().getString("billstatus");
		if ("B".equals(auditstatus)) {
			this.getView().setVisible(Boolean.TRUE,
					new String[] { "bar_unsubmit", "bar_viewflowchart", "recordflex" });
			this.getView().setVisible(Boolean.FALSE, new String[] { "bar_discard" });
		} else if ("A".equals(auditstatus)) {
			this.getView().setVisible(Boolean.TRUE, new String[] { "bar_modify", "bar_submit", "bar_submiteffect" });
			this.getView().setVisible(Boolean.FALSE, new String[] { "bar_discard", "recordflex" });
		} else if ("G".equals(auditstatus)) {
			this.getView().setVisible(Boolean.TRUE,
					new String[] { "bar_modify", "bar_submit", "bar_discard", "bar_viewflowchart" });
			this.getView().setVisible(Boolean.FALSE, new String[] { "bar_unsubmit", "bar_submiteffect" });
		} else if ("C".equals(auditstatus)) {
			this.getView().setVisible(Boolean.TRUE, new String[] { "bar_discard", "bar_viewflowchart", "recordflex" });
		} else if ("H".equals(auditstatus)) {
			this.getView().setVisible(Boolean.TRUE, new String[] { "bar_discard", "bar_viewflowchart" });
			this.getView().setVisible(Boolean.FALSE, new String[] { "recordflex" });
		} else if ("E".equals(auditstatus)) {
			this.getView().setVisible(Boolean.TRUE, new String[] { "bar_discard", "bar_viewflowchart" });
		} else if ("D".equals(auditstatus)) {
			this.getView().setVisible(Boolean.TRUE, new String[] { "bar_viewflowchart" });
			this.getView().setVisible(Boolean.FALSE, new String[] { "bar_discard" });
		}

	}

	/**
	 * 根据单据状态设置单据头审批状态控件显示隐藏
	 */
	private void setBillStatusVisible() {
		// 隐藏所有审批状态
		this.getView().setVisible(Boolean.FALSE, new String[] { "auditstatusa", "auditstatusb", "auditstatusc",
				"auditstatusd", "auditstatuse", "auditstatusg", "auditstatusf", "auditstatush" });
		Object auditObj = this.getModel().getValue("billstatus");// 审批状态
		OperationStatus status = this.getView().getFormShowParameter().getStatus();
		// 设置当前审批状态显示
		if (!OperationStatus.ADDNEW.equals(status) && auditObj != null) {
			String icon = AUDIT_STATUSMAP.get(auditObj.toString());
			if (icon != null) {
				this.getView().setVisible(Boolean.TRUE, new String[] { icon });
			}
		}
	}

	/**
	 * Returns true only when verification fails for this file; an empty or null file returns
	 * false, so the caller goes on to fill the bill. A failure disables save, submit and
	 * submit-effect and shows each reason as its own tip. A pass enables those buttons again, so
	 * picking a valid file after an invalid one restores them.
	 */
	private boolean checkAppFileAdd(DynamicObject appFileDy) {
		if (HRObjectUtils.isEmpty(appFileDy)) {
			return false;
		}
		HireVerifyResult hireVerifyResult = HireApprovalService
				.verifyAddData(Collections.singletonList(appFileDy.getLong("id")));
		if (hireVerifyResult.getFailAppFileId().contains(appFileDy.getLong("id"))) {
			this.getView()
					.setEnable(Boolean.FALSE, new String[] { "bar_submit", "bar_submiteffect", "bar_save" });
			List<String> failReason = hireVerifyResult.getFailReason().get(appFileDy.getLong("id"));
			for (String reason : failReason) {
				this.getView().showTipNotification(reason);
			}
			return true;
		} else {
			this.getView().setEnable(Boolean.TRUE, new String[] { "bar_submit", "bar_submiteffect", "bar_save" });
			return false;
		}
	}

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		this.addClickListeners(new String[] { "openappfile", "editopenappfile" });
		// Item clicks on the "tbmain" toolbar reach itemClick.
		this.addItemClickListeners(new String[] { "tbmain" });
	}

	public void itemClick(ItemClickEvent evt) {
		String key = evt.getItemKey();
		if ("bar_modify".equals(key)) {
			String auditstatus = this.getModel().getDataEntity().getString("billstatus");
			// Only "A" and "G" may be modified; for any other status the form shows an error, is
			// set back to VIEW, and is refreshed.
			if (!"A".equals(auditstatus) && !"G".equals(auditstatus)) {
				this.getView().showErrorNotification(ResManager.loadKDString("只有审批状态为“待重新提交”、“暂存”的数据才能进行修改。",
						"HireApprovalBillEdit_0", "tsc-tsirm-formplugin", new Object[0]));
				// 恢复成原来状态
				this.getView().getFormShowParameter().setStatus(OperationStatus.VIEW);
				this.getView().invokeOperation("refresh");
			}

			// On the "tsirm_hireapprovalsgcard" form, the file field stays locked every time
			// modify is clicked, whether or not the status check passed.
			if ("tsirm_hireapprovalsgcard".equals(this.getView().getFormShowParameter().getFormId())) {
				this.getView().setEnable(Boolean.FALSE, new String[] { "appfile" });
			}

		}
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		super.afterDoOperation(afterDoOperationEventArgs);
		String operateKey = afterDoOperationEventArgs.getOperateKey();
		OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
		// A missing or failed result leaves the form's status as it was.
		if (operationResult == null || !operationResult.isSuccess()) {
			return;
		}
		if (HRStringUtils.equals("save", operateKey) || HRStringUtils.equals("submit", operateKey)
				|| HRStringUtils.equals("unsubmit", operateKey) || HRStringUtils.equals("submiteffect", operateKey)
				|| HRStringUtils.equals("discard", operateKey)) {
			// These five operations all return the form to VIEW; updateView then refreshes the
			// whole form.
			this.getView().getFormShowParameter().setStatus(OperationStatus.VIEW);
			this.getView().updateView();
		} else if (HRStringUtils.equals("viewappfile", operateKey)) {
			// 查看档案
			handleOpenAppFile();
		}
	}

	/**
	 * 查看档案
	 */
	private void handleOpenAppFile() {
		long appfileId = this.getModel().getDataEntity().getLong("appfile.id");
		// An "appfile.id" of 0 means no file is linked, so nothing is opened.
		if (appfileId == 0) {
			return;
		}
		BaseShowParameter showParameter = new BaseShowParameter();
		showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		showParameter.setFormId("tsirm_appfile");
		showParameter.setPkId(appfileId);
		// The page id joins this page's id, the form id and the file id, so it differs for each
		// bill page and file pair.
		String pageId = this.getView().getPageId() + "tsirm_appfile" + appfileId;
		showParameter.setPageId(pageId);
		showParameter.setStatus(OperationStatus.VIEW);
		this.getView().showForm(showParameter);
	}

	/**
	 * 窗口关闭前的处理
	 */
	@Override
	public void beforeClosed(BeforeClosedEvent e) {
		super.beforeClosed(e);
		// The unsaved-changes check is skipped in VIEW, and for a new bill with no file chosen; in
		// every other case the platform's default check stays on.
		boolean skipChangeCheck = false;
		OperationStatus status = this.getView().getFormShowParameter().getStatus();
		if (OperationStatus.VIEW.equals(status)) {
			skipChangeCheck = true;
		}
		if (OperationStatus.ADDNEW.equals(status) && this.getModel().getValue("appfile") == null) {
			skipChangeCheck = true;
		}
		if (skipChangeCheck) {// 不做数据变更校验，直接关闭界面
			e.setCheckDataChange(false);
		}
	}

	/**
	 * 初始化头部信息
	 */
	private void initHeadInfoForNew() {
		// 默认申请人
		DynamicObject creator = this.getModel().getDataEntity().getDynamicObject("creator");
		// The creator is copied into "createuser1". The apply time is only written to the label
		// text from the current clock and is not stored in the model.
		this.getModel().setValue("createuser1", creator);
		// 申请日期
		Label applyTimeLabel = this.getControl("applytime");
		String createTimeStr = HRDateTimeUtils.format(new Date());
		applyTimeLabel.setText(createTimeStr);
	}

	@Override
	public void propertyChanged(PropertyChangedArgs args) {
		String key = args.getProperty().getName();
		// Only the first entry of the change set is read.
		Object newValue = args.getChangeSet()[0].getNewValue();
		if (HRStringUtils.equals(key, "appfile")) {
			DynamicObject appFileDy = (DynamicObject) newValue;
			// When the file fails verification, the method returns early: the file stays selected,
			// but the bill is not filled and the view-file button keeps its visibility.
			if (checkAppFileAdd(appFileDy)) {
				return;
			}
			HireApprovalViewService.initHireApprovalData(this.getView(), this.getModel(), appFileDy);
			this.getView().setVisible(!HRObjectUtils.isEmpty(appFileDy), new String[] { "bar_viewappfile" });
			// When the file came from the caller, the filled values are not treated as user edits,
			// so closing without changes raises no prompt.
			if (this.getView().getFormShowParameter().getCustomParam("appFileId") != null) {
				this.getModel().setDataChanged(false);
			}
		} else if (HRStringUtils.equals(key, "aorgbo")) {
			Object oldValue = args.getChangeSet()[0].getOldValue();
			// The position is cleared only when the org changes from one value to another; setting
			// it for the first time, or clearing it, keeps the position.
			if (newValue != null && oldValue != null) {
				this.getModel().setValue("positionbo", null);
			}
		}
	}
}
