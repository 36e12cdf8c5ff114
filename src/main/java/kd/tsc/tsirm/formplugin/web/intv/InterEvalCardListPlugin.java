/*
 * List plugin for interview evaluation rows (tsirm_intvevl) that turns row operations into forms,
 * checks and notifications. Nearly every handler reads the focused row's primary key as an
 * evaluation id, loads that evaluation and follows its argintv reference to the interview
 * arrangement. Before an operation runs, the plugin blocks modifying a finished interview and
 * swaps the standard cancel for a confirm dialog. After an operation succeeds, it opens
 * evaluation, arrangement, video-address or modify pages, or urges evaluation. Closed-form
 * callbacks under the action ids tsirm_argintv and cancelIntvConfirm refresh the list and report
 * the outcome of a cancel.
 */
package kd.tsc.tsirm.formplugin.web.intv;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.tsc.tsirm.business.domain.intv.service.BosUserServiceHelper;
import kd.tsc.tsirm.business.domain.intv.service.CancelIntvResultEntity;
import kd.tsc.tsirm.business.domain.intv.service.intvcheck.IntvCheckHelper;
import kd.tsc.tsirm.business.domain.intv.service.intvcheck.IntvCheckResultEntity;
import kd.tsc.tsirm.business.domain.intv.service.urge.IntvUrgeHelper;
import kd.tsc.tsirm.business.domain.intv.service.urge.IntvUrgeResultEntity;
import kd.tsc.tsirm.business.domain.intv.service.util.IntvOperateUtils;
import kd.tsc.tsirm.business.domain.intv.service.util.TsrbsHelper;
import kd.tsc.tsrbd.business.domain.CommonDomain;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbd.common.util.CommonBusniessUtil;

public final class InterEvalCardListPlugin extends AbstractListPlugin {

	private static final Log logger = LogFactory.getLog(InterEvalCardListPlugin.class);

	private static final String EVALUATION_DETAIL = "evaluation_detail";
	private static final String EVALUATE = "evaluate";
	private static final String MODIFY_ANSWER = "modify_answer";
	private static final String MODIFY_INTERVIEWCONTENT = "modify_interviewcontent";
	private static final String MODIFY_ARGINTV = "bar_modify_argintv";
	/**
	 * One string serves two purposes: it is the page-cache key for the user number and the list
	 * column key that packageData matches.
	 */
	private static final String CUR_LOGIN_USER_NUMBER = "curloginuser.number";
	/**
	 * This operation is always cancelled in beforeDoOperation, so its standard handling never
	 * runs; the real cancel goes through the tsirm_cancelintv_confirm dialog.
	 */
	private static final String ARGINTV_CANCEL = "argintv_cancel";

	@Override
	public void beforePackageData(BeforePackageDataEvent evt) {
		// Runs before rows are packaged, so the user number is looked up once per packaging pass
		// rather than once per row.
		super.beforePackageData(evt);
		// 获取当前用户
		DynamicObject curUser = BosUserServiceHelper.getInstance().getUser(RequestContext.get().getCurrUserId());
		// The page cache holds strings, so only the user's number is stored, and packageData reads
		// it back for every row.
		getPageCache().put(CUR_LOGIN_USER_NUMBER, curUser.getString("number"));
	}

	@Override
	public void packageData(PackageDataEvent evt) {
		super.packageData(evt);
		String colKey = evt.getColKey();
		// Only the column keyed curloginuser.number gets the cached value; every other column
		// keeps its default formatting.
		if (HRObjectUtils.equals(colKey, CUR_LOGIN_USER_NUMBER)) {
			evt.setFormatValue(getPageCache().get(CUR_LOGIN_USER_NUMBER));
		}
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		FormOperate formOperate = (FormOperate) args.getSource();
		String key = formOperate.getOperateKey();
		switch (key) {
			case MODIFY_ARGINTV:
				checkIntverStatus(args);
				break;
			case ARGINTV_CANCEL:
				// The operation is cancelled before the handler runs, so it stays cancelled on
				// every branch, including the early return.
				args.setCancel(true);
				handleCancelIntv(args);
				break;
		}
	}

	private void handleCancelIntv(BeforeDoOperationEventArgs args) {
		// If invoking cancel_intv through IntvOperateUtils returns false, the handler stops
		// without any check or dialog.
		if (!IntvOperateUtils.invokeOperate(getView(), "cancel_intv")) {
			args.setCancel(true);
			return;
		}
		FormOperate formOperate = (FormOperate) args.getSource();
		// The focused row key is the evaluation id; the arrangement id that the cancel needs is
		// read from argintv.id on the loaded evaluation.
		Long intvEvlId = (Long) formOperate.getListFocusRow().getPrimaryKeyValue();
		DynamicObject intvEvl = TsrbsHelper.selectById(intvEvlId, "tsirm_intvevl");
		Long argIntvId = intvEvl.getLong("argintv.id");
		// 校验附件标准面试
		CancelIntvResultEntity entity = IntvCheckHelper.checkAppFileIntv(Collections.singletonList(argIntvId));
		// When the check passes, the modal confirm dialog gets the arrangement id as a string, and
		// closedCallBack later handles its result under cancelIntvConfirm; otherwise a tip says
		// the interview has ended.
		if (entity.getResult()) {
			// 弹窗确认
			FormShowParameter showParameter = new FormShowParameter();
			showParameter.setFormId("tsirm_cancelintv_confirm");
			showParameter.getOpenStyle().setShowType(ShowType.Modal);
			showParameter.setCloseCallBack(new CloseCallBack(this, "cancelIntvConfirm"));
			showParameter.setCustomParam("cancelIntv_argintvIds", String.valueOf(argIntvId));
			getView().showForm(showParameter);
		} else {
			getView().showTipNotification(ResManager.loadKDString("取消面试失败，面试已结束。",
					"InterEvalCardListPlugin_4", "tsc-tsirm-formplugin", new Object[]{}));
		}
		args.setCancel(true);
	}

	private void checkIntverStatus(BeforeDoOperationEventArgs args) {
		FormOperate formOperate = (FormOperate) args.getSource();
		Long intvEvlId = (Long) formOperate.getListFocusRow().getPrimaryKeyValue();
		DynamicObject intvEvl = TsrbsHelper.selectById(intvEvlId, "tsirm_intvevl");
		Long argIntvId = intvEvl.getLong("argintv.id");
		// Counts evaluations under the same arrangement whose result is A, B or C. For example,
		// with three evaluators where one already recorded B, the count is 1 and the modify
		// operation is cancelled.
		QFilter filter = new QFilter("intvevlrslt", "in", new String[]{"A", "B", "C"});
		filter.and("argintv", "=", argIntvId);
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsirm_intvevl");
		int evaluatedCount = serviceHelper.count("tsirm_intvevl", new QFilter[]{filter});
		if (evaluatedCount > 0) {
			String msg = ResManager.loadKDString("不允许修改面试，该面试已结束。", "InterEvalCardListPlugin_5", "tsc-tsirm-formplugin", new Object[]{});
			getView().showErrorNotification(msg);
			args.setCancel(true);
		}
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		OperationResult operationResult = args.getOperationResult();
		// A missing or failed result ends handling here, so pages and urges only follow successful
		// operations.
		if (operationResult == null || !operationResult.isSuccess()) {
			return;
		}
		String operateKey = args.getOperateKey();
		switch (operateKey) {
			case EVALUATION_DETAIL:
				showInterviewPage(args, OperationStatus.VIEW);
				break;
			case EVALUATE:
				showInterviewPage(args, OperationStatus.EDIT);
				break;
			case MODIFY_ANSWER:
				showInterviewArrangementPage(args, "tsirm_argintv_reply");
				break;
			case MODIFY_INTERVIEWCONTENT:
				showInterviewArrangementPage(args, "tsirm_argintv_totalresult");
				break;
			case "urgent_evaluate":
				urgEvlHandle(args);
				break;
			case MODIFY_ARGINTV:
				jumpModifyPage(args);
				break;
			// Both video keys share one handler; the key chooses which arrangement field is read
			// and which caption is shown.
			case "interv_video_addr":
			case "appfile_video_addr":
				showVideoAddr(args,operateKey);
				break;
			default:
				break;
		}
	}


	private void showVideoAddr(AfterDoOperationEventArgs args,String operateKey) {
		FormOperate formOperate = (FormOperate) args.getSource();
		Object pkId = formOperate.getListFocusRow().getPrimaryKeyValue();
		DynamicObject intvEvlObj = new CommonDomain("tsirm_intvevl").queryOne("argintv", new QFilter[]{
				new QFilter("id", "=", pkId)
		});
		Long argIntvId = intvEvlObj.getLong("argintv.id");
		if(Objects.nonNull(argIntvId)){
			// interv_video_addr reads the interviewer address field; any other key reads the
			// candidate field.
			String videoAddrField = "interv_video_addr".equals(operateKey)? "intvervedioaddress":"candatevedioaddress";
			String videoStr = ResManager.loadKDString("视频地址", "InterEvalCardListPlugin_3", "tsc-tsirm-formplugin", new Object[]{});
			String caption = "interv_video_addr".equals(operateKey)?
					ResManager.loadKDString("面试官{0}","InterEvalCardListPlugin_1", "tsc-tsirm-formplugin", new Object[]{videoStr}):
					ResManager.loadKDString("候选人{0}","InterEvalCardListPlugin_2", "tsc-tsirm-formplugin", new Object[]{videoStr});
			DynamicObject argIntvObj = new CommonDomain("tsirm_argintv").queryOne(videoAddrField, new QFilter[]{
					new QFilter("id", "=", argIntvId)
			});
			String videoAddr = argIntvObj.getString(videoAddrField);

			// The address reaches the tsrbd_vedioaddress form as the custom parameter videoAddr,
			// shown read-only in a modal window with the chosen caption.
			Map<String, Object> customMap = new HashMap<>();
			customMap.put("videoAddr", videoAddr);
			FormShowParameter formShowParameter = new FormShowParameter();
			formShowParameter.setCaption(caption);
			CommonBusniessUtil.commShowForm("tsrbd_vedioaddress",customMap,this,OperationStatus.VIEW, ShowType.Modal, formShowParameter);
		}
	}

	private void showInterviewPage(AfterDoOperationEventArgs args, OperationStatus status) {
		IListView listView = (IListView) getView();
		FormOperate formOperate = (FormOperate) args.getSource();
		Object pkId = formOperate.getListFocusRow().getPrimaryKeyValue();
		BaseShowParameter showParameter = new BaseShowParameter();
		// Opens the evaluation row itself, in view mode for evaluation_detail and in edit mode for
		// evaluate, with rights granted on the parameter.
		showParameter.setPkId(pkId);
		showParameter.setFormId("tsirm_intvevl_argintv");
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		showParameter.setStatus(status);
		showParameter.setHasRight(true);
		showParameter.setCustomParam("SOURCE", "WF");
		showParameter.setCustomParam("fromargintv", "1");
		// Builds the page id from the list page id, the form id and the row key. For example, list
		// P1 and row 42 give P1_tsirm_intvevl_argintv_42, so the same row always yields the same
		// id.
		showParameter.setPageId(String.format("%s_%s_%s", new Object[]{listView.getPageId(), "tsirm_intvevl_argintv", pkId}));
		listView.showForm(showParameter);
	}

	private void showInterviewArrangementPage(AfterDoOperationEventArgs args, String formId) {
		IListView listView = (IListView) getView();
		FormOperate formOperate = (FormOperate) args.getSource();
		Object intvEvlId = formOperate.getListFocusRow().getPrimaryKeyValue();
		HRBaseServiceHelper intvEvlHelper = ServiceHelperCache.getHrBaseServiceHelper("tsirm_intvevl");
		// Loads only argintv.id for the evaluation; if nothing is found, no page opens.
		DynamicObject intvEvl = intvEvlHelper.loadOne("argintv.id", intvEvlId);
		if (HRObjectUtils.isEmpty(intvEvl)) {
			return;
		}
		// The form is opened on the arrangement, not the evaluation, so its primary key is the
		// referenced arrangement id.
		long pkId = intvEvl.getLong("argintv.id");
		BaseShowParameter showParameter = new BaseShowParameter();
		showParameter.setPkId(pkId);
		showParameter.setFormId(formId);
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		showParameter.setStatus(OperationStatus.EDIT);
		// The tsirm_argintv action id makes closedCallBack refresh the list when this form closes.
		showParameter.setCloseCallBack(new CloseCallBack(this, "tsirm_argintv"));
		showParameter.setPageId(String.format("%s_%s_%s", new Object[]{listView.getPageId(), formId, pkId}));
		listView.showForm(showParameter);
	}

	private void urgEvlHandle(AfterDoOperationEventArgs args) {
		FormOperate formOperate = (FormOperate) args.getSource();
		Long intvEvlId = (Long) formOperate.getListFocusRow().getPrimaryKeyValue();
		DynamicObject intvEvl = TsrbsHelper.selectById(intvEvlId, "tsirm_intvevl");
		DynamicObject argIntv = intvEvl.getDynamicObject("argIntv");
		// Urges for exactly one arrangement, passing the loaded evaluation as well, and hands the
		// result to resultHandle.
		IntvUrgeResultEntity entity = IntvUrgeHelper.urgeIntvevl(Collections.singletonList(argIntv.getLong("id")), intvEvl);
		this.resultHandle(entity);
	}

	/**
	 * On a failed urge check, shows only the first entry of showMessages, so that list must hold
	 * at least one message.
	 */
	public void resultHandle(IntvUrgeResultEntity entity) {
		if (entity.isUtgeCheckRes()) {
			getView().showSuccessNotification(ResManager.loadKDString("催促成功", "InterEvalCardListPlugin_6", "tsc-tsirm-formplugin", new Object[]{}));
		} else {
			getView().showTipNotification(entity.showMessages.get(0));
		}
	}


	private void jumpModifyPage(AfterDoOperationEventArgs args) {
		// 面试已开始不允许修改
		FormOperate formOperate = (FormOperate) args.getSource();
		Long intvEvlId = (Long) formOperate.getListFocusRow().getPrimaryKeyValue();
		DynamicObject intvEvl = TsrbsHelper.selectById(intvEvlId, "tsirm_intvevl");
		Long argIntvId = intvEvl.getLong("argintv.id");
		// All three checks (arrangement state, start time and evaluation state) always run, and
		// every one must pass before the modify tab opens; any failure shows a single error.
		IntvCheckResultEntity stateEntity = IntvCheckHelper.checkIntvState(argIntvId);
		IntvCheckResultEntity startTimeEntity = IntvCheckHelper.checkIntvStartTime(argIntvId);
		IntvCheckResultEntity intvEvlStateEntity = IntvCheckHelper.checkIntvevlState(argIntvId);
		if (stateEntity.isCheckResult() && startTimeEntity.isCheckResult() && intvEvlStateEntity.isCheckResult()) {
			BillShowParameter showParameter = new BillShowParameter();
			showParameter.setPkId(argIntvId);
			showParameter.setFormId("tsirm_argintv");
			showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
			showParameter.setStatus(OperationStatus.EDIT);
			// Forwards the pageId custom parameter that this list was opened with to the new tab.
			String pageId = (String) getView().getFormShowParameter().getCustomParam("pageId");
			showParameter.setCustomParam("pageId", pageId);
			showParameter.setCloseCallBack(new CloseCallBack(this, "tsirm_argintv"));
			showParameter.setCaption(ResManager.loadKDString("修改面试", "InterEvalCardListPlugin_7", "tsc-tsirm-formplugin", new Object[]{}));
			getView().showForm(showParameter);
		} else {
			getView().showErrorNotification(ResManager.loadKDString("面试已开始，无法修改。", "InterEvalCardListPlugin_8", "tsc-tsirm-formplugin", new Object[]{}));
		}
	}


	/**
	 * 窗口关闭事件回调
	 *
	 * @param closedCallBackEvent
	 */
	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		super.closedCallBack(closedCallBackEvent);
		// Arrangement forms opened by this plugin close with this action id, and closing any of
		// them refreshes the list.
		if ("tsirm_argintv".equals(closedCallBackEvent.getActionId())) {
			getView().invokeOperation("refresh");
		}
		// 取消面试
		if ("cancelIntvConfirm".equals(closedCallBackEvent.getActionId())) {
			// 获取closeCallBack返回值
			Object returnData = closedCallBackEvent.getReturnData();
			// Return data that is not a Map, such as a dialog closed without returning data, ends
			// handling with no notification and no refresh.
			if (!(returnData instanceof Map))
				return;
			Map<String, Object> data = (Map<String, Object>) returnData;
			// A missing or null cancelSuccess counts as failure, because only Boolean.TRUE leads
			// to the success message.
			Boolean cancelSuccess = (Boolean) data.get("cancelSuccess");
			if (Boolean.TRUE.equals(cancelSuccess)) {
				getView().showSuccessNotification(ResManager.loadKDString("取消面试成功", "InterEvalCardListPlugin_9", "tsc-tsirm-formplugin", new Object[]{}));
			} else {
				getView().showErrorNotification(ResManager.loadKDString("取消面试失败", "InterEvalCardListPlugin_10", "tsc-tsirm-formplugin", new Object[]{}));
			}
			// The list is refreshed after both success and failure, so rows reflect whatever the
			// dialog changed.
			getView().invokeOperation("refresh");
		}

	}
}
