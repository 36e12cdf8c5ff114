/*
 * Shows one interview to its interviewer. getResumeAndAppFile resolves the resume, application
 * file, interviewer and interview task, either from a workflow task id or from custom parameters
 * given when the form was opened. afterBindData passes these to handleCurrentUserHasIntvTask, and
 * only when that check succeeds does it embed the resume and assessment pages, load the evaluation
 * questionnaire in edit or view mode, and fill the time, address, result and AI panels. The
 * application file id and interview task id go into the page cache, and the interview theme goes
 * into an app cache keyed by page id, so that confirmCallBack can later regenerate interview
 * questions. Custom events carrying the question key are forwarded to InterviewerService.
 */
package kd.tsc.tsirm.formplugin.web.intv;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.workflow.engine.WfUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsirm.business.domain.appfile.service.AppFileHelper;
import kd.tsc.tsirm.business.domain.intv.service.ArgIntvHelper;
import kd.tsc.tsirm.business.domain.intv.service.IntvEvlHelper;
import kd.tsc.tsirm.business.domain.intv.service.intvmail.IntvVariableInfoHelper;
import kd.tsc.tsirm.business.domain.intv.service.util.TsrbsHelper;
import kd.tsc.tsirm.common.util.IntvDateUtil;
import kd.tsc.tsirm.formplugin.web.recommend.InterviewerService;
import kd.tsc.tsrbd.business.domain.intv.service.questionnaire.QuestionnaireHelper;
import kd.tsc.tsrbd.common.util.AppConfigUtil;

import org.apache.commons.lang3.ObjectUtils;

/**
 * @description: 面试任务详情表单
 */
public final class IntvTaskDetailIRFormPlugin extends HRDynamicFormBasePlugin {

	/**
	 * logger.
	 */
	private static final Log log = LogFactory.getLog(IntvTaskDetailIRFormPlugin.class);

	public static final String INTERVIEWARRANGERORGID = "INTERVIEWARRANGERORGID_";

	public static final String FLEXPANELAP = "flexpanelap";
	/** AI分析面板 **/
	private static final String AI_HIGHLIGHT_FLEX = "aihighlightflex";
	/** AI出面试题 **/
	private static final String AI_QUESTION_FLEX = "aiquestionflex";
	/** 面试评估 **/
	private static final String INTV_TABLE_FLEX = "intvtableflex";
	/** 面试出题自定义事件id **/
	private static final String INTERVIEWER_QUESTION_CUSTOM_KEY = "interviewerquestion";
	/** 面试关注事项和AI高亮自定义事件id **/
	private static final String RESUME_LIGHT_CONCERN_CUSTOM_KEY = "resumesummary";

	@Override
	public void registerListener(EventObject eventObject) {
		super.registerListener(eventObject);
		// applypositionflex is the only control given a click listener here, so click below in
		// practice handles clicks on the applied-position panel.
		this.addClickListeners(new String[] { "applypositionflex"});
	}


	@Override
	public void itemClick(ItemClickEvent evt) {
		super.itemClick(evt);
		String itemKey = evt.getItemKey();
		if (HRStringUtils.equals(itemKey, "tblrefresh")) {
			this.getView().updateView();
		}
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		// Every click is forwarded, along with the "intv" scene flag, and InterviewerService
		// decides what to show.
		InterviewerService.getInstance().showPosition(this.getView(), evt,"intv");
	}


	@Override
	public void afterCreateNewData(EventObject e) {
		// getResumeAndAppFile always returns a new map, so this Optional is never empty and the
		// lambda always runs.
		Optional.of(getResumeAndAppFile()).ifPresent(resumeAndAppFile -> {
			long appFileId;
			if (null != resumeAndAppFile.get("appFile")){
				appFileId = resumeAndAppFile.get("appFile").getLong("id");
			} else {
				appFileId = 0L;
			}
			// An id of zero means no application file was loaded, so the header is left untouched
			// instead of querying with id 0.
			if (0L == appFileId) {
				return;
			}
			DynamicObject appFile = AppFileHelper.queryOne(appFileId);
			InterviewerService.getInstance().setHeadValue(this.getView(),appFile);
		});
	}

	/**
	 * 数据初始化
	 * @param eObj
	 */
	@Override
	public  void afterBindData(EventObject eObj) {
		Optional.of(getResumeAndAppFile()).ifPresent(resumeAndAppFile -> {
			long appFileId;
			if (null != resumeAndAppFile.get("appFile")) {
				appFileId = resumeAndAppFile.get("appFile").getLong("id");
			} else {
				appFileId = 0L;
			}
			DynamicObject bosUser = resumeAndAppFile.get("inteviewer");
			long interviewerId = 0L;
			if (null != bosUser) {
				interviewerId = bosUser.getLong("id");
			}
			DynamicObject interviewTask = resumeAndAppFile.get("interviewtask");
			// The id is cached before the access check, so confirmCallBack can still find it when
			// the check fails and this method returns early.
			this.getView().getPageCache().put("appFileId", String.valueOf(appFileId));
			this.getView().getPageCache().saveChanges();
			// On failure the helper has already switched to the no-permission panels, and this
			// line also hides the AI and split areas.
			boolean hasIntvTask = handleCurrentUserHasIntvTask(appFileId, interviewerId, interviewTask);
			if (!hasIntvTask) {
				this.getView().setVisible(false, AI_HIGHLIGHT_FLEX, "splitpanelap1", "splitcontainerap1");
				return;
			}
			Long interviewTaskId = 0L;
			if ( null != interviewTask) {
				interviewTaskId =interviewTask.getLong("id");
			}
			Long intvtaskId;
			// The task id is resolved in order: first the map entry, which only the workflow path
			// sets, then the "intvTaskId" custom parameter, then a query. The query takes this
			// interviewer's evaluations for the interview task and keeps the first whose task has
			// enable equal to 1, giving 0 when none qualifies.
			if(!resumeAndAppFile.containsKey("intvTaskId")){
				intvtaskId = (Long) this.getView().getFormShowParameter().getCustomParam("intvTaskId");
				if(intvtaskId==null) {
					if(resumeAndAppFile.containsKey("interviewtask")) {
						IntvEvlHelper intvEvlHelper = new IntvEvlHelper();
						DynamicObject[] intvEvls =  intvEvlHelper.getIntvEvls(new QFilter("intvtask", "=", interviewTaskId).and("interviewer","=", interviewerId));
						if(intvEvls!=null && intvEvls.length > 0) {
							DynamicObject obj = Arrays.stream(intvEvls).filter(intvevl -> intvevl.getDynamicObject("intvtask").getLong("enable") == 1).findFirst().orElse(null);
							intvtaskId = obj == null ? 0L : obj.getLong("intvtask.id");
						}
					}
				}
			}else{
				intvtaskId = resumeAndAppFile.get("intvTaskId").getLong("id");
			}
			// Only a non-zero Number counts as an arrangement id; the interviewer's main org id is
			// then taken from that arrangement's arranger.
			Object arrangeId = this.getView().getFormShowParameter().getCustomParam("key_argintv_id");
			long userMainOrgId = 0L;
			if(arrangeId instanceof Number && Long.parseLong(arrangeId.toString()) != 0L) {
				DynamicObject intvDataEntiry = ArgIntvHelper.getInstance().getIntvDataEntiry(Long.parseLong(arrangeId.toString()));
				long arrangerId = intvDataEntiry.getLong("interviewarranger.id");
				userMainOrgId = UserServiceHelper.getUserMainOrgId(arrangerId);
			}
			log.info("IntvTaskDetailIRFormPlugin.afterBindData userMainOrgId : {} intvtaskId : {}",userMainOrgId,intvtaskId);
			this.getView().getPageCache().put("appFileId", String.valueOf(appFileId));
			this.getView().getPageCache().put("intvTaskId", String.valueOf(intvtaskId));
			this.getView().getPageCache().saveChanges();
			// The cache name carries the page id, so each open page has its own entry; the theme
			// stored below is read back in confirmCallBack.
			IAppCache appCache = AppCache.get("interviewQuesition"+this.getView().getPageId());
			this.setTablePage(resumeAndAppFile.get("resume"), resumeAndAppFile.get("appFile"));
			IntvEvlHelper intvEvlHelper = new IntvEvlHelper();
			// Every evaluation of the resolved task is loaded, but only the first one drives the
			// page.
			DynamicObject[] intvEvls =  intvEvlHelper.getIntvEvls(new QFilter("intvtask", "=", intvtaskId));
			if(null != intvEvls && intvEvls.length > 0) {
				DynamicObject intvEvl = intvEvls[0];
				long intvEvlId = intvEvl.getLong("id");
				String interviewStatus = intvEvl.getString("interviewstatus");
				String handleStatus = intvEvl.getString("handlestatus");
				long roundId = intvEvl.getLong("round.id");
				HRBaseServiceHelper intvroundServiceHelper = new HRBaseServiceHelper("tsirm_intvround");
				QFilter roundFilter = new QFilter("roundid", "=", roundId);
				// The round row supplies the questionnaire id (interviewevl) and the theme name
				// used below.
				DynamicObject intvRoundDt = intvroundServiceHelper.queryOriginalCollection("interviewevl,interviewtheme.name", roundFilter.toArray()).get(0);
				Optional.ofNullable(intvRoundDt).ifPresent(round -> {
					long evlFormId = intvRoundDt.getLong("interviewevl");
					final String handleType;
					// Edit mode needs both statuses to be "A". For example, handlestatus "A" with
					// interviewstatus "B" gives view mode, so the read-only detail is shown
					// instead of the editable table.
					if("A".equals(handleStatus) && "A".equals(interviewStatus)) {
						handleType="edit";
						this.getView().setVisible(true, "intvtable");
						this.getView().setVisible(false, "intvdetail");
					}
					else {
						handleType="view";
						this.getView().setVisible(false, "intvtable");
						this.getView().setVisible(true, "intvdetail");
					}
					String intvType = intvRoundDt.getString("interviewtheme.name");
					appCache.put("interviewTheme", intvType);
					this.getView().getPageCache().put("interviewTheme", intvType);
					Label label = (Label) this.getControl("intvtype");
					label.setText(intvType);
					// The address and time come from the evaluation's interview group, and are
					// filled only when that group is found.
					long groupId = intvEvl.getLong("intvgroup.id");
					DynamicObject intvGroup = TsrbsHelper.selectById(groupId, "tsirm_intvgroup");
					Optional.ofNullable(intvGroup).ifPresent(this::setIntvAddressAndTime);
					// The evaluation id, the round's questionnaire id and the mode are passed, so
					// the questionnaire opens editable or read-only inside INTV_TABLE_FLEX.
					QuestionnaireHelper.showTsirmIntvEvlPageInModel(String.valueOf(intvEvlId),String.valueOf(evlFormId),handleType,this.getClass().getName(),this.getView(),null,"tsirm_intvevl",INTV_TABLE_FLEX);
					DynamicObject appFile = AppFileHelper.queryOne(appFileId);
					InterviewerService.getInstance().setHeadValue(this.getView(),appFile);
					// View mode shows the recorded result. "A" selects pass, "B" selects notpass,
					// and any other value, including null, selects delay.
					if("view".equals(handleType)) {
						this.getView().setVisible(true, "intvresultflex");
						String intvResult = intvEvl.getString("intvevlrslt");
						String interviewContent = intvEvl.getString("interviewcontent");
						if ("A".equals(intvResult)) {
							this.getView().setVisible(true, "pass");
							this.getView().setVisible(false, "notpass", "delay");
						} else if ("B".equals(intvResult)) {
							this.getView().setVisible(true, "notpass");
							this.getView().setVisible(false, "pass", "delay");
						} else {
							this.getView().setVisible(true, "delay");
							this.getView().setVisible(false, "notpass", "pass");
						}
						// 如果面试结果文本为空则不展示面试结果
						if(HRStringUtils.isBlank(interviewContent)) {
							this.getView().setVisible(false, "intvresulttextflex");
						}
						else {
							this.getView().setVisible(true, "intvresulttextflex");
							Label resultLabel = (Label) this.getControl("intvresult");
							resultLabel.setText(interviewContent);
						}
						// In view mode the time/address panel and the AI question panel are
						// hidden, and the result panel takes their place.
						this.getView().setVisible(false, "timeaddressflex", AI_QUESTION_FLEX);
					}else{
						this.getView().setVisible(true, "timeaddressflex");
						this.getView().setVisible(false, "intvresultflex");
					}
					// 展示ai分析数据
					showAIInfo(appFile, handleType);
				});
			}
		});
	}

	@Override
	public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
		super.confirmCallBack(messageBoxClosedEvent);
		String callBackId = messageBoxClosedEvent.getCallBackId();
		MessageBoxResult result = messageBoxClosedEvent.getResult();
		// Only a Yes answer to the "newQuestion" prompt regenerates questions; any other callback
		// id or answer is ignored.
		if("newQuestion".equals(callBackId)&& MessageBoxResult.Yes.getValue() == result.getValue()){
			IAppCache appCache = AppCache.get("interviewQuesition"+this.getView().getPageId());
			String interviewTheme = appCache.get("interviewTheme",String.class);
			String appFileIdStr = this.getView().getPageCache().get("appFileId");
			// Without a cached application file id there is nothing to regenerate, so the method
			// returns.
			if(HRStringUtils.isBlank(appFileIdStr)){
				return;
			}
			Long appFileId= Long.parseLong(appFileIdStr);
			DynamicObject appFile = AppFileHelper.queryOne(appFileId);
			// The stored questions are cleared before regeneration, and the request uses the same
			// custom key that customEvent listens for.
			AppFileHelper.cleanInterviewerQuestion(appFile);
			InterviewerService.getInstance()
					.setInterviewQuestionForAgain(this,this.getView(),INTERVIEWER_QUESTION_CUSTOM_KEY, appFileId,interviewTheme);
		}
	}

	@Override
	public void customEvent(CustomEventArgs e) {
		super.customEvent(e);
		String key = e.getKey();
		// Custom events with any other key are left to the base class alone.
		if(!INTERVIEWER_QUESTION_CUSTOM_KEY.equals(key)){
			return;
		}
		String eventArgs = e.getEventArgs();
		// The event arguments are a JSON object, read here as a string-to-string map before being
		// passed on.
		Map<String,String> map= SerializationUtils.fromJsonString(eventArgs,Map.class);
		InterviewerService.getInstance().dealCustomEvent(this,this.getView(), INTERVIEWER_QUESTION_CUSTOM_KEY, map);
	}

	/**
	 * 展示面试分析数据
	 * @param appFile
	 * @param handleType
	 */
	private void showAIInfo(DynamicObject appFile,String handleType){
		// Both AI switches are per-organisation application parameters, looked up with the
		// application file's creating org and counted as on only when their text is "1".
		long orgId = appFile.getLong("createorg.id");
		Object intvFieldVal = AppConfigUtil.getTsirmAppParam("intvfield",orgId);
		boolean interviewQuestionOpen = "1".equals(String.valueOf(intvFieldVal));
		Object assessFieldVal = AppConfigUtil.getTsirmAppParam("assessfield",orgId);
		boolean resumeAiOpen = "1".equals(String.valueOf(assessFieldVal));
		// 如果面试题分析和简历分析都未打开则隐藏AI控件
		if(!interviewQuestionOpen && !resumeAiOpen){
			this.getView().setVisible(false, AI_HIGHLIGHT_FLEX,AI_QUESTION_FLEX);
			return;
		}
		// Each AI value is read only if the entity has that property, so entities without it give
		// null instead of failing.
		String aiQuestion = appFile.containsProperty("interviewerquestion_tag")? appFile.getString("interviewerquestion_tag") : null;

		String light = appFile.containsProperty("talenthighlight_tag")? appFile.getString("talenthighlight_tag") : null;

		String concern = appFile.containsProperty("talentconcern_tag")? appFile.getString("talentconcern_tag") : null;

		DynamicObjectCollection lightLabelCollection = appFile.containsProperty("talenthighlightlabel") ?
				appFile.getDynamicObjectCollection("talenthighlightlabel"): null;

		DynamicObjectCollection concernLabelCollection = appFile.containsProperty("talentconcernlabel") ?
				appFile.getDynamicObjectCollection("talentconcernlabel"): null;
		// The highlight panel needs at least one of these four values to be non-empty. For
		// example, a concern text alone is enough when resume AI is on.
		boolean lightOrConcernNotEmpty = HRStringUtils.isNotEmpty(light)
				|| HRStringUtils.isNotEmpty(concern)
				|| !CollectionUtils.isEmpty(lightLabelCollection)
				|| !CollectionUtils.isEmpty(concernLabelCollection);

		// With intvfield "1" and assessfield "0", the question panel is shown outside view mode and
		// the highlight panel is hidden whatever data exists.
		this.getView().setVisible(resumeAiOpen && lightOrConcernNotEmpty, AI_HIGHLIGHT_FLEX);
		this.getView().setVisible(interviewQuestionOpen && !"view".equals(handleType), AI_QUESTION_FLEX);

		// Both renderers are called even when their panel was just hidden; each receives the raw
		// values, which may be null.
		InterviewerService.getInstance().setInterviewerQuestionForOpenView(this.getView(),INTERVIEWER_QUESTION_CUSTOM_KEY, aiQuestion,handleType);
		InterviewerService.getInstance().showResumeConcernAndLight(this.getView(),
				RESUME_LIGHT_CONCERN_CUSTOM_KEY,concern,concernLabelCollection,light,lightLabelCollection);

	}

	private void setIntvAddressAndTime(DynamicObject group) {
		DynamicObject addressDetail = group.getDynamicObject("addressdetail");
		String room = group.getString("interviewroom");
		String intvAddress;
		// A physical address is built from the detail address name followed by the room, each
		// passed through IntvVariableInfoHelper.handel. Without an address detail, the video
		// address is used if the group has that property, and otherwise an empty string.
		if(!Objects.isNull(addressDetail)){
			String detailaddr = addressDetail.getString("detailaddr.name");
			// 面试地址：xxxx（小区、诚园） + xxxx（楼号、单元、楼层）
			intvAddress = IntvVariableInfoHelper.handel(detailaddr) + IntvVariableInfoHelper.handel(room);
		}else{
			intvAddress = group.containsProperty("intvervedioaddress")? group.getString("intvervedioaddress") : "";
		}
		Label addressLabel = (Label) this.getControl("intvaddress");
		addressLabel.setText(intvAddress);

		Date intvDate = group.getDate("intvdate");

		long intvStartTime = group.getLong("intvstarttime");
		// 面试时间：xxxx-xx-xx xx:xx
		Date intvDateTime = IntvDateUtil.getIntvDateTime(intvDate, intvStartTime);
		// The text is formatted with the display format of the intvtime field on
		// tsirm_appfiletask, so it matches that form.
		String intvTime = HRInteDateTimeUtil.formatDate("tsirm_appfiletask", "intvtime", intvDateTime);
		Label intvTimeLabel = (Label) this.getControl("intvtime");
		intvTimeLabel.setText(intvTime);
	}

	public Map<String,DynamicObject> getResumeAndAppFile() {
		Map<String,DynamicObject> map = new HashMap<>(16);
		AtomicReference<Long> resumeId = new AtomicReference<>();
		AtomicReference<Long> appFileId = new AtomicReference<>();
		AtomicReference<Long> interviewTaskId = new AtomicReference<>();
		List < Long > interviewerIdList = Lists.newArrayListWithCapacity(2);
		Long taskId = (Long)this.getView().getFormShowParameter().getCustomParam("taskId");
		// Without a workflow task id, every key comes from custom parameters. Each value may
		// arrive as a Long or as any object whose text parses as a long.
		if (null == taskId) {
			Optional.ofNullable(this.getView().getFormShowParameter().getCustomParam("resume_id"))
					.ifPresent(resu -> resumeId.set(resu instanceof Long ? (Long) resu : Long.parseLong(resu.toString())));

			Optional.ofNullable(this.getView().getFormShowParameter().getCustomParam("app_id"))
					.ifPresent(app -> appFileId.set(app instanceof Long ? (Long) app: Long.parseLong(app.toString())));
			Object objInterviews = this.getView().getFormShowParameter().getCustomParam("interviewers");
			if(ObjectUtils.isNotEmpty(objInterviews)){
				// interviewers is a comma-separated id list. For example, "101,202" becomes [101,
				// 202], and only the first entry is used below.
				interviewerIdList = Arrays.stream(objInterviews.toString().split(",")).mapToLong(Long::parseLong).boxed().collect(Collectors.toList());
			}
			Optional.ofNullable(this.getView().getFormShowParameter().getCustomParam("interviewtaskid"))
					.ifPresent(interviewTask -> interviewTaskId.set(interviewTask instanceof Long ? (Long) interviewTask : Long.parseLong(interviewTask.toString())));
		} else {
			// Starts at 0, so a missing historic task gives business key 0 instead of null.
			AtomicReference<Long> businessKey = new AtomicReference<>(0L);
			Optional.ofNullable(WfUtils.getWfService().getTaskService().getHistoricTask(taskId)).ifPresent(historicTask -> {
				businessKey.set(Long.valueOf(historicTask.getBusinessKey()));
			});
			// The workflow business key selects the evaluation, whose first row supplies the
			// resume, application file, interviewer and task.
			DynamicObjectCollection selectIntvEvlList = ArgIntvHelper.selectIntvEvlByTaskId(businessKey.get(), getSelectColumnList());
			DynamicObject intvEvl = selectIntvEvlList.get(0);
			resumeId.set(intvEvl.getLong("resume"));
			appFileId.set(intvEvl.getLong("appfile"));
			interviewerIdList.add(intvEvl.getLong("interviewer"));
			// Only this path stores "intvTaskId", which is how afterBindData tells it was opened
			// from a workflow task.
			map.put("intvTaskId",intvEvl.getDynamicObject("intvtask"));
		}
		log.info("IntvTaskDetailIRFormPlugin.getResumeAndAppFile resume : {} appFile : {}",resumeId.get(),appFileId.get());
		DynamicObject resume = ArgIntvHelper.selectById(resumeId.get(), "tsirm_srrsm");
		DynamicObject appFile = ArgIntvHelper.selectById(appFileId.get(), "tsirm_appfile");
		DynamicObject interviewer = interviewerIdList.isEmpty() ? null : TsrbsHelper.selectById(interviewerIdList.get(0), "bos_user");
		DynamicObject interviewTask = TsrbsHelper.selectById(interviewTaskId.get(), "tsirm_intvtask");
		map.put("resume",resume);
		map.put("appFile",appFile);
		map.put("interviewtask",interviewTask);
		// The interviewer is added only when found; afterBindData then treats the missing key as
		// interviewer id 0.
		if(interviewer!=null) {
			map.put("inteviewer",interviewer);
		}
		return map;
	}

	/**
	 * These are the columns read from the evaluation row in getResumeAndAppFile.
	 */
	private List<String> getSelectColumnList() {
		List<String> columnList = new ArrayList<>();
		columnList.add("id");
		columnList.add("resume");
		columnList.add("appfile");
		columnList.add("interviewer");
		columnList.add("intvtask");
		return columnList;
	}

	private void setTablePage(DynamicObject resume, DynamicObject appFile){
		Tab tab = (Tab)this.getView().getControl("tabap");
		// The resume tab is activated first, then both child pages are embedded, and their page
		// ids are cached under their form ids.
		tab.activeTab("tab_resume");
		this.setTableEval(appFile);
		BaseShowParameter baseShowParameter= this.setResumeTable(appFile);
		this.getView().getPageCache().put("tsirm_srrsm_layout",baseShowParameter.getPageId());
		this.getView().getPageCache().saveChanges();
	}

	private void setTableEval(DynamicObject appFile) {
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("tsirm_assessmentinhir");
		// The application id is null when there is no application file, so the assessment page
		// still opens, just without an application.
		showParameter.setCustomParam("applicationid", null == appFile?null:appFile.getString("id"));
		showParameter.getOpenStyle().setShowType(ShowType.InContainer);
		showParameter.getOpenStyle().setTargetKey("tab_eval");
		this.getView().showForm(showParameter);
		this.getView().getPageCache().put("tsirm_assessmentinhir",showParameter.getPageId());
		this.getView().getPageCache().saveChanges();
	}

	/**
	 * Opens the resume layout read-only (status VIEW plus the "see" sign) for the application
	 * file's appres record. Unlike setTableEval, this method dereferences appFile directly.
	 */
	private BaseShowParameter setResumeTable(DynamicObject appFile) {
		BaseShowParameter showParameter = new BaseShowParameter();
		showParameter.setFormId("tsirm_srrsm_layout");
		showParameter.setCustomParam("pagestatussign","see");
		showParameter.setStatus(OperationStatus.VIEW);
		showParameter.setSendToClient(true);
		showParameter.getOpenStyle().setShowType(ShowType.InContainer);
		showParameter.getOpenStyle().setTargetKey("tab_resume");
		long appresId = appFile.getDynamicObject("appres").getLong("id");
		showParameter.setPkId(appresId);
		this.getView().showForm(showParameter);
		return showParameter;
	}

	private boolean handleCurrentUserHasIntvTask(long appFileId, long interviewerId, DynamicObject interviewTask) {
		// Every failure branch hides flexpanelap13 and flexpanelap12, shows flexpanelap2 and
		// returns false; success does the reverse.
		if (interviewerId != RequestContext.get().getCurrUserId() ) {
			log.error(String.format("current user %d and reviewer %d not equals", RequestContext.get().getCurrUserId(),
					interviewerId));
			this.getView().setVisible( false, "flexpanelap13", "flexpanelap12");
			this.getView().setVisible(true, "flexpanelap2");
			return false;
		}
		// When the form is opened standalone, without a parent view, an interview task must exist.
		if (interviewTask == null && this.getView().getParentView() == null ) {
			log.error(String.format("current user %d and reviewer %d " +
							" and appfile %d equals,but can not get interview task from db",
					RequestContext.get().getCurrUserId(), interviewerId,appFileId));
			this.getView().setVisible( false, "flexpanelap13", "flexpanelap12");
			this.getView().setVisible(true, "flexpanelap2");
			return false;
		}
		// Task-level checks run only for standalone opening: the task's interviewer must match,
		// and its status must be "A" or "B".
		if (this.getView().getParentView() == null ) {
			if(interviewTask != null) {
				String taskStatus = interviewTask.getString("taskstatus");
				DynamicObject interviewer = interviewTask.getDynamicObject("interviewer");
				if(null == interviewer || interviewer.getLong("id") != interviewerId){
					log.error(String.format("current user %d and reviewer %d " +
									" and appfile %d equals,but can not get interview task interviewer from db",
							RequestContext.get().getCurrUserId(), interviewerId, appFileId));
					this.getView().setVisible(false, "flexpanelap13", "flexpanelap12");
					this.getView().setVisible(true, "flexpanelap2");
					return false;
				}
				final List<String> taskStatusList = Lists.newArrayList("A", "B");
				if (!taskStatusList.contains(taskStatus)) {
					log.error(String.format("current user %d and reviewer %d " +
									" and appfile %d equals,but can not get interview task status  can not entry",
							RequestContext.get().getCurrUserId(), interviewerId, appFileId));
					this.getView().setVisible(false, "flexpanelap13", "flexpanelap12");
					this.getView().setVisible(true, "flexpanelap2");
					return false;
				}
				// Status "B" still grants access, but the split container is disabled, so the page
				// is read-only.
				if ("B".equals(taskStatus)) {
					this.getView().setEnable(false, "splitcontainerap1");
				}
			}
		}
		// The last check requires an evaluation for the current user on this application, and it
		// applies whether or not there is a parent view.
		QFilter qFilter = new QFilter("interviewer", "=", RequestContext.get().getCurrUserId());
		qFilter.and("application", "=", appFileId);
		List<DynamicObject> dynamicObjects = TsrbsHelper.selectByFilter(new QFilter[]{qFilter}, "tsirm_intvevl");
		if (ObjectUtils.isEmpty(dynamicObjects)) {
			log.error(String.format("current user %d and reviewer %d " +
							" and appfile %d equals,but can not get info from db",
					RequestContext.get().getCurrUserId(), interviewerId,appFileId));
			this.getView().setVisible( false, "flexpanelap13", "flexpanelap12");
			this.getView().setVisible(true, "flexpanelap2");
			return false;
		}
		this.getView().setVisible(true, "flexpanelap13", "flexpanelap12");
		this.getView().setVisible(false, "flexpanelap2");
		return true;
	}
}
