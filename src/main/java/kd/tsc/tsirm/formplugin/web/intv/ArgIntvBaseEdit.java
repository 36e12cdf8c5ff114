/*
 * Drives the interview-arrangement bill form for one candidate or a batch of candidates. It reads
 * the application file ids passed by the caller, fills the header (photo, contacts, position,
 * title) and defaults, then keeps three notice sections (candidate, receptionist, interviewer) in
 * step with their notice flags, each embedding a message-configuration child page. The page cache
 * carries the state these handlers share: isAddNew, person_intv, isbatch, the position's
 * org/category/scene ids, first-change markers, the dirty flag "tsirm_argintvCHANGE"+pageId, and
 * each child page id stored as a big object under its recipient type id. Calls run in framework
 * order: preOpenForm, createNewData, afterCreateNewData, beforeBindData, afterBindData, then
 * field, F7 and click events. On save, beforeDoOperation validates the data and copies child-page
 * content into the model, and afterDoOperation sends messages, starts AI question generation or
 * runs the batch save.
 */
package kd.tsc.tsirm.formplugin.web.intv;

import com.alibaba.fastjson.JSON;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.AdminDivisionEdit;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.operation.OperationServiceImpl;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsirm.business.application.service.ISendMsgFormService;
import kd.tsc.tsirm.business.domain.appfile.service.AppFileHelper;
import kd.tsc.tsirm.business.domain.appfile.service.IAppFileFlowLockDomainService;
import kd.tsc.tsirm.business.domain.intv.service.AppFilePermissionHelper;
import kd.tsc.tsirm.business.domain.intv.service.ArgIntvHelper;
import kd.tsc.tsirm.business.domain.intv.service.BosUserServiceHelper;
import kd.tsc.tsirm.business.domain.intv.service.IArgIntvDomainService;
import kd.tsc.tsirm.business.domain.intv.service.QuestionnaireHelper;
import kd.tsc.tsirm.business.domain.intv.service.ai.InterviewAiService;
import kd.tsc.tsirm.business.domain.intv.service.calendar.GetAbleInterviewTimeHelper;
import kd.tsc.tsirm.business.domain.intv.service.impl.ArgIntvDomainServiceImpl;
import kd.tsc.tsirm.common.constants.intv.IntvMailConstants;
import kd.tsc.tsirm.common.entity.intv.AppFileUser;
import kd.tsc.tsirm.common.entity.intv.ableintvtime.AbleInterviewTimeResultEntity;
import kd.tsc.tsirm.common.entity.intv.intvmail.InterviewGnerateMailEntity;
import kd.tsc.tsirm.common.entity.intv.intvmail.InterviewPageParamEntity;
import kd.tsc.tsirm.common.enums.AppFileFlowLockStatusEnum;
import kd.tsc.tsirm.common.enums.AppFileStatusEnum;
import kd.tsc.tsirm.common.enums.TSIRMPreDataEnum;
import kd.tsc.tsirm.common.util.CommonShowForm2IntvUtil;
import kd.tsc.tsirm.common.util.IntvDateUtil;
import kd.tsc.tsirm.common.util.PageCacheUtil;
import kd.tsc.tsirm.common.util.ViewUtils;
import kd.tsc.tsirm.formplugin.web.intv.arrangeintv.IntvCommonFun;
import kd.tsc.tsrbd.business.application.service.IMsgTemplateApplicationService;
import kd.tsc.tsrbd.business.domain.base.BaseHelper;
import kd.tsc.tsrbd.common.enums.AppingSceneEnum;
import kd.tsc.tsrbd.common.enums.CfgMsgRecvType;
import kd.tsc.tsrbd.common.enums.CfgMsgScenes;
import kd.tsc.tsrbd.common.util.AppConfigUtil;
import kd.tsc.tsrbd.common.util.GenerateFormShowParamUtils;
import kd.tsc.tsrbd.common.util.NotDataChangeUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

/**
 * 面试安排
 */
public final class ArgIntvBaseEdit extends HRDataBaseEdit implements BeforeF7SelectListener, AfterF7SelectListener {


    /**
     * Page-cache key under which propertyChanged records the page id of the evaluation sub-form
     * opened in container flexpanelap6 when intvorgfrm is "B" or "C".
     */
    public static final String GROUP_FORM_PAGE_ID = "group_form_page_id";
    /**
     * Static pool of five worker threads shared by every instance of this plugin; afterDoOperation
     * submits one AI question-generation task per candidate to it so the save response does not
     * wait for those calls.
     */
    private static final ThreadPool threadPool = ThreadPools.newFixedThreadPool("ArgIntvBaseEdit", 5);

    //模板/渠道字段与通知开关字段的对应关系
    public static Map<String, String> TEMP_NOTICE_MAP = Collections.unmodifiableMap(new ConcurrentHashMap<String, String>(new ImmutableMap.Builder<String, String>()
            .put("msgtemplate", "noticecopiedperson")
            .put("msgtemplate1", "noticeinterviewer")
            .put("msgtemplate2", "noticereceptionist")
            .put("msgchannel", "noticecopiedperson")
            .put("msgchannel1", "noticeinterviewer")
            .put("msgchannel2", "noticereceptionist").build()));
    /**
     * Built once when the class loads; registerListener adds a click listener for every key in it,
     * so each preview label in the notice sections raises click events.
     */
    public static final Set<String> PREVIEW_LBL = Collections.unmodifiableSet(createPreviewLbl());

    /**
     * Seeds the shared IntvMailConstants sets with the template types mail and sms and the object
     * types intv, rece and cand, then forms every templateType_objType_suffix key. If the sets
     * held only these values, the result would have 2 x 3 x 2 = 12 keys, for example
     * mail_intv_previewlbl and sms_cand_previewlbl2.
     */
    public static Set<String> createPreviewLbl() {
        // These add calls change the shared constant sets for all their users; because they are
        // sets, running this again adds no duplicates.
        IntvMailConstants.TEMPLATE_TYPE_SET.add("mail");
        IntvMailConstants.TEMPLATE_TYPE_SET.add("sms");
        IntvMailConstants.OBJ_TYPE_SET.add("intv");
        IntvMailConstants.OBJ_TYPE_SET.add("rece");
        IntvMailConstants.OBJ_TYPE_SET.add("cand");
        // A fresh HashSet collects the keys, so the constant sets themselves are only read while
        // the keys are formed.
        Set<String> set = new HashSet<>();
        for (String templateType : IntvMailConstants.TEMPLATE_TYPE_SET) {
            for (String objType : IntvMailConstants.OBJ_TYPE_SET) {
                set.add(String.format("%s_%s_%s", templateType, objType, "previewlbl2"));
                set.add(String.format("%s_%s_%s", templateType, objType, "previewlbl"));
            }
        }
        return set;
    }

    public static Set<String> LISTEN_LABEL_KEY = Collections.unmodifiableSet(new HashSet<String>());

    /**
     * Toolbar item key for the close button, registered through addItemClickListeners in
     * registerListener.
     */
    public static final String BAR_CLOSE = "bar_close";
    //招聘场景
    public static final String POSITION_RECRUSCENE = "recruscene";

    /**
     * Class-level logger used for template-filter traces, contact lookups and failures of the
     * asynchronous AI tasks.
     */
    private static final Log logger = LogFactory.getLog(ArgIntvBaseEdit.class);
    /**
     * Page-cache key holding the header page id: the form's own page id for a single candidate, or
     * the page id of the tsirm_intvmultiheader child shown for a batch.
     */
    public static final String CACHE_CANDIDATE_HEADER = "candidateprofilepanel";
    public static final String APPRESID = "appresid";
    public static final String GROUPAPPRESID = "groupappresid";
    public static final String CARDGROUPHEADER = "cardgroupheader";
    public static final String CARDENTRYCOMBO = "cardentrycombo";
    public static final String FLEXPANELAP_6 = "flexpanelap6";
    /**
     * Custom-parameter key whose value createNewData casts to a List of Long application file ids.
     */
    public static final String APPFILEID = "appFileId";
    /**
     * Field key of the interview evaluation table; pageId plus this key is also the marker that
     * lets the first change of the field go unrecorded as a user edit.
     */
    public static final String INTERVIEWEVL = "interviewevl";
    /**
     * Action id of the evaluation-table picker; closedCallBack acts only on returns carrying this
     * id.
     */
    public static final String SELECTINTEVA = "selectinteva";


    /**
     * Fields that beforeClosed marks as unchanged before it reads the dirty state, so edits
     * limited to these fields alone do not make the model count as changed.
     */
    public static final String[] UN_CHANGED_PROPS = {"name", "number", "txtmailunawares_tag",
            "txtmailcandidate_tag", "txtmailinterviewer_tag", "recptheme", "copitheme", "intetheme",
            "intvorgfrm", "noticecopiedperson", "noticereceptionist", "noticeinterviewer",
            "interviewtitle", "intvorgfrm", "interviewmethod", "interviewtheme", "interviewevl",
            "receptionist", "ccperson", "applicationanswer", "intvevlstatus"};
    /**
     * Collapse and expand controls of the three notice sections; click sends any of these keys to
     * switchUpOrAn, which takes the section from the first four characters and the direction from
     * the up or an ending.
     */
    private static final Set<String> PACK_UP_AND_AN =
            Collections.unmodifiableSet(Sets.newHashSet("recpvectorapup", "recpvectorapan",
                    "intevectorapup", "intevectorapan", "copivectorapup", "copivectorapan",
                    "recpspanup", "recpspanan", "intespanup", "intespanan", "copispanup",
                    "copispanan"));
    /**
     * Address fields shown when the interview method id equals KEY_1010 and hidden for KEY_1030;
     * setAllHide also hides them and drops the required flag on some of them.
     */
    public static final String[] S_1010 = {"admindivision", "interviewlocation", "addressdetail", "interviewroom"};
    public static final String[] S_1010_1 = {"unifyadmindivisionid", "unifyinterviewaddress", "unifyinterviewroom"};
    /**
     * Video address fields shown for KEY_1030; propertyChanged also rejects values of these fields
     * that contain "logout".
     */
    public static final String[] S_1030 = {"intvervedioaddress", "candatevedioaddress"};


    @Override
    public void registerListener(EventObject evt) {
        // The base class registers its listeners first; everything below adds this form's own
        // handlers on top of those.
        super.registerListener(evt);
        // Every collapse/expand control, the preview arrows and the intvorgfrm control raise click
        // events; the collapse ones are dispatched in click through PACK_UP_AND_AN.
        addClickListeners("recpvectorapup", "recpvectorapan", "intevectorapup", "intevectorapan",
                "intvorgfrm", "copivectorapup", "copivectorapan", "recpvectorappre",
                "intevectorappre", "copivectorappre", "recpspanup", "recpspanan", "intespanup",
                "intespanan", "copispanup", "copispanan");

        // Calendar controls: close_cale and vep_upcale hide the interviewer-availability calendar
        // and open_cale shows it, handled in click.
        addClickListeners("intver", "intverhr", "close_cale", "vep_upcale", "open_cale");
        for (String key : LISTEN_LABEL_KEY) {
            addClickListeners(key);
        }

        for (String key : PREVIEW_LBL) {
            addClickListeners(key);
        }

        // The appfile, intver and interviewmethod controls are checked for null before use, so a
        // layout may omit them without error.
        BasedataEdit appFileEdit = this.getView().getControl("appfile");
        if (!Objects.isNull(appFileEdit)) {
            appFileEdit.addBeforeF7SelectListener(this);
        }

        MulBasedataEdit intver = this.getView().getControl("intver");
        if (!Objects.isNull(intver)) {
            intver.addBeforeF7SelectListener(this);
        }
        BasedataEdit interviewMethod = this.getView().getControl("interviewmethod");
        if (!Objects.isNull(interviewMethod)) {
            interviewMethod.addBeforeF7SelectListener(this);
        }
        // The evaluation-table control is dereferenced without a null check, so the form layout
        // must contain it or registration throws.
        BasedataEdit interviewEvlEdit = this.getView().getControl(INTERVIEWEVL);
        interviewEvlEdit.addBeforeF7SelectListener(this);
        // 注册上一步&关闭事件监听
        addItemClickListeners(BAR_CLOSE);

        // Each template and channel field gets both listeners: beforeF7Select narrows the template
        // list, and afterF7Select copies channels and re-renders the matching notice section.
        BasedataEdit msgTemplate = this.getControl("msgtemplate");
        msgTemplate.addBeforeF7SelectListener(this);
        msgTemplate.addAfterF7SelectListener(this);
        BasedataEdit msgTemplate1 = this.getControl("msgtemplate1");
        msgTemplate1.addBeforeF7SelectListener(this);
        msgTemplate1.addAfterF7SelectListener(this);
        BasedataEdit msgTemplate2 = this.getControl("msgtemplate2");
        msgTemplate2.addBeforeF7SelectListener(this);
        msgTemplate2.addAfterF7SelectListener(this);
        BasedataEdit msgchannel = this.getControl("msgchannel");
        msgchannel.addAfterF7SelectListener(this);
        msgchannel.addBeforeF7SelectListener(this);
        BasedataEdit msgchannel1 = this.getControl("msgchannel1");
        msgchannel1.addAfterF7SelectListener(this);
        msgchannel1.addBeforeF7SelectListener(this);
        BasedataEdit msgchannel2 = this.getControl("msgchannel2");
        msgchannel2.addAfterF7SelectListener(this);
        msgchannel2.addBeforeF7SelectListener(this);
    }

    /**
     * 新增数据时加载应聘档案信息
     *
     * @param evt 参数未实际使用
     */
    public void createNewData(final BizDataEventArgs evt) {
        // Starts as an empty list so a missing appFileId parameter still leads to a valid call; an
        // empty list takes the batch branch below and also sets isbatch.
        List<Long> appFileIds = Lists.newArrayList();
        Map<String, Object> params = this.getView().getFormShowParameter().getCustomParams();
        if (params.get(APPFILEID) != null) {
            appFileIds = (List<Long>) params.get(APPFILEID);
        }
        List<AppFileUser> list;
        // Exactly one id uses the single-file query; for example ids [5, 6] go to
        // getAppFileForIntv and mark the page as batch.
        if (appFileIds.size() == 1) {
            list = ArgIntvHelper.getInstance().getOneAppFileForIntv(appFileIds.get(0));
        } else {
            list = ArgIntvHelper.getInstance().getAppFileForIntv(appFileIds);
            // The isbatch flag is read by switchStatusByRole, which skips building per-recipient
            // phone and email lists for batch pages.
            getView().getPageCache().put("isbatch", "true");
        }
        // Stores the loaded candidates on the view; later IntvCommonFun getters in this class
        // (ids, users) read them back from there.
        IntvCommonFun.INSTANCE.setAppFileUser(this.getView(), list);

        // 错误提示改用页面提示
        String errorTip = (String) params.get("errorTip");
        if (StringUtils.isNotEmpty(errorTip)) {
            this.getView().showErrorNotification(errorTip);
        }
    }

    /**
     * F7选择前按字段设置过滤条件
     *
     * @param beforeF7SelectEvent
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {

        BasedataEdit source = (BasedataEdit) beforeF7SelectEvent.getSource();
        String key = source.getKey();
        // The F7 list parameter is cast to ListShowParameter so a list filter can be attached to
        // it.
        ListShowParameter formShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
        switch (key) {
            case "appfile":
                QFilter qFilter = new QFilter("id", "in", "");
                formShowParameter.getListFilterParameter().setFilter(qFilter);
                break;
            case "interviewmethod":
                // person_intv is set to 1 in beforeBindData only when exactly one candidate is
                // loaded; for any other value the method list is restricted to id 1010.
                int personIntv = PageCacheUtil.INSTANCE.getIntValue("person_intv", this.getView());
                // 批量面试,写死"线下",不可以修改面试方式
                if (personIntv != 1) {
                    qFilter = new QFilter("id", "=", TSIRMPreDataEnum.KEY_1010.getId());
                    formShowParameter.getListFilterParameter().setFilter(qFilter);
                }
                break;
            case "interviewevl":
                // A click on the field cancels the standard F7 list and opens the custom picker;
                // any other trigger keeps the F7 list with the filter built below.
                if ("click".equals(beforeF7SelectEvent.getSourceMethod())) {
                    beforeF7SelectEvent.setCancel(true);
                    this.setInterviewInfo();
                } else {
                    // The org id cached by beforeBindData from the position is preferred; the
                    // appfile's createorg is read only when the cache is empty.
                    String orgId = this.getView().getPageCache().get("createorg");
                    if (HRStringUtils.isEmpty(orgId)) {
                        DynamicObject dynamicObject = this.getModel().getDataEntity().getDynamicObject("appfile");
                        orgId = dynamicObject.getString("createorg.id");
                    }
                    QFilter orgFilter = new QFilter("evltype", "=", "1");
                    String posCatId = this.getView().getPageCache().get("reccategory");

                    // The isNumeric check guards Long.parseLong, so a blank or non-numeric cached
                    // category simply leaves the group condition off.
                    if (StringUtils.isNotEmpty(posCatId) && StringUtils.isNumeric(posCatId)) {
                        orgFilter.and(new QFilter("group", "=", Long.parseLong(posCatId)));
                    }
                    orgFilter.and(new QFilter("enable", "=", "1"));
                    String posRecScene = this.getView().getPageCache().get(POSITION_RECRUSCENE);
                    // With a scene cached, tables tied to that scene and tables with no scene both
                    // pass; for scene 42, rows whose recruscene is 42 or null are listed.
                    if (StringUtils.isNotEmpty(posRecScene) && StringUtils.isNumeric(posRecScene)) {
                        QFilter recSceneFilter = new QFilter("recruscene.fbasedataid_id", "=", Long.parseLong(posRecScene))
                                .or(new QFilter("recruscene.fbasedataid_id", "is null", null));
                        orgFilter.and(recSceneFilter);
                    }
                    orgFilter.and(new QFilter("evltype", "=", "1"));
                    formShowParameter.getListFilterParameter().setFilter(orgFilter);
                    // Orders the list by newest id first, then by number.
                    formShowParameter.getListFilterParameter().setOrderBy(" id desc, number");
                }
                break;
            case "msgtemplate":
            case "msgtemplate1":
            case "msgtemplate2":

                // 面试安排，面试调整，取消面试，场景不同，模板需区分
                long sceneid = AppingSceneEnum.NOTICE_INTE.getCombKey();
                int isAddNew = PageCacheUtil.INSTANCE.getIntValue("isAddNew", this.getView());
                if (isAddNew == 1) {
                    sceneid = AppingSceneEnum.NOTICE_INTE_MODIFY.getCombKey();
                }
                // Templates are queried with the fixed key 1030 and the chosen scene; the same
                // pair is used for default templates in switchStatusByRole.
                DynamicObject[] tempDys = IMsgTemplateApplicationService.getInstance().queryTempDys(
                        Long.parseLong("1030"), sceneid);
                // With no templates returned, the method returns early and the picker keeps its
                // unfiltered list.
                if (HRArrayUtils.isEmpty(tempDys)) {
                    return;
                }
                // Collects the ids flagged isdefaulttemplate; if any exist, only those are
                // offered.
                List<Long> defalutIdList = new ArrayList<>(tempDys.length);
                for (DynamicObject dynamicObject : tempDys) {
                    if (dynamicObject.getBoolean("isdefaulttemplate")) {
                        defalutIdList.add(dynamicObject.getLong("id"));
                    }
                }
                // With no default among them, every returned template is offered. Example:
                // templates 11 (default), 12, 13 give id in [11]; with no default the filter is id
                // in [11, 12, 13].
                if (CollectionUtils.isEmpty(defalutIdList)) {
                    List<Long> idList = Arrays.stream(tempDys).map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toList());
                    qFilter = new QFilter("id", "in", idList);
                } else {
                    qFilter = new QFilter("id", "in", defalutIdList);
                }
                // Appended to the existing QFilters rather than replacing them with setFilter, so
                // any filters already on the list still apply.
                formShowParameter.getListFilterParameter().getQFilters().add(qFilter);
                logger.info("ChooseTempEdit.beforeF7Select.msgTemplateFilter->{}", qFilter);
                break;
            case "msgchannel":
            case "msgchannel1":
            case "msgchannel2":
                // Channel pickers get no extra filter; they are listened to so afterF7Select can
                // re-render the section.
                break;

        }


    }

    /**
     * 新增完成回调
     *
     * @param evt
     */
    @Override
    public void afterCreateNewData(EventObject evt) {
        // Runs after createNewData has stored the candidate list on the view.
        super.afterCreateNewData(evt);
        List<Long> ids = IntvCommonFun.INSTANCE.getAppFileUsersIds(this.getView());
        // Only a single-candidate page fills the appfile field; batch pages keep it empty and use
        // the per-candidate child views when saving.
        if (ids.size() == 1) {
            this.getModel().setValue("appfile", ids.get(0));
        }
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        try {
            // Caches all custom parameters as JSON under appFileParam; a serialization failure is
            // logged and rethrown as KDException, which stops the form from being created.
            PageCacheUtil.INSTANCE.put(getView(), "appFileParam", customParams);
        } catch (JsonProcessingException jsonProcessingException) {
            logger.error("parse appFile param page cache", jsonProcessingException.getMessage());
            throw new KDException(jsonProcessingException, new ErrorCode("", jsonProcessingException.getMessage()));
        }
        this.getModel().setValue("recruitmentstage", customParams.get("recrustg"));
        // initInterviewTitle reads the first candidate id, so at least one candidate must be
        // loaded by now or it throws.
        this.initInterviewTitle();
        String pageId = this.getView().getPageId();
        // Unless a pageId+"FIRST" entry exists, writes the intvorgfrm and interviewevl markers;
        // propertyChanged consumes each marker on the field's first change and returns without
        // setting the dirty flag.
        if (this.getView().getPageCache().get(pageId + "FIRST") == null) {
            this.getView().getPageCache().put(pageId + "intvorgfrm", "1");
            this.getView().getPageCache().put(pageId + INTERVIEWEVL, "1");
        }
        // The defaults set above count as untouched, so closing right away raises no unsaved-data
        // prompt.
        this.getModel().setDataChanged(false);
    }


    /**
     * 关闭回调通用操作
     *
     * @param closedCallBackEvent
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // The return data is cast before the action id is checked; it is used only for the
        // evaluation-picker action with non-null data.
        Map<String, Object> returnData = (Map<String, Object>) closedCallBackEvent.getReturnData();
        if (StringUtils.equals(SELECTINTEVA, closedCallBackEvent.getActionId()) && closedCallBackEvent.getReturnData() != null) {
            if (returnData.get("defaultid") != null) {
                // The chosen table goes to row 0 of interviewevl; this setValue raises
                // propertyChanged for that field like any user edit.
                this.getModel().setValue(INTERVIEWEVL, returnData.get("defaultid"), 0);
            }
        }
    }

    /**
     * 打开面试评估表选择页面
     */
    private void setInterviewInfo() {
        // Puts null under opendefaultid and defaultid in the page cache before opening the picker.
        this.getView().getPageCache().put("opendefaultid", null);
        this.getView().getPageCache().put("defaultid", null);
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("tsirm_selectinteva");
        // Passes the org, category and scene ids cached by beforeBindData or getDefaultIntEvaTable
        // so the picker can narrow its list the same way beforeF7Select does.
        String orgId = this.getView().getPageCache().get("createorg");
        showParameter.setCustomParam("createorg", orgId);
        String posCatId = this.getView().getPageCache().get("reccategory");
        showParameter.setCustomParam("recruittypid", posCatId);
        String posRecScene = this.getView().getPageCache().get(POSITION_RECRUSCENE);
        showParameter.setCustomParam("recruscene", posRecScene);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);

        // The picker is modal and its close returns through closedCallBack with action id
        // selectinteva.
        showParameter.setCloseCallBack(new CloseCallBack(this, SELECTINTEVA));
        this.getView().showForm(showParameter);
    }

    /**
     * 面试主题
     */
    private void initInterviewTitle() {
        // Takes the first candidate id, so the candidate list must not be empty; the position used
        // for batch titles comes from that same first file.
        long appFileId = IntvCommonFun.INSTANCE.getAppFileUsersIds(this.getView()).get(0);
        ArgIntvHelper argIntvHelper = ArgIntvHelper.getInstance();
        DynamicObject appFile = argIntvHelper.getAppFileByAppFileId(appFileId);
        DynamicObject position = argIntvHelper.getPositionByAppFileId(appFileId);
        // The title is set only when both the file and its position are found; otherwise
        // interviewtitle is left as it was.
        if (!HRObjectUtils.isEmpty(appFile) && !HRObjectUtils.isEmpty(position)) {
            List<Long> appFileUsersIds = IntvCommonFun.INSTANCE.getAppFileUsersIds(this.getView());
            String strInterviewtitle;
            String positionTitle;
            // One candidate gives "<candidate name>的面试"; several give "<position name>的面试". In
            // both cases the name field is cleared.
            if (appFileUsersIds.size() == 1) {
                strInterviewtitle = String.format(Locale.ROOT, ResManager.loadKDString("%s的面试", "ArgIntvBaseEdit_4", "tsc-tsirm-formplugin"), appFile.getString("employee.name"));
                this.getModel().setValue("interviewtitle", strInterviewtitle);
                this.getModel().setValue("name", "");
            } else {
                positionTitle = String.format(Locale.ROOT, ResManager.loadKDString("%s的面试", "ArgIntvBaseEdit_4", "tsc-tsirm-formplugin"), position.getString("name"));
                this.getModel().setValue("interviewtitle", positionTitle);
                this.getModel().setValue("name", "");
            }

        }
    }


    /**
     * 接收日历组件事件
     *
     * @param args
     */
    @Override
    public void customEvent(CustomEventArgs args) {
        super.customEvent(args);

        String eventName = args.getEventName();
        String eventArgs = args.getEventArgs();
        // 监听面试官被选中的事件
        if ("getIntverIntersectData".equals(eventName) && hasViewCalendarPerm()) {
            String intverIntersectData = GetAbleInterviewTimeHelper.getAbleInterviewTimeByJsonObjStr(eventArgs);
            IntvCommonFun.INSTANCE.setIntvCustomapData(this.getView(), "intv_insert_customap",
                    "setIntverIntersectData", intverIntersectData);
        }

    }

    /**
     * 预加载表单数据之前事件
     *
     * @param e
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        // A custom status of VIEW together with a pkId turns the opening into a read-only view of
        // that saved bill with the arrangement caption; any other combination leaves the parameter
        // unchanged.
        final BillShowParameter formShowParameter = (BillShowParameter) e.getFormShowParameter();
        final String customStatus = (String) formShowParameter.getCustomParam("status");
        final Object pkId = formShowParameter.getCustomParam("pkId");
        if ("VIEW".equals(customStatus) && null != pkId) {
            formShowParameter.setStatus(OperationStatus.VIEW);
            formShowParameter.setPkId(pkId);
            formShowParameter.setCaption(ResManager.loadKDString("安排面试", "ArgIntvBaseEdit_5", "tsc-tsirm-formplugin"));
        }

    }

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        // The availability calendar starts hidden; open_cale in click shows it.
        this.getView().setVisible(Boolean.FALSE, "intv_intersect_cale");
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        OperationStatus status = formShowParameter.getStatus();
        // The position's createorg, reccategory and recruscene ids are cached as strings;
        // beforeF7Select and setInterviewInfo read them when filtering evaluation tables.
        DynamicObject positionDynObj = getPosition();
        if (positionDynObj != null) {
            DynamicObject createOrgObj = positionDynObj.getDynamicObject("createorg");
            if (createOrgObj != null) {
                this.getView().getPageCache().put("createorg", String.valueOf(createOrgObj.getLong("id")));
            }
            DynamicObject reccategoryObj = positionDynObj.getDynamicObject("reccategory");
            if (reccategoryObj != null) {
                this.getView().getPageCache().put("reccategory", String.valueOf(reccategoryObj.getLong("id")));
            }
            DynamicObject recrusceneObj = positionDynObj.getDynamicObject("recruscene");
            if (recrusceneObj != null) {
                this.getView().getPageCache().put(POSITION_RECRUSCENE, String.valueOf(recrusceneObj.getLong("id")));
            }
        }

        // For a new bill, createorg and adminorg are copied from the first candidate's application
        // file.
        if (OperationStatus.ADDNEW.equals(status)) {
            List<Long> appFileUserIds = IntvCommonFun.INSTANCE.getAppFileUsersIds(this.getView());
            if (!appFileUserIds.isEmpty()) {
                DynamicObject appFileDynObj = ArgIntvHelper.getInstance().getAppFileByAppFileId(appFileUserIds.get(0));
                if (appFileDynObj != null) {
                    DynamicObject createOrg = appFileDynObj.getDynamicObject("createorg");
                    if (createOrg != null) {
                        this.getModel().setValue("createorg", createOrg.getLong("id"));
                    }
                    DynamicObject adminOrg = appFileDynObj.getDynamicObject("adminorg");
                    if (adminOrg != null) {
                        this.getModel().setValue("adminorg", adminOrg.getLong("id"));
                    }
                }
            }
        }

        Map<String, Object> formParamMap = Maps.newLinkedHashMap();
        // Encodes new as 0 and anything else as 1; the value goes both into the page cache and
        // into the parameters of the multi-candidate header form.
        int isAddNew = OperationStatus.ADDNEW.equals(status) ? 0 : 1;
        formParamMap.put("isAddNew", isAddNew);
        PageCacheUtil.INSTANCE.setIntValue("isAddNew", isAddNew, this.getView());


        // In edit mode the heading text changes and the candidate list is reloaded from the bill's
        // appfile field.
        if (status.equals(OperationStatus.EDIT)) {
            Label argLbl = this.getControl("lbl_argintvlbl");
            argLbl.setText(ResManager.loadKDString("修改面试", "ArgIntvBaseEdit_6", "tsc-tsirm-formplugin"));
            this.editStatusOperate();
        }
        List<AppFileUser> appFileUsers = IntvCommonFun.INSTANCE.getAppFileUsers(this.getView());
        // When the view holds no candidates, they are reloaded from the appfile field of the
        // loaded bill.
        if (CollectionUtils.isEmpty(appFileUsers) && !ObjectUtils.isEmpty(getModel().getDataEntity().getLong("id"))) {
            appFileUsers = this.getAppFileUsers();
        }

        String headerPageId;
        // Exactly one candidate selects the single layout: person_intv becomes 1, the header is
        // this page, and photo and contact labels are filled.
        if (appFileUsers.size() == 1) {
            PageCacheUtil.INSTANCE.setIntValue("person_intv", 1, this.getView());
            //单人面试效果
            headerPageId = this.getView().getPageId();
            this.initSingleIntvAppfileInfo();
            DynamicObjectCollection intvers = this.getModel().getDataEntity(true).getDynamicObjectCollection("intver");
            // If interviewers are already stored and the user holds the calendar permission, their
            // common free time is computed from now and sent to the calendar control.
            if (!kd.bos.orm.util.CollectionUtils.isEmpty(intvers) && hasViewCalendarPerm()) {
                AbleInterviewTimeResultEntity ableInterviewTimeResult = GetAbleInterviewTimeHelper.getAbleInterviewTime(intvers, new Date());
                IntvCommonFun.INSTANCE.setIntvCustomapData(this.getView(), "intv_insert_customap",
                        "setIntverIntersectData", JSON.toJSONString(ableInterviewTimeResult));
            }

        } else {
            //多人面试
            headerPageId = CommonShowForm2IntvUtil.showForm("tsirm_intvmultiheader", "intvheaderpanel", this.getView(), formParamMap);
        }
        // The form type starts as "C"; propertyChanged replaces it when intvorgfrm opens a
        // sub-form.
        this.getView().getPageCache().put("intv_form_type", "C");
        // Panel flexpanelap29 is shown only for a single candidate.
        this.getView().setVisible(appFileUsers.size() == 1, "flexpanelap29");

        this.getPageCache().put(CACHE_CANDIDATE_HEADER, headerPageId);
        // initPosName reads the first candidate, so this line relies on the list holding at least
        // one entry.
        this.initPosName(appFileUsers);
        if (status.equals(OperationStatus.VIEW)) {
            // The list is built from the single appfile field, so it always holds one id and only
            // getOneAppFileForIntv runs here.
            List<Long> appFileIds = Lists.newArrayList();
            long appFileId = ((DynamicObject) this.getModel().getValue("appfile")).getLong("id");
            appFileIds.add(appFileId);
            List<AppFileUser> list;
            if (appFileIds.size() == 1) {
                list = ArgIntvHelper.getInstance().getOneAppFileForIntv(appFileIds.get(0));
            } else {
                list = ArgIntvHelper.getInstance().getAppFileForIntv(appFileIds);
            }
            IntvCommonFun.INSTANCE.setAppFileUser(this.getView(), list);
        }

        // Resets the dirty flag so values written during binding do not trigger the close
        // confirmation.
        this.getModel().setDataChanged(false);
    }




    /**
     * 设置默认的面试评估表
     * @param positionDynObj 岗位对象
     * @param status 操作状态
     */
    private void setDefaultIntEvaTable(DynamicObject positionDynObj, OperationStatus status) {
        // Looks up the default table for the position's org, category and scene; only a new bill
        // receives it, so an edited bill keeps its stored table.
        Long defaultIntEvaTable = getDefaultIntEvaTable(positionDynObj);
        // 新增状态设置默认评估表,修改状态不设置默认评估表
        if (defaultIntEvaTable != null && OperationStatus.ADDNEW.equals(status)) {
            this.getModel().setValue(INTERVIEWEVL, defaultIntEvaTable, 0);
        }
    }


    private Long getDefaultIntEvaTable(DynamicObject positionDynObj) {
        // Overwrites the cached org, category and scene ids with this position's values before the
        // lookup, so later picker filters use the same ids as the default lookup.
        long orgId = positionDynObj.getLong("createorg.id");
        this.getView().getPageCache().put("createorg", String.valueOf(orgId));
        long posCatId = positionDynObj.getLong("reccategory.id");
        this.getView().getPageCache().put("reccategory", String.valueOf(posCatId));
        long posRecScene = positionDynObj.getLong("recruscene.id");
        this.getView().getPageCache().put(POSITION_RECRUSCENE, String.valueOf(posRecScene));
        return QuestionnaireHelper.getDefaultIntEvaTable(orgId, posCatId, posRecScene);
    }

    private void editStatusOperate() {
        // The bill has a single appfile field, so the list always has one id and the single-file
        // query always runs.
        List<Long> appFileIds = Lists.newArrayList();
        long appFileId = ((DynamicObject) this.getModel().getValue("appfile")).getLong("id");
        appFileIds.add(appFileId);
        List<AppFileUser> list;
        if (appFileIds.size() == 1) {
            list = ArgIntvHelper.getInstance().getOneAppFileForIntv(appFileIds.get(0));
        } else {
            list = ArgIntvHelper.getInstance().getAppFileForIntv(appFileIds);
        }
        IntvCommonFun.INSTANCE.setAppFileUser(this.getView(), list);
    }

    private List<AppFileUser> getAppFileUsers() {
        // Reads the bill's appfile field, stores the loaded candidates on the view for the
        // IntvCommonFun getters, and returns them to the caller.
        long appFileId = ((DynamicObject) this.getModel().getValue("appfile")).getLong("id");
        List<AppFileUser> appFileUsers = ArgIntvHelper.getInstance().getOneAppFileForIntv(appFileId);
        IntvCommonFun.INSTANCE.setAppFileUser(this.getView(), appFileUsers);
        return appFileUsers;
    }

    private void initPosName(List<AppFileUser> appFileUsers) {
        // Queries the first candidate's file with the position name aliased as posname; a missing
        // row or blank name shows an empty label instead of stale text.
        DynamicObject[] appFileInfo = ArgIntvHelper.getInstance().getAppFileInfo(Lists.newArrayList(appFileUsers.get(0).getAppFileId()), "id, position.name posname");
        Label lblPosition = this.getControl("lbl_position");
        if (appFileInfo.length > 0 && !HRObjectUtils.isEmpty(appFileInfo[0]) && HRStringUtils.isNotEmpty(appFileInfo[0].getString("posname"))) {
            lblPosition.setText(appFileInfo[0].getString("posname"));
        } else {
            lblPosition.setText("");
        }
    }

    /**
     * 设置单人面试申请身份信息
     */
    private void initSingleIntvAppfileInfo() {
        List<AppFileUser> appFileUsers = IntvCommonFun.INSTANCE.getAppFileUsers(this.getView());
        // Uses the first stored candidate; callers invoke this only when exactly one candidate is
        // loaded.
        AppFileUser appFileUser = appFileUsers.get(0);

        // 照片
        String photo = appFileUser.getPhoto();
        // A candidate without a photo shows the bundled default avatar, converted to a full URL
        // like a real photo.
        if (HRStringUtils.isEmpty(photo)) {
            photo = "/images/pc/emotion/default_person_82_82.png";
        }
        Image photoControl = this.getView().getControl("headpic");
        photoControl.setUrl(HRImageUrlUtil.getImageFullUrl(photo));
        // 电话
        Label phone = this.getControl("labelap8");
        phone.setText(appFileUser.getPhone());
        // 邮箱
        Label mail = this.getControl("labelap13");
        mail.setText(appFileUser.getEmail());
    }


    /**
     * 数据绑定完成事件
     *
     * @param evt
     */
    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        OperationStatus status = formShowParameter.getStatus();
        // A new bill turns the candidate notice section on with its default template and collapses
        // the panels; an existing bill collapses them and then rebuilds all three sections from
        // their stored flags.
        if (OperationStatus.ADDNEW.equals(status)) {
            // 复选框 按钮
            switchStatusByRole("noticecopiedperson", Boolean.TRUE);
            // 初始化通知方式按钮
            initFlod();
        } else {
            initFlod();
            //切换条目
            switchAll();
        }
        // IntvCommonFun sets the empty-field hints of the view after the notice sections are in
        // place.
        IntvCommonFun.setFieldEmptyTip(this.getView());
        // An appfile passed in the show parameters overrides whatever binding put in that field.
        if (formShowParameter.getCustomParam("appfile") != null) {
            this.getModel().setValue("appfile", formShowParameter.getCustomParam("appfile"));
        }
        if (this.getModel().getDataEntity().getDynamicObject("interviewmethod") != null) {
            Long interviewmethodId = this.getModel().getDataEntity().getDynamicObject("interviewmethod").getLong("id");
            // KEY_1030 shows the video address fields; KEY_1010 shows the address fields and
            // prefills the last used address detail; any other or missing method goes to
            // setAllHide.
            if (TSIRMPreDataEnum.KEY_1030.getId().equals(interviewmethodId)) {
                this.setSwitch(Boolean.TRUE);
            } else if (TSIRMPreDataEnum.KEY_1010.getId().equals(interviewmethodId)) {
                //默认取上次选的办公地点参数
                DynamicObject previousAddressDetail = ArgIntvHelper.getInstance().getPreviousAddressDetail();
                if (previousAddressDetail != null) {
                    this.getModel().setValue("addressdetail", previousAddressDetail);
                }
                this.setSwitch(Boolean.FALSE);
            } else {
                this.setAllHide();
            }
        } else {
            this.setAllHide();
        }
        // Users without the calendar permission lose both the calendar and its open button,
        // matching the permission check in customEvent and the interviewer handlers.
        if (!hasViewCalendarPerm()) {
            this.getView().setVisible(false, "intv_intersect_cale");
            this.getView().setVisible(false, "open_cale");

        }
        // The address prefill and notice rebuild above must not count as user edits.
        this.getModel().setDataChanged(false);
    }

    private void initFlod() {

        //进来收起折叠区域
        this.getView().setVisible(Boolean.TRUE, "recpflexupspan");
        // Only the receptionist section's up-span control stays visible; the other span controls
        // and the interviewer and copy message panels start hidden.
        this.getView().setVisible(Boolean.FALSE, "recpflexanspan");
        this.getView().setVisible(Boolean.FALSE, "copiflexanspan");
        this.getView().setVisible(Boolean.FALSE, "copiflexupspan");
        this.getView().setVisible(Boolean.FALSE, "inteflexanspan");
        this.getView().setVisible(Boolean.FALSE, "inteflexupspan");
        this.getView().setVisible(Boolean.FALSE, "flexmsginte");
        this.getView().setVisible(Boolean.FALSE, "flexmsgcopi");
    }

    /**
     * 当前用户是否有查看面试日历权限
     *
     * @return
     */
    private boolean hasViewCalendarPerm() {
        // 当前用户Id
        long currUserId = RequestContext.get().getCurrUserId();
        // Checks the current user against the app id from the show parameter, entity tsirm_argintv
        // and a fixed permission item id.
        String appId = this.getView().getFormShowParameter().getCheckRightAppId();
        return PermissionServiceHelper.checkPermission(currUserId, appId, "tsirm_argintv",
                "5I=H0W0WS8RO");
    }

    /**
     * 对话框回调事件
     *
     * @param messageBoxClosedEvent
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // On Yes to the close prompt, the dirty flag is removed before close is invoked;
        // beforeClosed then finds the flag blank and lets the form close without asking again.
        if ("close".equals(callBackId)) {
            if ("Yes".equals(messageBoxClosedEvent.getResultValue())) {
                this.getView().getPageCache().remove("tsirm_argintvCHANGE" + this.getView().getPageId());
                this.getView().invokeOperation("close");
            }
        }
        // The batch contact warning from afterDoOperation continues into doBatchSave only on Yes;
        // No leaves the form open with nothing saved for the candidates.
        if ("batchPhoneEmailConfirm".equals(callBackId)) {
            if ("Yes".equals(messageBoxClosedEvent.getResultValue())) {
                doBatchSave();
            }
        }

    }

    /**
     * 关闭前校验数据是否变更
     *
     * @param evt
     */
    @Override
    public void beforeClosed(BeforeClosedEvent evt) {
        super.beforeClosed(evt);
        // Fields in UN_CHANGED_PROPS are marked unchanged and the model cache is updated before
        // the dirty flag is read.
        NotDataChangeUtils.setPropertyNotDataChanged(getModel(), UN_CHANGED_PROPS);
        this.getModel().updateCache();
        // The flag written by propertyChanged decides the prompt: a blank flag closes quietly with
        // the model reset to unchanged.
        boolean blank = HRStringUtils.isBlank(this.getView().getPageCache().get("tsirm_argintvCHANGE" + this.getView().getPageId()));
        if (blank) {
            this.getModel().setDataChanged(false);
            return;
        }

        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        // View mode never prompts, whatever the flag says.
        if (OperationStatus.VIEW.equals(status)) {
            this.getModel().setDataChanged(false);
            return;
        }
        // Otherwise the close is cancelled and the confirmation returns through confirmCallBack
        // with id "close".
        evt.setCancel(true);
        ViewUtils.showDataChangedConfirm(this.getView(), "", new ConfirmCallBackListener("close", this));
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs evt) {

        final FormOperate operate = (FormOperate) evt.getSource();
        final String key = operate.getOperateKey();

        // Only the save operation is checked here; other operations pass through.
        if (key.equalsIgnoreCase("save")) {
            List<Long> appFileUsersIds = IntvCommonFun.INSTANCE.getAppFileUsersIds(this.getView());
            String myHandle = (String) this.getView().getFormShowParameter().getCustomParam("chanrgrange");
            // When opened with chanrgrange "1", the save is blocked unless the user still holds
            // handler permission over every candidate.
            if (HRStringUtils.isNotEmpty(myHandle) && HRStringUtils.equals("1", myHandle) && !AppFilePermissionHelper.inMyHandPermission(appFileUsersIds)) {
                evt.setCancel(true);
                this.getView().showErrorNotification(ResManager.loadKDString("交付人权限发生变化，无法执行面试安排。", "ArgIntvBaseEdit_7", "tsc-tsirm-formplugin"));
                return;
            }
            // validateHandle shows its own messages, so the save is just cancelled here.
            if (!validateHandle(appFileUsersIds)) {
                evt.setCancel(true);
                return;
            }
            //通知模板不能为空
            String msgPageId = getMsgPageIdByPageCache(CfgMsgRecvType.CANDIDATE.getBaseDataId());
            String errorMsg = ResManager.loadKDString("候选人“通知模板”不允许为空。", "ArgIntvBaseEdit_8", "tsc-tsirm-formplugin");
            if (!checkTemplateMustInput(msgPageId, errorMsg, evt)) {
                return;
            }
            msgPageId = getMsgPageIdByPageCache(CfgMsgRecvType.INTERVIEWER.getBaseDataId());
            errorMsg = ResManager.loadKDString("面试官“通知模板”不允许为空。", "ArgIntvBaseEdit_9", "tsc-tsirm-formplugin");
            if (!checkTemplateMustInput(msgPageId, errorMsg, evt)) {
                return;
            }
            msgPageId = getMsgPageIdByPageCache(CfgMsgRecvType.RECEIVER.getBaseDataId());
            errorMsg = ResManager.loadKDString("接待人“通知模板”不允许为空。", "ArgIntvBaseEdit_10", "tsc-tsirm-formplugin");
            if (!checkTemplateMustInput(msgPageId, errorMsg, evt)) {
                return;
            }
            // Child-page templates, themes and channel flags are copied into the main model before
            // the entity is read, because the steps below work on those copied values.
            msgTplRichTextToLargeText();
            //抽离面试题AI生成开关值至全局缓存
            Object value = this.getModel().getValue("interviewerai");
            IAppCache appCache = AppCache.get("interviewaicache");
            appCache.put("interviewerai", value);

            DynamicObject entity = this.getModel().getDataEntity(true);

            //处理按钮
            chkButtonProcess(entity);

            //处理邮件主题
            processTheme(entity, "noticecopiedperson", "copitheme");
            processTheme(entity, "noticeinterviewer", "intetheme");

            List<Long> appfiles = IntvCommonFun.INSTANCE.getAppFileUsersIds(this.getView());
            // A single candidate saves the main entity after date and time conversion; a batch
            // builds one entity per candidate child view and validates them all first.
            if (appfiles.size() == 1) {
                IntvDateUtil.switchDateTime(entity);
            } else {
                List<DynamicObject> batchEntities = buildBatchEntities();
                // A batch with no candidate child views cancels the save.
                if (kd.bos.orm.util.CollectionUtils.isEmpty(batchEntities)) {
                    evt.setCancel(true);
                    return;
                }
                // The onlyvalidate option runs the save pipeline in validation mode; the real
                // batch save happens later in doBatchSave.
                OperateOption validateOption = OperateOption.create();
                validateOption.setVariableValue("ishasright", Boolean.TRUE.toString());
                validateOption.setVariableValue("onlyvalidate", "true");
                validateOption.setVariableValue("batchIntv", Boolean.TRUE.toString());
                OperationResult validateResult = new OperationServiceImpl().localInvokeOperation("save", batchEntities.toArray(new DynamicObject[0]), validateOption);
                if (!validateResult.isSuccess()) {
                    this.getView().showOperationResult(validateResult);
                    evt.setCancel(true);
                    return;
                }
                // Marks the form save as a batch so afterDoOperation takes the batch path after
                // the main save succeeds.
                operate.getOption().setVariableValue("batchIntv", Boolean.TRUE.toString());
            }
        }
    }


    /**
     * 保存时处理所有按钮的状态
     *
     * @param entity
     */
    private void chkButtonProcess(DynamicObject entity) {
        //通知候选人
        boolean noticeCandidate = entity.getBoolean("noticecopiedperson");
        // A disabled candidate notice turns off both candidate channels.
        if (!noticeCandidate) {
            //短信按钮，邮件按钮
            entity.set("candchkmailsend", Boolean.FALSE);
            entity.set("candchksmssend", Boolean.FALSE);
        }
        //通知接待人
        boolean noticeReceiver = entity.getBoolean("noticereceptionist");
        // A disabled receptionist notice turns off only its email flag; the SMS flag
        // recechksmssend is not touched here.
        if (!noticeReceiver) {
            //邮件按钮
            entity.set("recechkmailsend", Boolean.FALSE);
        }
        //通知面试官
        boolean noticeInterviewer = entity.getBoolean("noticeinterviewer");
        // A disabled interviewer notice turns off both interviewer channels.
        if (!noticeInterviewer) {
            //短信按钮，邮件按钮
            entity.set("intvchkmailsend", Boolean.FALSE);
            entity.set("intvchksmssend", Boolean.FALSE);
        }

    }

    private String getMsgPageIdByPageCache(String baseDataId) {
        // Reads the big-object JSON stored under the recipient type id, maps it to
        // InterviewPageParamEntity and returns its msgPageId, or "" when the id, the entry or the
        // page id is blank.
        final String bigObject = this.getView().getPageCache().getBigObject(baseDataId);
        if (StringUtils.isNoneBlank(baseDataId)) {
            // A missing big object gives null here, and the null check below turns that into an
            // empty result.
            InterviewPageParamEntity paramEntity = JSON.parseObject(bigObject, InterviewPageParamEntity.class);
            if (!Objects.isNull(paramEntity)) {
                if (StringUtils.isNoneBlank(paramEntity.getMsgPageId())) {
                    return paramEntity.getMsgPageId();
                }
            }
            return "";
        } else {
            return "";
        }

    }

    /**
     * 取得通知模板富文本的值,储存为变长文本
     */
    private void msgTplRichTextToLargeText() {
        // Each recipient type is handled the same way: if its child page id is set and the view
        // still exists, its content is copied in, otherwise the stored template texts are cleared.
        String appfileMsgPageId = getMsgPageIdByPageCache(CfgMsgRecvType.CANDIDATE.getBaseDataId());
        String receptionistMsgPageId = getMsgPageIdByPageCache(CfgMsgRecvType.RECEIVER.getBaseDataId());
        String interviewMsgPageId = getMsgPageIdByPageCache(CfgMsgRecvType.INTERVIEWER.getBaseDataId());
        if (StringUtils.isNotEmpty(appfileMsgPageId) && !Objects.isNull(getView().getView(appfileMsgPageId))) {
            updateValue(appfileMsgPageId, "copitheme", "txtmailcandidate_tag",
                    "sms_cand_richtext", "candchkmailsend", "candchksmssend");
        } else {
            this.getModel().setValue("txtmailcandidate_tag", "");
            this.getModel().setValue("sms_cand_richtext", "");
        }
        if (StringUtils.isNotEmpty(receptionistMsgPageId) && !Objects.isNull(getView().getView(receptionistMsgPageId))) {
            updateValue(receptionistMsgPageId, "recptheme", "txtmailunawares_tag",
                    "sms_rece_richtext", "recechkmailsend", "recechksmssend");
        } else {
            this.getModel().setValue("txtmailunawares_tag", "");
            this.getModel().setValue("sms_rece_richtext", "");
        }
        if (StringUtils.isNotEmpty(interviewMsgPageId) && !Objects.isNull(getView().getView(interviewMsgPageId))) {
            updateValue(interviewMsgPageId, "intetheme", "txtmailinterviewer_tag",
                    "sms_intv_richtext", "intvchkmailsend", "intvchksmssend");

            // The interviewer child's AI switch is copied back into the main model; a null value
            // counts as false.
            IFormView childView = this.getView().getView(interviewMsgPageId);
            Optional.ofNullable(childView)
                    .flatMap(view -> Optional.ofNullable(view.getModel()))
                    .ifPresent(interviewerModel -> {
                        Object interviewerAiObj = interviewerModel.getValue("interviewerai");
                        boolean interviewerAi = interviewerAiObj != null && (boolean) interviewerAiObj;
                        this.getModel().setValue("interviewerai", interviewerAi);
                    });
        } else {
            this.getModel().setValue("txtmailinterviewer_tag", "");
            this.getModel().setValue("sms_intv_richtext", "");

        }


    }

    private void updateValue(String pageId, String emailThemeKey, String emailTxtKey,
                             String smsTxtKey, String emailNoticeKey, String smsNoticeKey) {
        // The child view is assumed to exist; every caller checks getView for null before calling.
        IFormView childView = this.getView().getView(pageId);

        // The channel list is compared as text, so a channel counts as chosen when its id appears
        // anywhere in that string.
        Object noticeType = childView.getModel().getValue("msgchannellist");
        Object emailTheme = childView.getModel().getValue("emailtheme");

        //短信按钮，邮件按钮初始装填
        if (null == noticeType) {
            this.getModel().setValue(emailNoticeKey, Boolean.FALSE);
            this.getModel().setValue(smsNoticeKey, Boolean.FALSE);
        } else {
            String noticeTypeStr = noticeType.toString();
            // The first id tested drives the SMS flag and the second drives the email flag. Both
            // present set both flags, one present sets only its own, and neither leaves both flags
            // as they were.
            if (noticeTypeStr.contains("475773159430184960")
                    && noticeTypeStr.contains("475773782250774528")) {

                this.getModel().setValue(emailNoticeKey, Boolean.TRUE);
                this.getModel().setValue(smsNoticeKey, Boolean.TRUE);
            } else if (noticeTypeStr.contains("475773159430184960")
                    && !noticeTypeStr.contains("475773782250774528")) {

                this.getModel().setValue(emailNoticeKey, Boolean.FALSE);
                this.getModel().setValue(smsNoticeKey, Boolean.TRUE);
            } else if (!noticeTypeStr.contains("475773159430184960")
                    && noticeTypeStr.contains("475773782250774528")) {

                this.getModel().setValue(emailNoticeKey, Boolean.TRUE);
                this.getModel().setValue(smsNoticeKey, Boolean.FALSE);
            }
        }

        //邮件主题联带发送渠道做判断
        if (null == emailTheme ||
                (null == noticeType || !noticeType.toString().contains("475773782250774528"))) {
            this.getModel().setValue(emailThemeKey, "");
        } else {
            this.getModel().setValue(emailThemeKey, emailTheme);
        }

        //邮件模板联带发送渠道做判断
        String emailTemplate = childView.getModel().getValue("richcontent_tag") == null
                ? "" : childView.getModel().getValue("richcontent_tag").toString();
        // Email body text is copied only when it is non-empty and the email-driving id is chosen,
        // and copying it also turns the email flag on.
        if (HRStringUtils.isNotEmpty(emailTemplate)
                && null != noticeType
                && noticeType.toString().contains("475773782250774528")
        ) {
            this.getModel().setValue(emailTxtKey, emailTemplate);
            this.getModel().setValue(emailNoticeKey, Boolean.TRUE);
        } else {
            this.getModel().setValue(emailTxtKey, "");
        }

        //短信模板联带发送渠道做判断
        Object smsTemplate = childView.getModel().getValue("smstemplate");
        // SMS template text is copied only when present and the SMS-driving id is chosen, which
        // turns the SMS flag on; otherwise the stored text is cleared.
        if (null == smsTemplate ||
                (null == noticeType || !noticeType.toString().contains("475773159430184960"))) {
            this.getModel().setValue(smsTxtKey, "");
        } else {
            this.getModel().setValue(smsTxtKey, smsTemplate);
            this.getModel().setValue(smsNoticeKey, Boolean.TRUE);
        }


    }

    private boolean checkTemplateMustInput(String childViewPageId, String errorMsg, BeforeDoOperationEventArgs evt) {
        // A missing child view, or one of another entity than tsirm_cfgmsgintegrate, passes the
        // check; only that entity with an empty msgtemplate fails.
        if (getView().getView(childViewPageId) == null) {
            return true;
        }
        if (!"tsirm_cfgmsgintegrate".equals(getView().getView(childViewPageId).getEntityId())) {
            return true;
        }
        IDataModel model = getView().getView(childViewPageId).getModel();
        Object msgTemplate = model.getValue("msgtemplate");
        if (null == msgTemplate) {
            // A failure cancels the save and shows the message given by the caller.
            evt.setCancel(true);
            getView().showErrorNotification(errorMsg);
            return false;
        }
        return true;
    }


    /**
     * 处理邮件主题
     *
     * @param entity
     */
    private void processTheme(DynamicObject entity, String noticeKey, String themeKey) {
        String msgPageId;
        // Any notice key other than noticecopiedperson reads the interviewer child page.
        if ("noticecopiedperson".equals(noticeKey)) {
            msgPageId = getMsgPageIdByPageCache(CfgMsgRecvType.CANDIDATE.getBaseDataId());
        } else {
            msgPageId = getMsgPageIdByPageCache(CfgMsgRecvType.INTERVIEWER.getBaseDataId());
        }
        boolean notice = entity.getBoolean(noticeKey);
        // The theme comes from the child's emailtheme only when the notice is on and the child
        // view still exists; otherwise the theme is set to null.
        if (notice && !HRStringUtils.isEmpty(msgPageId) && !Objects.isNull(getView().getView(msgPageId))) {
            String value = (String) getView().getView(msgPageId).getModel().getValue("emailtheme");
            entity.set(themeKey, value);
        } else {
            entity.set(themeKey, null);
        }
    }

    /**
     * 监听属性改变
     *
     * @param evt
     */
    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        super.propertyChanged(evt);
        // An event with an empty change set is ignored, and only the first ChangeData is used
        // below.
        if (evt.getChangeSet().length <= 0) {
            return;
        }
        String name = evt.getProperty().getName();

        // intvorgfrm is read from the model before branching, so the value passed on is the one
        // just changed.
        String intvorgfrm = (String) this.getModel().getValue("intvorgfrm");
        ChangeData changeData = evt.getChangeSet()[0];
        // 邮件通知业务切换
        if (name.contains("notice")) {
            Boolean flag = (Boolean) changeData.getNewValue();
            this.switchStatusByRole(name, flag);
        } else if (name.equals("intvorgfrm")) {
            FormShowParameter showParameter = new FormShowParameter();

            // "B" and "C" open their sub-forms in flexpanelap6; any other value opens nothing and
            // yields an empty type.
            String intvType = showOrgFormAndGetIntvType(intvorgfrm, showParameter);
            // On a new bill, any organization type other than "C" resets the interview method to
            // id 1010.
            if (!Objects.equals("C", intvorgfrm)) {
                OperationStatus status = this.getView().getFormShowParameter().getStatus();
                if (OperationStatus.ADDNEW.equals(status)) {
                    this.getModel().setValue("interviewmethod", ArgIntvHelper.getInstance().getIntvMethod(TSIRMPreDataEnum.KEY_1010.getId()));
                }
            }

            // The sub-form page id and type are cached only when a page id is present; otherwise
            // the earlier values remain.
            if (HRStringUtils.isNotEmpty(showParameter.getPageId())) {
                this.getView().getPageCache().put(GROUP_FORM_PAGE_ID, showParameter.getPageId());
                this.getView().getPageCache().put("intv_form_type", intvType);
            }
        } else if (name.equals("interviewmethod")) {
            // The same rule as afterBindData: KEY_1030 shows video fields, KEY_1010 address
            // fields, anything else setAllHide; all three sections are then rebuilt.
            if (this.getModel().getDataEntity().getDynamicObject("interviewmethod") != null) {
                Long interviewmethodId = this.getModel().getDataEntity().getDynamicObject("interviewmethod").getLong("id");
                if (TSIRMPreDataEnum.KEY_1030.getId().equals(interviewmethodId)) {
                    this.setSwitch(Boolean.TRUE);
                } else if (TSIRMPreDataEnum.KEY_1010.getId().equals(interviewmethodId)) {
                    this.setSwitch(Boolean.FALSE);
                } else {
                    this.setAllHide();
                }
            } else {
                this.setAllHide();
            }
            switchAll();
        } else if (Objects.equals("interviewtheme", name)) {
            // A new interview theme also rebuilds all three notice sections.
            switchAll();
        }
        // 面试官
        if (HRStringUtils.equals(name, "intver")) {
            // An empty interviewer list and more than ten interviewers both produce errors on the
            // parent view; sendFormAction pushes that notification to the parent page, and the
            // oversize selection is left in place.
            DynamicObjectCollection intvers = this.getModel().getDataEntity(true).getDynamicObjectCollection("intver");
            if (org.apache.commons.collections4.CollectionUtils.isEmpty(intvers)) {
                this.getView().getParentView().showErrorNotification(ResManager.loadKDString("请填写面试官", "ArgIntvBaseEdit_11", "tsc-tsirm-formplugin"));
            } else {

                if (intvers.size() > 10) {
                    this.getView().getParentView().showErrorNotification(ResManager.loadKDString("最多可选择{0}个面试官。", "ArgIntvBaseEdit_12", "tsc-tsirm-formplugin", 10));
                    this.getView().sendFormAction(this.getView().getParentView());
                }
            }
            // Availability is recomputed from now for the current interviewers, including an empty
            // list, whenever the user holds the calendar permission.
            if (hasViewCalendarPerm()) {
                AbleInterviewTimeResultEntity ableInterviewTimeResult = GetAbleInterviewTimeHelper.getAbleInterviewTime(intvers, new Date());
                IntvCommonFun.INSTANCE.setIntvCustomapData(this.getView(), "intv_insert_customap",
                        "setIntverIntersectData", JSON.toJSONString(ableInterviewTimeResult));
            }
        }
        if (HRStringUtils.equals(name, "intvervedioaddress") || HRStringUtils.equals(name, "candatevedioaddress")) {
            // A video address containing "logout" is rejected and cleared; the clearing setValue
            // raises this handler again with an empty value, which passes the check.
            String url = this.getModelValStr(name);
            if (url.contains("logout")) {
                this.getView().getParentView().showErrorNotification(ResManager.loadKDString("面试地址包含敏感词，请重新输入。", "ArgIntvBaseEdit_13", "tsc-tsirm-formplugin"));
                this.getModel().setValue(name, "");
                this.getView().sendFormAction(this.getView().getParentView());
            }
        }
        // Changes to these main fields may be exempted below from marking the form as changed.
        List<String> mainFieldList = Lists.newArrayList("interviewtitle", "intvorgfrm", "interviewmethod", "interviewtheme", "interviewevl", "receptionist", "ccperson");
        // 监听面试评估表属性改变事件

        if (mainFieldList.contains(name)) {
            //先从页面缓存中取上次记录的此页面标识(intvorgfrm),和面试评估表标识(interviewevl)
            IPageCache pageCache = this.getView().getPageCache();
            final String intvOrgFrm = pageCache.get(this.getView().getPageId() + "intvorgfrm");
            final String interviewevl = pageCache.get(this.getView().getPageId() + INTERVIEWEVL);
            OperationStatus status = this.getView().getFormShowParameter().getStatus();
            // 评估表标识存在时清除缓存,不记录变更
            if (INTERVIEWEVL.equals(name)) {
                // The first interviewevl change after creation finds the marker from
                // afterCreateNewData, removes it and returns, so it is not recorded; the next
                // change proceeds.
                if (!HRStringUtils.isBlank(interviewevl)) {
                    pageCache.remove(this.getView().getPageId() + INTERVIEWEVL);
                    return;
                }

                DynamicObject positionDynObj = this.getPosition();
                Long defaultTableId = positionDynObj == null ? null : this.getDefaultIntEvaTable(positionDynObj);
                List<Long> currentTableIdList = new ArrayList<>();
                currentTableIdList.add(this.getModel().getDataEntity().getLong("interviewevl.id"));
                List<Long> dbTableIdList = new ArrayList<>();
                if (currentTableIdList.stream()
                        .allMatch(id -> id.equals(defaultTableId))
                        && OperationStatus.ADDNEW.equals(status)) {
                    return;
                }

                if (OperationStatus.EDIT.equals(status)) {
                    dbTableIdList.add(ArgIntvHelper.selectById(
                            this.getModel().getDataEntity(true).getLong("id"), "tsirm_argintv").getLong("interviewevl.id"));

                    Set<Long> dbTableIdSet = new HashSet<>(dbTableIdList);
                    if (dbTableIdSet.containsAll(currentTableIdList)) {
                        return;
                    }
                }
            }
            //页面标识存在或非新增状态时清除缓存,不记录变更
            if ("intvorgfrm".equals(name)) {
                // intvorgfrm changes go unrecorded when the first-change marker is present and on
                // every non-new bill; either way the marker is removed.
                if (!HRStringUtils.isBlank(intvOrgFrm) || !OperationStatus.ADDNEW.equals(status)) {
                    pageCache.remove(this.getView().getPageId() + "intvorgfrm");
                    return;
                }
            }

        }
        // Changes of status are never recorded as user edits.
        if ("status".equals(name)) {
            return;
        }
        // Any other change sets the dirty flag that beforeClosed reads and that a successful save
        // or a confirmed close removes.
        this.getView().getPageCache().put("tsirm_argintvCHANGE" + this.getView().getPageId(), "1");
    }

    private void switchAll() {
        // Replays each section with its current notice flag and no template key, so default
        // templates are looked up again.
        Boolean noticecopiedperson = (Boolean) this.getModelVal("noticecopiedperson");
        this.switchStatusByRole("noticecopiedperson", noticecopiedperson);
        Boolean noticereceptionist = (Boolean) this.getModelVal("noticereceptionist");
        this.switchStatusByRole("noticereceptionist", noticereceptionist);
        Boolean noticeinterviewer = (Boolean) this.getModelVal("noticeinterviewer");
        this.switchStatusByRole("noticeinterviewer", noticeinterviewer);
    }

    @NotNull
    private String showOrgFormAndGetIntvType(String intvorgfrm, FormShowParameter showParameter) {
        String intvType;
        // "B" shows the enterprise reference form and "C" the interviewer personal form, both
        // inside flexpanelap6; the returned type is what propertyChanged caches as intv_form_type.
        if ("B".equals(intvorgfrm)) {
            // 企业参考信息
            showParameter.setFormId("tsirm_unifarginfo");
            showParameter.getOpenStyle().setShowType(ShowType.InContainer);
            showParameter.getOpenStyle().setTargetKey(FLEXPANELAP_6);
            this.getView().showForm(showParameter);
            intvType = "B";
        } else if ("C".equals(intvorgfrm)) {
            // 面试官个人评估表
            showParameter.setFormId("tsirm_unifpersoninfo");
            showParameter.getOpenStyle().setShowType(ShowType.InContainer);
            showParameter.getOpenStyle().setTargetKey(FLEXPANELAP_6);
            this.getView().showForm(showParameter);
            intvType = "C";
        } else {
            // 自己添加不需要设置
            intvType = "";
        }
        return intvType;
    }

    private void switchStatusByRole(String name, Boolean flag) {
        switchStatusByRole(name, flag, null);
    }

    private void switchStatusByRole(String name, Boolean flag, String key) {
        //是否为修改面试
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        OperationStatus status = formShowParameter.getStatus();
        // Editing uses the cancel-interview scene id and every other status the arrange-interview
        // scene id; this id goes into the child page parameters.
        String cfgMsgScenesId = status == OperationStatus.EDIT ?
                CfgMsgScenes.CANCEL_INTERVIEW.getBaseDataId() :
                CfgMsgScenes.ARRANGE_INTERVIEW.getBaseDataId();
        // 当前对象
        DynamicObject dataEntity = this.getModel().getDataEntity();
        List<Long> appFileIds = IntvCommonFun.INSTANCE.getAppFileUsersIds(this.getView());
        // A non-empty isbatch skips the per-recipient contact lists below.
        String isbatch = this.getView().getPageCache().get("isbatch");
        // Inverts TEMP_NOTICE_MAP so a notice flag maps back to a field key; each flag has two
        // source keys, and the merge function keeps one of them.
        Map<String, String> reversedMap = TEMP_NOTICE_MAP.entrySet()
                .stream()
                .collect(Collectors.toMap(
                        Map.Entry::getValue,
                        Map.Entry::getKey,
                        (oldValue, newValue) -> newValue));
        // The channel field is derived from the template field's suffix: msgtemplate1 gives suffix
        // 1 and channel field msgchannel1, and msgtemplate gives msgchannel.
        String tempName = reversedMap.get(name);
        String suffix = tempName.replace("msgtemplate", "");
        String channelName = "msgchannel" + suffix;

        // 面试安排，面试调整，取消面试，场景不同，模板需区分
        long sceneid = AppingSceneEnum.NOTICE_INTE.getCombKey();
        // New bills use the plain notice scene and others the modify scene, matching the template
        // filter in beforeF7Select.
        int isAddNew = PageCacheUtil.INSTANCE.getIntValue("isAddNew", this.getView());
        if (isAddNew == 1) {
            sceneid = AppingSceneEnum.NOTICE_INTE_MODIFY.getCombKey();
        }
        // Without a key (flag toggles and switchAll), the default template for the scene is
        // written, together with its channels, when the flag is on; with a key from afterF7Select,
        // the user's choice is kept.
        if (key == null) {
            // 查询默认模板数据
            DynamicObject defaultTempDy = IMsgTemplateApplicationService.getInstance().queryDefalutTempDy(
                    Long.parseLong("1030"), sceneid);
            // 默认模板不为空
            if (defaultTempDy != null && flag) {
                this.getModel().setValue(tempName, defaultTempDy);
                this.getModel().setValue(channelName, defaultTempDy.getDynamicObjectCollection("msgchannel"));

            }
        }
        if ("noticecopiedperson".equals(name)) {
            //候选人区
            List<Map<String, Object>> appfileInfoMapList = new ArrayList<>();
            // A fresh parameter entity is filled from the shared static one, so the per-call
            // settings below never change the shared constant.
            InterviewPageParamEntity copiedPersonPageParamEntity = new InterviewPageParamEntity();

            InterviewPageParamEntity templatePageParamEntity = InterviewGnerateMailEntity.APPFILE_PAGEPARAMENTITY;

            //先复制通用属性,然后切换显示
            copyInterviewerPageParamEntity(templatePageParamEntity, copiedPersonPageParamEntity);

            copiedPersonPageParamEntity.setNoticeFalge(flag).setCfgMsgScenes(cfgMsgScenesId);
            DynamicObjectCollection channels = this.getModel().getDataEntity().getDynamicObjectCollection(channelName);
            copiedPersonPageParamEntity.setChannels(channels);
            copiedPersonPageParamEntity.setDefalutTempDy(this.getModel().getDataEntity().getDynamicObject(tempName));
            DynamicObject[] lists;
            // For a single page, each candidate's phone and email are looked up in
            // tsirm_percontact by resume id; a candidate with no contact row is left out of the
            // receiver list.
            if (HRStringUtils.isEmpty(isbatch)) {
                lists = ArgIntvHelper.getInstance().getAppFileInfo(appFileIds, "id,stdrsm");
                for (DynamicObject appfile : lists) {
                    Map<String, Object> appfileInfoMap = Maps.newHashMapWithExpectedSize(16);
                    HRBaseServiceHelper helper = new HRBaseServiceHelper("tsirm_percontact");
                    logger.info("switchStatusByRole##stdrsm.id:{}", appfile.getLong("stdrsm.id"));
                    QFilter stdrsmQfilter = new QFilter("tsirmemployee", "=", appfile.getLong("stdrsm.id"));
                    DynamicObject percontactDy = helper.loadOne("id, phone, peremail", new QFilter[]{stdrsmQfilter});
                    if (percontactDy != null) {
                        String phone = percontactDy.getString("phone");
                        String email = percontactDy.getString("peremail");
                        appfileInfoMap.put("phone", Lists.newArrayList(phone));
                        appfileInfoMap.put("email", Lists.newArrayList(email));
                        appfileInfoMapList.add(appfileInfoMap);
                    }
                }
                copiedPersonPageParamEntity.setAppfileInfoMapList(appfileInfoMapList);
            }
            switchStatus(copiedPersonPageParamEntity);


        } else if ("noticereceptionist".equals(name)) {
            List<Map<String, Object>> appfileInfoMapList = new ArrayList<>();
            InterviewPageParamEntity receiverPageParamEntity = new InterviewPageParamEntity();
            InterviewPageParamEntity templatePageParamEntity = InterviewGnerateMailEntity.RECEPTIONIST_PAGEPARAMENTITY;
            copyInterviewerPageParamEntity(templatePageParamEntity, receiverPageParamEntity);
            receiverPageParamEntity.setNoticeFalge(flag).setCfgMsgScenes(cfgMsgScenesId);
            DynamicObjectCollection channels = this.getModel().getDataEntity().getDynamicObjectCollection(channelName);
            receiverPageParamEntity.setChannels(channels);
            receiverPageParamEntity.setDefalutTempDy(this.getModel().getDataEntity().getDynamicObject(tempName));
            // For the receptionist, a non-batch page passes a single empty receiver map.
            if (HRStringUtils.isEmpty(isbatch)) {
                Map<String, Object> appfileInfoMap = Maps.newHashMapWithExpectedSize(16);
                appfileInfoMapList.add(appfileInfoMap);
                receiverPageParamEntity.setAppfileInfoMapList(appfileInfoMapList);
            }

            switchStatus(receiverPageParamEntity);
        } else if ("noticeinterviewer".equals(name)) {
            List<Map<String, Object>> appfileInfoMapList = new ArrayList<>();
            InterviewPageParamEntity interviewerPageParamEntity = new InterviewPageParamEntity();
            InterviewPageParamEntity templatePageParamEntity = InterviewGnerateMailEntity.INTVER_PAGEPARAMENTITY;
            copyInterviewerPageParamEntity(templatePageParamEntity, interviewerPageParamEntity);
            interviewerPageParamEntity.setNoticeFalge(flag).setCfgMsgScenes(cfgMsgScenesId);
            DynamicObjectCollection channels = this.getModel().getDataEntity().getDynamicObjectCollection(channelName);
            interviewerPageParamEntity.setChannels(channels);
            interviewerPageParamEntity.setDefalutTempDy(this.getModel().getDataEntity().getDynamicObject(tempName));
            // For a single page, the interviewer receiver map holds parallel lists of every
            // interviewer's email and phone, loaded from their user records.
            if (HRStringUtils.isEmpty(isbatch)) {
                DynamicObjectCollection intvers = dataEntity.getDynamicObjectCollection("intver");
                Map<String, Object> appfileInfoMap = Maps.newHashMapWithExpectedSize(16);
                List<String> emailList = new ArrayList<>();
                List<String> phoneList = new ArrayList<>();
                for (DynamicObject intver : intvers) {
                    DynamicObject bosUserObj = intver.getDynamicObject("fbasedataid");
                    DynamicObject bosUser = BosUserServiceHelper.getInstance()
                            .getUser(bosUserObj.getLong("id"));
                    emailList.add(bosUser.getString("email"));
                    phoneList.add(bosUser.getString("phone"));
                }
                appfileInfoMap.put("phone", phoneList);
                appfileInfoMap.put("email", emailList);
                appfileInfoMapList.add(appfileInfoMap);
                interviewerPageParamEntity.setAppfileInfoMapList(appfileInfoMapList);
            }
            // After the section is shown, the AI question switch is set on whenever the
            // interviewer section is rebuilt.
            switchStatus(interviewerPageParamEntity);
            // 默认为智能生题
            this.getModel().setValue("interviewerai", true);
        }

    }

    /**
     * Copies the ten layout and identity properties from the static template entity; the flags,
     * channels and receivers are set afterwards by the caller.
     */
    private void copyInterviewerPageParamEntity(InterviewPageParamEntity source, InterviewPageParamEntity target) {
        target.setCurrentEmail(source.getCurrentEmail());
        target.setMsgPageId(source.getMsgPageId());
        target.setTargetKey(source.getTargetKey());
        target.setCurrentSms(source.getCurrentSms());
        target.setCurrentEmailTitle(source.getCurrentEmailTitle());
        target.setFlexCollapse(source.getFlexCollapse());
        target.setFlexUnflod(source.getFlexUnflod());
        target.setFlodFlag(source.getFlodFlag());
        target.setMsgReceiverTypeId(source.getMsgReceiverTypeId());
        target.setNoticeName(source.getNoticeName());
    }

    /**
     * 切换（发送通知对象）显示状态相关
     * 根据传递立即字段的属性名称如：noticecopiedperson noticereceptionist noticeinterviewer 标识可以临时变更显示状态
     *
     * @param pageParamEntity 页面参数实体
     */
    private void switchStatus(InterviewPageParamEntity pageParamEntity) {
        Boolean noticeFalge = pageParamEntity.getNoticeFalge();
        // Turning a section on expands it, shows its container and renders the message child page
        // into targetKey plus "1" with the receiver list.
        if (noticeFalge) {
            // 根据name 切换相应的显示方式
            pageParamEntity.setFlodFlag(Boolean.TRUE);
            switchUpOrAn(pageParamEntity.getFlexUnflod());
            getView().setVisible(Boolean.FALSE, pageParamEntity.getFlexUnflod());
            getView().setVisible(Boolean.TRUE, pageParamEntity.getFlexCollapse());
            // 显示flexpanelPanel
            Map<String, Object> map = Maps.newHashMapWithExpectedSize(16);
            this.getView().setVisible(Boolean.TRUE, pageParamEntity.getTargetKey());
            map.put("receiver_list", pageParamEntity.getAppfileInfoMapList());
            // 进行显示操作
            showCfgMsgIncontainer(pageParamEntity.getTargetKey() + 1, map, pageParamEntity);

        } else {
            // Turning a section off hides it and closes its child page; sendFormAction pushes the
            // close to the client.
            this.getView().setVisible(Boolean.FALSE, pageParamEntity.getFlexUnflod(), pageParamEntity.getFlexCollapse());
            pageParamEntity.setFlodFlag(Boolean.FALSE);
            this.getView().setVisible(Boolean.FALSE, pageParamEntity.getTargetKey());
            // Falls back to the cached page id, because entities built from the static template
            // may carry an empty one.
            String msgPageId = StringUtils.isEmpty(pageParamEntity.getMsgPageId()) ? getMsgPageIdByPageCache(pageParamEntity.getMsgReceiverTypeId()) : pageParamEntity.getMsgPageId();
            if (StringUtils.isNotEmpty(msgPageId)) {
                IFormView msgView = this.getView().getView(msgPageId);
                if (msgView != null) {
                    msgView.close();
                    this.getView().sendFormAction(msgView);
                }

                // Clearing the page id and removing the big object makes getMsgPageIdByPageCache
                // return "" afterwards, so save checks and text copies skip this recipient.
                pageParamEntity.setMsgPageId("");
                this.getView().getPageCache().removeBigObject(pageParamEntity.getMsgReceiverTypeId());

            }

        }
    }

    /**
     * @param targetKey         视图控件的ID 一般为 Key+1   txnailCandidate -->txnailCandidate1
     * @param map               传递字段的属性值和属性名称的关系
     * @param pageParamEntity   页面Entity
     */
    private void showCfgMsgIncontainer(String targetKey, Map<String, Object> map, InterviewPageParamEntity pageParamEntity) {
        // Passes the AI switch as true, the target container, the default template, the candidate
        // ids and the scene id to the child page; the scene id follows the same new/modify rule as
        // elsewhere.
        map.put("interviewerai", true);
        map.put("targetKey", targetKey);
        map.put("msgtemplate", pageParamEntity.getDefalutTempDy());
        List<Long> appFileIds = IntvCommonFun.INSTANCE.getAppFileUsersIds(this.getView());
        map.put("appfileIds", appFileIds);
        int isAddNew = PageCacheUtil.INSTANCE.getIntValue("isAddNew", this.getView());
        long sceneId = isAddNew == 1 ? AppingSceneEnum.NOTICE_INTE_MODIFY.getCombKey() : AppingSceneEnum.NOTICE_INTE.getCombKey();
        map.put("scene", sceneId);

        ISendMsgFormService.getInstance().setMsgChannelsPanel(this.getView(), pageParamEntity.getChannels(), map);
    }



    @Override
    public void click(EventObject evt) {
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        // Collapse and expand controls are routed to switchUpOrAn before the switch below, which
        // only handles the calendar keys.
        if (PACK_UP_AND_AN.contains(key)) {
            switchUpOrAn(key);
        }
        switch (key) {
            // 日历 关闭
            case "close_cale":
            case "vep_upcale":
                this.getView().setVisible(Boolean.FALSE, "intv_intersect_cale");
                break;
            // 显示日历
            case "open_cale":
                this.getView().setVisible(Boolean.TRUE, "intv_intersect_cale");
                break;
            default:
                break;
        }

    }

    /**
     * Takes the section prefix from the first four characters, so keys must be at least four long.
     * Example: recpvectorapup hides recpflexupspan and flexmsgrecp and shows recpflexanspan;
     * intespanan hides inteflexanspan and shows inteflexupspan and flexmsginte.
     */
    private void switchUpOrAn(String key) {
        String section = key.substring(0, 4);
        String flexUpSpan = section + "flexupspan";
        String flexAnSpan = section + "flexanspan";
        String targetKey = "flexmsg" + section;
        if (key.contains("vectorapup") || key.contains("spanup")) {
            this.getView().setVisible(Boolean.FALSE, flexUpSpan, targetKey);
            this.getView().setVisible(Boolean.TRUE, flexAnSpan);
        } else {
            this.getView().setVisible(Boolean.FALSE, flexAnSpan);
            this.getView().setVisible(Boolean.TRUE, flexUpSpan, targetKey);
        }
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent beforeItemClickEvent) {
        super.beforeItemClick(beforeItemClickEvent);
    }

    private Boolean validateHandle(List<Long> appFileIdList) {
        // Loads the application files and their flow-lock statuses in one call each, then collects
        // a message per file that blocks arranging.
        List<DynamicObject> appFileList = BaseHelper.selectByIdList(appFileIdList, "tsirm_appfile");
        List<String> messageList = new ArrayList<>();
        Map<Long, AppFileFlowLockStatusEnum> flowLockStatusMap =
                IAppFileFlowLockDomainService.getInstance().getFlowLockStatusByAppFiles(appFileList);
        appFileList.forEach(appFile -> {
            // 判断应聘申请是否流程锁定
            long appFileId = appFile.getLong("id");
            // 未处于流程锁定态时校验应聘状态
            if (Objects.isNull(flowLockStatusMap.get(appFileId)) || !AppFileFlowLockStatusEnum.GRAY_LOCK.getStatus().equals(flowLockStatusMap.get(appFileId).getStatus())) {
                String fileStatus = appFile.getString("filestatus");
                String fileStatusDesc = AppFileHelper.getFileStatusDesc(appFile);
                if (!AppFileStatusEnum.IN_PROCESS.getValue().equals(fileStatus)) {
                    // 判断当前数据流程状态，根据新增/修改不同判断返回不同提示信息。
                    String errorMsg = "";
                    if (this.getModel().getDataEntity().getLong("id") != 0L) {
                        errorMsg = String.format(Locale.ROOT, ResManager.loadKDString("%s处于%s状态，无法修改面试。", "ArgIntvBaseEdit_2", "tsc-tsirm-formplugin"),
                                appFile.getString("stdrsm.name"), fileStatusDesc);
                    } else {
                        errorMsg = String.format(Locale.ROOT, ResManager.loadKDString("%s处于%s状态，无法进行\"安排面试\"。", "ArgIntvBaseEdit_3", "tsc-tsirm-formplugin"),
                                appFile.getString("stdrsm.name"), fileStatusDesc);
                    }
                    messageList.add(errorMsg);
                }
            } else {
                // 如果处于流程锁定态，仅新增时提示
                String errorMsg = "";
                // Gray-locked files block only new arrangements; modifying an existing bill is
                // allowed.
                if (this.getModel().getDataEntity().getLong("id") == 0L) {
                    errorMsg = String.format(Locale.ROOT, ResManager.loadKDString("“%s”已锁定，无法进行“安排面试”。", "ArgIntvBaseEdit_1", "tsc-tsirm-formplugin"), appFile.getString("stdrsm.name"));
                    messageList.add(errorMsg);
                }
            }
        });

        if (!validateLicense(appFileList.stream().map(app -> app.getLong("id")).collect(Collectors.toList()), this.getView())) {
            return false;
        }

        if (CollectionUtils.isEmpty(messageList)) {
            return true;
        }
        // 大于 3 弹出bos结果
        if (messageList.size() > 3) {
            String errorTitle = ResManager.loadKDString("面试安排失败，请重新安排面试。", "ArgIntvBaseEdit_15", "tsc-tsirm-formplugin");
            FormShowParameter formShowParameter = GenerateFormShowParamUtils.generateBosOperationResultFormShowParam(errorTitle, messageList, false);
            this.getView().showForm(formShowParameter);
        } else {
            messageList.forEach(message -> this.getView().showErrorNotification(message));
        }
        // Reaching here means at least one message was collected, so the result is false.
        return CollectionUtils.isEmpty(messageList);
    }


    private static boolean validateLicense(List<Long> appFileIds, IFormView formView) {
        return true;

    }

    @Override
    public void afterDoOperation(final AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        final FormOperate source = (FormOperate) afterDoOperationEventArgs.getSource();

        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        // A successful save clears the dirty flag so the following close does not prompt.
        if ("save".equals(afterDoOperationEventArgs.getOperateKey()) && null != operationResult && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            this.getView().getPageCache().remove("tsirm_argintvCHANGE" + this.getView().getPageId());
        }
        // A successful batch save first checks contacts; with blanks found, the default result
        // message is suppressed and the user must confirm, otherwise doBatchSave runs at once.
        // Both paths return before the message sending below.
        if ("save".equals(afterDoOperationEventArgs.getOperateKey())
                && operationResult != null
                && operationResult.isSuccess()
                && source.getOption().containsVariable("batchIntv")
                && Boolean.TRUE.toString().equals(source.getOption().getVariableValue("batchIntv"))) {
            String phoneEmailWarning = checkBatchPhoneEmail();
            if (HRStringUtils.isNotEmpty(phoneEmailWarning)) {
                operationResult.setShowMessage(false);
                final ConfirmCallBackListener callBackListener = new ConfirmCallBackListener("batchPhoneEmailConfirm", this);
                this.getView().showConfirm(phoneEmailWarning, MessageBoxOptions.YesNo, callBackListener);
                return;
            }
            doBatchSave();
            return;
        }
        // The save may return cfgMsgVariableValue, a JSON map keyed by recipient type id;
        // candidate messages go through msgchannel into flexmsgrecp1 and interviewer messages
        // through msgchannel1 into flexmsginte1.
        if (source.getOption().containsVariable("cfgMsgVariableValue")) {
            String variableValue = source.getOption().getVariableValue("cfgMsgVariableValue");
            Map<String, List<Map<String, String>>> msgList = JSON.parseObject(variableValue, Map.class);
            ISendMsgFormService.getInstance().sendMsgNew(this.getView(), this.getModel().getDataEntity().getDynamicObjectCollection("msgchannel"), msgList.get(CfgMsgRecvType.CANDIDATE.getBaseDataId()), "flexmsgrecp1");
            DynamicObject appFileObj = this.getModel().getDataEntity().getDynamicObject("appfile");
            // Without an appfile, org id 0 is used to read the intvfield app parameter.
            long orgId = appFileObj != null ? appFileObj.getLong("createorg.id") : 0L;
            boolean interviewerAIOpen = "1"
                    .equals(String.valueOf(AppConfigUtil.getTsirmAppParam("intvfield", orgId)));
            List<AppFileUser> appFileUsers = IntvCommonFun.INSTANCE.getAppFileUsers(this.getView());
            // AI questions are generated only when intvfield is "1" for the org and the saved bill
            // has interviewerai on; a missing theme name becomes "".
            if (interviewerAIOpen && this.getModel().getDataEntity(true).getBoolean("interviewerai")) {
                String interviewTheme = this.getModel().getDataEntity(true).getString("interviewtheme.name");

                if (interviewTheme == null) {
                    interviewTheme = "";
                }

                Map<Long, String> questionMap = new HashMap<>();
                String finalInterviewTheme = interviewTheme;
                // 异步为每个候选人生成面试问题
                Optional.ofNullable(appFileUsers)
                        .ifPresent(users -> users.forEach(candidate -> {
                            // Candidates without an id, ids already present in questionMap and
                            // files that cannot be loaded are skipped before any task is
                            // submitted.
                            if (candidate == null || candidate.getAppFileId() == null) {
                                return;
                            }

                            long appFileId = candidate.getAppFileId();
                            if (questionMap.containsKey(appFileId)) {
                                return;
                            }

                            DynamicObject appFile = AppFileHelper.queryOne(appFileId);
                            if (appFile == null) {
                                return;
                            }
                            // Each question is generated on the shared pool and written back to
                            // the application file only if non-empty; a failure is logged with the
                            // file id and rethrown inside that pool task.
                            threadPool.execute(() -> {
                                try {
                                    String aiQuestion =
                                            InterviewAiService.getInstance()
                                                    .getAiQuestion(appFile, finalInterviewTheme);
                                    if (HRStringUtils.isNotEmpty(aiQuestion)) {
                                        AppFileHelper.updateInterviewerQuestion(appFile, aiQuestion);
                                    }
                                } catch (Exception ex) {
                                    logger.error("async generate ai question fail, appFileId={}", appFileId, ex);
                                    throw new KDBizException(ex, new ErrorCode("generateAiQuestion", ResManager.loadKDString("异步生成面试问题失败, appFileId={0}", "ArgIntvBaseEdit_0", "tsc-tsirm-formplugin", appFileId)));
                                }
                            });
                        }));
            }
            ISendMsgFormService.getInstance().sendMsgNew(this.getView(), this.getModel().getDataEntity().getDynamicObjectCollection("msgchannel1"), msgList.get(CfgMsgRecvType.INTERVIEWER.getBaseDataId()), "flexmsginte1");
        }
    }

    /**
     * 批量安排保存后执行短信/站内信发送
     */
    private void doBatchSave() {
        // Builds the per-candidate entities again and saves them for real with ishasright and
        // batchIntv set; a failure shows the result and keeps the form open.
        List<DynamicObject> list = buildBatchEntities();
        if (kd.bos.orm.util.CollectionUtils.isEmpty(list)) {
            return;
        }
        OperateOption saveOption = OperateOption.create();
        saveOption.setVariableValue("ishasright", Boolean.TRUE.toString());
        saveOption.setVariableValue("batchIntv", Boolean.TRUE.toString());
        OperationResult saveResult = new OperationServiceImpl().localInvokeOperation("save", list.toArray(new DynamicObject[0]), saveOption);
        if (!saveResult.isSuccess()) {
            this.getView().showOperationResult(saveResult);
            return;
        }
        // Messages are sent only when the batch save returns cfgMsgVariableValue in its custom
        // data, covering candidate and interviewer recipients.
        Map<String, String> customData = saveResult.getCustomData();
        String variableValue = customData != null ? customData.get("cfgMsgVariableValue") : null;
        if (HRStringUtils.isNotEmpty(variableValue)) {
            Map<String, List<Map<String, String>>> msgList = JSON.parseObject(variableValue, Map.class);
            ISendMsgFormService.getInstance().sendMsgNew(this.getView(), this.getModel().getDataEntity().getDynamicObjectCollection("msgchannel"), msgList.get(CfgMsgRecvType.CANDIDATE.getBaseDataId()), "flexmsgrecp1");
            ISendMsgFormService.getInstance().sendMsgNew(this.getView(), this.getModel().getDataEntity().getDynamicObjectCollection("msgchannel1"), msgList.get(CfgMsgRecvType.INTERVIEWER.getBaseDataId()), "flexmsginte1");
        }
        // On success the parent shows a notice and is refreshed; sendFormAction pushes both to the
        // parent page before this form closes.
        this.getView().getParentView().showSuccessNotification(ResManager.loadKDString("安排面试成功。", "ArgIntvBaseEdit_34", "tsc-tsirm-formplugin"));
        // 刷新父页面
        this.getView().getParentView().invokeOperation("refresh");
        this.getView().sendFormAction(this.getView().getParentView());
        this.getView().close();
    }

    private String checkBatchPhoneEmail() {
        DynamicObject entity = this.getModel().getDataEntity();
        // Each send flag counts only if its channel collection has a channel of the matching
        // category, email or shortMsg.
        boolean noticeCandidate = entity.getBoolean("noticecopiedperson");
        boolean candidateEmail = entity.getBoolean("candchkmailsend");
        boolean candidateSms = entity.getBoolean("candchksmssend");
        boolean intvNotice = entity.getBoolean("noticeinterviewer");
        boolean intvEmail = entity.getBoolean("intvchkmailsend");
        boolean intvSms = entity.getBoolean("intvchksmssend");
        DynamicObjectCollection candidateChannels = entity.getDynamicObjectCollection("msgchannel");
        if (!containsMsgChannel(candidateChannels, "email")) {
            candidateEmail = false;
        }
        if (!containsMsgChannel(candidateChannels, "shortMsg")) {
            candidateSms = false;
        }
        DynamicObjectCollection intvChannels = entity.getDynamicObjectCollection("msgchannel1");
        if (!containsMsgChannel(intvChannels, "email")) {
            intvEmail = false;
        }
        if (!containsMsgChannel(intvChannels, "shortMsg")) {
            intvSms = false;
        }
        List<String> warnings = new ArrayList<>();
        // With the candidate notice and a usable channel on, each candidate with a blank email or
        // phone adds a warning in the form 候选人<name>的邮箱为空.
        if (noticeCandidate && (candidateEmail || candidateSms)) {
            List<AppFileUser> appFileUsers = IntvCommonFun.INSTANCE.getAppFileUsers(this.getView());
            if (appFileUsers != null) {
                for (AppFileUser appFileUser : appFileUsers) {
                    String name = appFileUser.getName();
                    if (HRStringUtils.isBlank(name)) {
                        name = "";
                    }
                    if (candidateEmail && HRStringUtils.isBlank(appFileUser.getEmail())) {
                        warnings.add("候选人" + name + "的邮箱为空");
                    }
                    if (candidateSms && HRStringUtils.isBlank(appFileUser.getPhone())) {
                        warnings.add("候选人" + name + "的手机号码为空");
                    }
                }
            }
        }
        // Interviewers are checked through their user records; rows without a user reference or
        // user record are skipped.
        if (intvNotice && (intvEmail || intvSms)) {
            DynamicObjectCollection intverList = entity.getDynamicObjectCollection("intver");
            if (intverList != null) {
                for (DynamicObject intver : intverList) {
                    DynamicObject bosUserObj = intver.getDynamicObject("fbasedataid");
                    if (bosUserObj == null) {
                        continue;
                    }
                    DynamicObject bosUser = BosUserServiceHelper.getInstance().getUser(bosUserObj.getLong("id"));
                    if (bosUser == null) {
                        continue;
                    }
                    String interviewerName = bosUser.getString("name");
                    if (HRStringUtils.isBlank(interviewerName)) {
                        interviewerName = "";
                    }
                    if (intvEmail && HRStringUtils.isBlank(bosUser.getString("email"))) {
                        warnings.add("面试官" + interviewerName + "的邮箱为空");
                    }
                    if (intvSms && HRStringUtils.isBlank(bosUser.getString("phone"))) {
                        warnings.add("面试官" + interviewerName + "的手机号码为空");
                    }
                }
            }
        }
        if (warnings.isEmpty()) {
            return "";
        }
        // Warnings are joined with a Chinese comma and end with a continue question; two blanks
        // give "<warning1>，<warning2>，是否继续？", and none gives "" so the caller saves at once.
        String warningMsg = String.join("，", warnings);
        return warningMsg + "，是否继续？";
    }

    private boolean containsMsgChannel(DynamicObjectCollection channels, String channelCategory) {
        // A null or empty collection never matches; otherwise the first channel whose basedata
        // category equals the requested one returns true.
        if (channels == null || channels.isEmpty()) {
            return false;
        }
        for (DynamicObject channel : channels) {
            DynamicObject basedata = channel.getDynamicObject("fbasedataid");
            if (basedata != null && channelCategory.equals(basedata.getString("category"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 构造批量保存的单据数据
     *
     * @return List
     */
    private List<DynamicObject> buildBatchEntities() {

        List<Long> appfiles = IntvCommonFun.INSTANCE.getAppFileUsersIds(this.getView());
        List<DynamicObject> dys = new ArrayList<>(appfiles.size());
        for (Long row : appfiles) {
            // Each candidate's child view is found by tsirm_argintv_layout plus its id; candidates
            // without one are skipped. Example: ids [7, 9] with only layout9 open give one entity.
            IFormView childView = this.getView().getView("tsirm_argintv_layout" + row.toString());
            if (childView == null) {
                continue;
            }
            DynamicObject childDy = childView.getModel().getDataEntity(true);
            // HRDynamicObjectUtils.copy gets the main form's entity and the child's entity, and
            // the child's entity is what gets saved, so the form values reach every candidate
            // before the date and time conversion.
            HRDynamicObjectUtils.copy(this.getView().getModel().getDataEntity(), childDy);
            //翻译切换时间
            IntvDateUtil.switchDateTime(childDy);
            dys.add(childDy);
        }
        return dys;
    }

    /**
     * 获取岗位
     *
     * @return 岗位
     */
    protected DynamicObject getPosition() {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // A position custom parameter selects the position directly; without it, the position is
        // found through the id of the loaded bill.
        Object position = formShowParameter.getCustomParams().get("position");
        IArgIntvDomainService argIntvDomainService = new ArgIntvDomainServiceImpl();
        if (position == null) {
            Long argIntvId = (Long) this.getModel().getValue("id");
            return argIntvDomainService.selectPosCatByArgIntvId(argIntvId);
        }
        Long positionId = Long.valueOf(position.toString());
        return argIntvDomainService.selectPosCat(positionId);
    }

    public void afterF7Select(AfterF7SelectEvent evt) {
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        if ("intver".equals(key)) {
            // Positive interviewer ids are collected and, for users with the calendar permission,
            // their shared free time from now is sent to the calendar control.
            DynamicObjectCollection intvers = this.getModel().getDataEntity(true).getDynamicObjectCollection("intver");
            List<Long> interviewerIds = new ArrayList<>(intvers.size());
            for (DynamicObject intver : intvers) {
                long interviewerId = intver.getLong("fbasedataid_id");
                if (interviewerId > 0) {
                    interviewerIds.add(interviewerId);
                }
            }
            if (hasViewCalendarPerm()) {
                AbleInterviewTimeResultEntity ableInterviewTimeResult = GetAbleInterviewTimeHelper.getAbleInterviewTime(interviewerIds, new Date());
                IntvCommonFun.INSTANCE.setIntvCustomapData(this.getView(), "intv_insert_customap",
                        "setIntverIntersectData", JSON.toJSONString(ableInterviewTimeResult));
            }
        }
        // Picking msgtemplate, msgtemplate1 or msgtemplate2 copies the template's channels into
        // msgchannel, msgchannel1 or msgchannel2, then rebuilds the section named in
        // TEMP_NOTICE_MAP; the key stops the default template from overwriting the pick.
        if (key.contains("msgtemplate")) {
            DynamicObject temp = this.getModel().getDataEntity().getDynamicObject(key);
            if (temp != null) {
                String suffix = key.replace("msgtemplate", "");
                this.getModel().setValue("msgchannel" + suffix, temp.getDynamicObjectCollection("msgchannel"));
                this.switchStatusByRole(TEMP_NOTICE_MAP.get(key), this.getModel().getDataEntity().getBoolean(TEMP_NOTICE_MAP.get(key)), key);
            }
        }
        // Picking a channel rebuilds its section with the current flag, passing the key so the
        // chosen template is kept.
        if (key.contains("msgchannel")) {
            this.switchStatusByRole(TEMP_NOTICE_MAP.get(key), this.getModel().getDataEntity().getBoolean(TEMP_NOTICE_MAP.get(key)), key);
        }
    }

    private void setSwitch(boolean flag) {
        // True shows the video fields and hides the address fields; false does the reverse.
        if (flag) {
            getView().setVisible(Boolean.FALSE, S_1010);
            getView().setVisible(Boolean.TRUE, S_1030);

        } else {
            getView().setVisible(Boolean.TRUE, S_1010);
            getView().setVisible(Boolean.FALSE, S_1030);
        }
    }

    /**
     * 单人面试时隐藏面试地址相关字段并取消必填
     */
    private void setAllHide() {
        List<Long> ids = IntvCommonFun.INSTANCE.getAppFileUsersIds(this.getView());
        // Only a single-candidate page hides both address groups and drops the required flag on
        // the division, location and video fields, so hidden fields cannot block the save; batch
        // pages are not changed.
        if (ids.size() == 1) {
            getView().setVisible(Boolean.FALSE, S_1030);
            getView().setVisible(Boolean.FALSE, S_1010);
            AdminDivisionEdit adminDivisionEdit = this.getView().getControl("admindivision");
            adminDivisionEdit.setMustInput(false);
            TextEdit interviewLocationEdit = this.getView().getControl("interviewlocation");
            interviewLocationEdit.setMustInput(false);
            TextEdit intverVideoAddressEdit = this.getView().getControl("intvervedioaddress");
            intverVideoAddressEdit.setMustInput(false);
            TextEdit candidateVideoAddressEdit = this.getView().getControl("candatevedioaddress");
            candidateVideoAddressEdit.setMustInput(false);
        }
    }

}
