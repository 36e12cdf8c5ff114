/*
 * Tests for interview evaluation, driven through the statics of IntvEvlSeed on a fresh seed per
 * test. The evaluation bill sends its question tree as JSON to customcontrolap, takes answers back
 * through "change" events, and saves them after validation and a confirmation. The evaluation
 * list, the card list, the interview info page and the task detail page each open further pages
 * whose show parameters, visibility and refresh behaviour are checked. A permission change or a
 * restricted right stops an action before any page opens. The last group covers the questionnaire
 * selection tree: filtering, focus, search and the returned choice. Several tests switch the
 * current user with IntvEvlSeed.as before opening pages, because lists and actions depend on who
 * the interviewer is.
 */
package kd.tsc.tsirm.formplugin.web.intv;

import static kd.tsc.tsirm.formplugin.web.intv.IntvEvlSeed.bill;
import static kd.tsc.tsirm.formplugin.web.intv.IntvEvlSeed.days;
import static kd.tsc.tsirm.formplugin.web.intv.IntvEvlSeed.id;
import static kd.tsc.tsirm.formplugin.web.intv.IntvEvlSeed.last;
import static kd.tsc.tsirm.formplugin.web.intv.IntvEvlSeed.lastNotice;
import static kd.tsc.tsirm.formplugin.web.intv.IntvEvlSeed.list;
import static kd.tsc.tsirm.formplugin.web.intv.IntvEvlSeed.open;
import static kd.tsc.tsirm.formplugin.web.intv.IntvEvlSeed.pks;
import static kd.tsc.tsirm.formplugin.web.intv.IntvEvlSeed.refreshed;
import static kd.tsc.tsirm.formplugin.web.intv.IntvEvlSeed.stored;
import static kd.tsc.tsirm.formplugin.web.intv.IntvEvlSeed.update;
import static kd.bos.host.DataStore.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.tree.TreeNode;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.host.Host;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.ShowType;
import kd.bos.form.field.ComboItem;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.host.DataStore;
import kd.bos.mvc.form.FormView;

public class IntvEvaluationTest {
    /**
     * Recreated in setUp, so each test starts from the same seeded interviewers, files and
     * evaluations.
     */
    private IntvEvlSeed s;

    @Before
    public void setUp() {
        s = new IntvEvlSeed();
    }

    /**
     * Builds the evalResult payload that the control would send. It always includes a text answer
     * "Shop" for the skills dimension's first question, with the given comment; if javaAnswered is
     * true, it adds a choice answer picking option 0 of the second question. answers(false, "")
     * therefore carries only a text answer with an empty comment. isTestPass is always true.
     */
    private String answers(boolean javaAnswered, String comment) {
        JSONArray result = new JSONArray();
        if (javaAnswered) {
            result.add(new JSONObject().fluentPut("inspectDimid", s.skills.getString("id")).fluentPut("inspectQuid", id(s.skills, 1))
                    .fluentPut("suboptionId", id(s.skills, 1, 0)));
        }
        result.add(new JSONObject().fluentPut("inspectDimid", s.skills.getString("id")).fluentPut("inspectQuid", id(s.skills, 0))
                .fluentPut("subAnswer", "Shop").fluentPut("comment", comment));
        return new JSONObject().fluentPut("evalResult", result).fluentPut("isTestPass", true).toJSONString();
    }

    /**
     * With no parameters it passes evlId=1; otherwise the caller's pairs replace that default
     * completely.
     */
    private FormView evaluation(OperationStatus status, Object... params) {
        return bill("tsirm_intvevl", s.evlZhao.getPkValue(), status, params.length == 0 ? new Object[]{"evlId", 1} : params);
    }

    /**
     * Reads the JSON string stored under key (initData or initDataView) in the control data and
     * parses it as an array of dimensions.
     */
    private static JSONArray tree(FormView view, String key) {
        return JSON.parseArray((String) ((Map<?, ?>) view.<CustomControl>getControl("customcontrolap").getData()).get(key));
    }

    @Test
    public void editPageSendsTheTreeWithSavedAnswersPhotoChannelAndAiPanels() {
        // With intvfield and assessfield set to "1", the page shows the AI question panel and
        // hides the highlight panel.
        record("tsirm_paramconfig", "intvfield", "1", "assessfield", "1");
        update(s.evlZhao, "evalformdata_tag", answers(true, "solid"));
        update(s.argIntv, "interviewtheme", record("tsrbd_theme", "name", "Jetpack Compose"));
        FormView view = evaluation(OperationStatus.EDIT);
        JSONArray tree = tree(view, "initData");
        assertEquals("Attitude", tree.getJSONObject(0).getString("title"));
        JSONArray skills = tree.getJSONObject(1).getJSONArray("content");
        assertEquals("Java", skills.getJSONObject(0).getString("qTitle"));
        JSONArray options = skills.getJSONObject(0).getJSONArray("items");
        assertEquals("Poor", options.getJSONObject(0).getString("name"));
        // Only the saved option carries "checked"; the others have no key at all, not false.
        assertNull(options.getJSONObject(0).get("checked"));
        assertEquals(Boolean.TRUE, options.getJSONObject(1).getBoolean("checked"));
        assertEquals("Shop", skills.getJSONObject(1).getString("subAnswer"));
        // A saved comment comes back as subComment next to subAnswer.
        assertEquals("solid", skills.getJSONObject(1).getString("subComment"));
        assertTrue(view.<Image>getControl("photo").getUrl().endsWith("li.png"));
        assertEquals("Referral", view.<Label>getControl("channellabel").getText());
        assertEquals(Boolean.TRUE, view.visible.get("aiquestionflex"));
        assertEquals(Boolean.FALSE, view.visible.get("aihighlightflex"));
        // A "new" question request replies with the interview theme's name as a JSON array in
        // result.newQuestion.
        view.customEvent("interviewerquestion", "interviewerquestion", "{\"type\":\"new\"}");
        Map<?, ?> questions = (Map<?, ?>) ((Map<?, ?>) view.<CustomControl>getControl("interviewerquestion").getData()).get("data");
        assertEquals("[\"Jetpack Compose\"]", ((Map<?, ?>) questions.get("result")).get("newQuestion"));
    }

    @Test
    public void pageModesFollowStatusPreviewAndSelect() {
        update(s.evlZhao, "evalformdata_tag", answers(true, ""), "intvevlrslt", "B");
        // In VIEW status the tree is sent under initDataView with the saved choice checked, submit
        // is hidden and the input panels are disabled.
        FormView view = evaluation(OperationStatus.VIEW);
        assertTrue(tree(view, "initDataView").getJSONObject(1).toJSONString().contains("\"checked\":true"));
        assertEquals(Boolean.FALSE, view.visible.get("bar_submit1"));
        assertEquals(Boolean.FALSE, view.enabled.get("flexpanelap7"));
        assertEquals(Boolean.FALSE, view.enabled.get("attachmentpanelap"));
        // notpasstab shows because the saved result is "B".
        assertEquals(Boolean.TRUE, view.visible.get("notpasstab"));

        // A change event in VIEW status writes nothing to the customlabeldata cache.
        view.customEvent("customcontrolap", "change", "{}");
        assertNull(view.getPageCache().get("customlabeldata"));

        // selectMode sends an unanswered tree and takes the questionnaire name as evltitle.
        view = evaluation(OperationStatus.VIEW, "selectMode", true);
        assertFalse(tree(view, "initData").toJSONString().contains("checked"));
        assertEquals("Standard", view.getModel().getValue("evltitle"));

        // previewData content replaces the questionnaire tree, and evltitle gets a different
        // title.
        view = evaluation(OperationStatus.EDIT, "previewData", Collections.singletonMap("content", "[{\"title\":\"Draft\"}]"));
        assertEquals("Draft", tree(view, "initData").getJSONObject(0).getString("title"));
        assertEquals("通用型面试评价表 S-001", view.getModel().getValue("evltitle"));
    }

    @Test
    public void submitIsValidatedConfirmedAndSaved() {
        FormView view = evaluation(OperationStatus.EDIT);
        view.getPageCache().put("isUpdata", "0");
        // A change event sets the isUpdata flag to "1" and copies the payload into
        // evalformdata_tag, so submit validates what the control last sent.
        view.customEvent("customcontrolap", "change", "{\"isTestPass\":false,\"notFillDimens\":[\"Skills\"]}");
        assertEquals("1", view.getPageCache().get("isUpdata"));
        assertTrue(view.getModel().getValue("evalformdata_tag").toString().contains("Skills"));
        assertFalse(view.invokeOperation("submit").isSuccess());
        // Missing dimensions from notFillDimens are listed together with the empty result field in
        // one error.
        assertEquals("error: 请填写“Skills、评价结果”。", view.notices.get(0));
        assertEquals(Boolean.TRUE, view.visible.get("intvrsetip"));

        view.getModel().setValue("intvevlrslt", "A");
        // This submit also fails; its notice is the second, and the count check below shows that
        // each failed submit adds exactly one.
        view.customEvent("customcontrolap", "change", answers(false, "solid"));
        assertFalse(view.invokeOperation("submit").isSuccess());
        view.customEvent("customcontrolap", "change", answers(true, ""));
        assertFalse(view.invokeOperation("submit").isSuccess());
        // A choice answer with an empty comment still fails, this time on the form's required
        // items.
        assertEquals("error: 请填写“评价表必填项”。", view.notices.get(2));
        assertEquals(3, view.notices.size());

        view.customEvent("customcontrolap", "change", answers(true, "solid"));
        assertFalse(view.invokeOperation("submit").isSuccess());
        // Valid data triggers a confirmation instead of saving, and no notice is added.
        assertEquals("提交后不可修改，确认提交？", view.confirmMessage);
        assertEquals(3, view.notices.size());
        view.answerConfirm(MessageBoxResult.Yes);
        // Yes stores the last payload unchanged, switches the page to VIEW and resends the tree as
        // initDataView.
        assertEquals(answers(true, "solid"), stored(s.evlZhao).getString("evalformdata_tag"));
        assertEquals(OperationStatus.VIEW, view.getFormShowParameter().getStatus());
        assertTrue(tree(view, "initDataView").toJSONString().contains("solid"));
    }

    @Test
    public void evaluationListShowsTheUsersOpenEvaluationsByDateWithRewrittenCells() {
        // A second group later in time, plus one handled (B) and one closed (C) evaluation for the
        // same interviewer.
        DynamicObject later = record("tsirm_intvgroup", "intvdate", days(2), "intvstarttime", 32400);
        DynamicObject handled = record("tsirm_intvevl", "interviewer", s.base.zhao, "intvgroup", later, "application", s.file,
                "handlestatus", "B", "interviewstatus", "B", "intvevlrslt", "A");
        record("tsirm_intvevl", "interviewer", s.base.zhao, "intvgroup", s.group, "application", s.file, "handlestatus", "C");
        IntvEvlSeed.as(s.base.zhao);
        ListView list = list(null, "tsirm_intvevl");
        // By default only evaluations with status A are listed, so only evlZhao remains.
        assertEquals(Collections.singletonList(s.evlZhao.getPkValue()), pks(list));
        Map<String, Object> cells = list.cells.get(0);
        // The cells are rewritten for display: the start time as a clock string, the address,
        // sign-in text and category, and an empty result while unevaluated.
        assertEquals("10:00:00", cells.get("intvstarttime"));
        assertEquals("HQ 5F", cells.get("interview_address"));
        assertEquals("已签到", cells.get("signinstatus"));
        assertEquals("内部招聘", cells.get("reccategory.name"));
        assertEquals("", cells.get("intvevlrslt"));
        FilterColumn status = list.commonFilterColumns.get(0);
        // The status filter offers A and B and defaults to A.
        assertEquals(Arrays.asList("A", "B"), status.getComboItems().stream().map(ComboItem::getValue).collect(Collectors.toList()));
        assertEquals(Collections.singletonList("A"), status.getDefaultValues());
        // From the homepage with both statuses, handled comes before evlZhao, and its result cell
        // shows "A".
        list = list(null, "tsirm_intvevl", "is_homepage", true, "handle_status", Arrays.asList("A", "B"));
        assertEquals(Arrays.asList(handled.getPkValue(), s.evlZhao.getPkValue()), pks(list));
        assertEquals("A", list.cells.get(0).get("intvevlrslt"));
    }

    @Test
    public void taskIdsNarrowTheListForAnyInterviewerButClosedOnesStayHidden() {
        // taskids keeps only the listed ids for any interviewer, but evlZhao, now in status D,
        // stays hidden, and the default status filter is dropped.
        update(s.evlZhao, "handlestatus", "D");
        ListView list = list(null, "tsirm_intvevl", "taskids", s.evlZhao.getPkValue() + "," + s.evlQian.getPkValue());
        assertEquals(Collections.singletonList(s.evlQian.getPkValue()), pks(list));
        assertTrue(list.commonFilterColumns.get(0).getDefaultValues().isEmpty());
    }

    @Test
    public void evaluationListLinksOpenTheTaskOrTheEvaluationAndCloseClosesTheOpener() {
        IntvEvlSeed.as(s.base.zhao);
        FormView home = open(new FormShowParameter(), "bos_portal");
        ListShowParameter listParameter = new ListShowParameter();
        listParameter.setBillFormId("tsirm_intvevl");
        home.showForm(listParameter);
        ListView list = IntvEvlSeed.child(home);
        list.hyperLinkClick("application_name", 0);
        FormShowParameter task = last(list);
        assertEquals("tsirm_intvevaltaskir", task.getFormId());
        // The task page caption is "面试任务-" followed by the candidate name, and intvTaskId is the
        // interviewer's task id.
        assertEquals("面试任务-Li", task.getCaption());
        assertEquals(s.taskZhao.getLong("id"), (long) task.getCustomParam("intvTaskId"));
        list.rowDoubleClick(0);
        // A row double-click opens a second page, the same as clicking a link.
        assertEquals(2, list.shownForms.size());

        update(s.evlZhao, "handlestatus", "B");
        // Once evlZhao is handled (B), the employee name link opens the evaluation in VIEW with
        // the questionnaire id as evlFormId.
        list.hyperLinkClick("appfile_employee_name", 0);
        assertEquals("tsirm_intvevl", last(list).getFormId());
        assertEquals(OperationStatus.VIEW, last(list).getStatus());
        assertEquals(s.qunr.getLong("id"), (long) last(list).getCustomParam("evlFormId"));
        assertEquals(s.evlZhao.getPkValue(), Host.open(last(list)).getModel().getDataEntity().getPkValue());
        list.itemClick("toolbarap", "close", "close");
        assertTrue(home.closed);
    }

    /**
     * Opens the card list and selects row 0, which the card operations below act on.
     */
    private ListView cards(Object... params) {
        ListView cards = list("tsirm_intvevlcard", null, params);
        cards.select(0);
        return cards;
    }

    @Test
    public void finishedOrStartedInterviewIsNotModified() {
        // A result on the card's evaluation counts as a finished interview, so modifying is
        // refused and no page opens.
        update(s.evlQian, "intvevlrslt", "B");
        ListView cards = cards();
        assertFalse(cards.invokeOperation("bar_modify_argintv").isSuccess());
        assertEquals("error: 不允许修改面试，该面试已结束。", lastNotice(cards));
        assertTrue(cards.shownForms.isEmpty());
        update(s.evlQian, "intvevlrslt", "");
        assertTrue(cards.invokeOperation("bar_modify_argintv").isSuccess());
        assertEquals("tsirm_argintv", last(cards).getFormId());
        assertEquals("修改面试", last(cards).getCaption());
        assertEquals(OperationStatus.EDIT, last(cards).getStatus());
        // With the interview date moved to yesterday, modifying is refused as already started, and
        // shownForms stays at the one earlier page.
        update(s.argIntv, "intvdate", days(-1));
        cards.invokeOperation("bar_modify_argintv");
        assertEquals("error: 面试已开始，无法修改。", lastNotice(cards));
        assertEquals(1, cards.shownForms.size());
    }

    @Test
    public void cancelGoesThroughTheConfirmDialogWhoseAnswerIsReported() {
        ListView cards = cards();
        // The operation reports failure because it only opens the confirm dialog; the outcome
        // comes from the dialog's returned data.
        assertFalse(cards.invokeOperation("argintv_cancel").isSuccess());
        assertEquals("tsirm_cancelintv_confirm", last(cards).getFormId());
        assertEquals(s.argIntv.getString("id"), last(cards).getCustomParam("cancelIntv_argintvIds"));
        FormView dialog = IntvEvlSeed.child(cards);
        // cancelSuccess=false gives an error notice and a refresh of the cards.
        dialog.returnDataToParent(Collections.singletonMap("cancelSuccess", false));
        dialog.close();
        assertEquals("error: 取消面试失败", lastNotice(cards));
        assertTrue(refreshed(cards));

        // A task already in status B is refused with a tip, and no second dialog opens.
        update(s.argIntv, "taskstatus", "B");
        cards.invokeOperation("argintv_cancel");
        assertEquals("tip: 取消面试失败，面试已结束。", lastNotice(cards));
        assertEquals(1, cards.shownForms.size());
    }

    @Test
    public void cardOperationsOpenTheirPagesAndUrgeTheInterviewer() {
        ListView cards = cards();
        cards.invokeOperation("evaluate");
        assertEquals("tsirm_intvevl_argintv", last(cards).getFormId());
        // The evaluation page id is made from the card page id, the form id and the evaluation pk.
        assertEquals(cards.getPageId() + "_tsirm_intvevl_argintv_" + s.evlZhao.getPkValue(), last(cards).getPageId());
        cards.invokeOperation("evaluation_detail");
        assertEquals(OperationStatus.VIEW, last(cards).getStatus());
        assertEquals(OperationStatus.VIEW, Host.open(last(cards)).getFormShowParameter().getStatus());
        cards.invokeOperation("modify_answer");
        cards.invokeOperation("modify_interviewcontent");
        // modify_interviewcontent opens a bill on the arrangement's pk; closing that child
        // refreshes the cards.
        assertEquals(s.argIntv.getPkValue(), ((BaseShowParameter) last(cards)).getPkId());
        IntvEvlSeed.child(cards).close();
        assertTrue(refreshed(cards));
        cards.invokeOperation("interv_video_addr");
        assertEquals("https://v/i", last(cards).getCustomParam("videoAddr"));

        // Urging is refused before the interview date; after it, a message goes to the
        // interviewer's user id.
        cards.invokeOperation("urgent_evaluate");
        assertEquals("tip: 面试尚未开始，无法催促评价。", lastNotice(cards));
        update(s.argIntv, "intvdate", days(-1));
        cards.invokeOperation("urgent_evaluate");
        assertEquals("success: 催促成功", lastNotice(cards));
        assertEquals(Collections.singletonList(s.base.zhao.getLong("id")), MessageCenterServiceHelper.SENT.get(0).getUserIds());
    }

    @Test
    public void cardFilterNarrowsToTheTaskAndShowsNowAndTheUser() {
        // The recruiter's number is changed so that the curloginuser.number column can be told
        // apart.
        update(s.base.recruiter, "number", "U100");
        // intv_task_id narrows the cards to that one evaluation, and curtime is filled with a
        // Date.
        ListView cards = cards("intv_task_id", s.evlQian.getPkValue());
        assertEquals(Collections.singletonList(s.evlQian.getPkValue()), pks(cards));
        assertTrue(cards.cells.get(0).get("curtime") instanceof java.util.Date);
        assertEquals("U100", cards.cells.get(0).get("curloginuser.number"));
    }

    /** The interview info page of Li's arrangement, in its detail page opened from the task list. */
    private FormView info(ListView tasks) {
        BillShowParameter detail = new BillShowParameter();
        detail.setFormId("tsirm_argintv_detail_ly");
        detail.setPkId(s.argIntv.getPkValue());
        tasks.showForm(detail);
        FormView page = IntvEvlSeed.child(tasks);
        // The info parameter has no form id here; open supplies tsirm_intvinfo, and the page is
        // shown from the detail page so that refreshes reach the task list.
        FormShowParameter info = new FormShowParameter();
        info.setCustomParam("argintv", s.argIntv.getLong("id"));
        info.setCustomParam("appfile", s.file.getLong("id"));
        // key_appFileTask carries the arrangement id, the same value as argintv.
        info.setCustomParam("key_appFileTask", s.argIntv.getLong("id"));
        page.showForm(info);
        return open(info, "tsirm_intvinfo");
    }

    @Test
    public void infoPageBuildsOneCardPerEvaluationByStatusAndInterviewer() {
        // Qian's evaluation is completed with result A, while Zhao's stays open.
        update(s.evlQian, "handlestatus", "B", "interviewstatus", "B", "intvevlrslt", "A", "interviewcontent", "Strong",
                "interviewevaluationtime", days(-1));
        IntvEvlSeed.as(s.base.zhao);
        FormView info = info(list("tsirm_appfiletask", null));
        assertEquals("Li", info.getModel().getValue("intvcandate"));
        assertEquals(Boolean.TRUE, info.visible.get("processlabel"));
        // The cancel button's visibility is never set on this page.
        assertNull(info.visible.get("cancelIntv"));
        DynamicObjectCollection rows = info.getModel().getEntryEntity("entryentity");
        assertEquals(s.evlZhao.getLong("id"), rows.get(0).getLong("evlid"));
        assertEquals("Qian", rows.get(1).getString("interviewer"));
        // Card child visibility is keyed "row:control", for example "1:card_pass" for the second
        // card's pass marker.
        Map<String, Boolean> cards = info.<CardEntry>getControl("entryentity").childVisible;
        assertEquals(Boolean.FALSE, cards.get("0:agentevl"));
        // Zhao's own open card leaves writeevl untouched but hides the proxy and urge buttons.
        assertNull(cards.get("0:writeevl"));
        assertEquals(Boolean.FALSE, cards.get("0:urgeevl"));
        // Qian's evaluated card hides writeevl and shows pass, because the result is "A".
        assertEquals(Boolean.FALSE, cards.get("1:writeevl"));
        assertEquals(Boolean.TRUE, cards.get("1:card_pass"));
    }

    @Test
    public void infoActionsPassTheJurisdictionCheckAndRefreshTheTaskList() {
        update(s.evlQian, "handlestatus", "B");
        IntvEvlSeed.as(s.base.zhao);
        ListView tasks = list("tsirm_appfiletask", null);
        FormView info = info(tasks);
        info.invokeOperation("writeevl");
        FormShowParameter evaluation = last(info);
        assertEquals("tsirm_intvevl_argintv", evaluation.getFormId());
        // evlId is passed as a string, the evaluation's id.
        assertEquals(s.evlZhao.getString("id"), evaluation.getCustomParam("evlId"));
        FormView child = IntvEvlSeed.child(info);
        // Returning change=true before close is what makes the info page refresh the task list.
        child.returnDataToParent(Collections.singletonMap("change", true));
        child.close();
        assertTrue(refreshed(tasks));

        info.getModel().setEntryCurrentRowIndex("entryentity", 1);
        info.invokeOperation("agentevl");
        // Proxy evaluation on the evaluated second card is refused with a confirmation message.
        assertEquals("该面试任务已被评价,不能重复操作。", info.confirmMessage);
        // The operations are cleared first, so refreshed can only see a refresh caused by
        // answering OK.
        tasks.operations.clear();
        info.answerConfirm(MessageBoxResult.OK);
        assertTrue(refreshed(tasks));
        info.invokeOperation("modifyreply");
        assertEquals("tsirm_argintv_reply", last(info).getFormId());
        // The reply page receives the position id so it can load position data.
        assertEquals(s.base.position.getLong("id"), (long) last(info).getCustomParam("position"));
        FormView reply = Host.open(last(info));
        reply.getModel().setValue("interviewtitle", "Li: second round");
        reply.invokeOperation("updatereply");
        assertEquals("Li: second round", stored(s.argIntv).getString("interviewtitle"));

        int shown = info.shownForms.size();
        // A user with no link to the arrangement triggers the permission-change message, and
        // neither action opens a page.
        IntvEvlSeed.as(record("bos_user", "name", "Sun"));
        info.invokeOperation("modifysignstatus");
        info.invokeOperation("viewevlinfo");
        assertEquals(shown, info.shownForms.size());
        assertEquals("对不起，您的“面试安排详情页”查询权限已发生变更，无法继续操作，请重新打开页面。", info.confirmMessage);
    }

    @Test
    public void proxyEvaluationNeedsTheProxyRight() {
        IntvEvlSeed.as(s.base.zhao);
        FormView info = info(list("tsirm_appfiletask", null));
        info.getModel().setEntryCurrentRowIndex("entryentity", 1);
        int shown = info.shownForms.size();
        // Without this right, agentevl shows an error and opens nothing; restoring it in finally
        // lets the retry open Qian's evaluation.
        PermissionServiceHelper.restrict("33F8ILCQGROS", Collections.emptyList());
        try {
            info.invokeOperation("agentevl");
        } finally {
            PermissionServiceHelper.restrict("33F8ILCQGROS", null);
        }
        assertEquals(shown, info.shownForms.size());
        assertEquals("error: 无代评价权限，请联系管理员。", lastNotice(info));
        info.invokeOperation("agentevl");
        assertEquals(s.evlQian.getPkValue(), IntvEvlSeed.child(info).getModel().getDataEntity().getPkValue());
    }

    /** The task detail as the evaluation list opens it. */
    private FormView taskDetail(ListView list) {
        // The application_name link opens the task detail as a child of the list.
        list.hyperLinkClick("application_name", 0);
        return IntvEvlSeed.child(list);
    }

    @Test
    public void taskDetailEmbedsResumeAssessmentAndQuestionnaireForItsInterviewer() {
        IntvEvlSeed.as(s.base.zhao);
        FormView detail = taskDetail(list(null, "tsirm_intvevl"));
        // For the task's own interviewer the content panel shows, with the assessment first, the
        // resume (by appres id) second and the questionnaire last.
        assertEquals(Boolean.TRUE, detail.visible.get("flexpanelap13"));
        assertEquals("tsirm_assessmentinhir", detail.shownForms.get(0).getFormId());
        assertEquals(s.file.getLong("appres.id"), ((BaseShowParameter) detail.shownForms.get(1)).getPkId());
        BaseShowParameter questionnaire = (BaseShowParameter) last(detail);
        // The questionnaire is embedded into intvtableflex, not opened as a separate page.
        assertEquals("intvtableflex", questionnaire.getOpenStyle().getTargetKey());
        assertEquals(s.qunr.getString("id"), questionnaire.getCustomParam("evlFormId"));
        assertEquals("Java", detail.<Label>getControl("intvtype").getText());
        assertEquals("HQR5", detail.<Label>getControl("intvaddress").getText());
        assertTrue(detail.<Label>getControl("intvtime").getText().endsWith(" 10:00"));
        // The task id is kept in the page cache, and the theme is kept in AppCache under
        // "interviewQuesition" plus the page id, which the question event reads back.
        assertEquals(s.taskZhao.getString("id"), detail.getPageCache().get("intvTaskId"));
        assertEquals("Java", AppCache.get("interviewQuesition" + detail.getPageId()).get("interviewTheme", String.class));
        detail.customEvent("interviewerquestion", "interviewerquestion", "{\"type\":\"new\"}");
        Map<?, ?> questions = (Map<?, ?>) ((Map<?, ?>) detail.<CustomControl>getControl("interviewerquestion").getData()).get("data");
        assertEquals("[\"Java\"]", ((Map<?, ?>) questions.get("result")).get("newQuestion"));
    }

    @Test
    public void taskDetailIsClosedToOthersAndShowsTheResultOnceEvaluated() {
        // Qian opening Zhao's task sees the closed panel flexpanelap2, and nothing is embedded.
        IntvEvlSeed.as(s.base.qian);
        FormView detail = taskDetail(list(null, "tsirm_intvevl", "taskids", s.evlZhao.getString("id")));
        assertEquals(Boolean.TRUE, detail.visible.get("flexpanelap2"));
        assertTrue(detail.shownForms.isEmpty());

        update(s.evlZhao, "handlestatus", "B", "intvevlrslt", "A", "interviewcontent", "Good");
        IntvEvlSeed.as(s.base.zhao);
        // After evaluation, opening from the homepage with status B embeds the questionnaire in
        // VIEW and shows the pass marker and the content text.
        detail = taskDetail(list(null, "tsirm_intvevl", "is_homepage", true, "handle_status", Collections.singletonList("B")));
        assertEquals(OperationStatus.VIEW, last(detail).getStatus());
        assertEquals(Boolean.TRUE, detail.visible.get("pass"));
        assertEquals("Good", detail.<Label>getControl("intvresult").getText());
    }

    @Test
    public void taskDetailFromAWorkflowTaskFindsItsTaskAndWithoutInterviewersIsClosed() {
        IntvEvlSeed.as(s.base.zhao);
        FormView home = open(new FormShowParameter(), "bos_portal");
        // A workflow task points to the interview task through businesskey, and the page resolves
        // intvTaskId from it.
        DynamicObject wfTask = record("wf_hitaskinst", "businesskey", s.taskZhao.getLong("id"));
        FormShowParameter task = new FormShowParameter();
        task.setFormId("tsirm_intvevaltaskir");
        task.setCustomParam("taskId", wfTask.getLong("id"));
        home.showForm(task);
        FormView detail = IntvEvlSeed.child(home);
        assertEquals(s.taskZhao.getString("id"), detail.getPageCache().get("intvTaskId"));
        assertEquals(s.qunr.getString("id"), last(detail).getCustomParam("evlFormId"));

        // Opened only by application id, with no interviewer task, the page shows the closed panel
        // and embeds nothing.
        detail = open(new FormShowParameter(), "tsirm_intvevaltaskir", "app_id", s.file.getLong("id"));
        assertEquals(Boolean.TRUE, detail.visible.get("flexpanelap2"));
        assertTrue(detail.shownForms.isEmpty());
    }

    /**
     * Every questionnaire shares the seed org and group 1030; scene is optional and, when given,
     * is added as one recruscene entry.
     */
    private DynamicObject questionnaire(String name, String type, String enable, Long scene) {
        DynamicObject table = record("tsrbd_intvevlqunr", "name", name, "evltype", type, "enable", enable,
                "createorg", s.base.org, "group", 1030L);
        if (scene != null) {
            table.getDynamicObjectCollection("recruscene").addNew().set("fbasedataid", record("tsrbd_recruscene", "id", scene));
        }
        return DataStore.save(table);
    }

    @Test
    public void evaluationFormTreeFocusesPreviewsSearchesAndReturnsTheChoice() {
        DynamicObject sales = questionnaire("Sales", "1", "1", 5L);
        questionnaire("Ops", "1", "1", 6L);
        questionnaire("Old", "1", "0", null);
        questionnaire("Check", "2", "1", null);
        FormView parent = open(new FormShowParameter(), "bos_portal");
        parent.getPageCache().put("defaultid", sales.getString("id"));
        FormShowParameter select = new FormShowParameter();
        select.setFormId("tsirm_selectintevadetail");
        select.setCustomParam("createorg", s.base.org.getString("id"));
        select.setCustomParam("recruittypid", "1030");
        select.setCustomParam("recruscene", "5");
        parent.showForm(select);
        FormView tree = IntvEvlSeed.child(parent);
        TreeView treeView = tree.getControl("treeview");
        // With org, type 1030 and scene 5, the tree lists Sales and Standard; Ops (scene 6), Old
        // (enable "0") and Check (type "2") are absent.
        assertEquals(Arrays.asList("Sales", "Standard"), treeView.nodes.get(0).getChildren().stream().map(TreeNode::getText)
                .collect(Collectors.toList()));
        assertEquals("Sales", treeView.focusedNode.getText());
        // defaultid from the parent's cache focuses Sales and is removed from that cache, and the
        // default panel is shown.
        assertNull(parent.getPageCache().get("defaultid"));
        assertEquals(Boolean.TRUE, tree.visible.get("panel_defintvevl"));

        // Clicking a node previews that questionnaire in panel_intvevl.
        treeView.clickNode(s.qunr.getString("id"));
        assertEquals("tsirm_intvevl_argintv_ly", last(tree).getFormId());
        assertEquals(s.qunr.getString("id"), last(tree).getCustomParam("evlFormId"));
        assertEquals("panel_intvevl", last(tree).getOpenStyle().getTargetKey());
        // The search matches part of a name, so "tand" focuses Standard; "Ops" is filtered out of
        // the tree, so it is not found.
        tree.<Search>getControl("searchap").enter("tand");
        assertEquals("Standard", treeView.focusedNode.getText());
        tree.<Search>getControl("searchap").enter("Ops");
        assertEquals("tip: 没有找到“Ops”。", lastNotice(tree));
        tree.click("btn_confirm");
        // Confirming returns the focused questionnaire's id as defaultid and closes the tree.
        assertEquals(Collections.singletonMap("defaultid", s.qunr.getString("id")), tree.returnedData);
        assertTrue(tree.closed);

        // opendefaultid opens a preview of Sales directly and shows panel_intvevl.
        parent.getPageCache().put("opendefaultid", sales.getString("id"));
        parent.showForm(select);
        tree = IntvEvlSeed.child(parent);
        assertEquals(sales.getString("id"), last(tree).getCustomParam("evlFormId"));
        assertEquals(Boolean.TRUE, tree.visible.get("panel_intvevl"));
    }

    @Test
    public void taskListShowsADashAndOpensTheCandidateOrTheInterviewDetail() {
        ListView list = list("tsirm_appfiletask", null);
        assertEquals("面试", list.getFormShowParameter().getCaption());
        // An arrangement with no evaluation status shows "-".
        assertEquals("-", list.cells.get(0).get("intvevlstatus"));
        list.hyperLinkClick("appfile_employee_name", 0);
        BaseShowParameter candidate = (BaseShowParameter) last(list);
        assertEquals("tsirm_appfile", candidate.getFormId());
        assertEquals(s.file.getPkValue(), candidate.getPkId());
        assertEquals("候选人-Li", candidate.getCaption());
        // The candidate file opens in a main new tab with the caption "候选人-" followed by the name.
        assertEquals(ShowType.MainNewTabPage, candidate.getOpenStyle().getShowType());
        list.hyperLinkClick("interviewtitle", 0);
        BaseShowParameter detail = (BaseShowParameter) last(list);
        assertEquals("tsirm_argintv_detail_ly", detail.getFormId());
        assertEquals(s.argIntv.getPkValue(), detail.getPkId());
        // The interview detail receives the arrangement id both as pk and as arg_intv_id.
        assertEquals(s.argIntv.getPkValue(), detail.getCustomParam("arg_intv_id"));
        list.hyperLinkClick("intvevlstatus", 0);
        // Clicking the "-" status cell opens nothing, so only the two earlier pages are shown.
        assertEquals(2, list.shownForms.size());
    }
}
