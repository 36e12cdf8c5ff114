/*
 * Defines three preset page-parameter objects, one for each notice section: candidate,
 * receptionist and interviewer. Each wires the section's target container, its expand and collapse
 * controls, its email and SMS editors, its email title field, its receiver type and its notice
 * field.
 */
package kd.tsc.tsirm.common.entity.intv.intvmail;

import kd.tsc.tsrbd.common.enums.CfgMsgRecvType;

/**
 * 面试安排三个通知区（候选人、接待人、面试官）的页面参数模板
 */
public final class InterviewGnerateMailEntity {

    /**
     * The setters change the object and return it, so any later per-notice values set on a
     * constant (channels, template, page id) are seen by every user of that constant.
     */
    public static final InterviewPageParamEntity APPFILE_PAGEPARAMENTITY = new InterviewPageParamEntity()
            .setTargetKey("flexmsgrecp").setFlexUnflod("recpflexanspan").setFlexCollapse("recpflexupspan")
            .setCurrentEmail("txtmailcandidate_tag").setCurrentSms("sms_cand_richtext").setCurrentEmailTitle("copitheme")
            .setMsgReceiverTypeId(CfgMsgRecvType.CANDIDATE.getBaseDataId()).setNoticeName("noticecopiedperson");

    public static final InterviewPageParamEntity RECEPTIONIST_PAGEPARAMENTITY = new InterviewPageParamEntity()
            .setTargetKey("flexmsgcopi").setFlexUnflod("copiflexanspan").setFlexCollapse("copiflexupspan")
            .setCurrentEmail("txtmailunawares_tag").setCurrentSms("sms_rece_richtext").setCurrentEmailTitle("recptheme")
            .setMsgReceiverTypeId(CfgMsgRecvType.RECEIVER.getBaseDataId()).setNoticeName("noticereceptionist");

    public static final InterviewPageParamEntity INTVER_PAGEPARAMENTITY = new InterviewPageParamEntity()
            .setTargetKey("flexmsginte").setFlexUnflod("inteflexanspan").setFlexCollapse("inteflexupspan")
            .setCurrentEmail("txtmailinterviewer_tag").setCurrentSms("sms_intv_richtext").setCurrentEmailTitle("intetheme")
            .setMsgReceiverTypeId(CfgMsgRecvType.INTERVIEWER.getBaseDataId()).setNoticeName("noticeinterviewer");

    /**
     * Private, so the class only holds the constants.
     */
    private InterviewGnerateMailEntity() {
    }
}
