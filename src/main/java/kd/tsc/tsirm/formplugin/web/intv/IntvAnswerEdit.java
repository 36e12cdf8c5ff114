/*
 * Drives a page where a candidate answers an interview arrangement, which it finds through the
 * "argintv" and encrypted "phone" custom parameters. Before data binding, the phone parameter is
 * compared with the encrypted phone from the candidate's contact record. On a match, initVisible
 * picks the expired, cancelled, answer or already-answered panel from the arrangement record. The
 * join choice and refusal reasons toggle the refusal panels, and beforeDoOperation validates
 * submit. After a successful submit, the answer is written back to the arrangement, the arranger
 * gets a message and an operation record is logged; modify resets the form to the unanswered
 * state.
 */
package kd.tsc.tsirm.formplugin.web.intv;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsirm.business.domain.intv.service.oprecord.IntvOpRecordService;
import kd.tsc.tsirm.business.domain.intv.service.util.TsrbsHelper;
import kd.tsc.tsirm.common.util.IntvDateUtil;
import kd.tsc.tsrbd.common.utils.EncryptionDecryptUtil;

/**
 * Form plugin that is also the F7 listener of the refusal-reason field, so it can swap that
 * field's list form.
 */
public final class IntvAnswerEdit extends HRDataBaseEdit implements BeforeF7SelectListener {
	/**
	 * 不参加原因面板
	 */
	public static final String NONJOINFLEX = "nonjoinflex";
	/**
	 * 面试作答面板
	 */
	public static final String ANSWERFLEX = "answerflex";
	/**
	 * 是否参加组。
	 */
	public static final String JOINGROUP = "joingroup";
	/**
	 * 按钮容器
	 */
	public static final String BUTTONAP = "buttonap";
	/**
	 * 【参加】flex容器
	 */
	public static final String JOINFLEXAP = "joinflexap";
	/**
	 * 是否参加面试
	 */
	public static final String JOINSTATUS = "joinstatus";
	/**
	 * 具体原因。
	 */
	public static final String SPECIFICREASON = "refusalcause";
	/**
	 * 安排已经过期时显示。
	 */
	public static final String INTVOUTTIME = "intvouttime";
	/**
	 * 安排过期显示的label。
	 */
	public static final String LBL_SHOWOUTTIME = "outtimemsg";
	/**
	 * 拒绝原因
	 */
	public static final String REFUSERESON = "refusereson";
	/**
	 * 拒绝原因
	 */
	public static final String RECRURSN = "recrursn";
	/**
	 * 按钮容器
	 */
	public static final String MODIFYAP = "modifyap";
	/**
	 * 答复图片
	 */
	public static final String IMG_ANSEWE = "imganswer";

	/**
	 * Reference to the arranger; afterDoOperation uses its id as the only recipient of the reply
	 * message.
	 */
	public static final String INTERVIEWARRANGER = "interviewarranger";
	/**
	 * 面试主题。
	 */
	public static final String INTERVIEWTITLE = "interviewtitle";
	/**
	 * 其他原因参数ID
	 */
	public static final long OTHERNUM = 1030030L;
	/**
	 * 通知
	 */
	public static final String NOTICE = "notice";

	/**
	 * Reference from the arrangement to the candidate file; getAppfilePhone reads its stdrsm.id
	 * and afterDoOperation reads its employee name.
	 */
	public static final String APPFILE = "appfile";

	@Override
	public void preOpenForm(PreOpenFormEventArgs args) {
		super.preOpenForm(args);

	}

	@Override
	public void registerListener(EventObject evt) {
		super.registerListener(evt);
		// 增加按钮控件监听
		this.addClickListeners(BUTTONAP, MODIFYAP);
		// The control may be absent from the layout; the null check then skips the F7 redirection
		// instead of throwing.
		MulBasedataEdit refuseresonControl = (MulBasedataEdit) this.getView().getControl(REFUSERESON);
		if (!Objects.isNull(refuseresonControl)) {
			refuseresonControl.addBeforeF7SelectListener(this);
		}
	}

	@Override
	public void beforeBindData(EventObject evt) {
		super.beforeBindData(evt);
		// The check runs before any arrangement detail is shown. On failure, the hint panel used
		// for expiry is reused with a no-permission text, and the status, modify, answer and image
		// areas stay hidden.
		boolean checkAuthRes = checkAuth();
		if (checkAuthRes) {
			initVisible();
		} else {
			// 无查看权限时显示提示面板。
			getView().setVisible(Boolean.TRUE, INTVOUTTIME, LBL_SHOWOUTTIME);
			getView().setVisible(Boolean.FALSE, JOINSTATUS, MODIFYAP, ANSWERFLEX, IMG_ANSEWE);
			Label label = (Label) this.getControl(LBL_SHOWOUTTIME);
			label.setText(ResManager.loadKDString("暂无查看权限，请检查地址是否正确。", "IntvAnswerEdit_0",
					"tsc-tsirm-formplugin", new Object[0]));
		}

	}

	/**
	 * 检验页面参数中的加密电话号码与人员的电话号码是否一致。
	 * 
	 */
	public boolean checkAuth() {
		boolean res = false;
		// 人员的电话号码。
		String appfilePhone = getAppfilePhone();
		// The stored phone is encrypted with the same util and compared as an exact string with
		// the raw parameter, so the parameter must come from that same encryption.
		String appfilePhoneSec = EncryptionDecryptUtil.getEncryptStr(appfilePhone);
		String appPhoneSecParamValue = getAppPhoneSec();
		// res is never reassigned, so the method returns true only when the two encrypted strings
		// are equal.
		if (appfilePhoneSec.equals(appPhoneSecParamValue)) {
			return true;
		}
		return res;
	}

	// 拒绝原因F7使用指定的列表界面。
	@Override
	public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
		BasedataEdit source = (BasedataEdit) beforeF7SelectEvent.getSource();
		String key = source.getKey();
		// Only the refusal-reason field is redirected to tsrbd_listf7; other basedata F7s keep
		// their default list form.
		if (REFUSERESON.equals(key)) {
			ListShowParameter refuseresonControl = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
			refuseresonControl.setFormId("tsrbd_listf7");
		}
	}

	/**
	 * 获取到人员的电话号码。
	 *
	 * @return
	 */
	public String getAppfilePhone() {
		String appfilePhone = "";
		Long argIntvId = getArgIntvId();
		// 获取到面试安排。
		DynamicObject argIntvDO = TsrbsHelper.selectById(argIntvId, "tsirm_argintv");
		if (argIntvDO == null) {
			return appfilePhone;
		}
		if (argIntvDO.getDynamicObject(APPFILE) == null) {
			return appfilePhone;
		}
		DynamicObject appfile = argIntvDO.getDynamicObject(APPFILE);
		HRBaseServiceHelper helper = new HRBaseServiceHelper("tsirm_percontact");
		// The contact record is found by matching the candidate file's stdrsm id against
		// tsirmemployee, and loadOne takes a single record for that filter.
		QFilter stdrsmQfilter = new QFilter("tsirmemployee", "=", appfile.getLong("stdrsm.id"));
		DynamicObject percontactDy = helper.loadOne("id, phone, peremail", new QFilter[] {stdrsmQfilter});
		if (percontactDy != null) {
			appfilePhone = percontactDy.getString("phone");
		}
		return appfilePhone;
	}

	/**
	 * 获取到面试安排的详情数据
	 *
	 * @return
	 */
	public DynamicObject getIntvDynamicObject() {
		// 获取面试安排ID。
		Long argIntvId = getArgIntvId();
		return TsrbsHelper.selectById(argIntvId, "tsirm_argintv");
	}

	/**
	 * 获取面试id
	 * 
	 * @return argintvId
	 */
	public Long getArgIntvId() {
		FormShowParameter formShowParameter = getView().getFormShowParameter();
		Map<String, Object> customParams = formShowParameter.getCustomParams();
		Long argIntvId = 0L;
		// 面试id
		if (customParams.get("argintv") != null) {
			argIntvId = Long.parseLong(customParams.get("argintv").toString());
		}
		return argIntvId;
	}

	/**
	 * 外部打开界面后，获取到的页面参数电话号码，该参数是被加密过得。
	 *
	 * @return
	 */
	public String getAppPhoneSec() {
		String appPhoneSec = "";
		FormShowParameter formShowParameter = getView().getFormShowParameter();
		Map<String, Object> customParams = formShowParameter.getCustomParams();
		if (customParams.get("phone") != null) {
			appPhoneSec = customParams.get("phone").toString();
		}
		return appPhoneSec;
	}

	/**
	 * 最开始时初始flex的隐藏和显示。
	 */
	public void initVisible() {
		// 获取面试安排。
		DynamicObject argIntv = TsrbsHelper.selectById(getArgIntvId(), "tsirm_argintv");
		// When no arrangement loads, the form keeps its designed default visibility.
		if (argIntv == null) {
			return;
		}
		// 显示姓名。
		Label nameLabel = (Label) this.getControl("labelap");
		// A full-width comma is appended so the label reads as a salutation; a null name gives an
		// empty label.
		nameLabel.setText(argIntv.getString("appfile.employee.name") == null ? ""
				: argIntv.getString("appfile.employee.name").concat("，"));

		// 获取答复状态。
		String answerState = argIntv.getString("applicationanswer");

		// 获取面试安排状态。
		String appfileTaskStatus = argIntv.getString("taskstatus");

		// 根据面试时间比较
		if (!checkIntvTime()) {
			// 面试已过期时显示过期面板。
			getView().setVisible(Boolean.TRUE, INTVOUTTIME, LBL_SHOWOUTTIME);
			getView().setVisible(Boolean.FALSE, JOINSTATUS, MODIFYAP, ANSWERFLEX, IMG_ANSEWE);
			Label label = (Label) this.getControl(LBL_SHOWOUTTIME);
			label.setText(ResManager.loadKDString("该面试安排已过期。", "IntvAnswerEdit_1", "tsc-tsirm-formplugin", new Object[0]));
			return;
		}

		/***
		 * 未过期，提示【面试已取消】面布。
		 */
		if (appfileTaskStatus.equals("B")) {
			getView().setVisible(Boolean.TRUE, INTVOUTTIME, LBL_SHOWOUTTIME);
			getView().setVisible(Boolean.FALSE, JOINSTATUS, MODIFYAP, ANSWERFLEX, IMG_ANSEWE);
			Label label = (Label) this.getControl(LBL_SHOWOUTTIME);
			label.setText(ResManager.loadKDString("面试已取消", "IntvAnswerEdit_2", "tsc-tsirm-formplugin", new Object[0]));
			return;
		}

		// 如果为尚未答复：显示【面试作答】面布，隐藏【已过期】和【已答复】两张面布。

		if (answerState.equals("A")) {
			getView().setVisible(Boolean.FALSE, NONJOINFLEX, JOINFLEXAP, SPECIFICREASON, INTVOUTTIME);
			getView().setVisible(Boolean.TRUE, ANSWERFLEX);
		} else if (answerState.equals("B")) {
			// 如果已经答复
			// 文本转换
			String msgStr = ResManager.loadKDString("参加", "IntvAnswerEdit_3", "tsc-tsirm-formplugin", new Object[0]);
			Label label = (Label) this.getControl(JOINSTATUS);
			label.setText(msgStr);
			getView().setVisible(Boolean.FALSE, ANSWERFLEX, INTVOUTTIME);
			getView().setVisible(Boolean.TRUE, JOINFLEXAP);
		} else {
			// 其他答复状态。
			// 如果已经答复
			// 文本转换
			String msgStr = ResManager.loadKDString("不参加", "IntvAnswerEdit_4", "tsc-tsirm-formplugin", new Object[0]);
			Label label = (Label) this.getControl(JOINSTATUS);
			label.setText(msgStr);
			getView().setVisible(Boolean.FALSE, ANSWERFLEX, INTVOUTTIME);
			getView().setVisible(Boolean.TRUE, JOINFLEXAP);
		}

	}

	/**
	 * 比较面试时间
	 */
	public boolean checkIntvTime() {
		// Returns the negation of IntvDateUtil.intvTimeIsBeforeNow for intvdate and intvstarttime,
		// so initVisible shows the expiry panel exactly when intvTimeIsBeforeNow returns true.
		boolean inTime = false;
		// The arrangement is reloaded here rather than passed in from initVisible.
		DynamicObject intvDynamicObject = getIntvDynamicObject();
		Date intvDate = intvDynamicObject.getDate("intvdate");
		long intvStartTime = intvDynamicObject.getLong("intvstarttime");
		boolean isBeforeNow = IntvDateUtil.intvTimeIsBeforeNow(intvDate, intvStartTime);
		if (!isBeforeNow) {
			inTime = true;
		}
		return inTime;
	}

	@Override
	public void propertyChanged(PropertyChangedArgs evt) {
		super.propertyChanged(evt);
		String name = evt.getProperty().getName();
		// 参加组。
		if (JOINGROUP.equals(name)) {
			// Only the first change entry is read, taken as the header field's single new value.
			ChangeData changeData = evt.getChangeSet()[0];
			String newValue = (String)changeData.getNewValue();
			// 选择不参加时显示不参加原因面板。
			if("2".equals(newValue)){
				getView().setVisible(Boolean.TRUE, NONJOINFLEX);
			}else{
				getView().setVisible(Boolean.FALSE, NONJOINFLEX);
			}
		}

		// 拒绝原因。
		if (REFUSERESON.equals(name)) {
			// Reason visibility is recomputed on every change to the multi-select, adding or
			// removing entries alike.
			initRefusalCauseVisable();
		}
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		FormOperate operate = (FormOperate) args.getSource();
		String key = operate.getOperateKey();
		// 点击 确定 按钮 实现逻辑。
		if ("submit".equals(key)) {
			DynamicObject dataEntity = this.getModel().getDataEntity();
			String joinResult = dataEntity.getString(JOINGROUP);
			DynamicObjectCollection refusereson = dataEntity.getDynamicObjectCollection(REFUSERESON);

			// 当选择“否”时，不参加面试原因不能为空。
			if (refusereson.isEmpty() && "2".equals(joinResult)) {
				getView().showErrorNotification(
						ResManager.loadKDString("请选择“拒绝原因”。", "IntvAnswerEdit_5", "tsc-tsirm-formplugin", new Object[0]));
				args.setCancel(true);
				return;
			}
			// 当选择“参加面试”为空时，不能提交。
			if ("3".equals(joinResult)) {
				getView().showErrorNotification(ResManager.loadKDString("请选择“是否参加面试”。", "IntvAnswerEdit_6",
						"tsc-tsirm-formplugin", new Object[0]));
				args.setCancel(true);
			}

		}
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		super.afterDoOperation(afterDoOperationEventArgs);
		OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
		String key = afterDoOperationEventArgs.getOperateKey();
		// 点击 确定 按钮 实现逻辑。
		if ("submit".equals(key) && operationResult.isSuccess()) {
			DynamicObject dataEntity = this.getModel().getDataEntity();
			String joinResult = dataEntity.getString(JOINGROUP);
			Label label = (Label) this.getControl(JOINSTATUS);
			DynamicObject intvDynamicObject = getIntvDynamicObject();
			DynamicObject appFile = intvDynamicObject.getDynamicObject(APPFILE);
			DynamicObjectCollection refusereson = dataEntity.getDynamicObjectCollection(REFUSERESON);
			getView().setVisible(Boolean.FALSE, ANSWERFLEX);
			getView().setVisible(Boolean.TRUE, JOINFLEXAP);
			// 文本转换
			String msgStr = getShowMsg(joinResult);
			// "1" maps to "B" and every other value to "C", the states initVisible decodes. For
			// example, "2" stores "C" and the label shows the not-join text.
			intvDynamicObject.set("applicationanswer", "1".equals(joinResult) ? "B" : "C");
			intvDynamicObject.set(RECRURSN, refusereson);
			intvDynamicObject.set(SPECIFICREASON, this.getModel().getValue(SPECIFICREASON));
			// The arrangement is updated before the message is sent and the record is logged, so
			// both follow the stored answer.
			TsrbsHelper.update(intvDynamicObject, "tsirm_argintv");
			label.setText(msgStr);
			// The message goes to the arranger's id with the candidate name, the translated answer
			// and the interview title that the operation records below read too.
			this.sendHrMessage(intvDynamicObject.getDynamicObject(INTERVIEWARRANGER).getLong("id"), appFile.getDynamicObject("employee").getString("name"),msgStr, intvDynamicObject.getString(INTERVIEWTITLE));
			String refusalcause = this.getModel().getValue(SPECIFICREASON).toString();
			// 回调操作记录。
			if ("1".equals(joinResult)) {
				IntvOpRecordService.getInstance().replyAcceptOR(appFile, intvDynamicObject.getString("interviewtitle"));
			}

			if ("2".equals(joinResult)) {
				IntvOpRecordService.getInstance().replyRefuseOR(appFile, refusereson, refusalcause,
						intvDynamicObject.getString("interviewtitle"), this.getView());
			}

		}
		// 点击 修改 按钮 实现逻辑。
		if ("modify".equals(key)) {
			// Reopens the answer panel, clears the specific cause and the reasons, and sets the
			// join group to "3", so a new submit needs a fresh choice.
			getView().setVisible(Boolean.FALSE, NONJOINFLEX, JOINFLEXAP, SPECIFICREASON);
			getView().setVisible(Boolean.TRUE, ANSWERFLEX);
			getView().setVisible(Boolean.FALSE, NONJOINFLEX);
			getModel().setValue(SPECIFICREASON, "");
			getModel().setValue(REFUSERESON, null);
			getModel().setValue(JOINGROUP, "3");
		}

	}

	/**
	 * 转换文本。
	 * @param joinResult
	 * @return
	 */
	public String getShowMsg(String joinResult) {
		String msgStr = "";
		// Every value other than "1", including "3", yields the not-join text.
		if ("1".equals(joinResult)) {
			msgStr = ResManager.loadKDString("参加", "IntvAnswerEdit_3", "tsc-tsirm-formplugin", new Object[0]);
		} else {
			msgStr = ResManager.loadKDString("不参加", "IntvAnswerEdit_4", "tsc-tsirm-formplugin", new Object[0]);
		}
		return msgStr;
	}

	/**
	 * 拒绝原因中包含其他原因时，显示并必填具体原因。
	 */
	public void initRefusalCauseVisable() {
		DynamicObject dataEntity = this.getModel().getDataEntity();
		DynamicObjectCollection refusereson = dataEntity.getDynamicObjectCollection(REFUSERESON);
		boolean showRefusalCause = false;
		// Scans every selected entry; fbasedataid is the referenced reason, and one whose id is
		// OTHERNUM is enough to show the cause field. For example, selecting two reasons, one with
		// id 1030030, makes the cause visible and mandatory.
		for (DynamicObject dynamicObject : refusereson) {
			if (dynamicObject.getDynamicObject("fbasedataid").getLong("id") == OTHERNUM) {
				showRefusalCause = true;
			}
		}
		if (showRefusalCause) {
			getView().setVisible(Boolean.TRUE, SPECIFICREASON);
			TextEdit textEdit = (TextEdit) this.getView().getControl(SPECIFICREASON);
			textEdit.setMustInput(true);
		} else {
			// Clearing the hidden value keeps an earlier typed cause from being saved once the
			// "other" reason is no longer selected.
			getView().setVisible(Boolean.FALSE, SPECIFICREASON);
			getModel().setValue(SPECIFICREASON, "");
			TextEdit textEdit = (TextEdit) this.getView().getControl(SPECIFICREASON);
			textEdit.setMustInput(false);
		}
	}
	
	/**
	 *
	 * 描述 : 通知面试安排人答复结果<br/>
	 * @param hrId 面试安排人id
	 * @param appFileName 人员姓名。
	 * @param answerResult 答复结果。
	 * @param intvTitle 面试主题。
	 */
	private Long sendHrMessage(Long hrId, String appFileName, String answerResult, String intvTitle) {
		//通知面试安排人
		MessageInfo message = new MessageInfo();
		// Builds a task message for one user with sender id 0, where the title and tag share one
		// text; the id returned by sendMessage is ignored by the caller.
		message.setType("task");
		message.setTitle(ResManager.loadKDString("答复通知", "IntvAnswerEdit_7", "tsc-tsirm-formplugin", new Object[0]));
		List<Long> hrIds = Lists.newArrayList();
		hrIds.add(hrId);
		message.setUserIds(hrIds);
		message.setSenderId(0L);
		message.setTag(ResManager.loadKDString("答复通知", "IntvAnswerEdit_7", "tsc-tsirm-formplugin", new Object[0]));
		message.setContent(ResManager.loadKDString("{0}答复{1}您安排的{2}", "IntvAnswerEdit_8", "tsc-tsirm-formplugin",
				new Object[]{appFileName, answerResult, intvTitle}));
		// 发送消息
		return MessageCenterServiceHelper.sendMessage(message);
	}
	

}
