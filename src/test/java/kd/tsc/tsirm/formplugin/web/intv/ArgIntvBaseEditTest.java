/*
 * Drives the interview-arrangement form that IntvSeed opens for one or two application files. The
 * tests check the labels it fills from the file, how its message-notice sections follow the notice
 * flags and the chosen template, and what a save stores and sends. setUp builds a new seed before
 * every test. The section and openSection helpers find a child page by the container key it was
 * shown into and fetch its live view, so openSection only works after the step that shows that
 * section. Saved arrangements are read back from DataStore, and sent messages from
 * MessageCenterServiceHelper.SENT.
 */
package kd.tsc.tsirm.formplugin.web.intv;

import static kd.bos.host.DataStore.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.host.DataStore;
import kd.bos.host.Host;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.tsc.tsrbd.common.enums.AppingSceneEnum;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;

public class ArgIntvBaseEditTest {
    /**
     * Replaced by setUp before every test; the tests read its files, template and the zhao user
     * from it.
     */
    private IntvSeed seed;

    @Before
    public void setUp() {
        seed = new IntvSeed();
    }

    @Test
    public void oneCandidateIsArrangedSavedAndNotified() {
        DynamicObject file = seed.files("Li").get(0);
        // IntvSeed.list wraps the single file, so arrange gets a one-element list and opens the
        // single-candidate form.
        FormView view = seed.arrange(IntvSeed.list(file));
        // The title is the candidate name followed by "的面试".
        assertEquals("Li的面试", view.getModel().getValue("interviewtitle"));
        assertEquals("Developer", view.<Label>getControl("lbl_position").getText());
        assertEquals("132", view.<Label>getControl("labelap8").getText());
        assertEquals("li@mail", view.<Label>getControl("labelap13").getText());
        assertTrue(view.<Image>getControl("headpic").getUrl().endsWith("Li.png"));
        // With no template picked, msgtemplate defaults to the seed's template.
        assertEquals(seed.template.getPkValue(), ((DynamicObject) view.getModel().getValue("msgtemplate")).getPkValue());
        // flexmsgrecp1 is the candidate notice section; its email subject comes from the template
        // currently on the main form.
        FormView candidatePage = openSection(view, "flexmsgrecp1");
        assertEquals("Interview for [name]", candidatePage.getModel().getValue("emailtheme"));
        DynamicObject picked = seed.template(AppingSceneEnum.NOTICE_INTE, "Invite [name]", "Come at [intvtime]");
        // Picking another template through F7 must refresh the candidate section, so a fresh
        // openSection reads the new subject.
        view.f7Selected("msgtemplate", picked.getPkValue());
        assertEquals("Invite [name]", openSection(view, "flexmsgrecp1").getModel().getValue("emailtheme"));

        view.getModel().setValue("intver", new Object[]{seed.zhao.getPkValue()});
        // 86,400,000 ms is 24 hours, so the interview is set one day ahead.
        view.getModel().setValue("intvdatetime", new Date(System.currentTimeMillis() + 86_400_000L));
        assertTrue(view.invokeOperation("save").isSuccess());

        List<DynamicObject> stored = DataStore.load("tsirm_argintv", null, null);
        assertEquals(1, stored.size());
        assertEquals("A", stored.get(0).getString("taskstatus"));
        assertEquals(file.getPkValue(), stored.get(0).getDynamicObject("appfile").getPkValue());
        // Start and end are stored in seconds, so 30 * 60 = 1800 means a default duration of 30
        // minutes when none is set.
        assertEquals(30 * 60, stored.get(0).getInt("intvendtime") - stored.get(0).getInt("intvstarttime"));
        List<MessageInfo> sent = MessageCenterServiceHelper.SENT;
        // There are two candidate messages. The first is the email, whose title has [name] filled
        // in and which goes to the mail address. The second goes to the phone number, and its
        // content comes from the picked template's body.
        assertEquals(2, sent.size());
        assertEquals("Invite Li", sent.get(0).getTitle());
        assertEquals("li@mail", sent.get(0).getReceiverAddress());
        assertTrue(sent.get(1).getContent().startsWith("Come at "));
        assertEquals("132", sent.get(1).getReceiverAddress());
    }

    @Test
    public void noticeFlagsOpenAndCloseTheirSections() {
        FormView view = seed.arrange(seed.files("Li"));
        FormView candidatePage = openSection(view, "flexmsgrecp1");
        // Turning noticeinterviewer on shows the interviewer section into flexmsginte1.
        view.getModel().setValue("noticeinterviewer", true);
        FormShowParameter interviewerPage = section(view, "flexmsginte1");
        assertNotNull(interviewerPage);
        // Page-cache key "1020" holds JSON, and the two splits cut out the text between
        // "msgPageId":" and the next quote, which must equal that section's page id.
        assertEquals(interviewerPage.getPageId(), view.getPageCache().get("1020").split("\"msgPageId\":\"")[1].split("\"")[0]);
        // Turning noticecopiedperson off hides flexmsgrecp, closes the candidate page opened above
        // and empties big-object cache key "1010".
        view.getModel().setValue("noticecopiedperson", false);
        assertEquals(Boolean.FALSE, view.visible.get("flexmsgrecp"));
        assertTrue(candidatePage.closed);
        assertEquals(null, view.getPageCache().getBigObject("1010"));
        // A user close is held back by a confirmation; only the Yes answer closes the form.
        view.userClose();
        assertFalse(view.closed);
        view.answerConfirm(MessageBoxResult.Yes);
        assertTrue(view.closed);
    }

    @Test
    public void evaluationTableIsChangedWhenThePositionHasNoDefault() {
        FormView view = seed.arrange(seed.files("Li"));
        // the first change after opening is taken as the default's and passed over
        view.getModel().setValue("interviewevl", record("tsrbd_intvevlqunr", "name", "Standard").getPkValue());
        // Only the value set after the passed-over first change is checked, and it must be the one
        // the model holds.
        DynamicObject sales = record("tsrbd_intvevlqunr", "name", "Sales");
        view.getModel().setValue("interviewevl", sales.getPkValue());
        assertEquals(sales.getPkValue(), ((DynamicObject) view.getModel().getValue("interviewevl")).getPkValue());
    }

    @Test
    public void saveIsRefusedWithoutTemplateOrForFilesNotInProcess() {
        DynamicObject file = seed.files("Li").get(0);
        FormView view = seed.arrange(IntvSeed.list(file));
        // Clearing the candidate section's template blocks save. The last notice is read because
        // earlier notices may come before the error.
        openSection(view, "flexmsgrecp1").getModel().setValue("msgtemplate", null);
        assertFalse(view.invokeOperation("save").isSuccess());
        assertEquals("error: 候选人“通知模板”不允许为空。", view.notices.get(view.notices.size() - 1));

        // Status "C" on the file makes a newly opened form refuse save with the "无法进行\"安排面试\""
        // message.
        file.set("filestatus", "C");
        DataStore.save(file);
        FormView closed = seed.arrange(IntvSeed.list(file));
        assertFalse(closed.invokeOperation("save").isSuccess());
        assertTrue(closed.notices.get(closed.notices.size() - 1).contains("无法进行\"安排面试\""));
        // Neither refused save may write an arrangement or send any message.
        assertTrue(DataStore.load("tsirm_argintv", null, null).isEmpty());
        assertTrue(MessageCenterServiceHelper.SENT.isEmpty());
    }

    @Test
    public void interviewerNoticeWithAiSwitchGeneratesQuestionsForTheFile() throws InterruptedException {
        // A tsirm_paramconfig record with intvfield "1" is stored before the form opens; together
        // with interviewerai on the interviewer section, a save leads to questions being written
        // to the file.
        record("tsirm_paramconfig", "intvfield", "1");
        DynamicObject file = seed.files("Li").get(0);
        FormView view = seed.arrange(IntvSeed.list(file));
        openSection(view, "flexmsgrecp1");
        view.getModel().setValue("noticeinterviewer", true);
        openSection(view, "flexmsginte1").getModel().setValue("interviewerai", true);
        view.getModel().setValue("intver", new Object[]{seed.zhao.getPkValue()});
        view.getModel().setValue("interviewtheme", record("tsrbd_theme", "name", "Java").getPkValue());
        assertTrue(view.invokeOperation("save").isSuccess());

        // Index 2 is the third message, sent after the two candidate messages, and goes to the
        // interviewer's address.
        assertEquals("zhao@corp", MessageCenterServiceHelper.SENT.get(2).getReceiverAddress());
        String questions = null;
        // The tag may appear only after save returns, so the loop polls up to 50 times at 20 ms,
        // about one second in all, until the field is non-null.
        for (int i = 0; i < 50 && questions == null; i++) {
            Thread.sleep(20);
            questions = DataStore.load("tsirm_appfile", null, null).get(0).getString("interviewerquestion_tag");
        }
        // The stored tag is a JSON array holding the name of the chosen theme.
        assertEquals("[\"Java\"]", questions);
    }

    @Test
    public void batchSaveStoresOneArrangementPerCandidateAndNotifiesEach() {
        List<DynamicObject> files = seed.files("Li", "Wu");
        // Opening from a tsirm_appfilequerylist view gives the batch form an opener, which
        // receives the success notice after save.
        ListShowParameter list = new ListShowParameter();
        list.setFormId("tsirm_appfilequerylist");
        FormView opener = Host.open(list);
        FormView view = seed.arrange(files, opener);
        openSection(view, "flexmsgrecp1");
        long start = System.currentTimeMillis() + 86_400_000L;
        int minutes = 30;
        // Each layout page shown by the batch form gets its own values: the first gets 30 minutes
        // at +24 h, and the second 45 minutes one hour later.
        for (FormShowParameter shown : view.shownForms) {
            if ("tsirm_argintv_layout".equals(shown.getFormId())) {
                FormView layout = Host.open(shown);
                layout.getModel().setValue("intver", new Object[]{seed.zhao.getPkValue()});
                layout.getModel().setValue("intvdatetime", new Date(start));
                layout.getModel().setValue("groupduration", minutes);
                start += 3_600_000L;
                minutes += 15;
            }
        }
        assertTrue(view.invokeOperation("save").isSuccess());

        List<Object> arranged = new ArrayList<>();
        for (DynamicObject stored : DataStore.load("tsirm_argintv", new QFilter("appfile", "is not null", null).toArray(), null)) {
            arranged.add(stored.getDynamicObject("appfile").getPkValue());
            // arranged.size() is 1 for the first stored row and 2 for the second, giving
            // (15+15)*60 = 1800 s and (15+30)*60 = 2700 s, that is 30 and 45 minutes. This needs
            // the load order to match the file order, which the next check confirms.
            assertEquals((15 + 15 * arranged.size()) * 60, stored.getInt("intvendtime") - stored.getInt("intvstarttime"));
            assertEquals(seed.template.getPkValue(), stored.getDynamicObject("msgtemplate").getPkValue());
        }
        assertEquals(Arrays.asList(files.get(0).getPkValue(), files.get(1).getPkValue()), arranged);
        // Four messages are two per candidate; index 1 is the second candidate's email, titled
        // from the default template.
        assertEquals(4, MessageCenterServiceHelper.SENT.size());
        assertEquals("Interview for Wu", MessageCenterServiceHelper.SENT.get(1).getTitle());
        assertEquals("success: 安排面试成功。", opener.notices.get(0));
        assertTrue(view.closed);
    }

    /**
     * Returns the last form shown into targetKey, so a later show into the same container wins;
     * returns null if none matches.
     */
    private static FormShowParameter section(FormView view, String targetKey) {
        FormShowParameter found = null;
        for (FormShowParameter shown : view.shownForms) {
            if (targetKey.equals(shown.getOpenStyle().getTargetKey())) {
                found = shown;
            }
        }
        return found;
    }

    /**
     * The section must already be shown; otherwise section returns null and getPageId throws a
     * NullPointerException.
     */
    private static FormView openSection(FormView view, String targetKey) {
        return (FormView) view.getView(section(view, targetKey).getPageId());
    }
}
