/*
 * Runs the batch page that recommends application files for screening, together with the pages and
 * dialogs around it, through Host. Both the DataStore and the message-center send log are cleared
 * before each test. seed makes a current user, a screener with an email address and a phone
 * number, an unrelated user who holds locks, a position, and an advert with a channel. It also
 * makes email and SMS channels, a default enabled template for the filter-recommend notice scene
 * with one text per channel, and the variables its placeholders name. Tests build files,
 * optionally lock them or add an earlier recommendation, open the batch page, and follow each
 * dialog it shows by opening its parameter with child.
 */
package kd.tsc.tsirm.formplugin.web.resumefilter;

import static kd.bos.host.DataStore.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.cache.AppCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.host.DataStore;
import kd.bos.host.Host;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.tsc.tsrbd.common.constants.MsgTplConstants;
import kd.tsc.tsrbd.common.enums.AppingSceneEnum;

/** Recommending files for screening, the selected-files pages and the small dialogs around them. */
public class ResumeFilterTest {
    /**
     * Chosen as presentee in the tests; the notice texts are expected to carry this user's name,
     * address and phone.
     */
    private DynamicObject zhao;
    /**
     * Used only as the locker in the flow locks that lock records.
     */
    private DynamicObject other;
    private DynamicObject position;
    private DynamicObject advert;
    /**
     * Kept so that the preview test can pass it, Base64-serialised, as the message channel.
     */
    private DynamicObject sms;
    /**
     * Built in memory, filled, then saved. The batch page is expected to preselect it.
     */
    private DynamicObject template;

    @Before
    public void seed() {
        DataStore.clear();
        // SENT is a static list, so without clearing it, messages from earlier tests would be
        // counted.
        MessageCenterServiceHelper.SENT.clear();
        RequestContext.get().setCurrUserId(record("bos_user", "name", "Wang").getLong("id"));
        zhao = record("bos_user", "name", "Zhao", "email", "zhao@corp", "phone", "101");
        other = record("bos_user", "name", "Qian");
        position = record("tsirm_position", "name", "Developer");
        advert = record("tsirm_advert", "channel", record("tsrbd_channel", "name", "Intranet"));
        // The channels and the scene take their ids from the platform constants instead of
        // generated ones, and the template rows point at those ids.
        DynamicObject email = record("tsrbd_msgchannel", "id", MsgTplConstants.EMAIL_CHANNEL_PRIMARY_KEY, "name", "Email", "category", "email");
        sms = record("tsrbd_msgchannel", "id", MsgTplConstants.SMS_CHANNEL_PRIMARY_KEY, "name", "SMS", "category", "shortMsg");
        DynamicObject scene = record("tsrbd_appingscene", "id", AppingSceneEnum.NOTICE_FILTERRECOMMEND.getCombKey());
        // Each bracketed name is a placeholder filled from a variable of the scene. name comes
        // from filterhandlepeople.name and candidatename from appfile.stdrsm.name, with several
        // candidates joined by 、. inre_rfnt_resl has no field and becomes the list link.
        String text = "Dear [name], please screen [candidatename]: [inre_rfnt_resl]";
        template = new DynamicObject(new DynamicObjectType("tsrbd_msgtemplate"));
        // The template is bound to the recruit type record with id 1030 and to the scene. enable 1
        // and the default flag are set as well.
        template.set("recrutyp", record("tsrbd_recrutyp", "id", 1030L));
        template.set("scene", scene);
        template.set("enable", "1");
        template.set("isdefaulttemplate", true);
        // For each channel there is one msgchannel row and one content row keyed by the channel
        // id. Email text goes into emailtempcontext_tag with a title; SMS text goes into
        // smstempcontext with no title.
        for (DynamicObject channel : new DynamicObject[]{email, sms}) {
            template.getDynamicObjectCollection("msgchannel").addNew().set("fbasedataid", channel);
            DynamicObject row = template.getDynamicObjectCollection("entryentity").addNew();
            row.set("channelid", channel.getLong("id"));
            row.set(channel == email ? "emailtempcontext_tag" : "smstempcontext", text);
            row.set("emailtitle", channel == email ? "Resumes for [name]" : null);
        }
        DataStore.save(template);
        record("tsrbd_msgvariable", "name", "name", "field", "filterhandlepeople.name", "scene", scene);
        record("tsrbd_msgvariable", "name", "candidatename", "field", "appfile.stdrsm.name", "scene", scene);
        // Unlike the two variables above, this one has a fixed id and no field.
        record("tsrbd_msgvariable", "id", 1050001L, "name", "inre_rfnt_resl", "scene", scene);
    }

    @Test
    public void recommendationPassesTheLockAndRepeatDialogsThenNotifiesTheScreener() {
        DynamicObject li = file("Li");
        DynamicObject wu = file("Wu");
        DynamicObject ma = file("Ma");
        // Ma is locked by another user, and Li already has a recommendation with conclusion 1. The
        // first btnok therefore meets the lock dialog and then the repeat dialog.
        lock(ma);
        recommended(li, "1");
        FormView view = openBatch(li.getLong("id"), wu.getLong("id"), ma.getLong("id"));
        assertEquals(template.getPkValue(), ((DynamicObject) view.getModel().getValue("msgtemplate")).getPkValue());
        // The selected-files child page counts all three files.
        assertEquals("已选候选人(共3人)", child(view, "tsirm_selectedappfile").<Label>getControl("selectlabel").getText());
        // The email theme holds the template title with its placeholder still unfilled.
        assertEquals("Resumes for [name]", child(view, "tsirm_cfgmsgintegrate").getModel().getValue("emailtheme"));
        view.f7Selected("presentee", zhao.getPkValue());

        // The first confirm fails and shows the lock result page, whose title names the locked
        // file.
        assertFalse(view.invokeOperation("btnok").isSuccess());
        FormView lockTip = child(view, "tsirm_operationresult");
        assertEquals("“Ma”已锁定，无法推荐。", lockTip.getFormShowParameter().getCustomParam("title"));
        // nextstep on the lock page leads to the repeat dialog listing Li, and its btnok saves.
        lockTip.click("nextstep");
        FormView repeat = child(view, "tsirm_notifyrepeatrecom");
        assertEquals("Li", repeat.getModel().getEntryEntity("entryentity").get(0).getString("txtcandidate"));
        repeat.click("btnok");

        // The earlier recommendation has no status set, so this filter picks out only the two new
        // records.
        List<DynamicObject> made = DataStore.load("tsirm_recommend", new QFilter("filterfeedbackstatus", "=", "1").toArray(), null);
        assertEquals(2, made.size());
        // The records are for Li and then Wu; the locked file is left out. Each goes to the
        // presentee and takes the advert channel name as dlychannel.
        assertEquals(Arrays.asList(li.getPkValue(), wu.getPkValue()),
                Arrays.asList(made.get(0).getDynamicObject("appfile").getPkValue(), made.get(1).getDynamicObject("appfile").getPkValue()));
        assertEquals(zhao.getPkValue(), made.get(1).getDynamicObject("filterhandlepeople").getPkValue());
        assertEquals("Intranet", made.get(0).getString("dlychannel"));
        // Each new record gets a task at status A for the presentee.
        assertEquals(2, DataStore.load("tsirm_recommendtask", new QFilter("taskstatus", "=", "A")
                .and(new QFilter("handler", "=", zhao.getPkValue())).toArray(), null).size());
        List<MessageInfo> sent = MessageCenterServiceHelper.SENT;
        // Two messages are sent, one per channel: the email, with the title filled in, to the
        // presentee's address, and the SMS to the phone. The SMS names both candidates and the
        // list link.
        assertEquals(2, sent.size());
        assertEquals("Resumes for Zhao", sent.get(0).getTitle());
        assertEquals("zhao@corp", sent.get(0).getReceiverAddress());
        assertEquals("Dear Zhao, please screen Li、Wu: /index.html?billFormId=tsirm_recommendself&type=list&source=email",
                sent.get(1).getContent());
        assertEquals("101", sent.get(1).getReceiverAddress());
        // The batch page closes once it has sent.
        assertTrue(view.closed);
    }

    @Test
    public void btnokRefusesFilesAllLockedAndClosesWhenNoScreenerGetsAny() {
        DynamicObject ma = file("Ma");
        lock(ma);
        // When every file is locked, btnok fails with a tip naming the file, and the page stays
        // open.
        FormView locked = openBatch(ma.getLong("id"));
        locked.f7Selected("presentee", zhao.getPkValue());
        assertFalse(locked.invokeOperation("btnok").isSuccess());
        assertEquals("tip: “Ma”已锁定，无法推荐。", locked.notices.get(0));
        assertFalse(locked.closed);

        // With a free file and no presentee chosen, btnok succeeds and closes, but creates no
        // record and sends no message.
        FormView free = openBatch(file("Li").getLong("id"));
        assertTrue(free.invokeOperation("btnok").isSuccess());
        assertTrue(free.closed);
        assertTrue(DataStore.load("tsirm_recommend", null, null).isEmpty());
        assertTrue(MessageCenterServiceHelper.SENT.isEmpty());
    }

    @Test
    public void repeatCheckRunsWhenNothingIsLockedAndClosingItsDialogSavesNothing() {
        DynamicObject li = file("Li");
        // An earlier recommendation with conclusion 2 still counts as a repeat; the dialog gets
        // its id as a JSON array.
        DynamicObject earlier = recommended(li, "2");
        FormView view = openBatch(li.getLong("id"));
        view.f7Selected("presentee", zhao.getPkValue());
        assertFalse(view.invokeOperation("btnok").isSuccess());
        FormView repeat = child(view, "tsirm_notifyrepeatrecom");
        assertEquals("[" + earlier.getPkValue() + "]", repeat.getFormShowParameter().getCustomParam("repeatRecommendList"));
        // Closing the repeat dialog by hand saves nothing, so only the earlier record remains and
        // the batch page stays open.
        repeat.userClose();
        assertEquals(1, DataStore.load("tsirm_recommend", null, null).size());
        assertFalse(view.closed);
    }

    @Test
    public void recommendNoticePreviewRendersTheDraftRecommendationAndTheResultLink() {
        FormView view = openBatch(file("Li").getLong("id"));
        view.f7Selected("presentee", zhao.getPkValue());
        // The template page is shown from the batch page with the SMS channel in Base64, the
        // template id, the scene key and the target panel flexmsgrecp1.
        FormShowParameter parameter = plain("tsirm_sendmsgtemplate");
        parameter.setCustomParam("msgchannel", SerializationUtils.serializeToBase64(sms));
        parameter.setCustomParam("msgtemplate", template.getLong("id"));
        parameter.setCustomParam("scene", AppingSceneEnum.NOTICE_FILTERRECOMMEND.getCombKey());
        parameter.setCustomParam("targetKey", "flexmsgrecp1");
        view.showForm(parameter);
        FormView page = Host.open(parameter);
        // For the SMS channel the short-message panel is shown and flexpanelap51 is hidden.
        assertEquals(Boolean.TRUE, page.visible.get("shortmsgflex"));
        assertEquals(Boolean.FALSE, page.visible.get("flexpanelap51"));
        // The preview click stores the rendered tabs in the tsc_tsrbd_msgtemplate app cache and
        // opens tsrbd_msgtplpreview. The first tab is rendered from the draft recommendation,
        // which has the one candidate Li.
        page.click("vectorap");
        JSONArray tabs = AppCache.get("tsc_tsrbd_msgtemplate").get("tabItems", JSONArray.class);
        assertEquals("Dear Zhao, please screen Li: /index.html?billFormId=tsirm_recommendself&type=list&source=email",
                ((Map<?, ?>) tabs.get(0)).get("content"));
        assertEquals("tsrbd_msgtplpreview", page.shownForms.get(0).getFormId());
    }

    @Test
    public void selectedFilesKeepTheirCountThroughViewAllDeleteAndAdd() {
        List<Long> ids = new ArrayList<>();
        // Eleven files, one over ten, so the selected page shows the labelap view-all link.
        for (int i = 0; i < 11; i++) {
            ids.add(file("C" + i).getLong("id"));
        }
        FormShowParameter parameter = plain("tsirm_selectedappfile");
        parameter.setCustomParam("appFileIds", JSON.toJSONString(ids));
        FormView selected = Host.open(parameter);
        assertEquals(Boolean.TRUE, selected.visible.get("labelap"));
        assertEquals("已选候选人(共11人)", selected.<Label>getControl("selectlabel").getText());

        selected.click("labelap");
        FormView all = child(selected, "tsirm_viewallappfile");
        assertEquals(11, all.getModel().getEntryEntity("entryentity").size());
        // Rows 0 and 1 are deleted on the view-all page. When it closes, the selected page counts
        // 11 − 2 = 9, hides labelap, and starts at the third id.
        all.<EntryGrid>getControl("entryentity").selectRows(new int[]{0, 1}, 1);
        all.click("deleteap");
        all.userClose();
        assertEquals("已选候选人(共9人)", selected.<Label>getControl("selectlabel").getText());
        assertEquals(Boolean.FALSE, selected.visible.get("labelap"));
        assertEquals(ids.get(2), selected.getModel().getEntryEntity("entryentity").get(0).getDynamicObject("appfile").getPkValue());

        // btn_add opens an F7 on tsirm_appfilequerylist as the second form shown, after view-all.
        selected.click("btn_add");
        ListView f7 = Host.open(selected.shownForms.get(1));
        assertEquals("tsirm_appfilequerylist", ((ListShowParameter) f7.getFormShowParameter()).getBillFormId());
        // Returning three rows replaces the selection, so the count becomes 3 and not 12.
        f7.select(0, 1, 2);
        f7.returnDataToParent(f7.getSelectedRows());
        f7.close();
        assertEquals("已选候选人(共3人)", selected.<Label>getControl("selectlabel").getText());

        // Deleting row 2 leaves the first two ids, as JSON, in the page cache under
        // selectedAppFileIds.
        selected.<EntryGrid>getControl("entryentity").selectRows(new int[]{2}, 2);
        selected.click("deleteap");
        assertEquals(ids.subList(0, 2), JSON.parseArray(selected.getPageCache().get("selectedAppFileIds"), Long.class));

        // A file with status C is expected to be left out of the add list when the page is opened
        // from a batch page.
        DynamicObject out = file("Out");
        out.set("filestatus", "C");
        DataStore.save(out);
        FormView fromBatch = child(openBatch(ids.get(0)), "tsirm_selectedappfile");
        fromBatch.click("btn_add");
        // Opened from the batch page, btn_add is the first form the selected page showed.
        List<DynamicObject> offered = Host.<ListView>open(fromBatch.shownForms.get(0)).rows;
        assertTrue(offered.stream().noneMatch(row -> row.getPkValue().equals(out.getPkValue())));
    }

    @Test
    public void feedbackResultOffersTheCalendarOnlyForAPassAndPassesItsSuccessOn() {
        FormShowParameter failed = plain("tsirm_operationresultir");
        // Conclusion 2 hides the calendar button. For conclusion 1 its visibility is left
        // untouched, so the map has no entry.
        failed.setCustomParam("filterfeedbackconclusion", "2");
        assertEquals(Boolean.FALSE, Host.open(failed).visible.get("showinterviewbtn"));

        FormView parent = Host.open(plain("home"));
        FormShowParameter passed = plain("tsirm_operationresultir");
        passed.setCustomParam("filterfeedbackconclusion", "1");
        parent.showForm(passed);
        FormView dialog = Host.open(passed);
        assertNull(dialog.visible.get("showinterviewbtn"));
        dialog.click("showinterviewbtn");
        FormView calendar = child(dialog, "tsirm_intvcalendarir");
        // The calendar reports one slot from now to an hour later as millisecond pairs, for
        // example [[t,t+3600000]]. The result dialog then returns success and closes.
        calendar.customEvent("intvcalendarap", "setIntvData", "[[" + System.currentTimeMillis() + "," + (System.currentTimeMillis() + 3_600_000L) + "]]");
        assertEquals("success", dialog.returnedData);
        assertTrue(dialog.closed);
    }

    @Test
    public void confirmShowsTheMessageAndRefreshesTheParentOnOk() {
        FormView parent = Host.open(plain("home"));
        FormShowParameter parameter = plain("tsirm_resumefilterconfirmir");
        // The message becomes the tipsmessage label text. Ok sends refresh to the parent, sends
        // only to that parent, and closes.
        parameter.setCustomParam("message", "2 recommended");
        parent.showForm(parameter);
        FormView confirm = Host.open(parameter);
        assertEquals("2 recommended", confirm.<Label>getControl("tipsmessage").getText());
        confirm.click("btnok");
        assertEquals("refresh", parent.operations.get(0).getOperateKey());
        assertEquals(Collections.singletonList(parent), confirm.sentViews);
        assertTrue(confirm.closed);
    }

    /** The batch page over these files, opened from a list page. */
    private static FormView openBatch(Long... appFileIds) {
        // appfileids is the ids as a JSON array, for example [3,4]. A home page shows the
        // parameter first, so the batch page opens as its child.
        FormShowParameter parameter = plain("tsirm_recommendbatch");
        parameter.setCustomParam("appfileids", JSON.toJSONString(appFileIds));
        Host.open(plain("home")).showForm(parameter);
        return Host.open(parameter);
    }

    /** Opens the form of that id that the view showed last. */
    private static <T extends FormView> T child(FormView view, String formId) {
        // Every shown form is scanned and the last match kept. With no match, found stays null and
        // is handed to Host.open as null.
        FormShowParameter found = null;
        for (FormShowParameter shown : view.shownForms) {
            found = formId.equals(shown.getFormId()) ? shown : found;
        }
        return Host.open(found);
    }

    /**
     * A file with status A, its own employee, the shared position and advert, and a standard
     * resume with the same name, which fills candidatename.
     */
    private DynamicObject file(String name) {
        DynamicObject employee = record("hrpi_employee", "name", name);
        return record("tsirm_appfile", "name", name, "filestatus", "A", "employee", employee, "position", position,
                "advert", advert, "stdrsm", record("tsirm_stdrsm", "name", name, "employee", employee));
    }

    /** An earlier recommendation of the file to Zhao, fed back with that conclusion. */
    private DynamicObject recommended(DynamicObject appFile, String conclusion) {
        // No feedback status is set, so these records never match the status 1 filter in the first
        // test.
        return record("tsirm_recommend", "appfile", appFile, "recruitmentposition", position, "filterhandlepeople", zhao,
                "filterfeedbackconclusion", conclusion, "resscr", record("tsirm_recommendbatch", "dtfilterrecommendtime", new Date()));
    }

    /**
     * A flow lock on the file's employee, held by the other user; the batch page reports such
     * files as locked.
     */
    private void lock(DynamicObject appFile) {
        record("tsirm_appfileflowlock", "employee", appFile.get("employee"), "locker", other);
    }

    private static FormShowParameter plain(String formId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        return parameter;
    }

}
