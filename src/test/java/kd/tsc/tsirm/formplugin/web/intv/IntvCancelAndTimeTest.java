/*
 * Tests for the interview cancellation flow, the interviewer availability calendar pages and the
 * result-update bill, each run against a fresh IntvSeed. A test seeds tsirm_argintv records
 * through argIntv, opens list or form views with Host.open, and drives them with select,
 * invokeOperation, customEvent and click. It then checks the notices, the shown forms, the custom
 * parameters, the options of the latest operation and the stored records. The cancel tests follow
 * a set order: the list or task page opens tsirm_cancelintv_confirm, and that dialog's returned
 * data and close decide what the opener reports. The private helpers only build show parameters or
 * read the latest notice or operation option.
 */
package kd.tsc.tsirm.formplugin.web.intv;

import static kd.bos.host.DataStore.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.host.DataStore;
import kd.bos.host.Host;
import kd.bos.orm.query.QFilter;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.tsc.tsrbd.common.enums.AppingSceneEnum;

public class IntvCancelAndTimeTest {
    /**
     * FROM and TO bound a one-hour slot (3,600,000 ms), so the serialized available time is
     * [[1900000000000,1900003600000]].
     */
    private static final long FROM = 1_900_000_000_000L;
    private static final long TO = FROM + 3_600_000L;
    /**
     * Rebuilt in setUp so that no test sees another test's seeded records.
     */
    private IntvSeed seed;

    @Before
    public void setUp() {
        seed = new IntvSeed();
    }

    @Test
    public void cancelFromTaskListConfirmsAndReportsBack() {
        DynamicObject li = argIntv("Li", "A");
        DynamicObject zhang = argIntv("Zhang", "A");
        ListView list = openTaskList();
        list.select(0, 1);
        list.invokeOperation("bar_cancelintv");
        FormShowParameter confirm = list.shownForms.get(0);
        assertEquals("tsirm_cancelintv_confirm", confirm.getFormId());
        assertEquals(ShowType.Modal, confirm.getOpenStyle().getShowType());
        // The ids are joined with "、" in selection order; the confirm form and the later operation
        // option both use this string.
        assertEquals(li.getPkValue() + "、" + zhang.getPkValue(), confirm.getCustomParam("cancelIntv_argintvIds"));

        FormView confirmView = Host.open(confirm);
        confirmView.invokeOperation("btnok");
        // The send-message checkbox is never ticked, so sendMsg is "false" and no message is
        // recorded.
        assertEquals("false", option(confirmView).getVariableValue("sendMsg"));
        assertEquals(Collections.singletonMap("cancelSuccess", true), confirmView.returnedData);
        assertTrue(confirmView.closed);
        // The list reacts to cancelSuccess=true from the closed dialog with a success notice and
        // then a refresh operation.
        assertEquals("success: 取消成功，自动跳过面试已结束的候选人", last(list));
        assertEquals("refresh", list.operations.get(list.operations.size() - 1).getOperateKey());
        // Both cancelled rows move from status A to B.
        assertEquals(Arrays.asList("B", "B"), Arrays.asList(list.rows.get(0).getString("taskstatus"),
                list.rows.get(1).getString("taskstatus")));
        assertTrue(MessageCenterServiceHelper.SENT.isEmpty());
    }

    @Test
    public void cancelChecksGuardTheConfirmation() {
        for (int i = 0; i < 101; i++) {
            argIntv("C" + i, "A");
        }
        DynamicObject ended = argIntv("Li", "C");
        ListView list = openTaskList();
        // With no selection, the minimum-count check fires before any dialog can open.
        list.invokeOperation("bar_cancelintv");
        assertEquals("tip: 每次最少操作1人", last(list));
        int[] all = new int[101];
        Arrays.setAll(all, i -> i);
        list.select(all);
        list.invokeOperation("bar_cancelintv");
        assertEquals("tip: 每次最多操作100人", last(list));
        // Selecting only the ended row shows the ended check apart from the count checks.
        list.select(101);
        list.invokeOperation("bar_cancelintv");
        assertEquals("tip: 取消面试失败，面试已结束。", last(list));
        // None of the three rejected attempts opened the confirmation dialog.
        assertTrue(list.shownForms.isEmpty());
        assertEquals(ended.getPkValue(), list.rows.get(101).getPkValue());

        // The task info page cancels a single arrangement, so the id is passed without any "、"
        // separator.
        FormShowParameter task = plain("tsirm_intvinfo");
        task.setCustomParam("key_appFileTask", list.rows.get(0).getPkValue());
        task.setCustomParam("argintv", list.rows.get(0).getPkValue());
        task.setCustomParam("appfile", list.rows.get(0).getDynamicObject("appfile").getPkValue());
        FormView taskView = Host.open(task);
        taskView.invokeOperation("cancelIntv");
        assertEquals(String.valueOf(list.rows.get(0).getPkValue()),
                taskView.shownForms.get(0).getCustomParam("cancelIntv_argintvIds"));
    }

    @Test
    public void cancelCallbackShowsErrorWithoutSuccessAndIgnoresPlainClose() {
        argIntv("Li", "A");
        ListView list = openTaskList();
        list.select(0);
        list.invokeOperation("bar_cancelintv");
        FormView cancelled = Host.open(list.shownForms.get(0));
        int operations = list.operations.size();
        cancelled.invokeOperation("btncancel");
        assertTrue(cancelled.closed);
        // A plain cancel adds no operation to the list, so no refresh follows.
        assertEquals(operations, list.operations.size());

        list.invokeOperation("bar_cancelintv");
        // Index 1 because the dialog closed earlier stays in shownForms.
        FormView failed = Host.open(list.shownForms.get(1));
        // An empty map has no cancelSuccess key, so the list takes the result as failure, shows an
        // error and still refreshes.
        failed.returnDataToParent(new HashMap<>());
        failed.close();
        assertEquals("error: 取消失败，面试已结束", last(list));
        assertEquals("refresh", list.operations.get(list.operations.size() - 1).getOperateKey());
    }

    @Test
    public void confirmRequiresCancelSceneTemplateWhenSending() {
        DynamicObject cancelTemplate = seed.template(AppingSceneEnum.NOTICE_INTE_CANCEL, "Cancelled", "Sorry [name]");
        DynamicObject li = argIntv("Li", "A");
        DynamicObject ended = argIntv("Wu", "C");
        String ids = li.getPkValue() + "、" + ended.getPkValue();
        FormShowParameter parameter = plain("tsirm_cancelintv_confirm");
        parameter.setCustomParam("cancelIntv_argintvIds", ids);
        FormView view = Host.open(parameter);
        // The template area is hidden until chk_sendmsg is ticked, and it becomes mandatory once
        // shown.
        assertEquals(Boolean.FALSE, view.visible.get("flex_msgtemplate"));
        view.getModel().setValue("chk_sendmsg", true);
        assertEquals(Boolean.TRUE, view.visible.get("flex_msgtemplate"));
        assertTrue(view.<kd.bos.form.field.BasedataEdit>getControl("msgtemplate").isMustInput());
        view.invokeOperation("btnok");
        assertEquals("tip: 请选择消息模板", last(view));
        assertNull(view.returnedData);

        view.f7Select("msgtemplate");
        ListView lookUp = Host.open(view.shownForms.get(0));
        // The F7 lookup lists one row only: the template of the cancel scene.
        assertEquals(1, lookUp.rows.size());
        assertEquals(cancelTemplate.getPkValue(), lookUp.rows.get(0).getPkValue());
        view.f7Selected("msgtemplate", cancelTemplate.getPkValue());
        view.invokeOperation("btnok");
        OperateOption option = option(view);
        assertEquals("true", option.getVariableValue("sendMsg"));
        assertEquals(String.valueOf(cancelTemplate.getPkValue()), option.getVariableValue("candidateTemplateId"));
        // The operation option carries the send flag, the chosen template id and the same joined
        // id string.
        assertEquals(ids, option.getVariableValue("cancelIntv_argintvIds"));
        assertTrue(view.closed);
        // The ended arrangement (status C) keeps its status after the confirmation.
        assertEquals("C", DataStore.load("tsirm_argintv", new QFilter("id", "=", ended.getPkValue()).toArray(), null)
                .get(0).getString("taskstatus"));
        assertEquals(2, MessageCenterServiceHelper.SENT.size());
        // Two messages are recorded, and in the second one the template's [name] placeholder is
        // replaced with the candidate name "Li".
        assertEquals("Sorry Li", MessageCenterServiceHelper.SENT.get(1).getContent());
        assertEquals("li@mail", MessageCenterServiceHelper.SENT.get(0).getReceiverAddress());
    }

    @Test
    public void availableTimeDetailShowsTheCalendarAndArrangesFromIt() {
        DynamicObject file = seed.files("Li").get(0);
        DynamicObject calendar = new DynamicObject(new DynamicObjectType("tsirm_intvcalendar"));
        calendar.set("intver", seed.recruiter);
        DynamicObject row = calendar.getDynamicObjectCollection("entryentity").addNew();
        row.set("starttime", new Date(FROM));
        row.set("endtime", new Date(TO));
        DataStore.save(calendar);
        FormView popup = Host.open(plain("tsirm_filterfeedbackpop"));
        // VIEW status with pageState "2" shows the arrange button and hides confirm.
        FormShowParameter parameter = calendarPage("tsirm_intvcalendar", OperationStatus.VIEW, "2");
        parameter.setCustomParam("appFileId", Collections.singletonList(file.getLong("id")));
        popup.showForm(parameter);
        FormView page = Host.open(parameter);
        assertEquals("面试可约时间详情", parameter.getCaption());
        assertEquals(Boolean.TRUE, page.visible.get("arrangeintvap"));
        assertEquals(Boolean.FALSE, page.visible.get("confirmap"));

        // getIntvData replies by putting an intvData JSON string into the custom control's data,
        // with the appFileId list under param and the slots under ableTimes.
        page.customEvent("intvcalendarap", "getIntvData", "");
        JSONObject data = JSON.parseObject(calendarData(page).get("intvData"));
        assertEquals(file.getLong("id"), data.getJSONObject("param").getJSONArray("appFileId").getLongValue(0));
        assertEquals("[[" + FROM + "," + TO + "]]", data.getJSONArray("ableTimes").toJSONString());

        // Arranging opens tsirm_argintv with the same appFileId list, closes both the detail page
        // and the popup that opened it, and sends a view update to the popup.
        page.click("arrangeintvap");
        FormShowParameter arrange = page.shownForms.get(0);
        assertEquals("tsirm_argintv", arrange.getFormId());
        assertEquals(Collections.singletonList(file.getLong("id")), arrange.getCustomParam("appFileId"));
        assertTrue(page.closed);
        assertTrue(popup.closed);
        assertEquals(Collections.singletonList(popup), page.sentViews);
    }

    @Test
    public void detailButtonsFollowEntranceStatusAndPermission() {
        FormView homepage = Host.open(calendarPage("tsirm_intvcalendar", OperationStatus.VIEW, "1"));
        assertEquals(Boolean.TRUE, homepage.visible.get("closeap"));
        assertEquals(Boolean.FALSE, homepage.visible.get("arrangeintvap"));
        // An empty list withdraws the right; passing null in finally restores it so the later
        // opens and other tests get it back.
        PermissionServiceHelper.restrict("arrangeintvap", Collections.emptyList());
        try {
            FormView noRight = Host.open(calendarPage("tsirm_intvcalendar", OperationStatus.EDIT, "2"));
            assertEquals(Boolean.TRUE, noRight.visible.get("closeap"));
            assertEquals(Boolean.FALSE, noRight.visible.get("confirmap"));
        } finally {
            PermissionServiceHelper.restrict("arrangeintvap", null);
        }
        FormView edit = Host.open(calendarPage("tsirm_intvcalendar", OperationStatus.EDIT, "2"));
        assertEquals(Boolean.TRUE, edit.visible.get("confirmap"));
        assertEquals(Boolean.FALSE, edit.visible.get("arrangeintvap"));
        edit.click("confirmap");
        // Clicking confirm does not save directly; it posts customEvtName "submit" to the calendar
        // control.
        assertEquals("submit", calendarData(edit).get("customEvtName"));
    }

    @Test
    public void availableTimeSettingSavesTheUsersTimes() {
        FormShowParameter parameter = calendarPage("tsirm_intvcalendarir", OperationStatus.EDIT, "2");
        FormView page = Host.open(parameter);
        assertEquals("面试可约时间设置", parameter.getCaption());
        assertEquals(Boolean.FALSE, page.visible.get("closeap"));
        page.customEvent("intvcalendarap", "setIntvData", "[[" + FROM + "," + TO + "]]");
        assertEquals("success: 保存成功。", last(page));
        assertTrue(page.closed);

        FormView again = Host.open(calendarPage("tsirm_intvcalendarir", OperationStatus.EDIT, "2"));
        again.customEvent("intvcalendarap", "getIntvData", "");
        JSONObject data = JSON.parseObject(calendarData(again).get("intvData"));
        assertEquals("[[" + FROM + "," + TO + "]]", data.getJSONArray("ableTimes").toJSONString());
        // The one stored calendar belongs to seed.recruiter, so a later getIntvData returns the
        // same slot.
        assertEquals(seed.recruiter.getPkValue(),
                DataStore.load("tsirm_intvcalendar", null, null).get(0).getDynamicObject("intver").getPkValue());
    }

    @Test
    public void settingPageAsksBeforeClosingUnlessConfirmedOrUnchanged() {
        FormView page = Host.open(calendarPage("tsirm_intvcalendarir", OperationStatus.EDIT, "2"));
        page.userClose();
        assertFalse(page.closed);
        assertTrue(calendarData(page).get("customEvtName").startsWith("cancel"));
        // "true" means unsaved changes, so a confirmation is asked; No keeps the page open and Yes
        // closes it.
        page.customEvent("intvcalendarap", "closePageAgo_isChange", "true");
        assertNotNull(page.confirmMessage);
        page.answerConfirm(MessageBoxResult.No);
        assertFalse(page.closed);
        page.customEvent("intvcalendarap", "closePageAgo_isChange", "true");
        page.answerConfirm(MessageBoxResult.Yes);
        assertTrue(page.closed);

        FormView unchanged = Host.open(calendarPage("tsirm_intvcalendarir", OperationStatus.EDIT, "2"));
        // "false" means nothing changed, so the page closes without asking.
        unchanged.customEvent("intvcalendarap", "closePageAgo_isChange", "false");
        assertTrue(unchanged.closed);

        FormView confirmed = Host.open(calendarPage("tsirm_intvcalendarir", OperationStatus.EDIT, "2"));
        confirmed.click("confirmap");
        assertEquals("submit", calendarData(confirmed).get("customEvtName"));
        // After confirm (submit) has been clicked, userClose closes at once with no round trip to
        // the control.
        confirmed.userClose();
        assertTrue(confirmed.closed);
    }

    @Test
    public void resultUpdateBillNeverReportsChangesAndRefreshesTheList() {
        DynamicObject argIntv = argIntv("Li", "A");
        ListView list = openTaskList();
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("tsirm_argintv_totalresult");
        parameter.setPkId(argIntv.getPkValue());
        list.showForm(parameter);
        FormView bill = Host.open(parameter);
        // The flag key ends in the page id, so each opened bill keeps its own flag in the page
        // cache.
        String changeKey = "tsirm_argintvCHANGE" + bill.getPageId();
        assertFalse(bill.getModel().getDataChanged());
        bill.getPageCache().put(changeKey, "1");
        bill.getModel().setValue("interviewtitle", "Second round");
        assertNull(bill.getPageCache().get(changeKey));
        assertFalse(bill.getModel().getDataChanged());

        bill.getPageCache().put(changeKey, "1");
        // updatetotaoresult stores the edited title, refreshes the opening list and sends that
        // list an update.
        bill.invokeOperation("updatetotaoresult");
        assertNull(bill.getPageCache().get(changeKey));
        assertEquals("Second round", DataStore.load("tsirm_argintv", new QFilter("id", "=", argIntv.getPkValue()).toArray(), null)
                .get(0).getString("interviewtitle"));
        assertEquals("refresh", list.operations.get(0).getOperateKey());
        assertEquals(Collections.singletonList(list), bill.sentViews);
    }

    /**
     * Each arrangement takes the first seeded application file of the same name, with the name
     * also used as interviewtitle.
     */
    private DynamicObject argIntv(String name, String taskStatus) {
        return record("tsirm_argintv", "interviewtitle", name, "taskstatus", taskStatus,
                "appfile", seed.files(name).get(0));
    }

    private static ListView openTaskList() {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("tsirm_appfiletask");
        return Host.open(parameter);
    }

    /**
     * The tests use pageState "1" and "2"; together with status and the right, it decides which
     * buttons the calendar page shows.
     */
    private static FormShowParameter calendarPage(String formId, OperationStatus status, String pageState) {
        FormShowParameter parameter = plain(formId);
        parameter.setStatus(status);
        parameter.setCustomParam("pageState", pageState);
        return parameter;
    }

    private static FormShowParameter plain(String formId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        return parameter;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> calendarData(FormView view) {
        return (Map<String, String>) view.<CustomControl>getControl("intvcalendarap").getData();
    }

    /**
     * Reads the option of the latest operation on the view and fails with an exception if none
     * ran.
     */
    private static OperateOption option(FormView view) {
        return view.operations.get(view.operations.size() - 1).getOption();
    }

    /**
     * Notices are strings of the form "kind: text", and this reads the newest one.
     */
    private static String last(FormView view) {
        return view.notices.get(view.notices.size() - 1);
    }
}
