/*
 * Drives an interview-detail page for one interview task: when it opens, it loads the task, the
 * candidate's application file and the task's interview evaluations, fills the header labels, and
 * builds one card row per evaluation. Each row's buttons and labels are shown or hidden from the
 * task status, the evaluation status, the user's permissions and whether the current user is that
 * row's interviewer. Toolbar operations and card clicks open modal child forms (sign-in status,
 * reply, total result, evaluation form) after a jurisdiction check. When those forms close, their
 * callbacks refresh this view and, when the child reports a change, refresh the grandparent view
 * as well.
 */
package kd.tsc.tsirm.formplugin.web.intv;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.control.Toolbar;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsirm.business.domain.intv.service.CancelIntvResultEntity;
import kd.tsc.tsirm.business.domain.intv.service.IntervEvalHelper;
import kd.tsc.tsirm.business.domain.intv.service.IntvEvlHelper;
import kd.tsc.tsirm.business.domain.intv.service.intvcheck.IntvCheckHelper;
import kd.tsc.tsirm.business.domain.intv.service.jurisdiction.IntvJurisdictionService;
import kd.tsc.tsirm.business.domain.intv.service.urge.IntvUrgeHelper;
import kd.tsc.tsirm.business.domain.intv.service.urge.IntvUrgeResultEntity;
import kd.tsc.tsirm.business.domain.intv.service.util.TsrbsHelper;
import kd.tsc.tsirm.common.util.IntvDateUtil;
import kd.tsc.tsirm.common.util.IntvPermUtil;
import kd.tsc.tsrbd.business.domain.base.BaseHelper;
import kd.tsc.tsrbd.business.domain.intv.service.questionnaire.QuestionnaireHelper;
import kd.tsc.tsrbd.common.util.TSCRequestContext;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * @desc 该类主要是处理 面试信息页面事件处理
 */
public final class IntvInfoPlugin extends HRDynamicFormBasePlugin {
    /**
     * Passed as the permission item id to checkPermission on "tsirm_argintv", and only in the
     * proxy-evaluation branch of evlHandle.
     */
    private static final String AGENT_EVL_PERM_ITEM = "33F8ILCQGROS";

    /**
     * Card controls named here fire click, but only closeevl and openevl are handled in click; the
     * toolbar listener lets toolbar items raise operations that reach beforeDoOperation.
     */
    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        addClickListeners(
                new String[] { "closeevl", "openevl", "agentevl", "writeevl", "operation", "viewevlinfo", "urgeevl" });

        // The cast requires "toolbarap" to be a Toolbar control; setApplication hides the same
        // toolbar later when the task is not in progress.
        Toolbar scoreToolBar = (Toolbar) this.getView().getControl("toolbarap");
        scoreToolBar.addItemClickListener(this);
    }

    /**
     * Reads the task id, application file id, interview status and org-form flag from custom
     * params, then queries evaluations filtered by the task's interviewer ids. Two stable sorts
     * leave rows ordered by interviewer id, then by evaluation id. For example, (id 5, interviewer
     * 2), (id 3, interviewer 2), (id 9, interviewer 1) become 9, 3, 5. Header fields are set
     * before the cards are built.
     */
    @Override
    public void afterCreateNewData(EventObject evt) {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        String interviewStatus = (String)customParams.get("interviewStatus");//面试任务-面试状态
        String intvOrgFrm = (String)customParams.get("intvorgfrm");//获取面试组织形式参数
        final Long appFileId = (Long)customParams.get("appfile");
        Long argIntvId = (Long)customParams.get("argintv");
        // Each row of the multi-select "intver" holds the interviewer record under "fbasedataid";
        // only their ids are kept for the evaluation query.
        final DynamicObject argIntvDyn = TsrbsHelper.selectById(argIntvId, "tsirm_argintv");
        DynamicObjectCollection intvers = argIntvDyn.getDynamicObjectCollection("intver");
        // Stays an empty list when the task has no interviewers, and the query still receives it.
        List<Long> intverIds = new ArrayList<>(10);
        if(!CollectionUtils.isEmpty(intvers)){
            intverIds = intvers.stream().map(intver -> intver.getDynamicObject("fbasedataid").getLong("id")).collect(Collectors.toList());
        }

        // 获取当前面试任务 对应面试评价数据信息
        List<DynamicObject> intvEvlInfoList = new IntvEvlHelper()
                .selectIntvEvaluationByArgIntvIdIdAndApplicationId(appFileId, argIntvId,intverIds);
        // 按面试官排序，同一面试官按主键排序
        List<DynamicObject> sortIntvEvl = intvEvlInfoList.stream()
                .sorted(Comparator.comparing(intvEvl -> intvEvl.getLong("id")))
                .sorted(Comparator.comparingLong(intvEvl -> intvEvl.getDynamicObject("interviewer").getLong("id")))
                .collect(Collectors.toList());
        // 设置申请人信息
        setApplication(argIntvDyn,intvOrgFrm);
        // 构建评价信息区域
        buildEvalPanel(sortIntvEvl,interviewStatus);

    }

    /**
     * Can only hide cancelIntv, never show it; the permission is checked against the org of the
     * current request.
     */
    private  void setPerm(){
        if(!IntvPermUtil.verifyHasPerm("tsirm_argintv", "bar_cancelintv", RequestContext.get().getOrgId())) {
            this.getView().setVisible(false, new String[]{"cancelIntv"});
        }
    }

    /**
     * openevl starts hidden, so the evaluation panel opens expanded with closeevl shown. Clearing
     * the changed flag keeps the values written in afterCreateNewData from counting as user edits.
     */
    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        this.getView().setVisible(false, new String[]{"openevl"});
        this.getModel().setDataChanged(false);
    }

    /**
     * @desc 设置申请人信息
     * @param argIntvDyn 面试任务
     */
    private void setApplication(DynamicObject argIntvDyn,String intvOrgFrm){
        // The application file is reloaded by the task's appfile id. If it is missing, the method
        // returns early, so no header fields, toolbar, permission or cancel-button rules are
        // applied.
        DynamicObject appFile = TsrbsHelper.selectById(argIntvDyn.getLong("appfile.id"), "tsirm_appfile");

        if (Objects.isNull(appFile)) {
            return;
        }
        // When the answer is "C", a non-null refuse reason is shown wrapped in full-width
        // parentheses; a null reason leaves the field untouched.
        String appFileReply = argIntvDyn.getString("applicationanswer");
        if("C".equals(appFileReply)){
            Optional.ofNullable(IntervEvalHelper.getRefuseReason(argIntvDyn)).ifPresent(refuseReason ->this.getModel().setValue("refusereason", "（".concat(refuseReason).concat("）")));
        }
        this.getModel().setValue("candidatepicture", appFile.getString("employee.headsculpture")); // 设置申请人的头像
        this.getModel().setValue("intvcandate", appFile.getString("employee.name")); // 设置申请人的姓名
        this.getModel().setValue("position", appFile.getString("position.name")); // 应聘职位
        this.getModel().setValue("argintv", argIntvDyn); // 设置面试任务信息
        String evlStatus = argIntvDyn.getString("intvevlstatus");
        String taskStatus = argIntvDyn.getString("taskstatus");
        // Picks exactly one of the five result labels; see setIntvResult for precedence.
        this.setIntvResult(evlStatus, taskStatus);
        // The header toolbar stays visible only while the task status is "A".
        if (!"A".equals(argIntvDyn.getString("taskstatus"))) {
            this.getView().setVisible(false, new String[]{"toolbarap"});
        }

        // 权限控制
        setPerm();

        //判断面试情况，是否显示取消面试按钮
        CancelIntvResultEntity entity = IntvCheckHelper.checkAppFileIntv(argIntvDyn);
        // Runs after setPerm. The cancel button therefore stays visible only when the permission
        // holds, the org form is not "C" and the cancel check returns true.
        if("C".equals(intvOrgFrm)||!entity.getResult())
           this.getView().setVisible(false, new String[]{"cancelIntv"});
    }

    // 设置面试结果
    public void setIntvResult(String intvEvlStatus, String taskStatus) {
        // Handed to updateControlMetadata unchanged.
        Map<String, Object> map = new HashMap<>(16);
        // 进行中

        if ("A".equals(taskStatus)) {
             // Task status wins over evaluation status. A task "A" shows processlabel and a task
             // "B" shows cancellabel whatever the evaluation status; only other task statuses fall
             // through to the evaluation status ("A" pass, "B" no pass, "C" determine).
             this.getView().setVisible(true, new String[]{"processlabel"});
             this.getView().setVisible(false, new String[]{"determinelabel","nopasslabel","cancellabel","passlabel"});
        } else if ("B".equals(taskStatus)) {
             this.getView().setVisible(true, new String[]{"cancellabel"});
             this.getView().setVisible(false, new String[]{"determinelabel","nopasslabel","passlabel","processlabel"});
        } else if ("A".equals(intvEvlStatus)) {
             this.getView().setVisible(true, new String[]{"passlabel"});
             this.getView().setVisible(false, new String[]{"determinelabel","processlabel","nopasslabel","cancellabel"});
        } else if ("B".equals(intvEvlStatus)) {
             this.getView().setVisible(true, new String[]{"nopasslabel"});
             this.getView().setVisible(false, new String[]{"passlabel","cancellabel","determinelabel","processlabel"});
        } else if ("C".equals(intvEvlStatus)) {
             this.getView().setVisible(true, new String[]{"determinelabel"});
             this.getView().setVisible(false, new String[]{"passlabel","nopasslabel","cancellabel","processlabel"});
        } else {
            // When no status matches, all label visibility is left as it was and the metadata
            // update is skipped.
            return;
        }
       this.getView().updateControlMetadata("intvresult", map);

    }

    /**
     * @desc 构建评价信息区域
     * @param intvEvlInfoList 当面试任务id查出来的所有面试评价数据信息
     */
    private void buildEvalPanel(List<DynamicObject> intvEvlInfoList,String interviewStatus){
        // An empty list hides the panel and the collapse button but does not return: old rows are
        // still cleared and zero rows are created.
        if (CollectionUtils.isEmpty(intvEvlInfoList)) {
            this.getView().setVisible(false, new String[]{"intvevlflex", "closeevl"});
        }
        CardEntry cardEntry = (CardEntry)this.getView().getControl("entryentity");
        // 防止重复创建实体行
        this.getModel().deleteEntryData("entryentity");
        // An empty field list is given, and values are then set per field and row index. The loop
        // index is also the row index that setChildVisible uses, so the visibility settings line
        // up with the rows created by the single batch call after the loop.
        TableValueSetter vs = new TableValueSetter(new String[0]);
        for(int i = 0; i < intvEvlInfoList.size(); ++i) {
            this.doBuildEvaluationPanel(vs, cardEntry, intvEvlInfoList.get(i),interviewStatus, i, intvEvlInfoList.size() - 1);
        }

        ((AbstractFormDataModel)this.getModel()).batchCreateNewEntryRow("entryentity", vs);
    }

    /**
     * Visibility is set before the row values for the same row index.
     */
    private void doBuildEvaluationPanel(TableValueSetter vs, CardEntry cardEntry, DynamicObject evaluation,String interviewStatus,
                                        int rowIndex, int endIndex) {
        this.setChildHideByEvaluationStatus(cardEntry, evaluation,interviewStatus, rowIndex, endIndex);
        this.setEveryRowData(vs, evaluation, rowIndex);
    }

    // 根据评价信息状状态公共字段是否隐藏
    private void setChildHideByEvaluationStatus(CardEntry cardEntry, DynamicObject evaluation,String interviewStatus,
                                                int rowIndex, int endIndex) {
        // 处理催促与面试情况
        DynamicObject argIntv = evaluation.getDynamicObject("argintv");
// 隐藏-列表页面权限
        if(!IntvPermUtil.verifyHasPerm("tsirm_argintv", "bar_list_urgeevl", RequestContext.get().getOrgId())
        ) {
            // Without the list urge permission, urgeevl is hidden on every card row.
            cardEntry.setChildVisible(false, rowIndex, new String[]{"urgeevl"});
        }


        // 设置区分面试时间，面试完成，催促消失，没有结果
        if (Objects.nonNull(argIntv)) {
            // urgeevl is hidden while the interview's date and start time are not yet before now.
            if (!IntvDateUtil.intvTimeIsBeforeNow(argIntv.getDate("intvdate"),
                    argIntv.getLong("intvstarttime"))) {
                cardEntry.setChildVisible(false, rowIndex, new String[]{"urgeevl"});
            }
          // 设置中止面试就也不进行催促
            if (Objects.nonNull(argIntv)) {
                // Any task status other than "A" removes urge, write and proxy-evaluation buttons
                // from the row.
                String taskStatus = argIntv.getString("taskstatus");
                // 进行中
                if (!"A".equals(taskStatus)) {
                    cardEntry.setChildVisible(false, rowIndex, new String[]{"urgeevl","writeevl", "agentevl"});
                }
            }
        }


        String status = evaluation.getString("interviewstatus");
        String handleStatus = evaluation.getString("handlestatus");
        DynamicObject interviewer = evaluation.getDynamicObject("interviewer");
        String intvResult = evaluation.getString("intvevlrslt");
        // For a pending row, the current user sees writeevl if they are the row's interviewer and
        // agentevl otherwise. An interviewer also loses urgeevl, since they cannot urge
        // themselves. Any other handle status hides all three buttons.
        if ("A".equals(handleStatus)) {
            boolean isInterviewer = interviewer.getPkValue().equals(TSCRequestContext.getUserId());
            // 判断当前用户为 评价人、被评价人
            String keyEvl =  !isInterviewer ? "writeevl" : "agentevl";
            // 是被评价人，则没有催促权限
            if ("agentevl".equals(keyEvl)) {
                cardEntry.setChildVisible(false, rowIndex, new String[]{"urgeevl"});
            }
            cardEntry.setChildVisible(false, rowIndex, new String[]{keyEvl, "evlinfopanelap", "viewevlinfo","evlcardentry"});
        } else {
            cardEntry.setChildVisible(false, rowIndex, new String[]{"writeevl","agentevl","urgeevl"});
        }
        // An evaluation status of "A" applies the same button choice and hides the evaluation
        // detail panels even if handleStatus was not "A".
        if ("A".equals(status)) {
            boolean isInterviewer = interviewer.getPkValue().equals(TSCRequestContext.getUserId());
            String keyEvl =  !isInterviewer ? "writeevl" : "agentevl";

            cardEntry.setChildVisible(false, rowIndex, new String[]{keyEvl, "evlinfopanelap", "viewevlinfo","evlcardentry"});
        } else if ("B".equals(status)) {
            // Status "B" hides the evaluator label group; setEveryRowData fills interviewevaluator
            // only for status "C".
            cardEntry.setChildVisible(false, rowIndex, "left_brackets,interviewevaluator,agentevlendlabel,right_brackets".split(","));
        } else{
            // For statuses other than "A" and "B", the info panels are hidden only when the page's
            // interviewStatus parameter is "C".
            if ( "C".equals(interviewStatus))
            cardEntry.setChildVisible(false, rowIndex, new String[]{"evlinfopanelap", "cardentryflexpanelap"});
        }

        // Runs after the button rules and decides only the four card result labels.
        cardIntvEvlStatusHandle(status, handleStatus, intvResult, cardEntry, rowIndex);
        // The content label is hidden when the evaluation has no content text.
        if (StringUtils.isEmpty(evaluation.getString("interviewcontent"))) {
            cardEntry.setChildVisible(false, rowIndex, new String[]{"labelap6"});
        }
    }

    /**
     * A result label is shown only when both handleStatus and the evaluation status are not "A".
     * For example, handle "B", status "B", result "B" shows card_nopass; any result other than "A"
     * or "B", including null, shows card_determine. Otherwise card_notevl is shown.
     */
    private void cardIntvEvlStatusHandle(String interviewStatus, String handleStatus, String intvResult, CardEntry cardEntry,
                                         int rowIndex) {
        // 已处理且已评价，按评价结果显示
        if (!"A".equals(handleStatus) && !"A".equals(interviewStatus)) {
            if ("A".equals(intvResult)) {
                cardEntry.setChildVisible(true, rowIndex, new String[]{"card_pass"});
                cardEntry.setChildVisible(false, rowIndex, new String[]{"card_determine", "card_nopass", "card_notevl"});
            } else if ("B".equals(intvResult)) {
                cardEntry.setChildVisible(true, rowIndex, new String[]{"card_nopass"});
                cardEntry.setChildVisible(false, rowIndex,  new String[]{"card_notevl", "card_pass", "card_determine"});
            } else {
                cardEntry.setChildVisible(true, rowIndex, new String[]{"card_determine"});
                cardEntry.setChildVisible(false, rowIndex, new String[]{"card_notevl", "card_pass", "card_nopass"});
            }

        } else {
            // 进行中,或待处理，显示待评价
            cardEntry.setChildVisible(true, rowIndex, new String[]{"card_notevl"});
            cardEntry.setChildVisible(false, rowIndex, new String[]{"card_determine", "card_nopass", "card_pass"});
        }

    }
    /**
     * @desc 设置评价信息每一行数据
     * @param vs TableValueSetter
     * @param evaluation 评价信息
     * @param rowIndex rowIndex
     */
    private void setEveryRowData(TableValueSetter vs, DynamicObject evaluation, int rowIndex) {
        // Stores the evaluation object, its id and pk, and the interviewer name into the row at
        // rowIndex. beforeDoOperation later reads "evlid" back from the current row.
        DynamicObject interviewer = evaluation.getDynamicObject("interviewer");
        String status = evaluation.getString("interviewstatus");
        long evlId = evaluation.getLong("id");
        vs.set("evaluation", evaluation, rowIndex);
        vs.set("evlid", evlId, rowIndex);
        vs.set("pkvalue", evaluation.getPkValue(), rowIndex);
        vs.set("interviewer", interviewer.getString("name"), rowIndex);
        // Time, formatted like 2024-05-01 14:30, and content are filled only for statuses "B" and
        // "C"; other rows leave them empty.
        if ("B".equals(status) || "C".equals(status)) {
            String evaluationAt = HRDateTimeUtils.format(evaluation.getDate("interviewevaluationtime"), "yyyy-MM-dd HH:mm");
            vs.set("interviewevaluationtime", evaluationAt, rowIndex);
            vs.set("interviewcontent", evaluation.get("interviewcontent"), rowIndex);
        }
        if ("C".equals(status)) {
            // Only status "C" rows carry the evaluator's name, matching the label group that
            // status "B" hides.
            vs.set("interviewevaluator", evaluation.getDynamicObject("interviewevaluator").getString("name"), rowIndex);
        }

    }


    /**
     * Builds one modal show parameter carrying pageId, argintv and appfiletask, and reads the
     * current card row, for every operation. The row is used only by the evaluation, view and urge
     * branches.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        final AbstractOperate operate = (AbstractOperate)args.getSource();

        FormShowParameter showParameter = this.getShowParameter();
        String pageId = (String)this.getView().getFormShowParameter().getCustomParam("pageId");

        showParameter.setCustomParam("pageId", pageId);

        Long argIntvId = (Long)this.getView().getFormShowParameter().getCustomParam("argintv");
        showParameter.setCustomParam("argintv", argIntvId);
        // The current row index of "entryentity" selects the card whose button raised the
        // operation.
        int index = this.getModel().getEntryCurrentRowIndex("entryentity");//得到当前行号。
        DynamicObject intvEvl = this.getModel().getEntryRowEntity("entryentity", index);//通 过index得到这一行实体的动态对象。
        switch (operate.getOperateKey()) {
            case "modifysignstatus":
                this.modifySignStatus(showParameter);
                break;
            case "modifyreply":
                this.modifyReply();
                break;
            case "modifytotalresult":
                this.modifyTotalResult();
                break;
            case "viewevlinfo":
                this.viewEvlInfoHandle(intvEvl);
                break;
            case "urgeevl":
                this.urgEvlHandle(intvEvl);
                break;
            // The proxy-evaluation button opens the proxy form, whose key makes evlHandle check the
            // proxy permission first.
            case "agentevl":
                this.evlHandle(intvEvl,"tsirm_intvevl_agent");
                break;
            case "writeevl":
                this.evlHandle(intvEvl,"tsirm_intvevl_argintv");
                break;
            default:
        }

    }
    /**
     * @desc 构建展示前端页面所需的 shoeParamter 对象
     * @return FormShowParameter
     */
    private FormShowParameter getShowParameter() {
        // appfiletask is copied from the page's key_appFileTask parameter; the modal style is
        // applied only when an open style object exists.
        FormShowParameter showParameter = new FormShowParameter();
        OpenStyle openStyle = showParameter.getOpenStyle();
        showParameter.setCustomParam("appfiletask", this.getView().getFormShowParameter().getCustomParam("key_appFileTask"));
        Optional.ofNullable(openStyle).ifPresent(style -> {
            style.setShowType(ShowType.Modal);
        });
        return showParameter;
    }

    /**
     * @desc 修改总体评价结果
     */
    private void modifyTotalResult() {
        // The "totalResult" callback lets closedCallBack refresh the parent view when the child
        // returns true.
        BillShowParameter showParameter = this.getBillShowParameter();
        showParameter.setFormId("tsirm_argintv_totalresult");
        showParameter.setCloseCallBack(new CloseCallBack(this, "totalResult"));
        this.getView().showForm(showParameter);
    }
    /**
     * @desc 构建打开单据页面所需的 billShowParameter 对象
     * @return BillShowParameter
     */
    private BillShowParameter getBillShowParameter() {
        // Opens the task itself by pk and passes its position id, or 0 when unknown, to the child
        // form.
        Long argIntvId = (Long)this.getView().getFormShowParameter().getCustomParam("argintv");
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setPkId(argIntvId);
        showParameter.setCustomParam("position", getPositionIdByArgIntvId(argIntvId));
        OpenStyle openStyle = showParameter.getOpenStyle();
        Optional.ofNullable(openStyle).ifPresent(style -> {
            style.setShowType(ShowType.Modal);
        });
        return showParameter;
    }
    /**
     * @desc 修改面试回复
     */
    private void modifyReply() {
        // The "reply" callback matches no branch in closedCallBack, so closing the form only
        // refreshes this view.
        BillShowParameter showParameter = this.getBillShowParameter();
        showParameter.setFormId("tsirm_argintv_reply");
        showParameter.setCloseCallBack(new CloseCallBack(this, "reply"));
        this.getView().showForm(showParameter);
    }
    /**
     * @desc 修改签到状态
     * @param showParameter 参数对象
     */
    private void modifySignStatus(FormShowParameter showParameter) {
        // taskId is the appfiletask value that getShowParameter copied from key_appFileTask.
        Long taskId = (Long)showParameter.getCustomParam("appfiletask");
        if (!IntvJurisdictionService.getInstance().isHasIntvJur(taskId, "appfiletask")) {
            this.getView().showConfirm(ResManager.loadKDString("对不起，您的“面试安排详情页”查询权限已发生变更，无法继续操作，请重新打开页面。", "IntvInfoPlugin_0", "tsc-tsirm-formplugin", new Object[0]), MessageBoxOptions.OK);
        } else {
            // The form id and callback go onto the shared parameter built in beforeDoOperation,
            // which already carries pageId and argintv.
            showParameter.setFormId("tsirm_modifysignstatus");
            showParameter.setCloseCallBack(new CloseCallBack(this, "signinstatus"));
            this.getView().showForm(showParameter);
        }
    }

    /**
     * The two buttons swap visibility together with flexpanelap5, so exactly one of closeevl and
     * openevl is visible after each click.
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        if ("closeevl".equals(key)) {
            this.getView().setVisible(false, new String[]{"flexpanelap5"});
            this.getView().setVisible(false, new String[]{"closeevl"});
            this.getView().setVisible(true, new String[]{"openevl"});
        } else if ("openevl".equals(key)) {
            this.getView().setVisible(true, new String[]{"flexpanelap5"});
            this.getView().setVisible(false, new String[]{"openevl"});
            this.getView().setVisible(true, new String[]{"closeevl"});
        }
    }


    /**
     * Order matters: proxy permission (only for "tsirm_intvevl_agent"), then jurisdiction, then
     * the evaluation state from selectIntvStateByPk. A left value of false with right true means
     * the interview has ended; false with false means it was already evaluated; both cases stop
     * with a confirm box. Only a left value of true opens the form.
     */
    private void evlHandle(DynamicObject intvEvl,String evlForm) {
        // 代理评价
        if("tsirm_intvevl_agent".equals(evlForm )){
            long currUserId = RequestContext.get().getCurrUserId();
            String appId = this.getView().getFormShowParameter().getCheckRightAppId();
            boolean hasPerm = PermissionServiceHelper
                    .checkPermission(currUserId, appId, "tsirm_argintv", AGENT_EVL_PERM_ITEM);
            if (!hasPerm) {
                this.getView().showErrorNotification(ResManager.loadKDString("无代评价权限，请联系管理员。",
                        "IntvInfoPlugin_1","tsc-tsirm-formplugin",new Object[0]));
                return;
            }
        }
        Long appFileTaskId = (Long)this.getView().getFormShowParameter().getCustomParam("key_appFileTask");
        if (!IntvJurisdictionService.getInstance().isHasIntvJur(appFileTaskId, "appfiletask")) {
            this.getView().showConfirm(ResManager.loadKDString("对不起，您的“面试安排详情页”查询权限已发生变更，无法继续操作，请重新打开页面。", "IntvInfoPlugin_0", "tsc-tsirm-formplugin", new Object[0]), MessageBoxOptions.OK);
        } else {
            // Uses the "writeevl" callback id, so closing either warning box refreshes the
            // grandparent view in confirmCallBack.
            ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("writeevl");
            Pair<Boolean, Boolean> intvState = IntervEvalHelper
                    .selectIntvStateByPk(intvEvl.getString("evlid"));
            if (!intvState.getLeft() && intvState.getRight())
            {
                this.getView().showConfirm(ResManager.loadKDString("该面试已结束,不能重复操作",
                        "IntvInfoPlugin_2","tsc-tsrbs-formplugin",new Object[0]), MessageBoxOptions.OKCancel, confirmCallBackListener);
                return;
            }else if (!intvState.getLeft() && !intvState.getRight())
            {
                this.getView().showConfirm(ResManager.loadKDString("该面试任务已被评价,不能重复操作。",
                        "IntvInfoPlugin_3","tsc-tsrbs-formplugin",new Object[0]), MessageBoxOptions.OKCancel, confirmCallBackListener);
                return;
            }
            // Opens the evaluation in "edit" mode; the close callback routes "evlFormSubmit" back
            // to this class.
            this.showIntvEvlPage(intvEvl.getString("evlid"),
                    intvEvl.getString("intvevlqunrid"),
                    "edit", this.getClass().getName(), this.getView(), null,evlForm);
        }

    }

    /**
     * The evaluation is reloaded by id to reach its task reference, and the urge call receives a
     * single-element list holding that task's id.
     */
    private void urgEvlHandle(DynamicObject intvEvl) {
        // 	评价表单中已经存在了原面试任务的引用，因此可以直接通过面试评价找出其对应的面试任务
        DynamicObject intvEvlById = BaseHelper.selectById(intvEvl.getLong("evlid"), "tsirm_intvevl");
        DynamicObject argIntv = intvEvlById.getDynamicObject("argIntv");
        IntvUrgeResultEntity entity = IntvUrgeHelper
                .urgeIntvevl(Collections.singletonList(argIntv.getLong("id")), intvEvlById);
        resultHandle(entity);
    }

    /**
     * Opens the evaluation read-only on form "tsirm_intvevl", after the same jurisdiction check
     * used by the edit path.
     */
    private void viewEvlInfoHandle(DynamicObject intvEvl) {
        Long appFileTaskId = (Long)this.getView().getFormShowParameter().getCustomParam("key_appFileTask");
        if (!IntvJurisdictionService.getInstance().isHasIntvJur(appFileTaskId, "appfiletask")) {
            this.getView().showConfirm(ResManager.loadKDString("对不起，您的“面试安排详情页”查询权限已发生变更，无法继续操作，请重新打开页面。", "IntvInfoPlugin_0", "tsc-tsirm-formplugin", new Object[0]), MessageBoxOptions.OK);
        } else {


            QuestionnaireHelper.showTsirmIntvEvlPage(intvEvl.getString("evlid"),
                    intvEvl.getString("intvevlqunrid"),"view",
                    this.getClass().getName(), this.getView(), null,"tsirm_intvevl");
        }

    }
    /**
     * @desc 处理结果信息，展示
     * @param entity 结果实体
     */
    public void resultHandle(IntvUrgeResultEntity entity){

        // On failure, only the first message in showMessages is shown.
        if (entity.isUtgeCheckRes()) {
            this.getView().showSuccessNotification(ResManager.loadKDString("催促成功", "IntvInfoPlugin_4", "tsc-tsirm-formplugin", new Object[0]));
        } else {
            this.getView().showTipNotification(entity.showMessages.get(0));
        }

    }

    /**
     * This view is always refreshed first. The grandparent view is refreshed only when an
     * evaluation form returns "change" true, or the total-result form returns true; a null
     * total-result return does nothing more.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        this.getView().invokeOperation("refresh");
        if ("evlFormSubmit".equals(closedCallBackEvent.getActionId())) {
            Map<String, Object> returnMap = (Map)closedCallBackEvent.getReturnData();
            if (null != returnMap && !returnMap.isEmpty() && (Boolean)returnMap.get("change")) {
                this.refreshParentView();
            }
        } else if ("totalResult".equals(closedCallBackEvent.getActionId())) {
            Boolean returnFlag = (Boolean)closedCallBackEvent.getReturnData();
            if(Objects.nonNull(returnFlag)) {
                if (returnFlag) {
                    this.refreshParentView();
                }
            }
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        // Any closure of an urge or evaluation confirm box, whichever button was pressed,
        // refreshes the grandparent view.
        super.confirmCallBack(messageBoxClosedEvent);
        if ("urgeevl".equals(messageBoxClosedEvent.getCallBackId())
                || "writeevl".equals(messageBoxClosedEvent.getCallBackId())) {
            this.refreshParentView();
        }

    }

    /**
     * @desc 刷新父级页面
     */
    private void refreshParentView(){
        // Goes two levels up the view chain. sendFormAction is needed so the grandparent's refresh
        // actions reach the client from this request.
        IFormView grandParentView = this.getView().getParentView().getParentView();
        grandParentView.invokeOperation("refresh");
        this.getView().sendFormAction(grandParentView);


    }
    /**
     * pageId is taken from the passed view's own show parameter; evlId is set both as pk and as a
     * custom param.
     */
    private void showIntvEvlPage(String evlId, String evlFormId, String sourceType, String classFullName, IFormView view,
                                 Object previewData,String evlForm) {
        String pageId = (String)view.getFormShowParameter().getCustomParam("pageId");
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId(evlForm);
        showParameter.setPkId(evlId);
        showParameter.setCustomParam("evlId", evlId);
        showParameter.setCustomParam("evlFormId", evlFormId);
        showParameter.setCustomParam("sourceType", sourceType);
        showParameter.setCustomParam("previewData", previewData);
        showParameter.setCustomParam("pageId", pageId);
        // Without a class name, no close callback is registered, and evlFormSubmit handling in
        // closedCallBack would not run.
        if (HRStringUtils.isNotEmpty(classFullName)) {
            showParameter.setCloseCallBack(new CloseCallBack(classFullName, "evlFormSubmit"));
        }

        // Always modal; the open style is used without a null check, unlike the other parameter
        // builders.
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        view.showForm(showParameter);
    }

    /**
     * @desc 获取应聘职位
     * @param argIntvId 面试任务
     * @return Long
     */
    public Long getPositionIdByArgIntvId(final Long argIntvId){
        // Returns 0L when the task, its application file or the file's position is missing, so
        // callers never receive null.
        DynamicObject argIntv = TsrbsHelper.selectById(argIntvId, "tsirm_argintv");
        if (argIntv != null) {
            DynamicObject appFile = argIntv.getDynamicObject("appfile");
            if(Objects.nonNull(appFile) && Objects.nonNull(appFile.getDynamicObject("position"))){
                return appFile.getDynamicObject("position").getLong("id");
            }
        }
        return 0L;
    }

}
