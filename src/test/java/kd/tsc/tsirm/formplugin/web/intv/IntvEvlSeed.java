/*
 * Builds, on top of an IntvSeed, the stored records an interview-evaluation test needs, and
 * supplies static helpers that drive forms against them. The constructor runs in a fixed order
 * because each record points at earlier ones: first the questionnaire and its two dimensions, then
 * Li's file with its application chain, the interview group, the arrangement with both
 * interviewers, one task per interviewer and one evaluation per task. The static helpers open
 * bills and lists through Host with name/value custom parameters, switch the current user, reload
 * records from DataStore, and read what a view showed, noticed or ran.
 */
package kd.tsc.tsirm.formplugin.web.intv;

import static kd.bos.host.DataStore.record;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Label;
import kd.bos.host.DataStore;
import kd.bos.host.Host;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;

/**
 * On top of IntvSeed: a questionnaire (Attitude: Team; Skills: Java with Poor/Good, Projects with a
 * required comment), Li's arrangement tomorrow at 10:00 in one group with Zhao and Qian, their
 * tasks and pending evaluations, Li's resume with its channel, and the forms opened as the
 * platform does.
 */
final class IntvEvlSeed {
    static final long DAY = 86_400_000L;
    /**
     * Declared before qunr so that its initializer runs first and qunr can take base.org as its
     * creating org; creating it also clears DataStore.
     */
    final IntvSeed base = new IntvSeed();
    /**
     * Saved at construction; both dimensions, the arrangement's interviewevl and the round link
     * all point at this record.
     */
    final DynamicObject qunr = record("tsrbd_intvevlqunr", "name", "Standard", "description", "For all", "evltype", "1",
            "enable", "1", "createorg", base.org, "group", 1030L);
    final DynamicObject skills;
    final DynamicObject file;
    final DynamicObject group;
    final DynamicObject argIntv;
    final DynamicObject taskZhao;
    final DynamicObject taskQian;
    final DynamicObject evlZhao;
    final DynamicObject evlQian;

    IntvEvlSeed() {
        // Question rows are added in argument order, so Projects is row 0 and Java is row 1;
        // Java's options Good and Poor become option rows 0 and 1.
        skills = dimension("Skills", 2, new Object[]{"Projects", 2, "3", false, true},
                new Object[]{"Java", 1, "1", true, false, "Good", 2, "Poor", 1});
        dimension("Attitude", 1, new Object[]{"Team", 1, "3", false, false});
        // The first and only file that files("Li") returns.
        file = base.files("Li").get(0);
        DynamicObject channel = record("tsrbd_recruchnlnm", "name", "Referral");
        // Links the file to a resume whose delivery carries the Referral channel; the file is
        // saved again so the stored copy holds the link.
        file.set("appres", record("tsirm_rsm", "delivery", record("tsirm_delivery", "recruchnlnm", channel)));
        DataStore.save(file);
        // Shares the id of the file's stdrsm, so a lookup by that id finds this record with its
        // picture.
        record("tsirm_employeersm", "id", file.getLong("stdrsm.id"), "headsculpture", "li.png");
        DynamicObject address = record("tsrbd_address", "name", "HQ 5F", "detailaddr", record("tsrbd_detailaddr", "name", "HQ"));
        // days(1) puts the group one day from now; the arrangement copies this date and start time
        // so that both agree.
        group = record("tsirm_intvgroup", "intvdate", days(1), "intvstarttime", 36000,
                "addressdetail", address, "interviewroom", "R5");
        argIntv = record("tsirm_argintv", "number", "MS-1", "interviewtitle", "Li的面试", "appfile", file, "application", file,
                "intvgroup", group, "taskstatus", "A", "interviewstatus", "A", "applicationanswer", "A",
                "intvdate", group.getDate("intvdate"), "intvstarttime", 36000, "interviewarranger", base.recruiter,
                "interviewevl", qunr, "intvervedioaddress", "https://v/i", "candatevedioaddress", "https://v/c",
                "signinstatus", "B");
        // Both interviewers are added to the intver collection before the save, so the stored
        // arrangement holds them.
        argIntv.getDynamicObjectCollection("intver").addNew().set("fbasedataid", base.zhao);
        argIntv.getDynamicObjectCollection("intver").addNew().set("fbasedataid", base.qian);
        DataStore.save(argIntv);
        // Tasks come after the save because each one refers to argIntv and group.
        taskZhao = task(base.zhao);
        taskQian = task(base.qian);
        DynamicObject round = record("tsrbd_intvround", "name", "First");
        // Links the round to the questionnaire by their ids.
        record("tsirm_intvround", "roundid", round.getLong("id"), "interviewevl", qunr.getLong("id"),
                "interviewtheme", record("tsrbd_theme", "name", "Java"));
        // Each evaluation refers to its own interviewer's task, so Zhao's evaluation points at
        // taskZhao.
        evlZhao = evaluation(base.zhao, taskZhao, round);
        evlQian = evaluation(base.qian, taskQian, round);
    }

    /** A dimension whose questions are {content, seq, type, required, comment required, option, seq, ...}. */
    private DynamicObject dimension(String name, int index, Object[]... questions) {
        // Each questions element is read by position: 0 content, 1 seq, 2 type, 3 required, 4
        // comment flag, then name/seq pairs of options from index 5; an odd-length tail runs past
        // the array end.
        DynamicObject dim = record("tsrbd_inspectdim", "intvevlqunr", qunr, "name", name, "index", index);
        for (Object[] q : questions) {
            DynamicObject row = dim.getDynamicObjectCollection("questionentry").addNew();
            row.set("questioncontent", q[0]);
            row.set("seq", q[1]);
            row.set("questiontype", q[2]);
            row.set("required", q[3]);
            row.set("enablecomment", q[4]);
            // Both comment flags take element 4, so a question either enables and requires a
            // comment or does neither.
            row.set("requiredcomment", q[4]);
            for (int i = 5; i < q.length; i += 2) {
                DynamicObject option = row.getDynamicObjectCollection("optionsubentry").addNew();
                option.set("optionname", q[i]);
                option.set("seq", q[i + 1]);
            }
        }
        // The dimension is stored together with its question and option rows in one save.
        return DataStore.save(dim);
    }

    /** The id of the dimension's question of that row, or of its option. */
    static String id(DynamicObject dim, int question, int... option) {
        // With no option index the question row's id comes back; with one index, that option's id,
        // and any further indexes are ignored. Example: id(skills, 1, 1) picks row 1 (Java), then
        // option 1 (Poor).
        DynamicObject row = dim.getDynamicObjectCollection("questionentry").get(question);
        return option.length == 0 ? row.getString("id") : row.getDynamicObjectCollection("optionsubentry").get(option[0]).getString("id");
    }

    private DynamicObject task(DynamicObject interviewer) {
        // Ties one interviewer to the shared arrangement and group.
        return record("tsirm_intvtask", "argintv", argIntv, "intvgroup", group, "interviewer", interviewer, "enable", "1",
                "taskstatus", "A", "interveranswer", "A");
    }

    private DynamicObject evaluation(DynamicObject interviewer, DynamicObject task, DynamicObject round) {
        return record("tsirm_intvevl", "argintv", argIntv, "appfile", file, "application", file, "interviewer", interviewer,
                "intvgroup", group, "intvtask", task, "round", round, "resume", 7L, "handlestatus", "A", "interviewstatus", "A");
    }

    /** Stores the changed fields of the record. */
    static DynamicObject update(DynamicObject record, Object... fieldsAndValues) {
        // Arguments alternate field name and value; an odd count makes fieldsAndValues[i + 1]
        // throw.
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            record.set((String) fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        return DataStore.save(record);
    }

    static void as(DynamicObject user) {
        // Later work in this request context runs as this user.
        RequestContext.get().setCurrUserId(user.getLong("id"));
    }

    static <T extends FormView> T open(FormShowParameter parameter, String formId, Object... params) {
        // Params are name/value pairs set as custom params before Host.open, so the plugin sees
        // them when the form opens; the caller picks the view type T.
        parameter.setFormId(formId);
        for (int i = 0; i < params.length; i += 2) {
            parameter.setCustomParam((String) params[i], params[i + 1]);
        }
        return Host.open(parameter);
    }

    static FormView bill(String formId, Object pk, OperationStatus status, Object... params) {
        BillShowParameter parameter = new BillShowParameter();
        // The pk and status are set before the open, so the bill loads that record in that mode.
        parameter.setPkId(pk);
        parameter.setStatus(status);
        return open(parameter, formId, params);
    }

    static ListView list(String formId, String billFormId, Object... params) {
        ListShowParameter parameter = new ListShowParameter();
        // The list shows records of billFormId, while formId names the list form.
        parameter.setBillFormId(billFormId);
        return open(parameter, formId, params);
    }

    /** Opens the form the parent showed last. */
    static <T extends FormView> T child(FormView parent) {
        // Takes the last entry of shownForms; for a parent that showed nothing, get(-1) throws.
        return Host.open(parent.shownForms.get(parent.shownForms.size() - 1));
    }

    static Date days(int days) {
        // days is widened to long before it is multiplied by DAY, so the product cannot overflow
        // int; days(1) is now plus 86,400,000 ms, and days(-1) is one day ago.
        return new Date(System.currentTimeMillis() + days * DAY);
    }

    static DynamicObject stored(DynamicObject record) {
        // Reloads by entity name and primary key, so changes saved by a form become visible;
        // get(0) throws when no row matches.
        return DataStore.load(record.getDataEntityType().getName(), new QFilter("id", "=", record.getPkValue()).toArray(),
                null).get(0);
    }

    static List<Object> pks(ListView list) {
        // Primary keys of the list rows, in the order they are listed.
        return list.rows.stream().map(DynamicObject::getPkValue).collect(Collectors.toList());
    }

    static FormShowParameter last(FormView view) {
        return view.shownForms.get(view.shownForms.size() - 1);
    }

    static String lastNotice(FormView view) {
        // The most recent notice; like last(), it throws when there is none.
        return view.notices.get(view.notices.size() - 1);
    }

    static String text(FormView view, String key) {
        // The control under key is cast to Label.
        return view.<Label>getControl(key).getText();
    }

    static boolean refreshed(FormView view) {
        // True once any refresh operation has run on the view, whatever other operations ran.
        return view.operations.stream().anyMatch(op -> "refresh".equals(op.getOperateKey()));
    }
}
