/*
 * Exercises the batch arrangement form that IntvSeed opens for several application files. It
 * covers one layout panel per candidate, the header strip of candidate cards with its "more"
 * modal, and the unified-settings pages chosen by intvorgfrm. Every test seeds three files, then
 * arrange opens the main form for the first count of them and stores it in main. Layout, header
 * and person pages are opened from main's shownForms, so they must be fetched after arrange.
 * cached, panels and names read the three places that hold the candidate list: the id cache read
 * through IntvCommonFun, the keys added to flexpanelap6, and entry rows. The tests check that
 * these stay in step after adding or deleting a candidate.
 */
package kd.tsc.tsirm.formplugin.web.intv;

import static kd.bos.host.DataStore.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.container.Container;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.host.DataStore;
import kd.bos.host.Host;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.tsc.tsirm.formplugin.web.intv.arrangeintv.IntvCommonFun;

/** The batch arrangement: candidate panels, unified settings, the candidate strip and its "more" modal. */
public class ArgIntvBatchTest {
    private static final String LAYOUT = "tsirm_argintv_layout";
    private static final String HEADER = "tsirm_intvmultiheader";
    /**
     * Error notice raised when more than ten interviewers are chosen.
     */
    private static final String LIMIT = "error: 最多可选择10个面试官。";
    /**
     * Tip that a group's only candidate cannot be deleted.
     */
    private static final String ONLY_ONE = "tip: 该候选人为小组内唯一的候选人，不可删除";
    /**
     * Calendar slot times are epoch milliseconds, so offsets are built from this minute length.
     */
    private static final long MINUTE = 60_000L;
    private IntvSeed seed;
    /**
     * Three files are seeded; the strip test appends 19 more to reach 22.
     */
    private List<DynamicObject> files;
    /**
     * The form most recently opened by arrange; every helper reads from it.
     */
    private FormView main;

    @Before
    public void seed() {
        seed = new IntvSeed();
        files = seed.files("Li", "Wu", "Sun");
    }

    @Test
    public void batchPageDrawsOnePanelPerCandidateAndOneCandidateHidesTheArea() {
        arrange(3);
        // Panel keys are LAYOUT plus the file id, added in file order.
        assertEquals(Arrays.asList(LAYOUT + id(0), LAYOUT + id(1), LAYOUT + id(2)), panels());
        FormShowParameter first = shown(main, LAYOUT).get(0);
        assertEquals(ShowType.InContainer, first.getOpenStyle().getShowType());
        assertEquals(LAYOUT + id(0), first.getOpenStyle().getTargetKey());
        // Each layout receives its file id as a string custom parameter.
        assertEquals(String.valueOf(id(0)), first.getCustomParam("appfile"));
        assertTrue(main.controlMetadata.containsKey(LAYOUT + id(2)));
        // With three candidates advconap1 is never set (null); with one it is hidden, and no
        // layout panels are shown at all.
        assertNull(main.visible.get("advconap1"));

        FormView single = seed.arrange(files.subList(0, 1));
        assertEquals(Boolean.FALSE, single.visible.get("advconap1"));
        assertTrue(shown(single, LAYOUT).isEmpty());
    }

    @Test
    public void layoutShowsItsCandidateAndSendsTheInterviewersFreeTimeWithThePermission() {
        // A one-hour free slot on the calendar of seed.zhao, starting a day from now.
        long from = System.currentTimeMillis() + 24 * 60 * MINUTE;
        DynamicObject calendar = new DynamicObject(new DynamicObjectType("tsirm_intvcalendar"));
        calendar.set("intver", seed.zhao);
        DynamicObject slot = calendar.getDynamicObjectCollection("entryentity").addNew();
        slot.set("starttime", new Date(from));
        slot.set("endtime", new Date(from + 60 * MINUTE));
        DataStore.save(calendar);
        arrange(3);
        FormView li = layouts().get(0);
        assertEquals(id(0), li.getModel().getDataEntity().getLong("appfile.id"));
        assertEquals("/fileserver/Li.png", li.<Image>getControl("photo").getUrl());
        assertEquals("Li", li.<Label>getControl("labelap996").getText());

        // Choosing that interviewer in a layout sends the free time to main's custom control under
        // setIntverIntersectData, as "[start,end]" millisecond pairs, and shows
        // intv_intersect_cale.
        li.getModel().setValue("intver", new Object[]{seed.zhao.getLong("id")});
        CustomControl calendarControl = main.getControl("intv_insert_customap");
        String sent = (String) ((Map<?, ?>) calendarControl.getData()).get("setIntverIntersectData");
        assertTrue(sent, sent.contains("[" + from + "," + (from + 60 * MINUTE) + "]"));
        assertEquals(Boolean.TRUE, main.visible.get("intv_intersect_cale"));
        assertTrue(li.sentViews.contains(main));

        // An empty list removes the permission under this key. The control data is cleared first,
        // so null afterwards shows nothing was sent for the second interviewer. The finally block
        // passes null so that later tests are not restricted.
        PermissionServiceHelper.restrict("5I=H0W0WS8RO", Collections.emptyList());
        try {
            calendarControl.setData(null);
            li.getModel().setValue("intver", new Object[]{seed.qian.getLong("id")});
            assertNull(calendarControl.getData());
        } finally {
            PermissionServiceHelper.restrict("5I=H0W0WS8RO", null);
        }
    }

    @Test
    public void deletingALayoutRemovesItsPanelAndTheOthersLoseTheirDeleteImage() {
        arrange(3);
        List<FormView> layouts = layouts();
        // The header is opened before the delete, so the check reads the same view the delete must
        // update.
        FormView header = open(main, HEADER);
        assertEquals(Boolean.TRUE, layouts.get(0).visible.get("delimage"));

        // Deleting the third layout removes it from the panels, the cache and the strip. With two
        // candidates left, both remaining layouts hide their delete image.
        layouts.get(2).invokeOperation("donothing_delete");
        assertEquals(Arrays.asList(LAYOUT + id(0), LAYOUT + id(1)), panels());
        assertEquals(Arrays.asList(id(0), id(1)), cached());
        assertEquals(Arrays.asList("Li", "Wu"), names(header, "entryentity", "name"));
        assertEquals(Boolean.FALSE, layouts.get(0).visible.get("delimage"));
        assertEquals(Boolean.FALSE, layouts.get(1).visible.get("delimage"));
    }

    @Test
    public void withTwoCandidatesNoDeleteMarkShowsAndEmptyFieldsGetPlaceholders() {
        arrange(2);
        List<FormView> layouts = layouts();
        FormView header = open(main, HEADER);
        FormView person = person("C");
        assertEquals(Boolean.FALSE, layouts.get(1).visible.get("delimage"));
        // childVisible keys take the form "row:control", so "1:delvectorap" is row 1's delete
        // control.
        assertEquals(Boolean.FALSE, header.<CardEntry>getControl("entryentity").childVisible.get("1:delvectorap"));
        assertEquals(Boolean.FALSE, person.<CardEntry>getControl("subentryentity").childVisible.get("1:delimage"));
        // emptyTip returns the zh_CN placeholder: "请选择" for the interviewer picker and "请输入" for
        // the room text field.
        assertEquals("请选择", emptyTip(person, "unifyintver"));
        assertEquals("请输入", emptyTip(person, "interviewroom"));
    }

    @Test
    public void assignCopiesTheUnifiedSettingsIntoEachCandidatesPanelOneSlotAfterAnother() {
        arrange(3);
        List<FormView> layouts = layouts();
        FormView person = person("C");
        assertEquals(Arrays.asList("Li", "Wu", "Sun"), names(person, "subentryentity", "username"));
        IDataModel model = person.getModel();
        // Two interviewers, 9:00 tomorrow, 30 minutes and room R1 are set. Clicking buttonap
        // copies them into panel i at 9:00 plus 30·i minutes, that is 9:00, 9:30 and 10:00, and
        // writes is_assign = "1" to the page cache.
        model.setValue("unifyintver", new Object[]{seed.zhao.getLong("id"), seed.qian.getLong("id")});
        model.setValue("unifyintvtime", tomorrowAt(9, 0));
        model.setValue("unifyduration", 30);
        model.setValue("unifyinterviewroom", "R1");
        person.click("buttonap");
        for (int i = 0; i < 3; i++) {
            DynamicObject arrangement = layouts.get(i).getModel().getDataEntity();
            assertEquals(tomorrowAt(9, 30 * i), arrangement.getDate("intvdatetime"));
            assertEquals(30, arrangement.getInt("groupduration"));
            assertEquals("R1", arrangement.getString("interviewroom"));
            assertEquals(2, arrangement.getDynamicObjectCollection("intver").size());
        }
        assertEquals("1", person.getPageCache().get("is_assign"));
    }

    @Test
    public void addingThroughTheFilteredListAndDeletingACardKeepTheParentListInStep() {
        // An extra file set to status "C" and another recorded in status "A" at the seed's stage
        // are both absent from the F7 list, which offers only the third seeded file.
        DynamicObject closed = seed.files("Zhou").get(0);
        closed.set("filestatus", "C");
        DataStore.save(closed);
        record("tsirm_appfile", "name", "Qa", "filestatus", "A", "recrustg", seed.stage, "position", record("tsirm_position", "name", "QA"));
        arrange(2);
        layouts();
        FormView header = open(main, HEADER);
        FormView person = person("C");
        person.click("addappresbar");
        ListView list = open(person, "hrcs_querylistf7");
        assertEquals(Collections.singletonList(id(2)), list.rows.stream().map(r -> r.getLong("id")).collect(Collectors.toList()));
        list.select(0);
        // Returning the selection adds the file to the cache and the person rows and shows a
        // layout for it. With three candidates again, every panel shows its delete image.
        list.returnDataToParent(list.getSelectedRows());
        list.close();
        assertEquals(Arrays.asList(id(0), id(1), id(2)), cached());
        assertEquals(Arrays.asList("Li", "Wu", "Sun"), names(person, "subentryentity", "username"));
        assertEquals(String.valueOf(id(2)), shown(person, LAYOUT).get(0).getCustomParam("appfile"));
        for (int i = 0; i < 3; i++) {
            assertEquals(Boolean.TRUE, ((FormView) main.getView(LAYOUT + id(i))).visible.get("delimage"));
        }

        // selectRows takes the row indexes and the focused row. Deleting card 0 removes the first
        // candidate from the cache, the person rows and the strip.
        person.<CardEntry>getControl("subentryentity").selectRows(new int[]{0}, 0);
        person.click("delimage");
        assertEquals(Arrays.asList(id(1), id(2)), cached());
        assertEquals(Arrays.asList("Wu", "Sun"), names(person, "subentryentity", "username"));
        assertEquals(Arrays.asList("Wu", "Sun"), names(header, "entryentity", "name"));
    }

    @Test
    public void moreThanTenInterviewersAreRefusedForTheUnifiedAndTheCandidateSettings() {
        arrange(3);
        FormView person = person("C");
        List<Object> users = new ArrayList<>();
        for (int i = 0; i < 11; i++) {
            users.add(record("bos_user", "name", "U" + i).getLong("id"));
        }
        // Ten interviewers raise no notice. Eleven raise exactly one LIMIT notice on main, which
        // person cleared beforehand. Eleven on row 1's own intver adds a second.
        person.getModel().setValue("unifyintver", users.subList(0, 10).toArray());
        assertFalse(main.notices.contains(LIMIT));
        person.getModel().setValue("unifyintver", users.toArray());
        assertEquals(Collections.singletonList(LIMIT), main.notices);
        person.getModel().setValue("intver", users.toArray(), 1);
        assertEquals(Arrays.asList(LIMIT, LIMIT), main.notices);
    }

    @Test
    public void interviewersPickedAsEmployeesBecomeTheirUsers() {
        arrange(3);
        IDataModel model = person("C").getModel();
        // intverhr takes employee ids, and row 0's intver then holds that employee's user in
        // fbasedataid.
        model.setValue("intverhr", new Object[]{record("hrpi_employee", "user", seed.zhao).getPkValue()}, 0);
        assertEquals(seed.zhao.getPkValue(), model.getEntryRowEntity("subentryentity", 0)
                .getDynamicObjectCollection("intver").get(0).getDynamicObject("fbasedataid").getPkValue());
    }

    @Test
    public void anInterviewerBookedTwiceAtOverlappingTimesRaisesAConflictTip() {
        // A booked arrangement for the second interviewer tomorrow, 14:00–15:00, stored as seconds
        // after midnight (50400–54000) with status "A".
        DynamicObject booked = new DynamicObject(new DynamicObjectType("tsirm_argintv"));
        booked.set("intvdate", tomorrowAt(0, 0));
        booked.set("intvstarttime", 14 * 3600L);
        booked.set("intvendtime", 15 * 3600L);
        booked.set("taskstatus", "A");
        booked.getDynamicObjectCollection("intver").addNew().set("fbasedataid", seed.qian);
        DataStore.save(booked);
        arrange(3);
        IDataModel model = person("C").getModel();
        for (int row = 0; row < 3; row++) {
            // Rows 0 and 1 start at 9:00 and row 2 at 14:30, each lasting 30 minutes.
            model.setValue("intvdatetime", tomorrowAt(row == 2 ? 14 : 9, row == 2 ? 30 : 0), row);
            model.setValue("groupduration", 30, row);
        }
        // One interviewer on row 0 alone clashes with nothing. The same interviewer on row 1 at
        // 9:00 overlaps row 0, so both candidates get a tip. The second interviewer on row 2
        // (14:30–15:00) overlaps the stored 14:00–15:00 booking.
        model.setValue("intver", new Object[]{seed.zhao.getLong("id")}, 0);
        assertTrue(main.notices.isEmpty());
        model.setValue("intver", new Object[]{seed.zhao.getLong("id")}, 1);
        assertTrue(main.notices.contains("tip: “Li”的面试官在该时间段已有面试安排。"));
        assertTrue(main.notices.contains("tip: “Wu”的面试官在该时间段已有面试安排。"));
        model.setValue("intver", new Object[]{seed.qian.getLong("id")}, 2);
        assertTrue(main.notices.contains("tip: “Sun”的面试官在该时间段已有面试安排。"));
    }

    @Test
    public void stripListsAtMostTwentyAndDeletingOneRemovesItEverywhere() {
        arrange(3);
        List<FormView> layouts = layouts();
        FormView header = open(main, HEADER);
        // The label counts candidates as "N名候选人".
        assertEquals("3名候选人", header.<Label>getControl("moreheader").getText());
        CardEntry strip = header.getControl("entryentity");
        assertEquals(Boolean.TRUE, strip.childVisible.get("1:delvectorap"));
        // Deleting strip card 2 leaves two candidates, so row 1's delete control is hidden and the
        // header updates main's panels.
        strip.selectRows(new int[]{2}, 2);
        header.click("delvectorap");
        assertEquals(Arrays.asList(id(0), id(1)), cached());
        assertEquals(Arrays.asList("Li", "Wu"), names(header, "entryentity", "name"));
        assertEquals(Boolean.FALSE, strip.childVisible.get("1:delvectorap"));
        assertEquals(Arrays.asList(LAYOUT + id(0), LAYOUT + id(1)), panels());
        assertTrue(header.sentViews.contains(main));
        assertEquals(Boolean.FALSE, layouts.get(1).visible.get("delimage"));

        // 19 more files make 22; the strip holds only 20 rows, while the label still counts all
        // 22.
        for (int i = 0; i < 19; i++) {
            files.addAll(seed.files("P" + i));
        }
        arrange(22);
        header = open(main, HEADER);
        assertEquals(20, header.getModel().getEntryEntity("entryentity").size());
        assertEquals("22名候选人", header.<Label>getControl("moreheader").getText());
    }

    @Test
    public void moreModalRemovesOneAtATimeAndTheStripDropsThemOnClose() {
        arrange(3);
        layouts();
        FormView header = open(main, HEADER);
        // Deleting in the modal updates the cache and the modal at once. The strip only records
        // the id under delHeaderIds and drops those rows when the modal closes.
        header.click("moreheader");
        FormView more = open(header, "tsirm_intvheadsmore");
        more.<CardEntry>getControl("entryentity").selectRows(new int[]{0}, 0);
        more.click("delvectorap");
        assertEquals(Arrays.asList(id(1), id(2)), cached());
        assertEquals(Arrays.asList("Wu", "Sun"), names(more, "entryentity", "name"));
        assertEquals(Collections.singletonList(id(0)), IntvCommonFun.INSTANCE.getIds(header, "delHeaderIds"));

        more.close();
        assertEquals(Arrays.asList("Wu", "Sun"), names(header, "entryentity", "name"));
        assertEquals(Arrays.asList(LAYOUT + id(1), LAYOUT + id(2)), panels());
    }

    @Test
    public void aGroupsOnlyCandidateCannotBeDeleted() {
        arrange(3);
        layouts();
        FormView header = open(main, HEADER);
        FormView group = person("B");
        // The cached group JSON puts the first file alone in a group, so deleting its strip card
        // raises ONLY_ONE and leaves all three ids cached.
        group.getPageCache().put("groupAppfileUsers", "[{\"appfileUserForGroup\":[{\"appFileId\":" + id(0) + "}]}]");
        header.<CardEntry>getControl("entryentity").selectRows(new int[]{0}, 0);
        header.click("delvectorap");
        assertEquals(Collections.singletonList(ONLY_ONE), header.notices);
        assertEquals(3, cached().size());

        // The first group row now holds the second and third files. Deleting modal row 1 (the
        // second file) succeeds. Row 1 is then the third file, now alone in that group, so that
        // delete is refused.
        DynamicObject firstGroup = group.getModel().getEntryEntity("subentryentity").get(0);
        firstGroup.set("groupappresid0", id(1));
        firstGroup.set("groupappresid1", id(2));
        header.click("moreheader");
        FormView more = open(header, "tsirm_intvheadsmore");
        CardEntry rows = more.getControl("entryentity");
        rows.selectRows(new int[]{1}, 1);
        more.click("delvectorap");
        assertEquals(Arrays.asList(id(0), id(2)), cached());
        rows.selectRows(new int[]{1}, 1);
        more.click("delvectorap");
        assertEquals(Collections.singletonList(ONLY_ONE), more.notices);
        assertEquals(Arrays.asList(id(0), id(2)), cached());
    }

    private void arrange(int count) {
        // Opens the form for the first count files and replaces main.
        main = seed.arrange(files.subList(0, count));
    }

    private long id(int index) {
        return files.get(index).getLong("id");
    }

    private List<Long> cached() {
        return IntvCommonFun.INSTANCE.getAppFileUsersIds(main);
    }

    private List<String> panels() {
        return main.<Container>getControl("flexpanelap6").addedKeys;
    }

    private static List<FormShowParameter> shown(FormView view, String formId) {
        return view.shownForms.stream().filter(p -> formId.equals(p.getFormId())).collect(Collectors.toList());
    }

    /**
     * Opens the most recently shown form with this id; the result is cast to whatever view type
     * the caller expects.
     */
    private static <T extends FormView> T open(FormView view, String formId) {
        List<FormShowParameter> forms = shown(view, formId);
        return Host.open(forms.get(forms.size() - 1));
    }

    private List<FormView> layouts() {
        // Opens every layout main has shown, in the order they were shown.
        return shown(main, LAYOUT).stream().map(p -> (FormView) Host.open(p)).collect(Collectors.toList());
    }

    /** "C": the unified settings per interviewer, "B": by group. */
    private FormView person(String intvOrgFrm) {
        // Notices are cleared so that later assertions see only what follows the switch.
        main.getModel().setValue("intvorgfrm", intvOrgFrm);
        main.notices.clear();
        // "B" opens tsirm_unifarginfo, and any other value opens tsirm_unifpersoninfo.
        return open(main, "B".equals(intvOrgFrm) ? "tsirm_unifarginfo" : "tsirm_unifpersoninfo");
    }

    private static List<String> names(FormView view, String entry, String field) {
        return view.getModel().getEntryEntity(entry).stream().map(row -> row.getString(field)).collect(Collectors.toList());
    }

    @SuppressWarnings("unchecked")
    private static String emptyTip(FormView view, String key) {
        // The control's metadata holds an "item" map whose "emptytip" maps locales to placeholder
        // text.
        Map<String, Object> item = (Map<String, Object>) view.controlMetadata.get(key).get("item");
        return ((Map<String, String>) item.get("emptytip")).get("zh_CN");
    }

    private static Date tomorrowAt(int hour, int minute) {
        // Minutes are added after atTime, so they may pass 59: tomorrowAt(9, 60) gives 10:00.
        return Date.from(LocalDate.now().plusDays(1).atTime(hour, 0).plusMinutes(minute)
                .atZone(ZoneId.systemDefault()).toInstant());
    }
}
