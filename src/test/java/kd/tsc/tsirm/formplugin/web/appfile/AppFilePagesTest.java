/*
 * Opens the candidate detail page of a seeded file and the forms it leads to through the test
 * host. The tests check captions, control visibility and colours, the forms each click shows, and
 * what is stored afterwards. seed() gives Ann a second file that shares her employee, a contact on
 * her résumé and an exam record, so the page has one other application and one contact to show.
 * open() builds Ann's detail page in view mode; tests that change locks, status or configuration
 * save first and open the page afterwards, so it is built with the change.
 */
package kd.tsc.tsirm.formplugin.web.appfile;

import static kd.bos.host.DataStore.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.container.TabPage;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.BeforeUploadEvent;
import kd.bos.host.DataStore;
import kd.bos.host.Host;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;

/** The candidate's detail page, its process bar, exam record, contacts and other applications. */
public class AppFilePagesTest {
    private AppFileSeed seed;
    private DynamicObject ann;

    @Before
    public void seed() {
        seed = new AppFileSeed();
        ann = seed.file("Ann", "A");
        // A second file with status C is given Ann's employee and saved; AppFileSeed.file makes a
        // new employee on each call, so this step is what makes it one of Ann's other
        // applications.
        ann.getDynamicObject("employee").set("name", "Ann");
        DynamicObject again = seed.file("Ann again", "C");
        again.set("employee", ann.get("employee"));
        DataStore.save(again);
        // The contact is tied to Ann's résumé, not to her file, and supplies the phone number the
        // detail page shows.
        record("tsirm_percontact", "tsirmemployee", ann.get("stdrsm"), "phone", "123");
        record("tsirm_exam", "appfile", ann);
    }

    @Test
    public void detailShowsTheCandidateAndTheButtonsTheStatusAllows() {
        FormView page = open();
        // The caption uses the employee name set above, and the position label comes from the
        // seeded position.
        assertEquals("候选人-Ann", page.getFormShowParameter().getCaption());
        assertEquals("Developer", page.<Label>getControl("positionname").getText());
        assertEquals("123", ((DynamicObject) page.getModel().getValue("percontact")).getString("phone"));
        // For status A, the status badge is expected in white on #276FF5, with elimination and
        // locking offered but not recovery or unlocking.
        assertEquals("#FFFFFF", page.controlMetadata.get("flexfilestatus").get("fc"));
        assertEquals("#276FF5", page.controlMetadata.get("flexfilestatus").get("bc"));
        assertEquals(Boolean.TRUE, page.visible.get("bar_eliminate"));
        assertEquals(Boolean.FALSE, page.visible.get("bar_recover"));
        assertEquals(Boolean.TRUE, page.visible.get("bar_lock"));
        assertEquals(Boolean.FALSE, page.visible.get("bar_unlock"));
        assertEquals(Boolean.TRUE, page.visible.get("tabexamwritten"));
        assertEquals(Boolean.FALSE, page.visible.get("tabhire"));
        // The tab counts only Ann again, since Ann's own file is left out of the count.
        assertEquals("其他申请(1)", page.<TabPage>getControl("tabotherapp").getText().getLocaleValue());
        assertEquals(Boolean.FALSE, page.visible.get("aihighlightflex"));

        // Closing the panel shows flex_open. The position link opens the position form by primary
        // key at index 1 of the shown forms, because index 0 holds the embedded other-applications
        // list.
        page.click("btn_close");
        assertEquals(Boolean.TRUE, page.visible.get("flex_open"));
        page.click("positionname");
        assertEquals(seed.position.getPkValue(), ((BaseShowParameter) page.shownForms.get(1)).getPkId());
    }

    @Test
    public void lockedByAnotherHidesTheProcessButtonsAndShowsTheLock() {
        // A lock by Li, assessfield "1" in the parameter configuration and a highlight tag are all
        // saved before the page opens. The page then shows the other user's lock panel, hides
        // stage change and locking, and shows the highlight block.
        DynamicObject lock = seed.lock(ann, record("bos_user", "name", "Li"));
        record("tsirm_paramconfig", "assessfield", "1");
        ann.set("talenthighlight_tag", "Fast learner");
        DataStore.save(ann);
        FormView page = open();
        assertEquals(Boolean.TRUE, page.visible.get("anotherlockflexpanelap"));
        assertEquals(Boolean.FALSE, page.visible.get("bar_changestage"));
        assertEquals(Boolean.FALSE, page.visible.get("bar_lock"));
        assertEquals(Boolean.TRUE, page.visible.get("aihighlightflex"));
        // The custom control's data carries the tag under data, then result, then light.
        Map<?, ?> data = (Map<?, ?>) page.<CustomControl>getControl("resumesummary").getData();
        assertEquals("Fast learner", ((Map<?, ?>) ((Map<?, ?>) data.get("data")).get("result")).get("light"));
        // The lock icon opens the lock record itself, matched by its primary key.
        page.click("anotherlockvector");
        assertEquals(lock.getPkValue(), ((BaseShowParameter) page.shownForms.get(1)).getPkId());
    }

    @Test
    public void detailUnlocksAfterConfirmingAndChecksTheLicence() {
        // With the lock held by the current user, the unlock button appears, and the lock is
        // removed only after the confirmation is answered Yes; the licence check still refuses
        // changestageright afterwards.
        seed.lock(ann, seed.recruiter);
        FormView page = open();
        assertEquals(Boolean.TRUE, page.visible.get("bar_unlock"));
        page.invokeOperation("unlock");
        assertEquals("确定解除Ann CV的流程锁定吗？", page.confirmMessage);
        page.answerConfirm(MessageBoxResult.Yes);
        assertTrue(DataStore.load("tsirm_appfileflowlock", null, null).isEmpty());
        assertFalse(page.invokeOperation("changestageright").isSuccess());
        assertEquals("forbidden", page.shownForms.get(2).getCustomParam("noticetype"));
    }

    @Test
    public void processBarSumsStageTimesAndEndsWithTheStatusNodes() {
        // The file at index 1 of the unfiltered load is moved to Interview, with a modifytime of
        // 5h after the epoch.
        DynamicObject file = DataStore.load("tsirm_appfile", null, null).get(1);
        file.set("recrustg", seed.interview);
        file.set("modifytime", new Date(5 * 3_600_000L));
        DataStore.save(file);
        // Screening was entered at 0 and Interview at 1h. Screening's time runs until the next
        // entry, giving 1h0min, and Interview's runs from 1h to the modifytime, giving 4h0min.
        record("tsirm_appfiletrace", "appfile", file, "inrecrustg", seed.screening, "inctlinktime", new Date(0L), "createtime", new Date(0L));
        record("tsirm_appfiletrace", "appfile", file, "inrecrustg", seed.interview, "inctlinktime", new Date(3_600_000L), "createtime", new Date(1L));
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("tsirm_appfileprocess");
        parameter.setCustomParam("appFileId", file.getLong("id"));
        FormView view = Host.open(parameter);
        @SuppressWarnings("unchecked")
        List<Map<String, String>> nodes = (List<Map<String, String>>) view.<CustomControl>getControl("customcontrolap").getData();
        assertEquals("1", nodes.get(0).get("status"));
        assertEquals("耗时:1h0min", nodes.get(0).get("desc"));
        assertEquals("3", nodes.get(1).get("status"));
        assertEquals("耗时:4h0min", nodes.get(1).get("desc"));
        // The status node follows the stage nodes, here reading 已淘汰, and the page also embeds the
        // trace list.
        assertEquals("已淘汰", nodes.get(2).get("name"));
        assertEquals("tsirm_appfiletrace", ((ListShowParameter) view.shownForms.get(0)).getBillFormId());
    }

    @Test
    public void examRecordChecksTheFileAndReportsToTheParent() {
        FormView page = open();
        // regmarkright opens the exam form for Ann, with examtype "1" preset.
        assertTrue(page.invokeOperation("regmarkright").isSuccess());
        FormShowParameter exam = page.shownForms.get(1);
        FormView examView = Host.open(exam);
        assertEquals(ann.getPkValue(), ((DynamicObject) examView.getModel().getValue("appfile")).getPkValue());
        assertEquals("1", examView.getModel().getValue("examtype"));
        AttachmentPanel panel = examView.getControl("attachmentpanelap");
        // Six attachments passed to the panel's before-upload listeners are refused with an error
        // notice, and the upload is cancelled.
        BeforeUploadEvent upload = new BeforeUploadEvent(panel, Collections.nCopies(6, Collections.emptyMap()));
        panel.getUploadListeners().forEach(l -> l.beforeUpload(upload));
        assertEquals(Collections.singletonList("error: 文件数量应小于5个。"), examView.notices);
        assertTrue(upload.isCancel());
        // A successful save reports on the detail page, not on the exam form, and closes the exam
        // form.
        assertTrue(examView.invokeOperation("save").isSuccess());
        assertEquals(Collections.singletonList("success: 录入成功。"), page.notices);
        assertTrue(examView.closed);

        // With status D, the same exam form refuses the save with a tip that names the status.
        ann.set("filestatus", "D");
        DataStore.save(ann);
        examView = Host.open(exam);
        assertFalse(examView.invokeOperation("save").isSuccess());
        assertEquals("tip: Ann当前状态为“已转变”，不能执行“录入笔试结果”操作。", examView.notices.get(0));

        examView.close();
        // With chanrgrange "1" and the handler changed to Li, the save is refused with an error
        // about the handler's permission.
        exam.setCustomParam("chanrgrange", "1");
        ann.set("handler", record("bos_user", "name", "Li"));
        DataStore.save(ann);
        examView = Host.open(exam);
        examView.invokeOperation("save");
        assertEquals("error: 交付人权限发生变化，无法执行录入笔试结果。", examView.notices.get(0));
    }

    @Test
    public void contactsAndOtherApplicationsPages() {
        // The contact form takes the résumé id as its embedded join value. attedit switches it to
        // edit mode and shows attsave, and save returns it to view mode and shows attedit.
        DynamicObject contact = DataStore.load("tsirm_percontact", null, null).get(0);
        BaseShowParameter contactParameter = new BaseShowParameter();
        contactParameter.setFormId("tsirm_percontact");
        contactParameter.setPkId(contact.getPkValue());
        contactParameter.setCustomParam("embedform_joinfieldvalue", ann.getDynamicObject("stdrsm").getPkValue());
        FormView contactView = Host.open(contactParameter);
        contactView.itemClick("advcontoolbarap", "attedit", "");
        assertEquals(OperationStatus.EDIT, contactView.getFormShowParameter().getStatus());
        assertEquals(Boolean.TRUE, contactView.visible.get("attsave"));
        contactView.invokeOperation("save");
        assertEquals(OperationStatus.VIEW, contactView.getFormShowParameter().getStatus());
        assertEquals(Boolean.TRUE, contactView.visible.get("attedit"));

        // Bob belongs to another employee, so the other-applications list embedded in tabotherapp
        // still shows only Ann again.
        seed.file("Bob", "A");
        ListView list = Host.open(open().shownForms.get(0));
        assertEquals("tabotherapp", list.getFormShowParameter().getOpenStyle().getTargetKey());
        assertEquals(1, list.rows.size());
        assertEquals("Ann again", list.rows.get(0).getString("name"));
        // The link in the position column opens that position.
        list.hyperLinkClick("position_name", 0);
        assertEquals(seed.position.getPkValue(), ((BaseShowParameter) list.shownForms.get(0)).getPkId());

        // The result form turns the HTML message into lines split at each <br/>, with no trailing
        // separator, and btnmore passes pkNumbers on to the form it opens.
        FormShowParameter result = new FormShowParameter();
        result.setFormId("tsirm_appfileopresult");
        result.setCustomParam("title", "Done");
        result.setCustomParam("errorMsg", "<div>First<br/>Second<br/></div>");
        result.setCustomParam("hasMore", Boolean.TRUE);
        result.setCustomParam("pkNumbers", Arrays.asList("AF-1"));
        FormView resultView = Host.open(result);
        assertEquals("First" + System.lineSeparator() + "Second", resultView.getModel().getValue("content"));
        resultView.click("btnmore");
        assertEquals(Collections.singletonList("AF-1"), resultView.shownForms.get(0).getCustomParam("pkNumbers"));
    }

    /**
     * Opens Ann's detail page in view mode, built from what the store holds at the time of the
     * call.
     */
    private FormView open() {
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setFormId("tsirm_appfile");
        parameter.setPkId(ann.getPkValue());
        parameter.setStatus(OperationStatus.VIEW);
        return Host.open(parameter);
    }
}
