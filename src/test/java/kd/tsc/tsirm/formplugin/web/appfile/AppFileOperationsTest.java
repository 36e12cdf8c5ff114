/*
 * Drives the application-file query list through the test host, using an in-memory store that
 * AppFileSeed fills before each test. Each test selects rows by primary key through indexOf, then
 * invokes a list operation or toolbar item. It then checks the notices, the confirmation text, the
 * forms the list showed and the records reloaded from the store. Dialogs the list shows are opened
 * in turn with Host.open from their recorded show parameter, so one test can follow a flow from
 * list to dialog to store. The list field is rebuilt by openList whenever seeded locks or feedback
 * must appear in its rows and cells.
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
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.host.DataStore;
import kd.bos.host.Host;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;

/** The application-file list's operations and the dialogs they open. */
public class AppFileOperationsTest {
    private AppFileSeed seed;
    private DynamicObject ann;
    private DynamicObject bob;
    /**
     * Opened in seed(); tests that record locks or feedback afterwards replace it, because a
     * view's rows and cells are the ones built when it opened.
     */
    private ListView list;

    @Before
    public void seed() {
        // Constructing the seed clears the store and makes the recruiter the current user, so it
        // must come before any record is created or the list is opened.
        seed = new AppFileSeed();
        // Ann is in status A and Bob in status C; the tests below expect A to allow elimination
        // and C to allow recovery, and they expect C to be reported as “已淘汰”.
        ann = seed.file("Ann", "A");
        bob = seed.file("Bob", "C");
        list = openList();
    }

    @Test
    public void unlockValidatesConfirmsThenUnlocksOneRow() {
        // The lock is held by the seeded recruiter, who is the current user, so it counts as the
        // user's own lock; the list is reopened so the new view is built with it.
        seed.lock(ann, seed.recruiter);
        list = openList();
        // With two rows selected, the operation is refused before any confirmation, with a tip
        // that only one row may be used.
        list.select(0, 1);
        assertFalse(list.invokeOperation("unlock").isSuccess());
        assertTrue(list.notices.contains("tip: 只能选择1条数据执行"));

        list.select(indexOf(ann));
        // Success here only means the confirmation was raised: the lock record stays stored until
        // the answer Yes, after which it is gone and the selection is cleared.
        assertTrue(list.invokeOperation("unlock").isSuccess());
        assertEquals("确定解除Ann CV的流程锁定吗？", list.confirmMessage);
        assertEquals(1, DataStore.load("tsirm_appfileflowlock", null, null).size());
        list.answerConfirm(MessageBoxResult.Yes);
        assertTrue(DataStore.load("tsirm_appfileflowlock", null, null).isEmpty());
        assertTrue(list.getSelectedRows().isEmpty());

        // A lock held by another user, Li, cannot be released from this list.
        seed.lock(bob, record("bos_user", "name", "Li"));
        list.select(indexOf(bob));
        assertFalse(list.invokeOperation("unlock").isSuccess());
    }

    @Test
    public void transferAndChangeStageAreStoppedByTheLicence() {
        // Without the licence, each of the two operations fails and shows one notice form of type
        // forbidden, so the list ends up with two shown forms.
        list.select(indexOf(ann));
        assertFalse(list.invokeOperation("changestageright").isSuccess());
        assertEquals("forbidden", list.shownForms.get(0).getCustomParam("noticetype"));
        assertFalse(list.invokeOperation("transferposright").isSuccess());
        assertEquals(2, list.shownForms.size());
    }

    @Test
    public void eliminationReachesTheStoredFilesAndEndsTheirStage() {
        // The trace says Ann entered Screening three hours ago, so the process bar built after
        // elimination should report about 3h for that stage. It is checked only as a prefix
        // because the minutes depend on when the test runs.
        record("tsirm_appfiletrace", "appfile", ann, "inrecrustg", seed.screening, "inctlinktime",
                new Date(System.currentTimeMillis() - 3 * 3_600_000L));
        list.select(indexOf(ann));
        // The toolbar button opens the elimination dialog, which the test then opens itself from
        // the recorded show parameter.
        list.itemClick("tbmain", "bar_eliminate", "");
        FormShowParameter dialog = list.shownForms.get(0);
        assertEquals("tsirm_appfileeliminate", dialog.getFormId());
        FormView eliminate = Host.open(dialog);
        // The reason picker is limited to group 1020, which is the group given to the seeded
        // reason, so that reason can be picked.
        eliminate.f7Select("eliminationreason");
        assertEquals("[group = 1020]", ((ListShowParameter) eliminate.shownForms.get(0)).getListFilterParameter().getQFilters().toString());
        eliminate.getModel().setValue("eliminationreason", seed.reason.getPkValue());
        // ensure stores the status and reason on the file and closes the dialog; the success
        // notice lands on the list, not on the dialog.
        eliminate.invokeOperation("ensure");
        assertTrue(eliminate.closed);
        DynamicObject stored = load(ann);
        assertEquals("C", stored.getString("filestatus"));
        assertEquals("Strong skills", stored.getDynamicObject("eliminationreason").getString("name"));
        assertEquals("success: “淘汰”成功。", list.notices.get(0));
        // The process page is opened separately with the file id, so the test can read the node
        // list held by its custom control.
        FormShowParameter process = new FormShowParameter();
        process.setFormId("tsirm_appfileprocess");
        process.setCustomParam("appFileId", ann.getLong("id"));
        @SuppressWarnings("unchecked")
        List<Map<String, String>> nodes = (List<Map<String, String>>) Host.open(process).<CustomControl>getControl("customcontrolap").getData();
        assertTrue(nodes.get(0).get("desc").startsWith("耗时:3h"));
    }

    @Test
    public void filesInTheWrongStatusAreListedOrSkipped() {
        list.select(indexOf(bob));
        // Bob's status C is not eligible, so with a single row selected the operation fails and
        // shows the result form instead of a confirmation.
        assertFalse(list.invokeOperation("eliminateright").isSuccess());
        FormShowParameter result = list.shownForms.get(0);
        assertEquals("tsirm_appfileopresult", result.getFormId());
        FormView resultView = Host.open(result);
        // The content holds one line per refused file, each ending in a line separator; btnmore
        // stays hidden, and btnok returns an empty list to the caller.
        assertEquals("Bob当前状态为“已淘汰”，不能执行“淘汰”操作。" + System.lineSeparator(), resultView.getModel().getValue("content"));
        assertEquals(Boolean.FALSE, resultView.visible.get("btnmore"));
        resultView.click("btnok");
        assertEquals(Collections.emptyList(), resultView.returnedData);

        // With Ann and Bob both selected, the one ineligible file is counted in a confirmation;
        // answering Yes opens the elimination dialog with only Ann's id in appFileIdList.
        list.select(0, 1);
        list.invokeOperation("eliminateright");
        assertEquals("1名候选人当前状态不能执行“淘汰”，是否继续处理其余1名候选人？", list.confirmMessage);
        list.answerConfirm(MessageBoxResult.Yes);
        FormShowParameter dialog = list.shownForms.get(1);
        assertEquals("tsirm_appfileeliminate", dialog.getFormId());
        assertEquals(Collections.singletonList(ann.getPkValue()), dialog.getCustomParam("appFileIdList"));
    }

    @Test
    public void recoveryOfOneRowValidatesThenRecovers() {
        // Recovery works on Bob, in status C, and sets him back to A; Ann, already in A, is
        // refused.
        list.select(indexOf(bob));
        assertTrue(list.invokeOperation("recoveryvalidate").isSuccess());
        assertEquals("A", load(bob).getString("filestatus"));
        assertEquals("success: 恢复成功。", list.notices.get(0));

        list.select(indexOf(ann));
        assertFalse(list.invokeOperation("recoveryvalidate").isSuccess());
    }

    @Test
    public void stageDialogOffersTheProcessAndItsChoiceReachesTheFiles() {
        // The dialog is registered on the list, with a close callback to the list's second plugin
        // under the changestageright key, before the dialog is opened.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("tsirm_changestagestatus");
        parameter.setCustomParam("appFileIdList", Arrays.asList(ann.getLong("id")));
        parameter.setCloseCallBack(new CloseCallBack(list.getPlugins().get(1), "changestageright"));
        list.showForm(parameter);
        FormView dialog = Host.open(parameter);
        // Stages come from the process entries in their order, and the status combo stays disabled
        // until a stage is picked.
        assertEquals(Arrays.asList("Screening", "Interview"), captions(dialog, "recruitmentstage"));
        assertEquals(Boolean.FALSE, dialog.enabled.get("recruitmentstatus"));
        // Combo values are primary keys as strings. Picking Interview offers only Passed, from
        // that entry's sub-entries, and picking Passed offers only the reason listed in its reason
        // entries.
        dialog.getModel().setValue("recruitmentstage", String.valueOf(seed.interview.getPkValue()));
        assertEquals(Collections.singletonList("Passed"), captions(dialog, "recruitmentstatus"));
        dialog.getModel().setValue("recruitmentstatus", String.valueOf(seed.passed.getPkValue()));
        assertEquals(Collections.singletonList("Strong skills"), captions(dialog, "reason"));
        dialog.getModel().setValue("reason", String.valueOf(seed.reason.getPkValue()));
        dialog.click("btn_ok");
        // The button runs an operation whose appFileIdList variable is the id list rendered as a
        // string; the stored file then carries the chosen stage and status.
        assertEquals("[" + ann.getPkValue() + "]", dialog.operations.get(0).getOption().getVariableValue("appFileIdList"));
        DynamicObject stored = load(ann);
        assertEquals("Interview", stored.getDynamicObject("recrustg").getString("name"));
        assertEquals("Passed", stored.getDynamicObject("recrustatus").getString("name"));

        // Only Bob's position changes, to one whose process has no entries, and then no stages are
        // offered, so the options follow the process of the file's position.
        bob.set("position", record("tsirm_position", "name", "Tester", "recruproc", record("tsrbd_recruproc", "name", "Empty")));
        DataStore.save(bob);
        FormShowParameter bare = new FormShowParameter();
        bare.setFormId("tsirm_changestagestatus");
        bare.setCustomParam("appFileIdList", Arrays.asList(bob.getLong("id")));
        assertTrue(captions(Host.open(bare), "recruitmentstage").isEmpty());
    }

    @Test
    public void operationColumnFollowsLocksAndFeedback() {
        // Ann is locked by the current user and Bob by Li. Ann also gets one recommendation whose
        // feedback list later shows one row, and the third item in Ann's column is expected to
        // read "1".
        seed.lock(ann, seed.recruiter);
        seed.lock(bob, record("bos_user", "name", "Li"));
        record("tsirm_recommend", "appfile", ann, "filterfeedbackstatus", "3", "filterfeedbackconclusion", "1");
        list = openList();
        List<OperationColItem> annItems = items(indexOf(ann));
        assertTrue(annItems.get(0).isVisible());
        assertTrue(annItems.get(1).isVisible());
        assertEquals("1", annItems.get(2).getOperationName().getLocaleValue());
        assertFalse(annItems.get(4).isVisible());
        List<OperationColItem> bobItems = items(indexOf(bob));
        // On Bob's row, which another user has locked, the first item is greyed with #666666 and
        // the next two are hidden.
        assertEquals("#666666", bobItems.get(0).getForeColor());
        assertFalse(bobItems.get(1).isVisible());
        assertFalse(bobItems.get(2).isVisible());

        list.select(indexOf(ann));
        // flowlockstatus opens the lock form, and donothing_fifbnum1 opens Ann's feedback list:
        // 650px wide, captioned with the résumé name, and showing the feedback status column in
        // its single row.
        list.invokeOperation("flowlockstatus");
        assertEquals("tsirm_appfileflowlock", list.shownForms.get(0).getFormId());
        list.invokeOperation("donothing_fifbnum1");
        ListShowParameter feedback = (ListShowParameter) list.shownForms.get(1);
        assertEquals("Ann CV的反馈详情", feedback.getCaption());
        assertEquals("650px", feedback.getOpenStyle().getInlineStyleCss().getWidth());
        ListView feedbackList = Host.open(feedback);
        assertEquals(1, feedbackList.rows.size());
        assertTrue(feedbackList.cells.get(0).containsKey("filterfeedbackstatus"));
    }

    /**
     * Opens a new query-list view over whatever the store currently holds.
     */
    private ListView openList() {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("tsirm_appfilequerylist");
        return Host.open(parameter);
    }

    @SuppressWarnings("unchecked")
    private List<OperationColItem> items(int row) {
        return (List<OperationColItem>) list.cells.get(row).get("operatecol");
    }

    /**
     * Finds a file's row by primary key, since the tests don't rely on row order; a file that
     * isn't listed fails the test with an AssertionError.
     */
    private int indexOf(DynamicObject file) {
        for (int i = 0; i < list.rows.size(); i++) {
            if (list.rows.get(i).getPkValue().equals(file.getPkValue())) {
                return i;
            }
        }
        throw new AssertionError("not listed");
    }

    /**
     * Returns the captions of a combo's items, in order, in the current locale.
     */
    private static List<String> captions(FormView view, String key) {
        return view.<ComboEdit>getControl(key).getComboItems().stream().map(i -> i.getCaption().getLocaleValue())
                .collect(Collectors.toList());
    }

    /**
     * Reloads the file by primary key, so assertions see what the operations stored rather than
     * the in-memory object the seed returned.
     */
    private static DynamicObject load(DynamicObject file) {
        return DataStore.load("tsirm_appfile", new QFilter("id", "=", file.getPkValue()).toArray(), null).get(0);
    }
}
