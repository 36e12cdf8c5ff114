/*
 * Tests the exam message-push page and the page that edits one channel of a template, using the
 * in-memory store and the message centre's SENT list, both cleared before each test. The seed
 * builds email and SMS channels, a default exam template that uses both, three variables of the
 * exam scene and three application files. Only Li and Wu get contact records. The push page embeds
 * a header that lists the files and a panel for the chosen template, and submit renders the
 * template for each candidate and channel. The channel page shows the stored entry for one
 * channel, inserts clicked variables and caches a preview.
 */
package kd.tsc.tsirm.formplugin.web.exam;

import static kd.bos.host.DataStore.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSONArray;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.cache.AppCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.RichTextEditor;
import kd.bos.host.DataStore;
import kd.bos.host.Host;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.tsc.tsrbd.common.constants.MsgTplConstants;
import kd.tsc.tsrbd.common.enums.AppingSceneEnum;

/** Notifying candidates of a written exam, and the page that edits one channel of a message template. */
public class MessagePushTest {
    /**
     * Combined key of the exam-notice scene. It serves as the template scene's id and as the scene
     * parameter of the channel page.
     */
    private static final long EXAM = AppingSceneEnum.NOTICE_EXAM.getCombKey();
    private DynamicObject email;
    private DynamicObject sms;
    private DynamicObject template;
    private DynamicObject candidate;
    private DynamicObject link;
    private final List<Long> files = new ArrayList<>();

    @Before
    public void seed() {
        DataStore.clear();
        MessageCenterServiceHelper.SENT.clear();
        email = record("tsrbd_msgchannel", "id", MsgTplConstants.EMAIL_CHANNEL_PRIMARY_KEY, "name", "Email", "category", "email");
        sms = record("tsrbd_msgchannel", "id", MsgTplConstants.SMS_CHANNEL_PRIMARY_KEY, "name", "SMS", "category", "shortMsg");
        template = template(true, "Exam for [candidate]", "Dear [candidate], the exam is at 9.", email, sms);
        DynamicObject scene = template.getDynamicObject("scene");
        candidate = record("tsrbd_msgvariable", "name", "candidate", "field", "stdrsm.name", "scene", scene);
        // link has a fixed id and no field. The email editor inserts it as an anchor rather than
        // as plain text.
        link = record("tsrbd_msgvariable", "id", 1050001L, "name", "link", "scene", scene);
        // room has no field, so preview renders it as empty text.
        record("tsrbd_msgvariable", "name", "room", "scene", scene);
        for (String name : new String[]{"Li", "Wu", "Ma"}) {
            DynamicObject resume = record("tsirm_stdrsm", "name", name);
            // Ma gets no contact row, so submit sends nothing to Ma. Li and Wu over two channels
            // give the 4 messages that are expected.
            if (!"Ma".equals(name)) {
                // The phone is "13" followed by the name's length, so Wu gets 132. The email is
                // the name followed by @mail.
                record("tsirm_percontact", "tsirmemployee", resume, "phone", "13" + name.length(), "peremail", name + "@mail");
            }
            // The file keys, in the order Li, Wu, Ma, are what the pages receive as appFileIdList
            // or appfileIds.
            files.add(record("tsirm_appfile", "name", name, "filestatus", "A", "stdrsm", resume).getLong("id"));
        }
    }

    @Test
    public void submitSendsTheRenderedNoticeToCandidatesWithContactsAndCloses() {
        FormView parent = Host.open(plain("home"));
        FormShowParameter parameter = plain("tsirm_messagepush");
        // The page is shown from a parent so that its success notice lands on the parent and its
        // closing can be checked.
        parameter.setCustomParam("appFileIdList", files);
        parent.showForm(parameter);
        FormView view = Host.open(parameter);
        FormShowParameter header = view.shownForms.get(0);
        // The header form goes into flexpanelapselect and lists all three files, Ma included, with
        // its delete control hidden.
        assertEquals("flexpanelapselect", header.getOpenStyle().getTargetKey());
        FormView headerView = Host.open(header);
        assertEquals(3, headerView.getModel().getEntryEntity("entryentity").size());
        assertEquals(Boolean.FALSE, headerView.visible.get("deleteap"));
        // The default template's two channels fill msgchannel. The panel, which is the second
        // shown form, holds the email title before any rendering.
        assertEquals(2, view.getModel().getDataEntity().getDynamicObjectCollection("msgchannel").size());
        FormView panel = Host.open(view.shownForms.get(1));
        assertEquals("Exam for [candidate]", panel.getModel().getValue("emailtheme"));

        assertTrue(view.invokeOperation("submit").isSuccess());
        List<MessageInfo> sent = MessageCenterServiceHelper.SENT;
        // Messages go out by channel, then by candidate: email to Li and Wu, then SMS to Li and
        // Wu. Each has [candidate] replaced by the resume name that the variable's field points
        // to.
        assertEquals(4, sent.size());
        assertEquals("Exam for Li", sent.get(0).getTitle());
        assertEquals("Wu@mail", sent.get(1).getReceiverAddress());
        assertEquals("Dear Li, the exam is at 9.", sent.get(2).getContent());
        assertEquals("132", sent.get(3).getReceiverAddress());
        assertEquals("success: 发送成功。", parent.notices.get(0));
        assertTrue(view.closed);
    }

    @Test
    public void pickingATemplateAmongTheScenesRebuildsThePanelWithItsChannels() {
        // A second, non-default template of the same scene that has only the email channel.
        DynamicObject other = template(false, "Reminder [candidate]", "Reminder [candidate]: bring ID", email);
        FormShowParameter parameter = plain("tsirm_messagepush");
        parameter.setCustomParam("appFileIdList", files);
        Host.open(plain("home")).showForm(parameter);
        FormView view = Host.open(parameter);
        view.f7Select("msgtemplate");
        // The template lookup is the third shown form, and its first filter holds exactly the two
        // templates' ids.
        ListShowParameter lookUp = (ListShowParameter) view.shownForms.get(2);
        assertEquals(Arrays.asList(template.getLong("id"), other.getLong("id")),
                lookUp.getListFilterParameter().getQFilters().get(0).getValue());
        // Choosing the other template opens a fourth form carrying its key and only its email
        // channel id. Submit then sends 2 messages, to Li and Wu.
        view.f7Selected("msgtemplate", other.getPkValue());
        FormShowParameter panel = view.shownForms.get(3);
        assertEquals(other.getPkValue(), panel.getCustomParam("msgtemplate"));
        assertEquals(Collections.singletonList(email.getLong("id")), panel.getCustomParam("msgchannel"));
        assertTrue(view.invokeOperation("submit").isSuccess());
        assertEquals(2, MessageCenterServiceHelper.SENT.size());
        assertEquals("Reminder Li: bring ID", MessageCenterServiceHelper.SENT.get(0).getContent());
    }

    @Test
    public void emailChannelLoadsTheStoredEntryAndPreviewRendersTheCandidatesValues() {
        // For the email channel only the email area is visible. The editor shows the stored
        // content, the variable panel has one item for each of the 3 scene variables, and the
        // attachment field holds map.pdf.
        FormView page = Host.open(channelPage(email, template.getLong("id")));
        assertEquals(Boolean.TRUE, page.visible.get("emailflex"));
        assertEquals(Boolean.FALSE, page.visible.get("shortmsgflex"));
        assertEquals("Dear [candidate], the exam is at 9.", page.<RichTextEditor>getControl("emailrichtext").getText());
        assertEquals(3, ((List<?>) page.controlMetadata.get("flexpanelap131211").get("items")).size());
        assertEquals("map.pdf", ((List<DynamicObject>) page.getModel().getValue("attachmentfield")).get(0).getString("fbasedataid.name"));
        // With two rows, the first row shows its remove control and the second row shows its
        // emptyflex. After the second row is deleted, the remaining row's remove control is
        // hidden.
        page.getModel().batchCreateNewEntryRow("emailrecentry", 2);
        CardEntry recipients = page.getControl("emailrecentry");
        assertEquals(Boolean.TRUE, recipients.childVisible.get("0:reducevectorap"));
        assertEquals(Boolean.TRUE, recipients.childVisible.get("1:emptyflex"));
        page.getModel().deleteEntryRow("emailrecentry", 1);
        assertEquals(Boolean.FALSE, recipients.childVisible.get("0:reducevectorap"));
        page.<RichTextEditor>getControl("emailrichtext").setText("Dear [candidate], go to [room].");

        // Preview renders the current editor text for Li, the only file passed: [candidate]
        // becomes Li and [room] becomes empty. It stores the rendered tab in the app cache and
        // opens the preview form.
        page.click("previewlbl");
        assertEquals("Exam for Li", page.getFormShowParameter().getCustomParam("emailtheme"));
        Map<?, ?> tab = (Map<?, ?>) AppCache.get("tsc_tsrbd_msgtemplate").get("tabItems", JSONArray.class).get(0);
        assertEquals("Dear Li, go to .", tab.get("content"));
        assertEquals("Email", tab.get("tabName"));
        assertEquals("tsrbd_msgtplpreview", page.shownForms.get(0).getFormId());
    }

    @Test
    public void clickedVariablesGoIntoTheEmailEditorOrAfterTheShortMessage() {
        FormView emailPage = Host.open(channelPage(email, template.getLong("id")));
        // Clicks append to the editor text: a plain variable as [candidate], and the link variable
        // as an anchor whose href is [link] and whose text is its name.
        emailPage.click("labelemail_" + candidate.getPkValue());
        emailPage.click("labelemail_" + link.getPkValue());
        String text = emailPage.<RichTextEditor>getControl("emailrichtext").getText();
        assertTrue(text.startsWith("Dear [candidate], the exam is at 9.[candidate]<a href=\"[link]\""));
        assertTrue(text.endsWith(">link</a>"));

        // Template id 0 gives the SMS page no stored entry. Its flexpanelap51 is hidden, and a
        // clicked variable is appended after the existing text.
        FormView smsPage = Host.open(channelPage(sms, 0L));
        assertEquals(Boolean.FALSE, smsPage.visible.get("flexpanelap51"));
        smsPage.getModel().setValue("smstempcontext", "Hi ");
        smsPage.click("labelshortmsg_" + candidate.getPkValue());
        assertEquals("Hi [candidate]", smsPage.getModel().getValue("smstempcontext"));
    }

    /** The page of one channel of a template of the exam scene, for the first file. */
    private FormShowParameter channelPage(DynamicObject channel, long templateId) {
        FormShowParameter parameter = plain("tsirm_sendmsgtemplate");
        // The channel is passed as a Base64-serialised object, so the page receives the whole
        // record and not just its key.
        parameter.setCustomParam("msgchannel", SerializationUtils.serializeToBase64(channel));
        parameter.setCustomParam("msgtemplate", templateId);
        parameter.setCustomParam("scene", EXAM);
        parameter.setCustomParam("targetKey", "flexmsgrecp1");
        // Only Li's file is passed, which is why preview renders Li.
        parameter.setCustomParam("appfileIds", files.subList(0, 1));
        return parameter;
    }

    private static DynamicObject template(boolean isDefault, String title, String content, DynamicObject... channels) {
        // Built without storing and saved once at the end, so its channel rows and entry rows are
        // written together with it.
        DynamicObject template = new DynamicObject(new DynamicObjectType("tsrbd_msgtemplate"));
        template.set("recrutyp", record("tsrbd_recrutyp", "id", 1030L));
        template.set("scene", record("tsrbd_appingscene", "id", EXAM));
        template.set("enable", "1");
        template.set("isdefaulttemplate", isDefault);
        for (DynamicObject channel : channels) {
            template.getDynamicObjectCollection("msgchannel").addNew().set("fbasedataid", channel);
            DynamicObject row = template.getDynamicObjectCollection("entryentity").addNew();
            row.set("channelid", channel.getLong("id"));
            row.getDynamicObjectCollection("attachmentfield");
            // Email rows hold the title, the content and one attachment. Rows of any other
            // category keep the content in smstempcontext.
            if ("email".equals(channel.getString("category"))) {
                row.getDynamicObjectCollection("attachmentfield").addNew().set("fbasedataid", record("bd_attachment", "name", "map.pdf"));
                row.set("emailtitle", title);
                row.set("emailtempcontext_tag", content);
            } else {
                row.set("smstempcontext", content);
            }
        }
        return DataStore.save(template);
    }

    private static FormShowParameter plain(String formId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        return parameter;
    }

}
