/*
 * Drives the recommendation pages through Host against a DataStore that seed refills before each
 * test. The data is a current handler user, one application file with an employee head image and a
 * position, and three recommend records: one already fed back, one open record that has a pending
 * task, and one owned by another user. Tests open lists and forms, select rows, click buttons and
 * invoke operations. They then check the stored records, the notices, the dialogs each page showed
 * and what a dialog returned. Dialog chains are followed by opening the show parameter a page
 * recorded, and where a parent is needed it shows the form before the test opens it.
 */
package kd.tsc.tsirm.formplugin.web.recommend;

import static kd.bos.host.DataStore.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSONArray;

import kd.bos.base.BaseShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.host.DataStore;
import kd.bos.host.Host;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;

/** Recommendation records: the handler's list, feedback one by one or in a batch, and the dialogs around them. */
public class RecommendTest {
    /**
     * Made the current user by seed, so the list assertions count only records this user handles.
     */
    private DynamicObject handler;
    /**
     * Has feedback status 3 and conclusion 1, and serves as the record that can no longer take
     * feedback.
     */
    private DynamicObject fedBack;
    /**
     * The handler's record with status 1 and a current createtime, and the only record that has a
     * recommend task.
     */
    private DynamicObject open;
    /**
     * Handled by a second user, so it must stay out of the handler's lists below.
     */
    private DynamicObject other;

    @Before
    public void seed() {
        DataStore.clear();
        handler = record("bos_user", "name", "Wang");
        RequestContext.get().setCurrUserId(handler.getLong("id"));
        DynamicObject employee = record("hrpi_employee", "headsculpture", "img/c.png");
        DynamicObject file = record("tsirm_appfile", "name", "Candidate", "employee", employee,
                "position", record("tsirm_position", "name", "Developer"));
        // One screening batch dated at epoch 0, shared by both handler records.
        DynamicObject batch = record("tsirm_resscr", "dtfilterrecommendtime", new Date(0L));
        fedBack = record("tsirm_recommend", "filterhandlepeople", handler, "filterfeedbackstatus", "3",
                "filterfeedbackconclusion", "1", "appfile", file, "recruitmentposition", file.get("position"), "resscr", batch);
        open = record("tsirm_recommend", "filterhandlepeople", handler, "filterfeedbackstatus", "1", "createtime", new Date(),
                "appfile", file, "recruitmentposition", file.get("position"), "resscr", batch);
        other = record("tsirm_recommend", "filterhandlepeople", record("bos_user", "name", "Li"), "filterfeedbackstatus", "1");
        // The single task starts at A. Its change to C is how the tests see that feedback on open
        // went through.
        record("tsirm_recommendtask", "recommend", open, "taskstatus", "A");
    }

    @Test
    public void listShowsTheHandlersRecordsAndOpensBatchFeedback() {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("tsirm_recommend");
        // As a home-page entry, the list gets a home flag and time code 10, and that code becomes
        // the second common filter's default.
        parameter.setCustomParam("isHomeFlag", true);
        parameter.setCustomParam("homeTimeCode", "10");
        // A status 2 record dated at epoch 0. It passes the status defaults 1 and 2 but is
        // expected to fall outside time code 10, which leaves only open listed.
        DynamicObject old = record("tsirm_recommend", "filterhandlepeople", handler, "filterfeedbackstatus", "2", "createtime", new Date(0L));
        ListView list = Host.open(parameter);
        // fedBack is missing as well, because its status 3 lies outside the defaults 1 and 2.
        assertEquals(Collections.singletonList(open.getPkValue()), Arrays.asList(list.rows.stream().map(DynamicObject::getPkValue).toArray()));
        assertEquals(Arrays.asList("1", "2"), list.commonFilterColumns.get(0).getDefaultValues());
        assertEquals("filterfeedbackstatus", list.commonFilterColumns.get(0).getFieldName());
        assertEquals(Collections.singletonList("10"), list.commonFilterColumns.get(1).getDefaultValues());
        // Deleting the old record puts the handler back at two records for the plain list opened
        // next.
        DataStore.delete("tsirm_recommend", new QFilter("id", "=", old.getPkValue()).toArray());
        parameter = new ListShowParameter();
        parameter.setBillFormId("tsirm_recommend");
        list = Host.open(parameter);
        // Without the home parameters, the list shows fedBack and open but not other.
        assertEquals(2, list.rows.size());
        assertFalse(list.invokeOperation("save").isSuccess());

        // fedBack is found by primary key, because the test does not fix the row order.
        list.select(indexOf(list, fedBack));
        list.itemClick("toolbarap", "btn_feedback", "feedback");
        // Feedback on fedBack alone is refused with an error notice, and no dialog is shown.
        assertEquals("error: 只能对反馈状态为“未反馈”的数据进行反馈。", list.notices.get(0));

        // With both rows selected, the button opens a modal dialog whose pks parameter joins the
        // row ids with commas in row order, for example 5,6.
        list.select(0, 1);
        list.itemClick("toolbarap", "btn_feedback", "feedback");
        FormShowParameter dialog = list.shownForms.get(0);
        assertEquals("tsirm_dofilterfeedbackir", dialog.getFormId());
        assertEquals(ShowType.Modal, dialog.getOpenStyle().getShowType());
        assertEquals(list.rows.get(0).getPkValue() + "," + list.rows.get(1).getPkValue(), dialog.getCustomParam("pks"));

        FormView feedback = Host.open(dialog);
        // Confirming without a conclusion gives a tip and leaves the dialog open.
        feedback.click("btnok");
        assertEquals("tip: 请反馈“筛选结论”。", feedback.notices.get(0));
        feedback.getModel().setValue("filterfeedbackconclusion", "3");
        feedback.getModel().setValue("filteropinion", "No fit");
        // With conclusion 3 and an opinion, the dialog closes and writes both values to open.
        // fedBack keeps conclusion 1, and open's task moves to C.
        feedback.click("btnok");
        assertTrue(feedback.closed);
        assertEquals("3", load(open).getString("filterfeedbackstatus"));
        assertEquals("No fit", load(open).getString("filteropinion"));
        assertEquals("1", load(fedBack).getString("filterfeedbackconclusion"));
        assertEquals("C", DataStore.load("tsirm_recommendtask", null, null).get(0).getString("taskstatus"));

        ListShowParameter noticeLink = new ListShowParameter();
        // The tsirm_recommendself list, the target of the notice link, also shows the handler's
        // two records.
        noticeLink.setBillFormId("tsirm_recommendself");
        assertEquals(2, Host.<ListView>open(noticeLink).rows.size());
    }

    @Test
    public void singleFeedbackNeedsAConclusionAndThenLocksTheRecord() {
        // headimg shows the employee's headsculpture under /fileserver/, so img/c.png becomes
        // /fileserver/img/c.png.
        FormView view = openRecord("tsirm_recommend", open);
        assertEquals("/fileserver/img/c.png", view.<Image>getControl("headimg").getUrl());
        // A save without a conclusion fails and leaves a tip.
        assertFalse(view.invokeOperation("save").isSuccess());
        assertEquals("tip: 请反馈“筛选结论”。", view.notices.get(0));

        // After a conclusion is set, afterDoOperation is called by hand with a failed save result.
        // The task must stay at A, so only a successful save moves it.
        view.getModel().setValue("remarkconclusionradio", "1");
        OperationResult failed = new OperationResult();
        failed.setSuccess(false);
        view.getPlugins().get(0).afterDoOperation(new AfterDoOperationEventArgs(new FormOperate("save", OperateOption.create(), view), failed));
        assertEquals("A", DataStore.load("tsirm_recommendtask", null, null).get(0).getString("taskstatus"));
        // The real save stores conclusion 1 and status 3 and moves the task to C.
        assertTrue(view.invokeOperation("save").isSuccess());
        assertEquals("1", load(open).getString("filterfeedbackconclusion"));
        assertEquals("3", load(open).getString("filterfeedbackstatus"));
        assertEquals("C", DataStore.load("tsirm_recommendtask", null, null).get(0).getString("taskstatus"));

        // Reopening the record now gives view status, and the remark panel's metadata colour
        // becomes #E8F8EE.
        FormView done = openRecord("tsirm_recommend", open);
        assertEquals(kd.bos.bill.OperationStatus.VIEW, done.getFormShowParameter().getStatus());
        assertEquals("#E8F8EE", done.controlMetadata.get("remarkpanel").get("c"));
    }

    @Test
    public void feedbackInfoShowsTheConclusionOrNothingWhileOpen() {
        // The remark is saved on fedBack so that the info page can read it from the store.
        fedBack.set("txtfilterremarks", "Strong Java");
        DataStore.save(fedBack);
        FormView info = openRecord("tsirm_filterfeedbackinfoir", fedBack);
        assertEquals("Strong Java", info.<Label>getControl("filterremark").getText());
        // Conclusion 1 is shown with the label text asserted here.
        assertEquals("通过", info.<Label>getControl("remarkdesc").getText());

        // For the open record the caller passes status 1 as a parameter, and the conclusion label
        // is then left without text.
        BaseShowParameter openOne = parameter("tsirm_filterfeedbackinfoir", open);
        openOne.setCustomParam("filterfeedbackstatus", "1");
        FormView untouched = Host.open(openOne);
        assertNull(untouched.<Label>getControl("remarkdesc").getText());
    }

    @Test
    public void repeatDialogReturnsTheDeselectedTasks() {
        // The parent's first plugin is the close callback target, with action id repeat.
        FormView parent = Host.open(plain("tsirm_operationresult"));
        FormShowParameter repeat = plain("tsirm_repeatfilterrecommend");
        // The repeat list is a JSON array of the two record ids, for example [5,6]. successPkIds
        // is passed through as a plain string.
        repeat.setCustomParam("repeatRecommendList", "[" + open.getPkValue() + "," + fedBack.getPkValue() + "]");
        repeat.setCustomParam("successPkIds", "[7]");
        repeat.setCloseCallBack(new kd.bos.form.CloseCallBack(parent.getPlugins().get(0), "repeat"));
        parent.showForm(repeat);
        FormView dialog = Host.open(repeat);
        // There is one entry row per listed record, showing its stored conclusion as a label, and
        // every row starts selected.
        assertEquals(2, dialog.getModel().getEntryEntity("entryentity").size());
        assertEquals("通过", dialog.getModel().getEntryEntity("entryentity").get(0).getString("filterfeedbackconclusion"));
        EntryGrid grid = dialog.getControl("entryentity");
        assertEquals(2, grid.getSelectRows().length);
        // Once only row 0 stays selected, btnok returns just that row's record id, along with the
        // unchanged successPkIds string, and closes.
        grid.selectRows(new int[]{0}, 0);
        dialog.click("btnok");
        @SuppressWarnings("unchecked")
        Map<String, Object> returned = (Map<String, Object>) dialog.returnedData;
        assertEquals(Collections.singletonList(open.getPkValue()), returned.get("repeatRecommendList"));
        assertEquals("[7]", returned.get("successPkIds"));
        assertTrue(dialog.closed);
    }

    @Test
    public void smallDialogsReturnWhatTheyWereGiven() {
        FormShowParameter noEmail = plain("tsirm_filterrecommnotifynoemail");
        // The no-email dialog shows the names it was given and returns the key of the button that
        // was clicked.
        noEmail.setCustomParam("presenteeWithoutEmailList", "Wang, Li");
        FormView noEmailView = Host.open(noEmail);
        assertEquals("Wang, Li", noEmailView.getModel().getValue("txtuserwithoutemail"));
        noEmailView.click("btnok");
        assertEquals("btnok", noEmailView.returnedData);

        FormShowParameter result = plain("tsirm_operationresult");
        // Given as a JSONArray, the ids come back from nextstep as a list of Longs.
        result.setCustomParam("successPkIds", new JSONArray(Arrays.asList(1L, 2L)));
        FormView resultView = Host.open(result);
        resultView.click("nextstep");
        assertEquals(Arrays.asList(1L, 2L), resultView.returnedData);

        // The confirm dialog is shown by a parent first. On showinterviewbtn it returns its wait
        // key, closes, and makes the parent show the calendar as that parent's second shown form,
        // with entrance 2.
        FormView parent = Host.open(plain("tsirm_operationresult"));
        FormShowParameter confirm = plain("tsirm_confirmshowinterviewir");
        parent.showForm(confirm);
        FormView confirmView = Host.open(confirm);
        confirmView.click("showinterviewbtn");
        assertEquals("wait_tsirm_intvcalendarir", confirmView.returnedData);
        assertTrue(confirmView.closed);
        assertEquals("tsirm_intvcalendarir", parent.shownForms.get(1).getFormId());
        assertEquals("2", parent.shownForms.get(1).getCustomParam("entrance"));
        // The parent is the only view the dialog sent anything to.
        assertEquals(Collections.singletonList(parent), confirmView.sentViews);
    }

    private static FormShowParameter plain(String formId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        return parameter;
    }

    /**
     * The primary key makes the form open on that record.
     */
    private static BaseShowParameter parameter(String formId, DynamicObject record) {
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(record.getPkValue());
        return parameter;
    }

    private static FormView openRecord(String formId, DynamicObject record) {
        return Host.open(parameter(formId, record));
    }

    /**
     * Reloads by id so that assertions see saved values and not the in-memory seed object.
     */
    private static DynamicObject load(DynamicObject record) {
        return DataStore.load("tsirm_recommend", new QFilter("id", "=", record.getPkValue()).toArray(), null).get(0);
    }

    /**
     * Returns the index of the row with the record's primary key, and fails the test if no row has
     * it.
     */
    private static int indexOf(ListView list, DynamicObject record) {
        for (int i = 0; i < list.rows.size(); i++) {
            if (list.rows.get(i).getPkValue().equals(record.getPkValue())) {
                return i;
            }
        }
        throw new AssertionError("not listed");
    }

}
