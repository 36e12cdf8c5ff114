/*
 * Opens three pages through IntvEvlSeed helpers: the candidate answer page, the interviewer reply
 * page and the intverreply bill. The tests check what each page shows for the stored arrangement,
 * group and task states, and what its actions write back. answer opens tsirm_intvanswer with the
 * arrangement id and an encrypted phone number. reply sets the current user with IntvEvlSeed.as,
 * then opens tsirm_interveranswer with either the given parameters or the arrangement id and that
 * user's encrypted id. Records are changed between page openings with update and read back with
 * stored.
 */
package kd.tsc.tsirm.formplugin.web.intv;

import static kd.tsc.tsirm.formplugin.web.intv.IntvEvlSeed.days;
import static kd.tsc.tsirm.formplugin.web.intv.IntvEvlSeed.open;
import static kd.tsc.tsirm.formplugin.web.intv.IntvEvlSeed.refreshed;
import static kd.tsc.tsirm.formplugin.web.intv.IntvEvlSeed.stored;
import static kd.tsc.tsirm.formplugin.web.intv.IntvEvlSeed.text;
import static kd.tsc.tsirm.formplugin.web.intv.IntvEvlSeed.update;
import static kd.bos.host.DataStore.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.field.TextEdit;
import kd.bos.host.DataStore;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.tsc.tsirm.common.constants.entity.GroupEntity;
import kd.tsc.tsrbd.common.utils.EncryptionDecryptUtil;

public class IntvAnswerTest {
    private IntvEvlSeed s;

    @Before
    public void setUp() {
        s = new IntvEvlSeed();
    }

    private FormView answer(String phone) {
        // The phone number is passed encrypted with EncryptionDecryptUtil, and the page compares
        // it with the candidate's.
        return open(new FormShowParameter(), "tsirm_intvanswer", "argintv", s.argIntv.getLong("id"), "phone",
                EncryptionDecryptUtil.getEncryptStr(phone));
    }

    @Test
    public void answerPageOpensOnlyForTheCandidatesPhone() {
        // "132" matches the candidate, so the greeting and answer panel show. "133" gets the
        // no-permission message and a hidden answer panel.
        FormView page = answer("132");
        assertEquals("Li，", text(page, "labelap"));
        assertEquals(Boolean.TRUE, page.visible.get("answerflex"));
        assertEquals(Boolean.FALSE, page.visible.get("intvouttime"));
        page = answer("133");
        assertEquals("暂无查看权限，请检查地址是否正确。", text(page, "outtimemsg"));
        assertEquals(Boolean.FALSE, page.visible.get("answerflex"));
    }

    @Test
    public void answerPageShowsTheAnsweredCancelledOrExpiredState() {
        // Updates accumulate. The last page has both taskstatus "B" and yesterday's date and shows
        // the expired message, so expiry is checked ahead of cancellation.
        update(s.argIntv, "applicationanswer", "B");
        FormView page = answer("132");
        assertEquals("参加", text(page, "joinstatus"));
        assertEquals(Boolean.TRUE, page.visible.get("joinflexap"));
        update(s.argIntv, "taskstatus", "B");
        assertEquals("面试已取消", text(answer("132"), "outtimemsg"));
        update(s.argIntv, "intvdate", days(-1));
        page = answer("132");
        assertEquals("该面试安排已过期。", text(page, "outtimemsg"));
        assertEquals(Boolean.FALSE, page.visible.get("joinstatus"));
    }

    @Test
    public void joinChoiceAndReasonsTogglePanelsAndSubmitIsValidated() {
        // The reason whose id is IntvAnswerEdit.OTHERNUM is the one that brings up the free-text
        // cause.
        DynamicObject other = record("tsrbd_recrursn", "id", IntvAnswerEdit.OTHERNUM, "name", "Other");
        DynamicObject busy = record("tsrbd_recrursn", "name", "Busy");
        FormView page = answer("132");
        // joingroup "2" shows the refusal panel, and submitting without reasons is refused.
        page.getModel().setValue("joingroup", "2");
        assertEquals(Boolean.TRUE, page.visible.get("nonjoinflex"));
        assertFalse(page.invokeOperation("submit").isSuccess());
        assertEquals("error: 请选择“拒绝原因”。", page.notices.get(0));
        page.getModel().setValue("refusereson", new Object[]{busy.getPkValue(), other.getPkValue()});
        // Including the OTHERNUM reason shows refusalcause and makes it mandatory. Dropping that
        // reason hides the field and empties it.
        assertEquals(Boolean.TRUE, page.visible.get("refusalcause"));
        assertTrue(page.<TextEdit>getControl("refusalcause").isMustInput());
        page.getModel().setValue("refusalcause", "Travel");
        page.getModel().setValue("refusereson", new Object[]{busy.getPkValue()});
        assertEquals(Boolean.FALSE, page.visible.get("refusalcause"));
        assertEquals("", page.getModel().getValue("refusalcause"));
        // joingroup "3" hides the refusal panel, and submit then asks whether the candidate will
        // attend. The stored answer stays "A" because both submits failed.
        page.getModel().setValue("joingroup", "3");
        assertEquals(Boolean.FALSE, page.visible.get("nonjoinflex"));
        assertFalse(page.invokeOperation("submit").isSuccess());
        assertEquals("error: 请选择“是否参加面试”。", page.notices.get(1));
        assertEquals("A", stored(s.argIntv).getString("applicationanswer"));
    }

    @Test
    public void submittedAnswerIsStoredNotifiedAndLoggedAndModifyResetsIt() {
        record("tsrbd_recrursn", "id", IntvAnswerEdit.OTHERNUM, "name", "Other");
        FormView page = answer("132");
        page.getModel().setValue("joingroup", "2");
        page.getModel().setValue("refusereson", new Object[]{IntvAnswerEdit.OTHERNUM});
        page.getModel().setValue("refusalcause", "Travel");
        // A successful refusal stores answer "C" with the cause and reasons. It sends the
        // recruiter a message and writes an operation record listing the reasons, joined by "、".
        assertTrue(page.invokeOperation("submit").isSuccess());
        DynamicObject argIntv = stored(s.argIntv);
        assertEquals("C", argIntv.getString("applicationanswer"));
        assertEquals("Travel", argIntv.getString("refusalcause"));
        assertEquals("Other", argIntv.getDynamicObjectCollection("recrursn").get(0).getString("fbasedataid.name"));
        assertEquals("不参加", text(page, "joinstatus"));
        assertEquals(Collections.singletonList(s.base.recruiter.getLong("id")), MessageCenterServiceHelper.SENT.get(0).getUserIds());
        assertEquals("Li答复不参加您安排的Li的面试", MessageCenterServiceHelper.SENT.get(0).getContent());
        assertEquals("答复不参加面试“Li的面试”，原因：Other、Travel。",
                DataStore.load("tsirm_appfileoprecord", null, null).get(0).getString("content"));

        // modify resets the page to an unanswered state: joingroup "3", answer panel shown and
        // reasons emptied.
        page.invokeOperation("modify");
        assertEquals("3", page.getModel().getValue("joingroup"));
        assertEquals(Boolean.TRUE, page.visible.get("answerflex"));
        assertTrue(page.getModel().getDataEntity().getDynamicObjectCollection("refusereson").isEmpty());
    }

    private FormView reply(DynamicObject user, Object... params) {
        IntvEvlSeed.as(user);
        // With no parameters, the arrangement id and the given user's own encrypted id are used.
        return open(new FormShowParameter(), "tsirm_interveranswer", params.length > 0 ? params : new Object[]{"argintvid",
                s.argIntv.getLong("id"), "interviewerIdSecretStr", EncryptionDecryptUtil.getEncryptStr(user.getLong("id"))});
    }

    @Test
    public void interviewerReplyNeedsTheEncryptedIdOrTheWorkflow() {
        // The interviewer opens the page with the other interviewer's encrypted id, so only the
        // no-permission panel shows and no group form is shown.
        FormView page = reply(s.base.zhao, "argintvid", s.argIntv.getLong("id"), "interviewerIdSecretStr",
                EncryptionDecryptUtil.getEncryptStr(s.base.qian.getLong("id")));
        assertEquals(Boolean.TRUE, page.visible.get("flexnoauth"));
        assertEquals(Boolean.FALSE, page.visible.get("flexgroup"));
        assertTrue(page.shownForms.isEmpty());

        // A workflow task instance maps process instance 77 to the interviewer's task, so taskId
        // 77 alone opens the group form for that task's group.
        record("wf_hitaskinst", "processinstanceid", 77L, "businesskey", s.taskZhao.getLong("id"));
        page = reply(s.base.zhao, "taskId", 77L);
        assertEquals("tsirm_interveranswergroup", page.shownForms.get(0).getFormId());
        assertEquals(s.group.getLong("id"), (long) page.shownForms.get(0).<GroupEntity>getCustomParam("group").getGroupId());
        assertEquals(Boolean.TRUE, page.visible.get("toolbtn"));
    }

    @Test
    public void agreeAndRefuseAnswerOnlyTheGroupsWhoseStateAllowsIt() {
        // A second group two days later, whose task is already agreed ("B") and which has its own
        // evaluation, gives two group forms, the second shown into flexgroup1.
        DynamicObject later = record("tsirm_intvgroup", "intvdate", days(2), "intvstarttime", 36000);
        DynamicObject agreed = record("tsirm_intvtask", "argintv", s.argIntv, "intvgroup", later, "interviewer", s.base.zhao,
                "enable", "1", "taskstatus", "A", "interveranswer", "B");
        record("tsirm_intvevl", "argintv", s.argIntv, "intvgroup", later, "intvtask", agreed, "interviewer", s.base.zhao);
        FormView page = reply(s.base.zhao);
        assertEquals(2, page.shownForms.size());
        assertEquals("flexgroup1", page.shownForms.get(1).getOpenStyle().getTargetKey());
        // Agree moves only the unanswered task to "B", and the group forms are shown again (4 in
        // all). A second agree finds nothing to answer and shows no more. Refuse moves both of the
        // interviewer's tasks to "C" and leaves the other interviewer's task at "A".
        page.itemClick("toolbtn", "btnagree", "btnagree");
        assertEquals("B", stored(s.taskZhao).getString("interveranswer"));
        assertEquals(4, page.shownForms.size());
        page.itemClick("toolbtn", "btnagree", "btnagree");
        assertEquals(4, page.shownForms.size());
        page.itemClick("toolbtn", "btnrefuse", "btnrefuse");
        assertEquals("C", stored(s.taskZhao).getString("interveranswer"));
        assertEquals("C", stored(agreed).getString("interveranswer"));
        assertEquals("A", stored(s.taskQian).getString("interveranswer"));
    }

    @Test
    public void aTaskChangedMeanwhileBlocksTheActionUntilRefreshed() {
        FormView page = reply(s.base.zhao);
        // The task is changed after the page opened, so agree stops at a confirmation and writes
        // nothing. Answering Yes refreshes the page, and agree then succeeds.
        update(s.taskZhao, "interveranswer", "C");
        page.itemClick("toolbtn", "btnagree", "btnagree");
        assertEquals("数据已发生变化，请刷新页面重试。", page.confirmMessage);
        assertEquals("C", stored(s.taskZhao).getString("interveranswer"));
        page.answerConfirm(MessageBoxResult.Yes);
        page.itemClick("toolbtn", "btnagree", "btnagree");
        assertEquals("B", stored(s.taskZhao).getString("interveranswer"));

        page.itemClick("toolbtn", "btntransfer", "btntransfer");
        FormView transfer = IntvEvlSeed.child(page);
        assertEquals("multiple", transfer.getFormShowParameter().getCustomParam("transferType"));
        int shown = page.shownForms.size();
        // Returning data from the transfer page and closing it shows one more form on the reply
        // page.
        transfer.returnDataToParent("done");
        transfer.close();
        assertEquals(shown + 1, page.shownForms.size());
    }

    @Test
    public void endedCancelledOrInvalidTasksHideTheButtons() {
        // Updates accumulate here too. The last page has both enable "0" and taskstatus "C" and
        // reports cancelled, so cancellation is checked ahead of invalidity.
        update(s.group, "intvdate", days(-1));
        FormView page = reply(s.base.zhao);
        assertEquals(Boolean.FALSE, page.visible.get("toolbtn"));
        assertEquals("面试已结束", text(page, "lbltextinfo"));
        update(s.group, "intvdate", days(1));
        update(s.taskZhao, "enable", "0");
        assertEquals("面试已失效", text(reply(s.base.zhao), "lbltextinfo"));
        update(s.taskZhao, "taskstatus", "C");
        page = reply(s.base.zhao);
        assertEquals("面试已取消", text(page, "lbltextinfo"));
        assertEquals(Boolean.TRUE, page.visible.get("flexlableinfo"));
    }

    @Test
    public void intverReplyOpensTheEvaluationUnlessTheInterviewEnded() {
        // Opened in EDIT with rights granted and SOURCE "WF". btnintvevl shows the evaluation bill
        // for the same record, marked isfromwf "1", and closing it refreshes the reply bill.
        FormView reply = IntvEvlSeed.bill("tsirm_intverreply", s.evlZhao.getPkValue(), OperationStatus.EDIT);
        assertTrue(reply.getFormShowParameter().isHasRight());
        assertEquals("WF", reply.getFormShowParameter().getCustomParam("SOURCE"));
        assertTrue(reply.invokeOperation("btnintvevl").isSuccess());
        BaseShowParameter evaluation = (BaseShowParameter) reply.shownForms.get(0);
        assertEquals("tsirm_intvevl", evaluation.getFormId());
        assertEquals(s.evlZhao.getPkValue(), evaluation.getPkId());
        assertEquals("1", evaluation.getCustomParam("isfromwf"));
        IntvEvlSeed.child(reply).close();
        assertTrue(refreshed(reply));

        // Once interviewstatus is "C" and the bill is refreshed, btnintvevl is refused with a tip
        // and no further form is shown.
        update(s.argIntv, "interviewstatus", "C");
        reply.invokeOperation("refresh");
        assertFalse(reply.invokeOperation("btnintvevl").isSuccess());
        assertEquals("tip: 面试已结束。", reply.notices.get(0));
        assertEquals(1, reply.shownForms.size());
    }
}
