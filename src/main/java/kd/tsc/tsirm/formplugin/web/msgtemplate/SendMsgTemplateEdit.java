/*
 * Drives an edit form for one channel of a message template, email or short message, picked by the
 * Base64-serialized "msgchannel" custom parameter. beforeBindData decodes that channel and shows
 * the matching panel. It then either starts a blank template or loads the stored entry for that
 * channel, and afterBindData fills the variable label panels. Clicking a variable label inserts
 * its bracketed name into the email rich text or appends it to the SMS text. The preview controls
 * build variable values for the scene, render the template, put the result in an application cache
 * under "tabItems" and open a sliding preview form. The page cache carries channelId, category and
 * isFireFocus between these events.
 */
package kd.tsc.tsirm.formplugin.web.msgtemplate;

import com.alibaba.fastjson.JSONArray;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.control.Vector;
import kd.bos.form.control.events.FireFocusEvent;
import kd.bos.form.control.events.InputFocusListener;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.sdk.hr.hbp.business.helper.esign.HREsignHelper;
import kd.tsc.tsirm.business.domain.appfile.service.AppFileHelper;
import kd.tsc.tsirm.business.domain.intv.service.intvmail.IntvMsgArrangementHelper;
import kd.tsc.tsirm.common.entity.intv.intvmail.InterviewNoticeModel;
import kd.tsc.tsirm.common.util.IntvDateUtil;
import kd.tsc.tsirm.common.utils.ContextUrlUtil;
import kd.tsc.tsrbd.business.application.service.IMsgTemplateApplicationService;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.CfgMessageParser;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.CfgMsgFormService;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.CfgMsgParserBizHelper;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.CfgMsgTemplateHelper;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.EmailMessageParser;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.SmsMessageParser;
import kd.tsc.tsrbd.common.constants.CfgMsgTemplateConstants;
import kd.tsc.tsrbd.common.constants.MsgTplConstants;
import kd.tsc.tsrbd.common.enums.AppingSceneEnum;
import kd.tsc.tsrbd.common.enums.CfgMsgRecvType;
import kd.tsc.tsrbd.common.enums.UrlKeyWordEnum;
import kd.tsc.tsrbd.common.util.NotDataChangeUtils;

/**
 * @Description 消息模板编辑界面的Form插件类
 */
public final class SendMsgTemplateEdit extends HRDynamicFormBasePlugin implements InputFocusListener {
    /**
     * Logs the raw email or SMS template and the label-variable map each time a preview is built.
     */
    private static Log LOG = LogFactory.getLog(SendMsgTemplateEdit.class);


    /**
     * Maps a channel primary key to the key of the flex panel that holds that channel's variable
     * labels. Only clearMsgTempVariablesLabelData reads it, to blank both the email and the SMS
     * panel.
     */
    private static final Map<Long, String> MSG_TEMPLATE_VARIABLE_FLEX_MAP;

    static {
        // Wrapped as unmodifiable, so the shared static map cannot be changed after class loading.
        MSG_TEMPLATE_VARIABLE_FLEX_MAP = Collections.unmodifiableMap(createMsgTemplateVariableFlexMap());
    }

    private static Map<Long, String> createMsgTemplateVariableFlexMap() {
        Map<Long, String> map = new HashMap<>(16);
        map.put(MsgTplConstants.EMAIL_CHANNEL_PRIMARY_KEY, "flexpanelap131211");
        map.put(MsgTplConstants.SMS_CHANNEL_PRIMARY_KEY, "flexpanelap1312111");
        return map;
    }

    /**
     * Maps label keys to template variables. It is per plugin instance. Each preview click
     * rebuilds it for the scene, and it is passed to the email subject
     * parser and the body parsers.
     */
    private Map<String, String> labelVariableMap = new ConcurrentHashMap<>();
    /**
     * Model field holding the email body. When a template is loaded it is read from the stored
     * entry, and inputFocus copies the rich text editor's content back into it.
     */
    private static final String EMAIL_CONTENT = "emailtempcontext_tag";

    private static final String LETTER_LINK = "offerurl";
    /**
     * Panel keys toggled by category in beforeBindData: only the panel matching the channel's
     * category stays visible.
     */
    private static final String SHORTMSG_FLEX = "shortmsgflex";
    private static final String EMAIL_FLEX = "emailflex";



    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        // Only the preview label and vector are registered here; the dynamically created
        // "label..." variable controls get this plugin as click listener in onGetControl.
        addClickListeners("previewlbl","vectorap");
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Without a "msgchannel" parameter nothing is loaded or cached, and the form keeps its
        // defaults.
        FormShowParameter parameter = getView().getFormShowParameter();
        String channelString = (String) parameter.getCustomParam("msgchannel");
        if (HRStringUtils.isEmpty(channelString)) {
            return;
        }
        DynamicObject channel = (DynamicObject) SerializationUtils.deSerializeFromBase64(channelString);
        // channelId and category go into the page cache because later events, such as the preview
        // in tsrscClick, read the category from there rather than from the model.
        getPageCache().put("channelId", channel.getString("id"));
        this.updateTabName(channel);
        String category = channel.getString("category");
        getPageCache().put("category", category);
        // Category values "shortMsg" and "email" each show one panel; any other value leaves both
        // hidden.
        this.getView().setVisible(category.equals("shortMsg"), new String[]{SHORTMSG_FLEX});
        this.getView().setVisible(category.equals("email"), new String[]{EMAIL_FLEX});

        // A "msgtemplate" id of 0 means a new template: nothing is loaded. The scene comes from
        // the custom parameters, and the cc panel flexpanelap51 is shown except for the exam and
        // filter-recommend scenes.
        long msgtemplateId = Long.parseLong(parameter.getCustomParam("msgtemplate").toString());
        if (msgtemplateId == 0) {
            long sceneId = Long.parseLong(parameter.getCustomParam("scene").toString());
            this.getView().setVisible(true, new String[]{"flexpanelap51"});
            if (sceneId == AppingSceneEnum.NOTICE_EXAM.getCombKey() || sceneId == AppingSceneEnum.NOTICE_FILTERRECOMMEND.getCombKey()) {
                this.getView().setVisible(false, new String[]{"flexpanelap51"});
            }
            this.getModel().setValue("channelid", channel.getLong("id"));
            this.getModel().setValue("category", category);
            return;
        }

        QFilter idQfilter = new QFilter("id", "=", msgtemplateId);
        // Loads the template by id; only the first returned object is used afterwards.
        DynamicObject[] dynamicObjects = IMsgTemplateApplicationService.getInstance().loadDynamicObjectArray(new QFilter[]{idQfilter});
        DynamicObjectCollection entry = dynamicObjects[0].getDynamicObjectCollection("entryentity");

        // Indexes template entries by channel id; the merge function keeps the first entry when
        // two share a channel, e.g. two rows for channel 5 leave the earlier one in the map.
        Map<Long, DynamicObject> entryMap = entry.stream().collect(Collectors.toMap(dy -> dy.getLong("channelid"), dy -> dy, (k1, k2) -> k1));
        DynamicObject channelEntry = entryMap.get(channel.getLong("id"));
        // When the template has no entry for this channel, the content fields stay empty, but
        // channel id and category are still set at the end.
        if (channelEntry != null) {
            if (category.equals("email")) {
                //邮件
                this.getModel().setValue("emailtitle", channelEntry.getString("emailtitle"));

                // Attachments are a multi-select base-data collection; the referenced ids are read
                // through fbasedataId and set as an array so the model resolves them to the same
                // attachments.
                DynamicObjectCollection sourceAttachcol = (DynamicObjectCollection) channelEntry.get("attachmentfield");
                List<Long> attachIds = new ArrayList<>();
                sourceAttachcol.forEach(attach -> {
                    attachIds.add(attach.getDynamicObject("fbasedataId").getLong("id"));
                });
                this.getModel().setValue("attachmentfield", attachIds.toArray());

                RichTextEditor emailRichText = this.getView().getControl("emailrichtext");
                String emailRichTextString = channelEntry.getString(EMAIL_CONTENT);
                // The email body is pushed straight into the rich text control; the EMAIL_CONTENT
                // model field is filled later by inputFocus.
                emailRichText.setText(emailRichTextString);
            } else {
                //短信
                this.getModel().setValue("smstempcontext", channelEntry.get("smstempcontext"));
            }
        }
        // Same panel rule as for a new template, but here the scene is taken from the stored
        // template. For the other scenes, the first row of the cc-person card entry is also given
        // its single-row layout.
        this.getView().setVisible(true, new String[]{"flexpanelap51"});
        if (HRArrayUtils.isNotEmpty(dynamicObjects)) {
            long sceneId = dynamicObjects[0].getLong("scene.id");
            if (!(sceneId == AppingSceneEnum.NOTICE_EXAM.getCombKey() || sceneId == AppingSceneEnum.NOTICE_FILTERRECOMMEND.getCombKey())) {
                initMsgccPersonEntry("emailccpersonentry", "reducevectorap1", "emailccperson", "titleflex1", "emptyflex1");
            } else {
                this.getView().setVisible(false, new String[]{"flexpanelap51"});
            }
        }
        // Set last so both the loaded and the no-entry cases end with channel id and category in
        // the model.
        this.getModel().setValue("channelid", channel.getLong("id"));
        this.getModel().setValue("category", category);
    }

    /**
     * Shows the channel name in the "channelname" label above the editor.
     */
    private void updateTabName(DynamicObject channel) {
        Label channelname = this.getView().getControl("channelname");
        channelname.setText(channel.getString("name"));
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 加载模板变量标签数据
        updateTsirmMsgTempVariablesLabel();
    }

    /**
     * 更新模板变量标签数据
     */
    private void updateTsirmMsgTempVariablesLabel() {
        // Reloads the variable labels for the decoded channel's id and category; without a
        // channel, both label panels are emptied instead.
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        String channelString = (String) formShowParameter.getCustomParam("msgchannel");
        if (HRStringUtils.isEmpty(channelString)) {
            clearMsgTempVariablesLabelData();
            return;
        }

        DynamicObject channel = (DynamicObject) SerializationUtils.deSerializeFromBase64(channelString);
        CfgMsgFormService.reloadMsgTempVariablesLabelData1(getView(), channel.getLong("id"), channel.getString("category"), "1");
    }

    /**
     * 清空模板变量标签数据
     */
    private void clearMsgTempVariablesLabelData() {
        // Builds a label panel from an empty list and takes only its "items" metadata. Applying it
        // to both the email and the SMS panels removes every variable label.
        HashMap<String, Object> paramMap = Maps.newHashMap();
        List<Map<String, String>> labelBOList = new ArrayList<>(10);
        paramMap.put("items", CfgMsgFormService.createLabelShowPanel(labelBOList).createControl().get("items"));
        getView().updateControlMetadata(
                MSG_TEMPLATE_VARIABLE_FLEX_MAP.get(MsgTplConstants.EMAIL_CHANNEL_PRIMARY_KEY), paramMap);
        getView().updateControlMetadata(
                MSG_TEMPLATE_VARIABLE_FLEX_MAP.get(MsgTplConstants.SMS_CHANNEL_PRIMARY_KEY), paramMap);
    }


    /**
     * Works on row 0 only: it hides the remove button, shows the title and hides the spacer. This
     * is the same state afterAddRowWithField gives an entry with one row.
     */
    private void initMsgccPersonEntry(String entry, String reduce, String field, String titleflex, String emptyflex) {

        CardEntry cardEntry = this.getView().getControl(entry);

        cardEntry.setChildVisible(false, 0, new String[]{reduce});
        cardEntry.setChildVisible(true, 0, new String[]{titleflex});
        cardEntry.setChildVisible(false, 0, new String[]{emptyflex});

    }

    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        // Each of the three card entries uses its own control keys, with no suffix, "1" or "2";
        // rows added to any other entry are ignored.
        if (HRStringUtils.equals("emailrecentry", e.getEntryProp().getName())) {
            afterAddRowWithField(e.getEntryProp().getName(), "reducevectorap", "titleflex", "emptyflex");
        } else if (HRStringUtils.equals("emailccpersonentry", e.getEntryProp().getName())) {
            afterAddRowWithField(e.getEntryProp().getName(), "reducevectorap1", "titleflex1", "emptyflex1");
        } else if (HRStringUtils.equals("smsrecipiententry", e.getEntryProp().getName())) {
            afterAddRowWithField(e.getEntryProp().getName(), "reducevectorap2", "titleflex2", "emptyflex2");
        }

    }

    /**
     * Row 0 always shows the title and hides the spacer, while later rows do the reverse. The
     * remove button on row 0 is shown only when there are at least two rows. Example: after a
     * second row is added, row 0 keeps its title and row 1 shows a spacer.
     */
    private void afterAddRowWithField(String entryName, String reduce, String titleflex, String emptyflex) {
        DynamicObjectCollection entry = this.getModel().getEntryEntity(entryName);
        CardEntry cardEntry = this.getView().getControl(entryName);
        for (int i = 0; i < entry.size(); i++) {
            if (i > 0) {
                cardEntry.setChildVisible(false, i, new String[]{titleflex});
                cardEntry.setChildVisible(true, i, new String[]{emptyflex});
            } else {
                cardEntry.setChildVisible(true, i, new String[]{titleflex});
                cardEntry.setChildVisible(false, i, new String[]{emptyflex});
            }
        }
        // With zero or one row the method stops here, so the remove button is left as it was.
        if (CollectionUtils.isEmpty(entry) || entry.size() == 1) {
            return;
        } else {
            cardEntry.setChildVisible(true, 0, new String[]{reduce});
        }
    }

    @Override
    public void afterDeleteRow(AfterDeleteRowEventArgs e) {
        super.afterDeleteRow(e);
        if (HRStringUtils.equals("emailrecentry", e.getEntryProp().getName())) {
            afterDeleteRowWithField(e.getEntryProp().getName(), "reducevectorap");
        } else if (HRStringUtils.equals("emailccpersonentry", e.getEntryProp().getName())) {
            afterDeleteRowWithField(e.getEntryProp().getName(), "reducevectorap1");
        } else if (HRStringUtils.equals("smsrecipiententry", e.getEntryProp().getName())) {
            afterDeleteRowWithField(e.getEntryProp().getName(), "reducevectorap2");
        }
    }

    /**
     * Only the remove button is touched. When a delete leaves exactly one row it is hidden on row
     * 0; with more rows nothing changes here.
     */
    private void afterDeleteRowWithField(String entryName, String reduce) {
        DynamicObjectCollection entry = this.getModel().getEntryEntity(entryName);
        CardEntry cardEntry = this.getView().getControl(entryName);
        if (entry.size() == 1) {
            cardEntry.setChildVisible(false, 0, new String[]{reduce});
        } else {
            return;
        }

    }


    @Override
    public void onGetControl(OnGetControlArgs args) {
        // Controls whose key starts with "label" are the variable labels built at runtime.
        // Returning a Vector with this plugin as click listener routes their clicks into click and
        // tsrscClick.
        String key = args.getKey();
        if (key.startsWith("label")) {
            Vector vector = new Vector();
            vector.setKey(key);
            vector.setView(this.getView());
            vector.addClickListener(this);
            args.setControl(vector);
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        this.tsrscClick(control);
    }

    /**
     * Handles three key shapes: the preview controls, "labelemail_<id>" and "labelshortmsg_<id>".
     * Other keys do nothing.
     */
    private void tsrscClick(Control control) {
        String category = "";
        if ("previewlbl".equals(control.getKey()) || "vectorap".equals(control.getKey())) {
            FormShowParameter formShowParameter = this.getView().getFormShowParameter();
            String channelString = (String) formShowParameter.getCustomParam("msgchannel");
            if (HRStringUtils.isEmpty(channelString)) {
                return;
            }
            // targetKey picks the recipient side in getCustomList: a key containing "recp" selects
            // candidate parameters, anything else interviewer parameters.
            String targetKey = (String) formShowParameter.getCustomParam("targetKey");
            DynamicObject channel = (DynamicObject) SerializationUtils.deSerializeFromBase64(channelString);
            long sceneId = Long.parseLong(formShowParameter.getCustomParam("scene").toString());
            // This is the form show parameter's own custom-param map, so the values put into it
            // below are what the parsers receive.
            Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();

            // The preview form reads the rendered tabs from this shared application cache under
            // "tabItems".
            IAppCache iAppCache = AppCache.get("tsc_tsrbd_msgtemplate");
            this.getView().getFormShowParameter().setCustomParam("replaceVar", "true");
            // Rebuilt for the current scene on every preview, so the label map always matches the
            // scene passed in the parameters.
            this.labelVariableMap = CfgMsgFormService.constructLabelVariablesMapNew(sceneId);
            HashMap<String, Object> map = new HashMap<>(3);
            //塞入变量
            category = this.getPageCache().get("category");
            List<Long> variableIds = CfgMsgFormService.getCommonVariableIdsBySceneId(sceneId);
            // These flags travel to the parsers inside customParams as they stand.
            customParams.put("URL_REPLACE_FLAG", Boolean.FALSE);
            customParams.put("clearEmptyFields", "1");

            // When appfileIds is empty, only the filter-recommend scene below produces values;
            // other scenes preview with an empty variable map.
            List<Long> appfileIds = (List<Long>) customParams.get("appfileIds");
            Map<Long, String> variableMap = new HashMap<>();
            if (!CollectionUtils.isEmpty(appfileIds)) {
                // Interview notice with one application file uses the parent form's data. With
                // several files it uses the child view keyed by the first id, e.g. ids [101, 102]
                // give "tsirm_argintv_layout101". If that view is absent, the variable map stays
                // empty.
                if (sceneId == AppingSceneEnum.NOTICE_INTE.getCombKey()) {
                    if (appfileIds.size() == 1) {
                        DynamicObject dataEntity = this.getView().getParentView().getModel().getDataEntity();
                        List<Map<String, String>> paramlist = getCustomList(dataEntity, targetKey, sceneId);
                        // The first parameter map for the chosen recipient side is passed as
                        // custom values, or null when that list is empty.
                        variableMap = HREsignHelper.getKeyWordRepMapWithCustomByDyn(sceneId, dataEntity, variableIds,
                                CollectionUtils.isEmpty(paramlist) ? null : paramlist.get(0));
                    } else {
                        Long row = appfileIds.get(0);
                        IFormView childView = this.getView().getView("tsirm_argintv_layout" + row.toString());
                        if (childView != null) {
                            DynamicObject childDy = childView.getModel().getDataEntity(true);
                            // 数据转换
                            IntvDateUtil.switchDateTime(childDy);
                            List<Map<String, String>> paramlist = getCustomList(childDy, targetKey, sceneId);
                            variableMap = HREsignHelper.getKeyWordRepMapWithCustomByDyn(sceneId, childDy, variableIds,
                                    CollectionUtils.isEmpty(paramlist) ? null : paramlist.get(0));
                        }
                    }
                }
                if (sceneId == AppingSceneEnum.NOTICE_INTE_MODIFY.getCombKey()) {

                    DynamicObject dataEntity = this.getView().getParentView().getModel().getDataEntity();
                    List<Map<String, String>> paramlist = getCustomList(dataEntity, targetKey, sceneId);
                    variableMap = HREsignHelper.getKeyWordRepMapWithCustomByDyn(sceneId, dataEntity, variableIds,
                            CollectionUtils.isEmpty(paramlist) ? null : paramlist.get(0));
                }
                if (sceneId == AppingSceneEnum.NOTICE_EXAM.getCombKey()) {
                    // The exam scene builds values from the first application file id alone, with
                    // no custom values.
                    variableMap = HREsignHelper.getKeyWordRepMapWithCustom(sceneId, appfileIds.get(0), variableIds, null);
                }
            }

            // The filter-recommend scene does not depend on appfileIds. It builds a draft
            // recommendation record from the parent form and supplies a link for variable
            // "inre_rfnt_resl" from the context URL.
            if (sceneId == AppingSceneEnum.NOTICE_FILTERRECOMMEND.getCombKey()) {
                Map<String, String> customizeKVs= new HashMap<>();
                customizeKVs.put("inre_rfnt_resl",
                        ContextUrlUtil.getContextUrl() + "/index.html?billFormId=tsirm_recommendself&type=list&source=email");
                variableMap = HREsignHelper.getKeyWordRepMapWithCustomByDyn(sceneId, this.recommendParamUpdate(), variableIds, customizeKVs);
            }

            // Variable ids become string keys in customParams, e.g. id 12345 becomes "12345", and
            // reach the parsers together with the label map.
            for (Map.Entry<Long, String> variableMapEntry : variableMap.entrySet()) {
                customParams.put(variableMapEntry.getKey().toString(), variableMapEntry.getValue());
            }
            JSONArray jsonArray = new JSONArray();
            // The category comes from the page cache written in beforeBindData; only "email" uses
            // the email parser, and every other value goes through the SMS parser.
            if (category.equals("email")) {
                String theme = this.getModel().getDataEntity().getString("emailtitle");
                // The parsed subject is passed on as the "emailtheme" custom parameter, not inside
                // the tab map.
                this.getView().getFormShowParameter().setCustomParam("emailtheme", CfgMsgParserBizHelper.parseEmailTheme(theme, labelVariableMap, customParams));
                // The body is read from the editor control, so the preview reflects the current
                // unsaved text even if inputFocus has not synced it.
                Object emailRichText = ((RichTextEditor) this.getView().getControl("emailrichtext")).getText();
                String emailTemplate = emailRichText.toString();
                CfgMessageParser emailMessageParse = new EmailMessageParser();
                String emailContent;
                LOG.info("Email template is:{}", emailTemplate);
                emailContent = emailMessageParse.parseMessage(emailTemplate, customParams, this.labelVariableMap);
                map.put("content", emailContent);
            } else {

                String smsTemplate = (String) this.getModel().getValue("smstempcontext");
                CfgMessageParser smsMessageParse = new SmsMessageParser();
                String smsContent;
                LOG.info("SMS template is:{}", smsTemplate);
                smsContent = smsMessageParse.parseMessage(smsTemplate, customParams, this.labelVariableMap);
                map.put("content", smsContent);
            }
            // Each preview writes a one-element array holding content, tab name and category,
            // replacing whatever "tabItems" held before.
            map.put("tabName", channel.getString("name"));
            map.put("category", channel.getString("category"));
            jsonArray.add(map);
            iAppCache.put("tabItems", jsonArray);


            LOG.info("VariablesMap:{}", labelVariableMap);
            CfgMsgFormService.slidePreviewForm(this.getView(), CfgMsgTemplateConstants.MSG_TEMPLATE_ENTITY2);


        } else if(control.getKey().startsWith("labelemail_")) {
            // The key is split at the first underscore only, e.g. "labelemail_1001" gives id 1001,
            // which is used to look up the variable record.
            String[] splitString = control.getKey().split("_", 2);
            DynamicObject dynamicObject = CfgMsgTemplateHelper.queryVariablesNameByFieldNew(Long.parseLong(splitString[1]));
           this.setRichTextClickLabel(dynamicObject);
        } else if(control.getKey().startsWith("labelshortmsg_")) {
            String[] splitString = control.getKey().split("_", 2);
            DynamicObject dynamicObject = CfgMsgTemplateHelper.queryVariablesNameByFieldNew(Long.parseLong(splitString[1]));
            // SMS labels are appended to the end of the SMS text; email labels in the branch above
            // are inserted into the rich text editor.
            this.setMultiTextClickLabel(dynamicObject.getString("name"),"smstempcontext");
        }


    }

    /**
     * Pre-seeds empty interviewer and candidate lists so the arrangement helpers can fill them.
     * The interview-notice scene uses the generate helper, and every other scene uses the modify
     * helper. The candidate list is returned when targetKey contains "recp", otherwise the
     * interviewer list.
     */
    private static List<Map<String, String>> getCustomList(DynamicObject dataEntity, String targetKey, long sceneId) {
        Map<String, List<Map<String, String>>> result = Maps.newHashMapWithExpectedSize(16);
        result.put(CfgMsgRecvType.INTERVIEWER.getBaseDataId(), Lists.newArrayListWithExpectedSize(10));
        result.put(CfgMsgRecvType.CANDIDATE.getBaseDataId(), Lists.newArrayListWithExpectedSize(10));
        Map<String, Object> variableInfoMap = Maps.newHashMapWithExpectedSize(32);
        if (sceneId == AppingSceneEnum.NOTICE_INTE.getCombKey()) {
            InterviewNoticeModel interviewNoticeModel = new InterviewNoticeModel();
            IntvMsgArrangementHelper.generateArrangementMsgParam(new DynamicObject[]{dataEntity}, variableInfoMap, true, null, interviewNoticeModel, result);
        } else {
            IntvMsgArrangementHelper.modifyArrangementMsgParam(dataEntity, variableInfoMap, result);
        }
        List<Map<String, String>> paramlist;
        if (targetKey.contains("recp")) {
            paramlist = result.get(CfgMsgRecvType.CANDIDATE.getBaseDataId());
        } else {
            paramlist = result.get(CfgMsgRecvType.INTERVIEWER.getBaseDataId());
        }
        return paramlist;
    }

    /**
     * Builds an unsaved "tsirm_recommend" object for variable replacement. It is filled only when
     * both the parent's "appfileids" JSON list and its "presentee" collection are non-empty, using
     * the first of each; otherwise the empty object is returned.
     */
    private DynamicObject recommendParamUpdate() {
        HRBaseServiceHelper recommendFilterHelper = new HRBaseServiceHelper("tsirm_recommend");
        List<Long> appFileIds = SerializationUtils.fromJsonStringToList((String) this.getView().getParentView().getFormShowParameter().getCustomParam("appfileids"), Long.class);
        DynamicObject dataEntity = this.getView().getParentView().getModel().getDataEntity(true);
        DynamicObjectCollection handlePeople = dataEntity.getDynamicObjectCollection("presentee");
        DynamicObject dynamicObject =recommendFilterHelper.generateEmptyDynamicObject();
        if (appFileIds != null && !appFileIds.isEmpty() && handlePeople != null && !handlePeople.isEmpty()) {
            DynamicObject handlePerson = handlePeople.get(0);
            DynamicObject appFile = AppFileHelper.queryOne(appFileIds.get(0));
            dynamicObject.set("appfile", appFile);
            dynamicObject.set("txtfilterremarks", dataEntity.get("txtfilterremarks"));
            dynamicObject.set("filterhandlepeople", handlePerson.getDynamicObject("fbasedataid"));
            dynamicObject.set("dtfilterrecommendtime", new Date());
            // The delivery channel is taken from the application file's advert, not from the form.
            dynamicObject.set("dlychannel", appFile.getDynamicObject("advert").getString("channel.name"));
            HRBaseServiceHelper baseServiceHelper = new HRBaseServiceHelper("bos_user");
            // The recommender is the current user; the recommend time is the moment of preview and
            // the feedback status is "1".
            DynamicObject filterrecommender = baseServiceHelper.queryOne((Object) RequestContext.get().getCurrUserId());
            dynamicObject.set("filterrecommender", filterrecommender);
            dynamicObject.set("filterfeedbackstatus", "1");
        }
        return dynamicObject;
    }

    /**
     * Variables whose id is in UrlKeyWordEnum's URL id list are inserted as a styled anchor: its
     * href is the bracketed name and its text is the plain name. Other variables are inserted as
     * "[name]". The middle style text is loaded through ResManager so it can be localized.
     */
    private void setRichTextClickLabel(DynamicObject dynamicObject) {
        String variateName = dynamicObject.getString("name");
        String variateId = dynamicObject.getString("id");
        List<String> urlIds = UrlKeyWordEnum.getAllUrlIds();
        String variableValue = "";
        // 链接类变量以按钮样式的链接插入
        if (!CollectionUtils.isEmpty(urlIds) && urlIds.contains(variateId)) {
            variableValue = "<a href=\"[" + variateName + ResManager.loadKDString("]\" target=\"_blank\" rel=\"noopener\" style=\"display: inline-block; padding: 6px 12px; " +
                    "background-color: #007bff; border-radius: 4px; font-family: 'Microsoft YaHei', '微软雅黑', Arial, sans-serif; font-size: 12px; color: #ffffff; text-decoration: none;\">",  "SendMsgTemplateEdit_0", "tsc-tsirm-formplugin") + variateName + "</a>";
        } else {
            variableValue = "[" + variateName + "]";
        }
        // Insertion runs on the client at the editor's cursor through "insertText", so the model
        // is not changed until inputFocus syncs it.
        IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
        proxy.invokeControlMethod("emailrichtext", "insertText", new Object[]{variableValue});
    }

    private void setMultiTextClickLabel(String variateName,String multiTextEdit) {
        // Appends at the end rather than at a cursor, e.g. "Hello" with variable "Name" becomes
        // "Hello[Name]".
        String variableValue = "[" + variateName + "]";
        String value = (String) this.getModel().getValue(multiTextEdit);
        this.getModel().setValue(multiTextEdit,value + variableValue);
    }

    @Override
    public void inputFocus(FireFocusEvent fireFocusEvent) {
        if (fireFocusEvent.getSource() instanceof RichTextEditor) {
            RichTextEditor richTextEditor = (RichTextEditor) fireFocusEvent.getSource();
            if (!"1".equals(this.getView().getPageCache().get("isFireFocus")) && !richTextEditor.isFireFocus()) {
                return;
            }
            if (richTextEditor.isFireFocus()) {
                this.getView().getPageCache().put("isFireFocus", "1");
            }
            this.getModel().setValue(EMAIL_CONTENT, richTextEditor.getText());
            // The synced field is then marked through NotDataChangeUtils as not data-changed.
            NotDataChangeUtils.setPropertyNotDataChanged(this.getModel(), new String[]{EMAIL_CONTENT});
        }
    }

}
