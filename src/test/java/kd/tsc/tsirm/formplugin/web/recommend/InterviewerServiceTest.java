/*
 * Exercises InterviewerService on an interview-evaluation task page that Host opens for one
 * application file of a seeded position. seed clears the DataStore, records the position and the
 * file, and opens the page with the file id as app_id. It also puts that id in the page cache
 * under appFileId. Each test calls one service method and then reads what the method left behind:
 * the custom control's data envelope, the page's visible map, the model, or the forms the page
 * showed. data unpacks an envelope into a map whose data entry holds the result map.
 */
package kd.tsc.tsirm.formplugin.web.recommend;

import static kd.bos.host.DataStore.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.host.DataStore;
import kd.bos.host.Host;
import kd.bos.mvc.form.FormView;

public class InterviewerServiceTest {
    /**
     * The opened page, the file and its position are rebuilt by seed before each test, so no state
     * carries from one test to the next.
     */
    private FormView view;
    private DynamicObject file;
    private DynamicObject position;

    @Before
    public void seed() {
        // Clearing comes first because the assertions later load every tsirm_appfile row and take
        // the first one, which must be this file.
        DataStore.clear();
        position = record("tsirm_position", "name", "Developer");
        file = record("tsirm_appfile", "name", "Candidate", "position", position);
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("tsirm_intvevaltaskir");
        // no resume_id: the task page opens without a CV
        parameter.setCustomParam("app_id", file.getPkValue());
        parameter.setCustomParam("interviewers", "0");
        parameter.setCustomParam("interviewtaskid", 0L);
        view = Host.open(parameter);
        // The page cache holds text, so the primary key is stored as its string form under
        // appFileId, alongside the app_id custom parameter.
        view.getPageCache().put("appFileId", String.valueOf(file.getPkValue()));
    }

    @Test
    public void regeneratingQuestionsShowsHistoryAndNewOnesAndKeepsTheNew() {
        // Stores one earlier question as a JSON array string; the regenerate call is expected to
        // hand it back as a parsed list.
        file.set("interviewerquestion_tag", "[\"Tell us about Java\"]");
        DataStore.save(file);
        // With type new, the result carries the stored questions as historyQuestion and a fresh
        // JSON string as newQuestion. The fresh string also replaces the stored tag.
        InterviewerService.getInstance().dealCustomEvent(null, view, "interviewerquestion",
                Collections.singletonMap("type", "new"));
        Map<String, Object> envelope = data(view, "interviewerquestion");
        assertEquals(200, envelope.get("code"));
        assertEquals("openView", envelope.get("eventName"));
        Map<?, ?> question = (Map<?, ?>) ((Map<?, ?>) envelope.get("data")).get("result");
        assertEquals(Collections.singletonList("Tell us about Java"), question.get("historyQuestion"));
        // newQuestion stays a JSON string, here the position name as a one-element array, while
        // historyQuestion is a list, so the two keys differ in type.
        assertEquals("[\"Developer\"]", question.get("newQuestion"));
        // seed makes exactly one file, so the first row loaded is that file, read back from the
        // store after the service saved it.
        assertEquals("[\"Developer\"]", DataStore.load("tsirm_appfile", null, null).get(0).getString("interviewerquestion_tag"));
    }

    @Test
    public void moreThanTenStoredQuestionsAskFirst() {
        // nCopies gives eleven entries, one more than ten, so regeneration has to stop and ask
        // first.
        file.set("interviewerquestion_tag", JSON.toJSONString(Collections.nCopies(11, "Q")));
        DataStore.save(file);
        InterviewerService.getInstance().setInterviewQuestionForAgain(null, view, "interviewerquestion",
                file.getLong("id"), "Java");
        // The confirmation text is set and the control data stays null, so nothing is generated
        // until the user answers.
        assertEquals("继续生成更多问题将覆盖历史文本，确定继续生成？", view.confirmMessage);
        assertNull(view.<CustomControl>getControl("interviewerquestion").getData());
    }

    @Test
    public void openViewAndHighlightEnvelopesCarryTheirParts() {
        // With a question string, the control's visibility is left untouched (no entry in visible)
        // and the envelope carries the parsed list.
        InterviewerService.getInstance().setInterviewerQuestionForOpenView(view, "interviewerquestion", "[\"Q1\"]", "view");
        assertNull(view.visible.get("interviewerquestion"));
        assertEquals(Collections.singletonList("Q1"), ((Map<?, ?>) ((Map<?, ?>) data(view, "interviewerquestion").get("data")).get("result")).get("historyQuestion"));
        // With null questions the control is hidden, yet the envelope still carries the type
        // passed in.
        InterviewerService.getInstance().setInterviewerQuestionForOpenView(view, "interviewerquestion", null, "view");
        assertEquals(Boolean.FALSE, view.visible.get("interviewerquestion"));
        assertEquals("view", ((Map<?, ?>) data(view, "interviewerquestion").get("data")).get("type"));

        // Two label rows, one holding a label and one left empty; the result keeps only the name
        // from the filled row.
        DynamicObjectCollection lightLabels = new DynamicObjectCollection();
        lightLabels.addNew().set("fbasedataid", record("tsrbd_label", "name", "Fast learner"));
        lightLabels.addNew();
        // Empty concern text with null concern labels leaves the concern key out of the result
        // altogether.
        InterviewerService.getInstance().showResumeConcernAndLight(view, "resumesummary", "", null, "Strong", lightLabels);
        Map<?, ?> result = (Map<?, ?>) ((Map<?, ?>) data(view, "resumesummary").get("data")).get("result");
        assertEquals("Strong", result.get("light"));
        assertEquals(Collections.singletonList("Fast learner"), result.get("lightLabel"));
        assertTrue(!result.containsKey("concern"));
        // pageId is a three-slot list in which only the last slot holds the page id.
        assertEquals(Arrays.asList(null, null, view.getPageId()), result.get("pageId"));
    }

    @Test
    public void headValuesLeadTheApplyPositionClickToThePosition() {
        // setHeadValue puts the file's position name into the applyposition field.
        InterviewerService.getInstance().setHeadValue(view, file);
        assertEquals("Developer", view.getModel().getValue("applyposition"));
        // The task id is cached as the text 9, but it reaches the shown position form as the Long
        // 9.
        view.getPageCache().put("intvTaskId", "9");
        InterviewerService.getInstance().showPosition(view, new EventObject(view.getControl("applypositionflex")), "intv");
        // The first form shown is a BaseShowParameter opened on the file's position by primary
        // key.
        BaseShowParameter shown = (BaseShowParameter) view.shownForms.get(0);
        assertEquals(position.getPkValue(), shown.getPkId());
        assertEquals(Long.valueOf(9L), shown.getCustomParam("intvTaskId"));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> data(FormView view, String key) {
        return (Map<String, Object>) view.<CustomControl>getControl(key).getData();
    }
}
