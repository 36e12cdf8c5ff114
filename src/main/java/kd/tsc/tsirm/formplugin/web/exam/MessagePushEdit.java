/*
 * Drives the "notify for written exam" edit form for a batch of candidate application files whose
 * ids arrive in the custom parameter "appFileIdList". On creation it embeds a header form listing
 * the selected candidates and preloads a default message template and its channels. It then builds
 * the per-channel message panel through the shared send-message service. Picking a template or
 * channel in the F7 fields rebuilds that panel. A successful "submit" operation sends the messages
 * to each candidate that has a contact record, notifies the parent view and closes this form.
 */
package kd.tsc.tsirm.formplugin.web.exam;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsirm.business.application.service.ISendMsgFormService;
import kd.tsc.tsirm.common.entity.intv.intvmail.InterviewGnerateMailEntity;
import kd.tsc.tsirm.common.entity.intv.intvmail.InterviewPageParamEntity;
import kd.tsc.tsrbd.business.application.service.IMsgTemplateApplicationService;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbd.common.enums.AppingSceneEnum;
import kd.tsc.tsrbd.common.enums.CfgMsgScenes;

import org.apache.commons.lang3.StringUtils;

/**
 * 通知笔试-编辑页面插件
 */
public final class MessagePushEdit extends HRDataBaseEdit implements BeforeF7SelectListener, AfterF7SelectListener {

    /**
     * Key of the container that hosts the selected-candidates header; getHeadShowForm targets the
     * same key as a literal.
     */
    private static final String FLEX_PANELAP_SELECT = "flexpanelapselect";

    @Override
    public void afterCreateNewData(EventObject e) {
        // Runs once for a new form. The header form opens inside this view, and its page id is
        // cached under "tsirm_selectedappfile" so other code can find that child page later.
        super.afterCreateNewData(e);
        // 候选人列表
        List<Long> appfileIds = (List<Long>) this.getView().getFormShowParameter().getCustomParam("appFileIdList");
        // 头部区域
        FormShowParameter selectedAppfileParam = this.getHeadShowForm(appfileIds);
        this.getView().showForm(selectedAppfileParam);
        this.getView().getPageCache().put("tsirm_selectedappfile", selectedAppfileParam.getPageId());
        // Looks up the default template for the fixed id parsed from "1030" and the exam-notice
        // scene, the same pair beforeF7Select uses to limit the template list. When none exists,
        // no panel is built until the user picks a template.
        DynamicObject defaultTempDy = IMsgTemplateApplicationService.getInstance().queryDefalutTempDy(Long.parseLong("1030"), AppingSceneEnum.NOTICE_EXAM.getCombKey());
        if (defaultTempDy != null) {
            this.getModel().setValue("msgtemplate", defaultTempDy);
            // The template's own channel collection becomes the form's channels, and switchStatus
            // reads both fields back from the model, so they must be set before it runs.
            this.getModel().setValue("msgchannel", defaultTempDy.getDynamicObjectCollection("msgchannel"));
            switchStatus();
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
        super.beforeDoOperation(evt);
        // Only the "submit" operation gets the candidate ids; every other operation passes through
        // untouched.
        if (!"submit".equals(((FormOperate) evt.getSource()).getOperateKey())) {
            return;
        }
        List<Long> appfileIds = (List<Long>) this.getView().getFormShowParameter().getCustomParam("appFileIdList");
        // The ids travel to the operation as a JSON string in the option variable "appfileIds". A
        // null or empty list leaves the variable unset.
        if (appfileIds != null && !appfileIds.isEmpty()) {
            ((FormOperate) evt.getSource()).getOption().setVariableValue("appfileIds", JSON.toJSONString(appfileIds));
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        // Sending happens only after submit reports success, so a failed or validation-blocked
        // submit sends nothing. The null check guards against an operation that returned no
        // result.
        if (afterDoOperationEventArgs.getOperationResult() != null && afterDoOperationEventArgs.getOperateKey().equals("submit") && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            this.doSendMsg();
        }
    }

    private void doSendMsg() {
        List<Long> appfileIds = (List<Long>) this.getView().getFormShowParameter().getCustomParam("appFileIdList");
        // Records the whole id list as "successId" before sending, whether or not every candidate
        // later gets a message.
        this.getView().getFormShowParameter().setCustomParam("successId", JSON.toJSONString(appfileIds));
        HRBaseServiceHelper appfileHelper = new HRBaseServiceHelper("tsirm_appfile");
        // Loads all application files in one query. Each file's "stdrsm.id" is then used to find
        // that person's contact record.
        DynamicObject[] appfileDyc = appfileHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", appfileIds)});
        this.getView().getFormShowParameter().getCustomParams().put("scene", AppingSceneEnum.NOTICE_EXAM.getCombKey());
        List<Map<String, String>> list = new ArrayList<>();

        for (DynamicObject appfileDy : appfileDyc) {
            HRBaseServiceHelper helper = new HRBaseServiceHelper("tsirm_percontact");
            QFilter stdrsmQfilter = new QFilter("tsirmemployee", "=", appfileDy.getLong("stdrsm.id"));
            DynamicObject percontactDy = helper.loadOne("id, phone, peremail", new QFilter[]{stdrsmQfilter});
            Map<String, String> map = new HashMap<>();
            // Candidates without a "tsirm_percontact" record are left out of the receiver list
            // entirely, so they receive nothing. Each kept entry carries phone, email, the
            // application file id and the scene key as strings.
            if (percontactDy != null) {
                String phone = percontactDy.getString("phone");
                String email = percontactDy.getString("peremail");
                map.put("phone", phone);
                map.put("email", email);
                map.put("id", appfileDy.getString("id"));
                map.put("scene", String.valueOf(AppingSceneEnum.NOTICE_EXAM.getCombKey()));
                list.add(map);
            }
        }
        // The channel content is read from the panel container "flexmsgrecp1", which is the key
        // showCfgMsgIncontainer builds from the page entity's target key plus "1".
        ISendMsgFormService.getInstance().sendMsgNew(this.getView(), getModel().getDataEntity().getDynamicObjectCollection("msgchannel"), list, "flexmsgrecp1");
        // Clearing the changed flag lets the close below go through without a save-changes prompt.
        this.getModel().setDataChanged(false);
        IFormView parentView = this.getView().getParentView();
        parentView.showSuccessNotification(ResManager.loadKDString("发送成功。", "MessagePushEdit_0", "tsc-tsirm-formplugin", new Object[0]));
        // The success notification is queued on the parent, and sendFormAction pushes it to the
        // parent's client before this view closes.
        this.getView().sendFormAction(parentView);
        this.getView().close();
    }



    /**
     * Returns true as soon as any channel row's "fbasedataid" basedata has a "category" equal to
     * channelCategory. A null or empty collection, or rows with no basedata, give false.
     */
    private boolean containsMsgChannel(DynamicObjectCollection channels, String channelCategory) {
        if(channels != null && !channels.isEmpty()) {
            for (DynamicObject channel : channels) {
                DynamicObject basedata = channel.getDynamicObject("fbasedataid");
                if(basedata != null && channelCategory.equals(basedata.getString("category"))
                        ) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        String callBackId = messageBoxClosedEvent.getCallBackId();
        String resultValue = messageBoxClosedEvent.getResultValue();
        // Confirming the "datachange" prompt with "Yes" closes the view. Answering "yes" to
        // "checkContactConfirm" runs the same send path as a successful submit.
        if (StringUtils.equals("datachange", callBackId) && StringUtils.equals("Yes", resultValue)) {
            this.getView().close();
        }
        if ("checkContactConfirm".equals(callBackId) && "yes".equals(resultValue)) {
            this.doSendMsg();
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
    }

    private FormShowParameter getHeadShowForm(List<Long> appfileIds) {
        FormShowParameter selectedAppfileParam = new FormShowParameter();
        // Builds the header as an embedded child form without a title. The flags turn the named
        // controls of the child form off and the label on. The ids are passed as a JSON string
        // rather than a list.
        selectedAppfileParam.setFormId("tsirm_selectedappfile");
        selectedAppfileParam.setShowTitle(false);
        selectedAppfileParam.getOpenStyle().setShowType(ShowType.InContainer);
        selectedAppfileParam.getOpenStyle().setTargetKey("flexpanelapselect");
        selectedAppfileParam.setCustomParam("appFileIds", SerializationUtils.toJsonString(appfileIds));
        selectedAppfileParam.setCustomParam("cardentryfixrowap1", Boolean.FALSE);
        selectedAppfileParam.setCustomParam("deleteap", Boolean.FALSE);
        selectedAppfileParam.setCustomParam("cardentryfixrowap", Boolean.FALSE);
        selectedAppfileParam.setCustomParam("labelap", Boolean.TRUE);
        return selectedAppfileParam;
    }

    @Override
    public void registerListener(EventObject e) {
        // The plugin itself is the listener on both F7 fields. Before-select filters the template
        // list, and after-select rebuilds the message panel.
        BasedataEdit msgTemplate = (BasedataEdit) this.getControl("msgtemplate");
        msgTemplate.addBeforeF7SelectListener(this);
        msgTemplate.addAfterF7SelectListener(this);
        BasedataEdit msgchannel = (BasedataEdit) this.getControl("msgchannel");
        msgchannel.addAfterF7SelectListener(this);
        msgchannel.addBeforeF7SelectListener(this);
    }


    private void switchStatus() {
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        OperationStatus status = formShowParameter.getStatus();
        // A form opened in EDIT status takes the CANCEL_INTERVIEW scene id, and any other status
        // takes ARRANGE_INTERVIEW; the id is stored on the page entity.
        String cfgMsgScenesId = (status == OperationStatus.EDIT) ?
                CfgMsgScenes.CANCEL_INTERVIEW.getBaseDataId() : CfgMsgScenes.ARRANGE_INTERVIEW.getBaseDataId();

        List<Map<String, Object>> appfileInfoMapList = new ArrayList<>(16);
        List<Long> appfileIds = (List<Long>) getView().getFormShowParameter().getCustomParam("appFileIdList");

        DynamicObject[] appfileDys = ServiceHelperCache.getHrBaseServiceHelper("tsirm_appfile")
                .loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", appfileIds)});

        InterviewPageParamEntity pageParamEntity = new InterviewPageParamEntity();
        // The shared static entity is copied into a fresh instance so that the settings applied
        // here and in pageShow (notice flag, scene, channels, fold flag) never change the shared
        // instance.
        copyInterviewerPageParamEntity(InterviewGnerateMailEntity.APPFILE_PAGEPARAMENTITY, pageParamEntity);
        pageParamEntity.setNoticeFalge(true)
                .setCfgMsgScenes(cfgMsgScenesId);

        // Channels and template come from the current model. Calling this after setting
        // "msgtemplate" and "msgchannel" makes the panel reflect the new selection.
        DynamicObjectCollection channels = getModel().getDataEntity().getDynamicObjectCollection("msgchannel");

        pageParamEntity.setChannels(channels);
        pageParamEntity.setDefalutTempDy(getModel().getDataEntity().getDynamicObject("msgtemplate"));
        for (DynamicObject appfileDy : appfileDys) {
            Map<String, Object> appfileInfoMap = Maps.newHashMapWithExpectedSize(16);
            HRBaseServiceHelper helper = new HRBaseServiceHelper("tsirm_percontact");
            QFilter stdrsmQfilter = new QFilter("tsirmemployee", "=", appfileDy.getLong("stdrsm.id"));
            DynamicObject percontactDy = helper.loadOne("id, phone, peremail", new QFilter[]{stdrsmQfilter});
            // 默认联系方式
            if (percontactDy != null) {
                String phone = percontactDy.getString("phone");
                String email = percontactDy.getString("peremail");
                appfileInfoMap.put("phone", phone);
                appfileInfoMap.put("email", email);
            }
            appfileInfoMap.put("appfileId", appfileDy.getLong("id"));
            appfileInfoMapList.add(appfileInfoMap);
        }
        pageParamEntity.setAppfileInfoMapList(appfileInfoMapList);
        pageShow(pageParamEntity, appfileIds);
    }

    private void switchUpOrAn(String key) {
        int fNum = 4;
        // Takes the first four characters of the key as a prefix. For example, a key "abcdspanup"
        // gives prefix "abcd", hides "abcdflexupspan" and "flexmsgabcd", and shows
        // "abcdflexanspan". A key shorter than four characters throws
        // StringIndexOutOfBoundsException.
        String variateType = key.substring(0, fNum);
        String flexUpSpan = variateType + "flexupspan";
        String flexAnSpan = variateType + "flexanspan";
        String targetKey = "flexmsg" + variateType;
        // Keys containing "vectorapup" or "spanup" collapse the section; every other key expands
        // it.
        if (key.contains("vectorapup") || key.contains("spanup")) {
            this.getView().setVisible(Boolean.FALSE, new String[]{flexUpSpan, targetKey});
            this.getView().setVisible(Boolean.TRUE, new String[]{flexAnSpan});
        } else {
            this.getView().setVisible(Boolean.FALSE, new String[]{flexAnSpan});
            this.getView().setVisible(Boolean.TRUE, new String[]{flexUpSpan, targetKey});
        }
    }

    private void pageShow(InterviewPageParamEntity pageParamEntity, List<Long> appfileIds) {

        // Marks the entity as folded, then passes its unfold key to switchUpOrAn to set which
        // spans and message container are shown.
        pageParamEntity.setFlodFlag(Boolean.TRUE);
        this.switchUpOrAn(pageParamEntity.getFlexUnflod());

        // The unfold control is hidden and the collapse control shown, whatever switchUpOrAn
        // decided for its own keys.
        this.getView().setVisible(Boolean.FALSE, new String[]{pageParamEntity.getFlexUnflod()});
        this.getView().setVisible(Boolean.TRUE, new String[]{pageParamEntity.getFlexCollapse()});

        Map<String, Object> map = Maps.newHashMapWithExpectedSize(16);
        this.getView().setVisible(Boolean.TRUE, new String[]{pageParamEntity.getTargetKey()});
        map.put("receiver_list", pageParamEntity.getAppfileInfoMapList());
        map.put("appfileIds", appfileIds);
        // Appending the int 1 concatenates the character "1", so a target key "k" names the panel
        // container "k1".
        showCfgMsgIncontainer(pageParamEntity.getTargetKey() + 1, map, pageParamEntity);
    }

    private void showCfgMsgIncontainer(String targetKey, Map<String, Object> map, InterviewPageParamEntity pageParamEntity) {
        // Adds the fixed options, the container key, the chosen template and the exam-notice scene
        // to the caller's map. The service then renders one panel per channel in the collection.
        map.put("interviewerai", true);
        map.put("targetKey", targetKey);
        map.put("msgtemplate", pageParamEntity.getDefalutTempDy());
        map.put("scene", AppingSceneEnum.NOTICE_EXAM.getCombKey());
        ISendMsgFormService.getInstance().setMsgChannelsPanel(getView(), pageParamEntity.getChannels(), map);
    }

    /**
     * Copies only the layout and message fields listed here. Channels, template, candidate list,
     * notice flag and scene id are set afterwards by switchStatus.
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

    @Override
    public void afterF7Select(AfterF7SelectEvent afterF7SelectEvent) {
        Control source = (Control) afterF7SelectEvent.getSource();
        final String key = source.getKey();
        // Strips "msgtemplate" from the key to find the matching channel field. The registered key
        // "msgtemplate" leaves an empty suffix and targets "msgchannel", while "msgtemplate2"
        // would target "msgchannel2". Clearing the template changes nothing.
        if (key.contains("msgtemplate")) {
            DynamicObject temp = this.getModel().getDataEntity().getDynamicObject(key);
            if (temp != null) {
                String suffix = key.replace("msgtemplate", "");
                this.getModel().setValue("msgchannel" + suffix, temp.getDynamicObjectCollection("msgchannel"));
                switchStatus();
            }
        }
        // Changing channels only rebuilds the panel; the template stays as it is.
        if (key.contains("msgchannel")) {
            switchStatus();
        }
    }

    private static final Log logger = LogFactory.getLog(MessagePushEdit.class);

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        BasedataEdit source = (BasedataEdit) beforeF7SelectEvent.getSource();
        final String key = source.getKey();
        ListShowParameter formShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();

        switch (key) {
            case "msgtemplate":
                // Restricts the template list to the ids returned for the same fixed id and scene
                // as the default lookup. The filter is appended to any filters the list already
                // carries. Other keys, including "msgchannel", open unfiltered.
                DynamicObject[] tempDys = IMsgTemplateApplicationService.getInstance().queryTempDys(Long.parseLong("1030"), AppingSceneEnum.NOTICE_EXAM.getCombKey());
                final List<Long> idList = Arrays.stream(tempDys).map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toList());
                final QFilter msgTemplateFilter = new QFilter("id", "in", idList);
                formShowParameter.getListFilterParameter().getQFilters().add(msgTemplateFilter);
                logger.info("ChooseTempEdit.beforeF7Select.msgTemplateFilter->{}", msgTemplateFilter);
                break;
            default:
                break;
        }
    }
}
