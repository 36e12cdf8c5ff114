/*
 * Bundles what a notice section of the interview page needs: the keys of its controls and fields,
 * plus per-notice data such as channels, default template and candidate info. Every setter returns
 * this, so instances are built by chaining, as InterviewGnerateMailEntity does. No field has a
 * default, so the Boolean flags, lists and records all start null and readers must treat null as
 * unset.
 */
package kd.tsc.tsirm.common.entity.intv.intvmail;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 面试通知区的页面参数：通知区的控件、主表字段、消息配置子页面与本次通知的渠道、模板、接收人
 */
public class InterviewPageParamEntity {

    /**
     * Key of the section's email rich-text control, e.g. txtmailcandidate_tag for candidates.
     */
    private String currentEmail;

    /**
     * Key of the section's SMS rich-text control.
     */
    private String currentSms;

    /**
     * Key of the email title field, e.g. copitheme for candidates.
     */
    private String currentEmailTitle;

    /**
     * Page id of the message sub-page; the constants leave it null until a caller stores one.
     */
    private String msgPageId;

    /**
     * Key of the container the section's content is shown in, e.g. flexmsgrecp.
     */
    private String targetKey;

    /**
     * Key of the section's collapse control.
     */
    private String flexCollapse;

    /**
     * Key of the section's expand control.
     */
    private String flexUnflod;

    /**
     * Boxed Boolean left null by the constants, so check for null before unboxing.
     */
    private Boolean flodFlag;

    /**
     * Base-data id of the receiver type; the constants take it from CfgMsgRecvType.
     */
    private String msgReceiverTypeId;

    /**
     * Key of the section's notice field, e.g. noticeinterviewer.
     */
    private String noticeName;

    /**
     * Boxed and null until set, like flodFlag.
     */
    private Boolean noticeFalge;

    private String cfgMsgScenes;

    /**
     * Channels for this notice; null until set.
     */
    private DynamicObjectCollection channels;

    /**
     * Template record; null until set.
     */
    private DynamicObject defalutTempDy;

    /**
     * One map per candidate; this class fixes no keys.
     */
    private List<Map<String, Object>> appfileInfoMapList;

    public String getCurrentEmail() {
        return currentEmail;
    }

    public InterviewPageParamEntity setCurrentEmail(String currentEmail) {
        this.currentEmail = currentEmail;
        // Returning this is what allows the chained construction used for the constants.
        return this;
    }

    public String getCurrentSms() {
        return currentSms;
    }

    public InterviewPageParamEntity setCurrentSms(String currentSms) {
        this.currentSms = currentSms;
        return this;
    }

    public String getCurrentEmailTitle() {
        return currentEmailTitle;
    }

    public InterviewPageParamEntity setCurrentEmailTitle(String currentEmailTitle) {
        this.currentEmailTitle = currentEmailTitle;
        return this;
    }

    public String getMsgPageId() {
        return msgPageId;
    }

    public InterviewPageParamEntity setMsgPageId(String msgPageId) {
        this.msgPageId = msgPageId;
        return this;
    }

    public String getTargetKey() {
        return targetKey;
    }

    public InterviewPageParamEntity setTargetKey(String targetKey) {
        this.targetKey = targetKey;
        return this;
    }

    public String getFlexCollapse() {
        return flexCollapse;
    }

    public InterviewPageParamEntity setFlexCollapse(String flexCollapse) {
        this.flexCollapse = flexCollapse;
        return this;
    }

    public String getFlexUnflod() {
        return flexUnflod;
    }

    public InterviewPageParamEntity setFlexUnflod(String flexUnflod) {
        this.flexUnflod = flexUnflod;
        return this;
    }

    public Boolean getFlodFlag() {
        return flodFlag;
    }

    public InterviewPageParamEntity setFlodFlag(Boolean flodFlag) {
        this.flodFlag = flodFlag;
        return this;
    }

    public String getMsgReceiverTypeId() {
        return msgReceiverTypeId;
    }

    public InterviewPageParamEntity setMsgReceiverTypeId(String msgReceiverTypeId) {
        this.msgReceiverTypeId = msgReceiverTypeId;
        return this;
    }

    public String getNoticeName() {
        return noticeName;
    }

    public InterviewPageParamEntity setNoticeName(String noticeName) {
        this.noticeName = noticeName;
        return this;
    }

    public Boolean getNoticeFalge() {
        return noticeFalge;
    }

    public InterviewPageParamEntity setNoticeFalge(Boolean noticeFalge) {
        this.noticeFalge = noticeFalge;
        return this;
    }

    public String getCfgMsgScenes() {
        return cfgMsgScenes;
    }

    public InterviewPageParamEntity setCfgMsgScenes(String cfgMsgScenes) {
        this.cfgMsgScenes = cfgMsgScenes;
        return this;
    }

    public DynamicObjectCollection getChannels() {
        return channels;
    }

    public InterviewPageParamEntity setChannels(DynamicObjectCollection channels) {
        this.channels = channels;
        return this;
    }

    public DynamicObject getDefalutTempDy() {
        return defalutTempDy;
    }

    public InterviewPageParamEntity setDefalutTempDy(DynamicObject defalutTempDy) {
        this.defalutTempDy = defalutTempDy;
        return this;
    }

    public List<Map<String, Object>> getAppfileInfoMapList() {
        return appfileInfoMapList;
    }

    public InterviewPageParamEntity setAppfileInfoMapList(List<Map<String, Object>> appfileInfoMapList) {
        this.appfileInfoMapList = appfileInfoMapList;
        return this;
    }
}
