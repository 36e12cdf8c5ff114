/*
 * Drives an interview evaluation form: it picks a page mode (preview, select, view or edit),
 * builds the questionnaire tree of dimensions, questions and options, merges saved answers, and
 * sends the result as JSON to the custom control customcontrolap. The control reports edits back
 * through customEvent, which stores the answer JSON in the model field evalformdata_tag and in the
 * page cache key customlabeldata, and sets the isUpdata cache flag. Submission passes through
 * beforeSubmitCheck, which validates answers and the evaluation result, asks for confirmation, and
 * lets confirmCallBack re-invoke submit with a cache marker set. The form also shows the candidate
 * photo and channel, and AI interview questions and resume highlights or concerns, depending on
 * org-level app parameters.
 */
package kd.tsc.tsirm.formplugin.web.intv;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Sets;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.constants.HRBaseConstants;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsirm.business.application.service.IRecruchnlnmApplicationService;
import kd.tsc.tsirm.business.domain.appfile.service.AppFileHelper;
import kd.tsc.tsirm.business.domain.intv.service.IntvevlansHelper;
import kd.tsc.tsirm.formplugin.web.recommend.InterviewerService;
import kd.tsc.tsrbd.business.domain.CommonDomain;
import kd.tsc.tsrbd.business.domain.intv.service.questionnaire.QuestionContext;
import kd.tsc.tsrbd.business.domain.intv.service.questionnaire.QuestionnaireHelper;
import kd.tsc.tsrbd.common.entity.evalform.InspectDimensGroup;
import kd.tsc.tsrbd.common.entity.evalform.OptionGroup;
import kd.tsc.tsrbd.common.entity.evalform.SubjectGroup;
import kd.tsc.tsrbd.common.util.AppConfigUtil;
import kd.tsc.tsrbd.common.util.CommonBusniessUtil;
import kd.tsc.tsrbd.common.util.Lists;
import kd.tsc.tsrbd.common.util.NotDataChangeUtils;
import kd.tsc.tsrbd.common.util.StringUtil;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 面试评价表
 *
 */
public final class IntvEvlBaseEdit extends HRDataBaseEdit implements ClickListener, UploadListener, HRBaseConstants {

    /**
     * Key of the toolbar submit button; the same string is the confirmation callback id and the
     * page-cache marker that beforeSubmitCheck and confirmCallBack use to let a confirmed submit
     * through.
     */
    public static final String BAR_SUBMIT = "bar_submit1";
    /**
     * Panel keys for AI highlight and AI question content; showAIInfo toggles their visibility.
     */
    private static final String AI_HIGHLIGHT_FLEX = "aihighlightflex";
    private static final String AI_QUESTION_FLEX = "aiquestionflex";
    /**
     * Key of the interviewer-question custom control; customEvent matches events against it and it
     * is passed to InterviewerService, also when questions are regenerated.
     */
    private static final String INTERVIEWER_QUESTION_CUSTOM_KEY = "interviewerquestion";
    private static final String RESUME_LIGHT_CONCERN_CUSTOM_KEY = "resumesummary";

    private static final Log logger = LogFactory.getLog(IntvEvlBaseEdit.class);


    @Override
    public void preOpenForm(PreOpenFormEventArgs preOpenFormEventArgs) {
        super.preOpenForm(preOpenFormEventArgs);
        // The cast assumes the form is always opened with a BillShowParameter.
        BillShowParameter showParameter = (BillShowParameter) preOpenFormEventArgs.getFormShowParameter();
        //工作流切换上下文
        if ("wftask".equals(showParameter.getAppId()) || "tsivp".equals(showParameter.getAppId())) {
            // When opened from the wftask or tsivp app, the form is granted rights, tagged with
            // SOURCE=WF, and operation permission checks are skipped for all operations.
            showParameter.setHasRight(true);
            showParameter.setCustomParam("SOURCE", "WF");
            showParameter.setCustomParam("FormOperate_SkipAllOpCheckRight",true);
        }
    }

    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        addClickListeners(BAR_SUBMIT, "bar_save");
        // Uploads on this attachment panel call afterUpload, which marks the page as modified;
        // applypositionflex clicks are handled in click.
        AttachmentPanel panel = (AttachmentPanel) this.getView().getControl("attachmentpanelap");
        panel.addUploadListener(this);
        this.addClickListeners("applypositionflex");
    }

    @Override
    public void afterLoadData(EventObject evt) {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // The title panel flexpanelap2 is shown only when showTitle is absent; any non-null
        // showCloseAndCancel hides both cancel and close.
        this.getView().setVisible(customParams.get("showTitle")==null, "flexpanelap2");
        if(customParams.get("showCloseAndCancel")!=null){
            this.getView().setVisible(false,"btncancel","btnclose");
        }
        //自定义控件JS处理
        this.initHandle(customParams);

        //所有参数一样，当状态为查看，附件参数需要清除掉删除功能
        if(this.getView().getFormShowParameter().getStatus().getValue()==OperationStatus.VIEW.getValue()){
            // 递归找到该基础表单中所有的附件面板
            Set<String> attachment = Sets.newHashSetWithExpectedSize(16);
            // In view status every attachment panel anywhere in the control tree is collected and
            // disabled, so files cannot be added or removed while viewing.
            findAttachments(this.getView().getRootControl(), attachment);
            if (attachment.isEmpty()) {
                return;
            }
            attachment.forEach(attachKey -> this.getView().setEnable(Boolean.FALSE, attachKey));
        }
    }

    /**
     * 递归找到组件中所有的附件面板
     * control 控件
     * attachmentKeys 附件面板IDs
     */
    public static void findAttachments(Control control, Set<String> attachmentKeys) {
        // Containers are tested first, so a control is collected as an attachment panel only when
        // it is not a Container; non-container controls of other types are ignored.
        if (control instanceof Container) {
            for (Control item : ((Container) control).getItems()) {
                findAttachments(item, attachmentKeys);
            }
        } else if (control instanceof AttachmentPanel) {
            attachmentKeys.add(control.getKey());
        }
    }

    /**
     * 初始化处理
     * customParams 参数
     */
    public void initHandle(Map<String, Object> customParams) {
        // Initialization runs only when the form was opened with at least one custom parameter;
        // with an empty map the custom control receives no data and no AI info is prepared here.
        if (customParams.size() > 0) {
            this.initData();
            // Passing null means no notification is shown.
            this.messageHandle(null);
        }
    }

    /**
     * 提示信息
     * message 消息
     */
    public void messageHandle(String message) {
        // Any non-null message is shown as an error, except the localized "already evaluated"
        // text, which is suppressed.
        if (message != null && !HRStringUtils.equals(message, ResManager.loadKDString("面试任务已评价。", "IntvEvlBaseEdit_3", "tsc-tsirm-formplugin", new Object[0]))) {
            this.getView().showErrorNotification(message);
        }

    }

    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // 设置头像
        DynamicObject dataEntity = this.getModel().getDataEntity();
        // The standard resume id comes through the application file; only its headsculpture field
        // is queried from tsirm_employeersm.
        long stdrsmId = dataEntity.getLong("appfile.stdrsm.id");
        DynamicObject resumeObj = new CommonDomain("tsirm_employeersm").queryOne("headsculpture", new QFilter[]{new QFilter("id", "=", stdrsmId)});
        if (!HRObjectUtils.isEmpty(resumeObj)) {
            this.setPhoto(this.getView(), resumeObj.getString("headsculpture"));
        }
        // 设置渠道
        DynamicObject channelObj = IRecruchnlnmApplicationService.getInstance().getRecruchnlnmByappfileId(dataEntity.getLong("appfile.id"));
        if (!HRObjectUtils.isEmpty(channelObj)) {
            Label label = (Label) this.getView().getControl("channellabel");
            label.setText(channelObj.getString("name"));
        }
        // Title and description are written by code during load, so they are flagged through
        // NotDataChangeUtils so that those writes are not counted as user changes.
        NotDataChangeUtils.setPropertyNotDataChanged(this.getModel(), new String[]{"evltitle", "evldesc"});
    }

    private void setPhoto(IFormView view, String photoUrl) {
        Image photo = (Image) view.getControl("photo");
        // An empty photo path falls back to the built-in default avatar image.
        if (ObjectUtils.isNotEmpty(photoUrl)) {
            photo.setUrl(HRImageUrlUtil.getImageFullUrl(photoUrl));
        } else {
            photo.setUrl("/images/pc/emotion/default_person_82_82.png");
        }

        // The photo is disabled and its surrounding panel is made non-clickable through a metadata
        // update, so clicking the avatar does nothing.
        view.setEnable(false, "photo");
        Map<String, Object> ctrlMap = ImmutableMap.of("clickable", false);
        view.updateControlMetadata("flexpanelap3", ctrlMap);
    }

    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        OperationStatus status = formShowParameter.getStatus();

        // 面试评价结果联动右上角的段落状态
        List<String> viewBtns = Lists.newArrayList("passtab", "notpasstab", "waittab");
        // View status shows the read-only result tabs, and any other status shows the editable
        // result radios.
        this.getView().setVisible(OperationStatus.VIEW == status, viewBtns.toArray(new String[0]));
        this.getView().setVisible(OperationStatus.VIEW != status, "radiopass", "radionopass", "radiowait");
        Object intvevlrslt = this.getModel().getValue("intvevlrslt");
        // Example: in view status with result "B", notpasstab is shown and passtab and waittab are
        // hidden. In view status with no result, all three tabs are hidden. In edit status the
        // outer branch is entered but nothing more is changed.
        if (!HRObjectUtils.isEmpty(intvevlrslt) || OperationStatus.VIEW != status) {
            if (OperationStatus.VIEW == status) {
                String intvevlrsltStr = intvevlrslt.toString();
                Map<String,String> map = new HashMap<>();
                map.put("A","passtab");
                map.put("B","notpasstab");
                map.put("C","waittab");
                String resultStr = map.get(intvevlrsltStr);
                this.getView().setVisible(Boolean.TRUE, resultStr);
                viewBtns.remove(resultStr);
                this.getView().setVisible(Boolean.FALSE, viewBtns.toArray(new String[0]));
            }
        } else {
            this.getView().setVisible(Boolean.FALSE, viewBtns.toArray(new String[0]));
        }

        // initData already called showAIInfo with "edit" during load; this second call uses the
        // real status, so view pages end up with the view handling.
        String handleType = OperationStatus.VIEW == status ? "view" : "edit";
        DynamicObject dataEntity = getModel().getDataEntity();
        long appFileId = dataEntity.getLong("appfile.id");
        if (appFileId != 0) {
            DynamicObject appFile = AppFileHelper.queryOne(appFileId);
            this.showAIInfo(appFile, handleType);
        }

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // 提交操作
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // Only submit is validated here; every other operation passes through unchanged.
        if ("submit".equals(operateKey)) {
            this.beforeSubmitCheck(args);
        }
    }

    public void customEvent(CustomEventArgs evt) {

        // Answer payloads from the evaluation control are accepted only outside view status. They
        // are written to the model field, so they are saved with the bill, and to the page cache,
        // which beforeSubmitCheck reads first and confirmCallBack forwards to submit.
        if (HRStringUtils.isNotEmpty(evt.getEventArgs()) && HRStringUtils.equals(evt.getKey(), "customcontrolap") &&  this.getView().getFormShowParameter().getStatus()!=OperationStatus.VIEW) {
            this.getModel().setValue("evalformdata_tag", evt.getEventArgs());
            this.getPageCache().put("customlabeldata", evt.getEventArgs());
            this.getPageCache().put("isUpdata", "1");
        }
        // Interviewer-question events are handled in every status; their JSON is parsed as a flat
        // string-to-string map before being handed to InterviewerService.
        if (HRStringUtils.isNotEmpty(evt.getEventArgs()) && HRStringUtils.equals(evt.getKey(), INTERVIEWER_QUESTION_CUSTOM_KEY)) {
            Gson gson =new Gson();
            Map<String, String> map = gson.fromJson(evt.getEventArgs(), new TypeToken<Map<String, String>>(){}.getType());
            InterviewerService.getInstance().dealCustomEvent(this, this.getView(), INTERVIEWER_QUESTION_CUSTOM_KEY, map);
        }

    }

    public void propertyChanged(PropertyChangedArgs evt) {
        String fieldName = evt.getProperty().getName();
        // A change to any field other than status marks the page as modified.
        if(StringUtil.noneMatchStr(fieldName,"status")){
            this.getPageCache().put("isUpdata", "1");
        }
    }

    @Override
    public void afterUpload(UploadEvent evt) {
        // A finished attachment upload also counts as a modification.
        this.getPageCache().put("isUpdata", "1");
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        String operateKey = evt.getOperateKey();
        OperationResult opResult = evt.getOperationResult();
        IFormView formView = this.getView();

        // After a successful save, a modal form refreshes its parent and sends its pending actions
        // to it; a non-modal form refreshes itself.
        if ("save".equals(operateKey) && opResult.isSuccess()) {
            FormShowParameter formShowParameter = formView.getFormShowParameter();
            if (formShowParameter.getOpenStyle().getShowType().getValue() == ShowType.Modal.getValue()) {
                IFormView parentView = formView.getParentView();
                if (parentView != null) {
                    parentView.invokeOperation("refresh");
                    formView.sendFormAction(parentView);
                }
            } else {
                formView.invokeOperation("refresh");
            }
        }

        if ("submit".equals(operateKey) && opResult.isSuccess()) {
            FormShowParameter formShowParameter = formView.getFormShowParameter();
            // The status is set to VIEW before the refresh, so the reloaded page goes through the
            // view branch of fillEvlForm and becomes read-only. Modal forms are then closed and
            // the parent is refreshed.
            formShowParameter.setStatus(OperationStatus.VIEW);
            formView.invokeOperation("refresh");
            if (formShowParameter.getOpenStyle().getShowType().getValue() == ShowType.Modal.getValue()) {
                formView.invokeOperation("close");
                IFormView parentView = formView.getParentView();
                if (parentView != null) {
                    parentView.invokeOperation("refresh");
                    formView.sendFormAction(parentView);
                }
            }
        }
    }

    public void beforeClosed(BeforeClosedEvent evt) {
        // The no-field check is skipped and the data-changed flag is cleared, so closing never
        // prompts about unsaved changes.
        evt.setSkipNoField(true);
        this.getModel().setDataChanged(false);
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();

        // With showCloseAndCancel set and a parent view present, the close is cancelled, so the
        // embedded form stays open.
        if(customParams.get("showCloseAndCancel")!=null){
            IFormView parentView =  this.getView().getParentView();
            Optional.ofNullable(parentView).ifPresent(v->evt.setCancel(true));
        }
    }


    private void initData() {
        // The missing-result tip starts hidden; beforeSubmitCheck shows it when no evaluation
        // result is chosen.
        this.getView().setVisible(Boolean.FALSE, new String[]{"intvrsetip"});
        this.setCurPageCache();
        // Cache flags must be reset before the form is filled and AI info is shown, because later
        // events only ever set isUpdata to "1".
        this.fillEvlForm();

        // 展示AI面谈信息
        DynamicObject dataEntity = getModel().getDataEntity();
        long appFileId = dataEntity.getLong("appfile.id");
        if (appFileId != 0) {
            DynamicObject appFile = AppFileHelper.queryOne(appFileId);
            this.showAIInfo(appFile, "edit");
        }

    }

    private void setCurPageCache() {
        // isUpdata "0" means no modification yet; isConfirmedClose "0" means the close
        // confirmation has not been accepted.
        this.getPageCache().put("isUpdata", "0");
        this.getPageCache().put("isConfirmedClose", "0");
    }

    /**
     * 根据面试任务的面试评价表id，填充对应的面试评价表内容
     */
    private void fillEvlForm() {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // Precedence: a previewData parameter wins over selectMode=true, which wins over the
        // status. For example, a VIEW status with selectMode true yields "select".
        String pageType = formShowParameter.getStatus() == OperationStatus.VIEW ? "view" : "edit";
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        if (customParams.containsKey("previewData")) {
            pageType = "preview";
        } else if (Boolean.TRUE.equals(customParams.get("selectMode"))) {
            pageType = "select";
        }

        String customEvtName = "initData";
        Gson gson = new Gson();
        // pageTypeHandle ignores the event name it is given; only the key under which the JSON is
        // sent changes to initDataView for view pages.
        String evlJson = this.pageTypeHandle(pageType, gson, customEvtName);
        CustomControl customcontrol = (CustomControl) this.getControl("customcontrolap");
        Map customParam = new HashMap();
        if ("view".equals(pageType)) {
            customEvtName = "initDataView";
        }
        // An empty result is sent as "[]", so the control always receives a JSON array.
        customParam.put(customEvtName, HRStringUtils.isEmpty(evlJson) ? "[]" : evlJson);
        customcontrol.setData(customParam);
    }

    /**
     * 根据面试评价表showtype 判断（查看、编辑、预览、选择）
     * @param pageType
     * @param gson
     * @param customEvtName
     * @return
     */
    public String pageTypeHandle(String pageType, Gson gson, String customEvtName) {
        // Each branch produces the JSON and sets toolbar visibility; an unrecognized page type
        // returns an empty string, which fillEvlForm turns into "[]".
        String evlJson = "";
        DynamicObject dataEntity = this.getModel().getDataEntity();
        // The evaluation form id comes from the linked interview arrangement; when the reference
        // is empty, getLong yields 0, giving "0".
        String evlFormId = String.valueOf(dataEntity.getLong("argintv.interviewevl.id"));
        if (HRStringUtils.equals(pageType, "preview")) {
            // The preview map is expected to carry name, desc and content. A missing name or desc
            // falls back to the localized default text, while content is passed through unchanged
            // as the form JSON.
            Map<String, String> previewData = (Map<String, String>) this.getView().getFormShowParameter().getCustomParam("previewData");
            String name = previewData.get("name") != null ? previewData.get("name") : ResManager.loadKDString("通用型面试评价表 S-001", "IntvEvlBaseEdit_4", "tsc-tsirm-formplugin", new Object[0]);
            String desc = previewData.get("desc") != null ? previewData.get("desc") : ResManager.loadKDString("（适用于该业务单元下所有岗位的面试评价表）", "IntvEvlBaseEdit_5", "tsc-tsirm-formplugin", new Object[0]);
            this.getModel().setValue("evltitle", name);
            this.getModel().setValue("evldesc", desc);
            evlJson = previewData.get("content");
            this.getView().setVisible(Boolean.TRUE, new String[]{"operatepanel", "btnclose"});
            Map<String, Object> cstylesMap = new HashMap(16);
            // The same fixed cstyles metadata value is applied to the custom control and to
            // flexpanelap7 in both preview and select modes.
            cstylesMap.put("cstyles", "eyJ0eXBlIjowLCJjb250ZW50IjoiJHtwb2ludGVyLWV2ZW50czogbm9uZTt9In0=");
            this.getView().updateControlMetadata("customcontrolap", cstylesMap);
            this.getView().updateControlMetadata("flexpanelap7", cstylesMap);
        } else if (HRStringUtils.equals(pageType, "select")) {
            // Select mode always uses the live questionnaire configuration, never the snapshot,
            // and merges no answers.
            List<InspectDimensGroup> evlConfigData = this.getEvlConfigData(evlFormId);
            this.setEvlFormTitle(evlFormId);
            evlJson = gson.toJson(evlConfigData, List.class);
            Map<String, Object> cstylesMap = new HashMap(16);
            cstylesMap.put("cstyles", "eyJ0eXBlIjowLCJjb250ZW50IjoiJHtwb2ludGVyLWV2ZW50czogbm9uZTt9In0=");
            this.getView().updateControlMetadata("customcontrolap", cstylesMap);
            this.getView().updateControlMetadata("flexpanelap7", cstylesMap);
        } else if (HRStringUtils.equals(pageType, "view")) {
            // View mode prefers the stored snapshot, overlays the saved answers, hides submit,
            // save and cancel, and disables the answer panel flexpanelap7.
            List<InspectDimensGroup> evlConfigData = this.getEvlConfigDataWithSnapshot(evlFormId);
            this.setEvlFormTitle(evlFormId);
            evlConfigData = this.setResToEvlFormByTag(evlConfigData);
            evlJson = gson.toJson(evlConfigData, List.class);
            this.getView().setVisible(Boolean.FALSE, "bar_submit1","bar_save","btncancel");
            this.getView().setVisible(Boolean.TRUE, "operatepanel", "btnclose");
            this.getView().setEnable(Boolean.FALSE, "flexpanelap7");
        } else if (HRStringUtils.equals(pageType, "edit")) {
            // Edit mode builds the data the same way as view mode but shows the editing buttons
            // and hides close.
            List<InspectDimensGroup> evlConfigData = this.getEvlConfigDataWithSnapshot(evlFormId);
            this.setEvlFormTitle(evlFormId);
            evlConfigData = this.setResToEvlFormByTag(evlConfigData);
            evlJson = gson.toJson(evlConfigData, List.class);
            this.getView().setVisible(Boolean.FALSE, "btnclose");
            this.getView().setVisible(Boolean.TRUE, "operatepanel","bar_submit1","bar_save","btncancel");
        }
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // showCloseAndCancel hides cancel and close after the branch has run, overriding whatever
        // visibility the branch set.
        if(customParams.get("showCloseAndCancel")!=null){
            this.getView().setVisible(false,"btncancel","btnclose");
        }
        return evlJson;
    }

    public void setEvlFormTitle(String evlFormId) {
        // Name and description fall back to the localized defaults separately when null; when no
        // questionnaire is found, both defaults are used.
        DynamicObject evlFormData = QuestionnaireHelper.findQuestionnaireById(evlFormId);
        if (evlFormData != null) {
            String name = evlFormData.getString("name") != null ? evlFormData.getString("name") : ResManager.loadKDString("通用型面试评价表 S-001", "IntvEvlBaseEdit_4", "tsc-tsirm-formplugin", new Object[0]);
            String description = evlFormData.getString("description") != null ? evlFormData.getString("description") : ResManager.loadKDString("（适用于该业务单元下所有岗位的面试评价表）", "IntvEvlBaseEdit_5", "tsc-tsirm-formplugin", new Object[0]);
            this.getModel().setValue("evltitle", name);
            this.getModel().setValue("evldesc", description);
        } else {
            this.getModel().setValue("evltitle", ResManager.loadKDString("通用型面试评价表 S-001", "IntvEvlBaseEdit_4", "tsc-tsirm-formplugin", new Object[0]));
            this.getModel().setValue("evldesc", ResManager.loadKDString("（适用于该业务单元下所有岗位的面试评价表）", "IntvEvlBaseEdit_5", "tsc-tsirm-formplugin", new Object[0]));
        }
    }

    private String getUrlParam(String attr) {
        Object res = this.getView().getFormShowParameter().getCustomParam(attr);
        return HRObjectUtils.isEmpty(res) ? "" : res + "";
    }

    /**
     * 获取面试评价表配置数据
     * evlId 面试评价ID
     *
     * @return
     */
    public List<InspectDimensGroup> getEvlConfigData(String evlId) {
        // Builds the tree dimension, question, option. subjects and options are scratch lists:
        // their contents are copied into new sorted lists and then cleared for each question and
        // dimension, so entries never carry over between parents.
        DynamicObject[] inspects = QuestionnaireHelper.findInspectDimOpByQuestionnaireId(evlId);
        List<InspectDimensGroup> evalForm = new ArrayList<>(inspects.length);
        List<SubjectGroup> subjects = new ArrayList<>();
        List<OptionGroup> options = new ArrayList<>();
        for (DynamicObject inspect : inspects) {
            InspectDimensGroup inspectDimensGroup = new InspectDimensGroup();
            inspectDimensGroup.setId(inspect.getString("id"));
            inspectDimensGroup.setTitle(inspect.getString("name"));
            inspectDimensGroup.setDescription(inspect.getString("description"));
            inspectDimensGroup.setIndex(inspect.getInt("index"));
            DynamicObjectCollection questionentry = inspect.getDynamicObjectCollection("questionentry");
            for (DynamicObject question : questionentry) {
                SubjectGroup subjectGroup = new SubjectGroup();
                subjectGroup.setqId(question.getString("id"));
                subjectGroup.setqTitle(question.getString("questioncontent"));
                subjectGroup.setqDesc(question.getString("questiondesc"));
                subjectGroup.setIsReqComment(question.getBoolean("requiredcomment"));
                subjectGroup.setIsRequired(question.getBoolean("required"));
                // The stored question type code is mapped through the QuestionContext strategy map
                // to a type name, which subjectTypeHandle compares with "simpleAnswer". The lookup
                // expects every stored type code to have a strategy.
                subjectGroup.setType(QuestionContext.getStrategyMap().get(question.getString("questiontype")).getQuestionTypeName());
                subjectGroup.setIsHaveComment(question.getBoolean("enablecomment"));
                subjectGroup.setIndex(question.getInt("seq"));
                DynamicObjectCollection optionsubentry = question.getDynamicObjectCollection("optionsubentry");
                addOptionGroup(optionsubentry, options);
                // Options are ordered by their seq. For example, stored seq values 3, 1, 2 are
                // sent as 1, 2, 3.
                subjectGroup.setItems(options.stream().sorted(Comparator.comparing(OptionGroup::getIndex)).collect(Collectors.toList()));
                options.clear();
                subjects.add(subjectGroup);
            }
            // Questions within a dimension are ordered by seq, and dimensions by their index at
            // the end.
            inspectDimensGroup.setContent(subjects.stream().sorted(Comparator.comparing(SubjectGroup::getIndex)).collect(Collectors.toList()));
            subjects.clear();
            evalForm.add(inspectDimensGroup);
        }
        return evalForm.stream().sorted(Comparator.comparing(InspectDimensGroup::getIndex)).collect(Collectors.toList());
    }

    /**
     * 获取面试评价表快照
     *
     * @param evlFormId 面试评价ID
     * @return
     */
    private List<InspectDimensGroup> getEvlConfigDataWithSnapshot(String evlFormId) {
        // A non-empty snapshot in evalformdata takes precedence and is deserialized as the full
        // list of dimensions. Only when it is empty is the tree rebuilt from the current
        // configuration.
        String evalFormData = this.getModel().getDataEntity().getString("evalformdata");
        if (HRStringUtils.isNotEmpty(evalFormData)) {
            Type listType = new TypeToken<List<InspectDimensGroup>>() {
            }.getType();
            return new Gson().fromJson(evalFormData, listType);
        }
        return getEvlConfigData(evlFormId);
    }

    /**
     * 获取面试评价表子问题选项
     *
     * @param optionsubentry
     * @param options
     */
    private void addOptionGroup(DynamicObjectCollection optionsubentry, List<OptionGroup> options) {
        // Each option contributes its id, name and seq to the shared list; the caller sorts that
        // list and then clears it.
        for (DynamicObject option : optionsubentry) {
            OptionGroup optionGroup = new OptionGroup();
            optionGroup.setsId(option.getString("id"));
            optionGroup.setName(option.getString("optionname"));
            optionGroup.setIndex(option.getInt("seq"));
            options.add(optionGroup);
        }
    }

    /**
     * （系统）回显面试评价表内容
     * @param evlId
     * @param evlFormId
     * @param evlConfigData
     * @return
     */
    private List<InspectDimensGroup> setResToEvlFormSys(String evlId, String evlFormId, List<InspectDimensGroup> evlConfigData) {
        DynamicObject[] resDatas = IntvevlansHelper.findIntevVlans(evlId, evlFormId);
        for (DynamicObject resData : resDatas) {
            String inspectdimId = resData.getString("inspectdim");
            String inspectquId = resData.getString("inspectqu");
            InspectDimensGroup inspectDimensGroup = evlConfigData.stream().filter(inspectItem -> {
                return HRStringUtils.equals(inspectItem.getId(), inspectdimId);
            }).findFirst().get();
            SubjectGroup subjectGroup = inspectDimensGroup.getContent().stream().filter(subjectItem -> {
                return HRStringUtils.equals(subjectItem.getqId(), inspectquId);
            }).findFirst().get();
            String subjectType = subjectGroup.getType();
            this.subjectTypeHandle(resData, subjectGroup, subjectType);
        }
        return evlConfigData;
    }

    /**
     * (页面)回显面试评价表内容
     *
     * @param evlConfigData 评价表配置数据
     * @return
     */
    private List<InspectDimensGroup> setResToEvlFormByTag(List<InspectDimensGroup> evlConfigData) {
        // The tag JSON is expected to hold an evalResult list whose items carry inspectDimid,
        // inspectQuid, subAnswer, suboptionId and comment. The list passed in is modified in place
        // and returned.
        String evalFormDataTag = this.getModel().getDataEntity().getString("evalformdata_tag");
        if (!HRStringUtils.isEmpty(evalFormDataTag) && evlConfigData != null) {
            Map<String, Object> tagData = new Gson().fromJson(evalFormDataTag, Map.class);
            List<Map<String, Object>> evalResult = (List<Map<String, Object>>) tagData.get("evalResult");
            if (evalResult == null) {
                return evlConfigData;
            }
            for (Map<String, Object> item : evalResult) {
                String inspectDimId = (String) item.get("inspectDimid");
                String inspectQuId = (String) item.get("inspectQuid");
                // Items whose dimension or question is not in the configuration are skipped
                // silently. Empty answer or comment fields do not overwrite existing values.
                evlConfigData.stream().filter(dim -> HRStringUtils.equals(dim.getId(), inspectDimId)).findFirst()
                    .flatMap(dim -> dim.getContent().stream().filter(sub -> HRStringUtils.equals(sub.getqId(), inspectQuId)).findFirst())
                    .ifPresent(subjectGroup -> {
                        String subAnswer = (String) item.get("subAnswer");
                        String suboptionId = (String) item.get("suboptionId");
                        String comment = (String) item.get("comment");
                        if (HRStringUtils.isNotEmpty(subAnswer)) {
                            subjectGroup.setSubAnswer(subAnswer);
                        }
                        if (HRStringUtils.isNotEmpty(comment)) {
                            subjectGroup.setSubComment(comment);
                        }
                        // Only the option whose id equals suboptionId is marked checked. For
                        // example, an item with question "20" and option "30" checks option "30"
                        // under question "20".
                        if (HRStringUtils.isNotEmpty(suboptionId) && subjectGroup.getItems() != null) {
                            subjectGroup.getItems().stream().filter(opt -> HRStringUtils.equals(opt.getsId(), suboptionId)).findFirst()
                                .ifPresent(opt -> opt.setChecked(Boolean.TRUE));
                        }
                    });
            }
            return evlConfigData;
        }
        return evlConfigData;
    }

    /**
     * 题型处理
     *
     * @param resData
     * @param subjectGroup
     * @param subjectType
     */
    public void subjectTypeHandle(DynamicObject resData, SubjectGroup subjectGroup, String subjectType) {
        // Simple-answer questions take the text answer. Every other type takes the comment and
        // marks the option referenced by suboption as checked, and that option must exist among
        // the question's items.
        if (HRStringUtils.equals(subjectType, "simpleAnswer")) {
            subjectGroup.setSubAnswer(resData.getString("subanswer"));
        } else {
            subjectGroup.setSubComment(resData.getString("comment"));
            String optionId = resData.getString("suboption");
            OptionGroup optionGroup = subjectGroup.getItems().stream().filter(optionItem -> {
                return HRStringUtils.equals(optionItem.getsId(), optionId);
            }).findFirst().get();
            optionGroup.setChecked(Boolean.TRUE);
        }
    }

    /**
     * 提交前判断
     *
     * @param args
     */
    private void beforeSubmitCheck(BeforeDoOperationEventArgs args) {
        FormOperate operate = (FormOperate) args.getSource();
        // The answers reported in this session, held in the page cache, take precedence over those
        // stored in the model tag. Empty or null JSON parses to null and is replaced by an empty
        // map.
        String customlabeldata = this.getPageCache().get("customlabeldata");
        if (HRStringUtils.isEmpty(customlabeldata)) {
            customlabeldata = this.getModel().getDataEntity().getString("evalformdata_tag");
        }
        Gson gson = new Gson();
        Map<String, Object> evlResData = gson.fromJson(customlabeldata, Map.class);
        evlResData = evlResData == null ? new HashMap(16) : evlResData;
        Object intvevlrslt = this.getModel().getValue("intvevlrslt");
        if (HRObjectUtils.isEmpty(intvevlrslt)) {
            this.getView().setVisible(Boolean.TRUE, new String[]{"intvrsetip"});
        }
        // noIntvResult is true when no evaluation result has been chosen.
        boolean noIntvResult = HRObjectUtils.isEmpty(this.getModel().getValue("intvevlrslt"));
        DynamicObject dataEntity = this.getModel().getDataEntity();
        String evlFormId = String.valueOf(dataEntity.getLong("argintv.interviewevl.id"));
        boolean missingRequired;
        // If the control never reported isTestPass, any required question in the form sets
        // missingRequired, because no answer check has happened. Otherwise it is the negation of
        // isTestPass.
        if (evlResData.get("isTestPass") == null) {
            List<InspectDimensGroup> evlConfigData = getEvlConfigDataWithSnapshot(evlFormId);
            missingRequired = evlConfigData != null && evlConfigData.stream().anyMatch(dim -> dim.getContent() != null && dim.getContent().stream().anyMatch(sub -> Boolean.TRUE.equals(sub.getIsRequired())));
        } else {
            missingRequired = !(Boolean) evlResData.get("isTestPass");
        }
        // Even when the control reports a pass, answers are checked again against the
        // configuration, so a stale or partial payload cannot skip required questions or comments.
        if (!missingRequired && evlResData.get("isTestPass") != null) {
            List<InspectDimensGroup> evlConfigData = getEvlConfigDataWithSnapshot(evlFormId);
            if (evlConfigData != null && !evlConfigData.isEmpty()) {
                missingRequired = hasUnansweredRequiredFields(evlConfigData, evlResData);
            }
        }
        // On the first submit with everything filled, a confirmation is shown and the operation is
        // cancelled. After Yes, confirmCallBack sets the marker to bar_submit1 and invokes submit
        // again; that second pass clears the marker and lets submit proceed. Choosing Cancel
        // leaves the marker unset.
        if (!missingRequired && !noIntvResult) {
            String confirmMarker = this.getView().getPageCache().get("confirmCallBack");
            if (!"bar_submit1".equals(confirmMarker)) {
                ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("bar_submit1", this);
                this.getView().showConfirm(ResManager.loadKDString("提交后不可修改，确认提交？", "IntvEvlBaseEdit_6", "tsc-tsirm-formplugin", new Object[0]), MessageBoxOptions.OKCancel, confirmCallBackListener);
                args.setCancel(true);
            } else {
                this.getView().getPageCache().put("confirmCallBack", null);
            }
        } else {
            ArrayList dimensArr = new ArrayList();
            // Example: notFillDimens ["Skills"] with no result chosen produces "Skills、evaluation
            // result" in the message. With nothing listed and a result chosen, the generic
            // "required items" label is used instead.
            dimensArr = this.getDimensArrHandle(evlResData, noIntvResult, dimensArr);
            if (dimensArr.isEmpty()) {
                dimensArr.add(ResManager.loadKDString("评价表必填项", "IntvEvlBaseEdit_8", "tsc-tsirm-formplugin", new Object[0]));
            }

            this.getView().showErrorNotification(ResManager.loadKDString("请填写“%s”。", "IntvEvlBaseEdit_2", "tsc-tsirm-formplugin", new Object[]{StringUtils.join(dimensArr, "、")}));
            args.setCancel(true);
        }
    }

    /**
     * 维度处理
     *
     * @param evlResData
     * @param noIntvResult
     * @param dimensArr
     * @return
     */
    public ArrayList<String> getDimensArrHandle(Map<String, Object> evlResData, Boolean noIntvResult, ArrayList<String> dimensArr) {
        // When present, the notFillDimens list from the payload replaces the list passed in and is
        // appended to directly; the cast relies on Gson parsing JSON arrays as ArrayList.
        if (evlResData.get("notFillDimens") != null) {
            dimensArr = (ArrayList) evlResData.get("notFillDimens");
        }
        if (noIntvResult) {
            dimensArr.add(ResManager.loadKDString("评价结果", "IntvEvlBaseEdit_7", "tsc-tsirm-formplugin", new Object[0]));
        }
        return dimensArr;
    }

    /**
     * 检查是否有未回答的必填/必评必填子问题
     * evlConfigData 评价表配置数据
     * evlResData 评价表当前填写数据
     *
     * @return true：有未填写的必填项；false：全部已填写
     */
    private boolean hasUnansweredRequiredFields(List<InspectDimensGroup> evlConfigData, Map<String, Object> evlResData) {
        // A question counts as answered when any of its items has a non-empty subAnswer or
        // suboptionId. Items without inspectQuid are ignored.
        List<Map<String, Object>> evalResult = (List<Map<String, Object>>) evlResData.get("evalResult");
        Set<String> answeredQIds = Sets.newHashSet();
        Map<String, String> commentByQId = new HashMap<>();
        if (evalResult != null) {
            for (Map<String, Object> ans : evalResult) {
                String qId = (String) ans.get("inspectQuid");
                if (qId == null) {
                    continue;
                }
                String subAnswer = (String) ans.get("subAnswer");
                String suboptionId = (String) ans.get("suboptionId");
                if (HRStringUtils.isNotEmpty(subAnswer) || HRStringUtils.isNotEmpty(suboptionId)) {
                    answeredQIds.add(qId);
                }
                String comment = (String) ans.get("comment");
                // A non-empty comment replaces any stored comment, while an empty one is recorded
                // only if nothing is stored, so an empty later item never erases an earlier
                // comment.
                if (HRStringUtils.isNotEmpty(comment)) {
                    commentByQId.put(qId, comment);
                } else if (!commentByQId.containsKey(qId)) {
                    commentByQId.put(qId, "");
                }
            }
        }
        // The first required question without an answer, or with comments enabled and required but
        // empty, returns true. For example, a question with both comment flags set and only an
        // option chosen still fails.
        for (InspectDimensGroup dim : evlConfigData) {
            if (dim.getContent() == null) {
                continue;
            }
            for (SubjectGroup sub : dim.getContent()) {
                String qId = sub.getqId();
                // 必填项且未回答
                if (Boolean.TRUE.equals(sub.getIsRequired()) && !answeredQIds.contains(qId)) {
                    return true;
                }
                // 评论必填项且未填写评论
                if (Boolean.TRUE.equals(sub.getIsHaveComment()) && Boolean.TRUE.equals(sub.getIsReqComment())
                    && HRStringUtils.isEmpty(commentByQId.get(qId))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 提交确认后回调
     *
     * @param messageBoxClosedEvent 确认回调信息
     */
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        // Only Yes on the bar_submit1 callback re-submits. The marker is set first so
        // beforeSubmitCheck lets the second pass through, and the cached answer JSON travels with
        // the operation as customlabeldata.
        if (MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult()) && HRStringUtils.equals("bar_submit1", messageBoxClosedEvent.getCallBackId())) {
            // 提交确认后执行提交操作
            getView().getPageCache().put("confirmCallBack", "bar_submit1");
            OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue("customlabeldata", getPageCache().get("customlabeldata"));
            getView().invokeOperation("submit", operateOption);
        } else if (HRStringUtils.equals("closeConfirm", messageBoxClosedEvent.getCallBackId())) {
            // 关闭确认后执行关闭操作
            getPageCache().put("isConfirmedClose", "1");
            this.getView().close();
        } else if ("newQuestion".equals(messageBoxClosedEvent.getCallBackId()) && MessageBoxResult.Yes.getValue() == messageBoxClosedEvent.getResult().getValue()) {
            // 重新生成面试题 弹框确认
            String appFileIdStr = getView().getPageCache().get("appFileId");
            String interviewTheme = getView().getPageCache().get("interviewTheme");
            if (HRStringUtils.isBlank(appFileIdStr)) {
                return;
            }
            long appFileId = Long.parseLong(appFileIdStr);
            // Existing interviewer questions are cleared before new ones are generated for the
            // same application file and theme.
            DynamicObject appFile = AppFileHelper.queryOne(appFileId);
            // 清空已有的面试题
            AppFileHelper.cleanInterviewerQuestion(appFile);
            // 再次生成面试题
            InterviewerService.getInstance().setInterviewQuestionForAgain(this, getView(), INTERVIEWER_QUESTION_CUSTOM_KEY, appFileId, interviewTheme);
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        // The applied position opens read-only in a new main tab, with from=tsirm_intvevl passed
        // as a custom parameter.
        if (StringUtils.equals("applypositionflex", key)) {
            DynamicObject dataEntity = this.getModel().getDataEntity();
            Long positionId = dataEntity.getLong("appfile.position.id");
            BaseShowParameter baseShowParameter = new BaseShowParameter();
            baseShowParameter.setPkId(positionId);
            baseShowParameter.setCustomParam("from","tsirm_intvevl");
            CommonBusniessUtil.commShowForm("tsirm_position",this, OperationStatus.VIEW, ShowType.MainNewTabPage, baseShowParameter);
        }
    }

    /**
     * 展示AI面谈信息
     * @param appFile
     * @param handleType
     */
    private void showAIInfo(DynamicObject appFile, String handleType) {
        // 展示AI面谈信息
        long orgId = appFile.getLong("createorg.id");

        // Each AI feature is enabled per creating org only when its app parameter reads as the
        // string "1".
        Object intvFieldVal = AppConfigUtil.getTsirmAppParam("intvfield", orgId);
        boolean interviewQuestionOpen = "1".equals(String.valueOf(intvFieldVal));

        Object assessFieldVal = AppConfigUtil.getTsirmAppParam("assessfield", orgId);
        boolean resumeAiOpen = "1".equals(String.valueOf(assessFieldVal));

        String formId = getView().getFormShowParameter().getFormId();
        // On the tsirm_intvevl_argintv form the AI question panel is always hidden and question
        // handling is treated as off.
        if ("tsirm_intvevl_argintv".equals(formId)) {
            getView().setVisible(false, AI_QUESTION_FLEX);
            interviewQuestionOpen = false;
        }

        // With both features off, both panels are hidden and nothing is cached, so later
        // newQuestion confirmations do nothing.
        if (!interviewQuestionOpen && !resumeAiOpen) {
            getView().setVisible(false, AI_HIGHLIGHT_FLEX, AI_QUESTION_FLEX);
            return;
        }

        DynamicObject dataEntity = getModel().getDataEntity();
        long appFileId = appFile.getLong("id");
        String interviewTheme = dataEntity.getString("argintv.interviewtheme.name");

        // The cache is saved immediately so the newQuestion confirmation callback in a later
        // request can read the application file id and theme; a missing theme is stored as "".
        this.getView().getPageCache().put("appFileId", String.valueOf(appFileId));
        this.getView().getPageCache().put("interviewTheme", interviewTheme != null ? interviewTheme : "");
        this.getView().getPageCache().saveChanges();

        // Each AI field is read only when the application file object contains that property;
        // otherwise null is used and treated as empty.
        String aiQuestion = appFile.containsProperty("interviewerquestion_tag") ? appFile.getString("interviewerquestion_tag") : null;
        String light = appFile.containsProperty("talenthighlight_tag") ? appFile.getString("talenthighlight_tag") : null;
        String concern = appFile.containsProperty("talentconcern_tag") ? appFile.getString("talentconcern_tag") : null;
        DynamicObjectCollection lightLabelCollection = appFile.containsProperty("talenthighlightlabel") ? appFile.getDynamicObjectCollection("talenthighlightlabel") : null;
        DynamicObjectCollection concernLabelCollection = appFile.containsProperty("talentconcernlabel") ? appFile.getDynamicObjectCollection("talentconcernlabel") : null;

        boolean lightOrConcernNotEmpty = HRStringUtils.isNotEmpty(light)
            || HRStringUtils.isNotEmpty(concern)
            || !CollectionUtils.isEmpty(lightLabelCollection)
            || !CollectionUtils.isEmpty(concernLabelCollection);

        // The highlight panel needs the resume feature and at least one text or label entry; the
        // question panel depends only on its parameter.
        getView().setVisible(resumeAiOpen && lightOrConcernNotEmpty, AI_HIGHLIGHT_FLEX);
        getView().setVisible(interviewQuestionOpen, AI_QUESTION_FLEX);

        // The question text and the highlight and concern data are rendered through
        // InterviewerService into their custom controls, with handleType choosing view or edit
        // behaviour.
        InterviewerService.getInstance().setInterviewerQuestionForOpenView(getView(), INTERVIEWER_QUESTION_CUSTOM_KEY, aiQuestion, handleType);
        InterviewerService.getInstance().showResumeConcernAndLight(getView(), RESUME_LIGHT_CONCERN_CUSTOM_KEY, concern, concernLabelCollection, light, lightLabelCollection);
    }

}
