/*
 * Resets DataStore and the record of sent messages, then stores what interview tests share:
 * people, organisation, position, stage, interview methods, message channels and a default notice
 * template, with the recruiter as the current user. files() adds candidates afterwards. arrange()
 * opens a new arrangement for them with the custom parameters that form reads, and can first
 * record it as shown by an opener.
 */
package kd.tsc.tsirm.formplugin.web.intv;

import static kd.bos.host.DataStore.record;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.DataStore;
import kd.bos.host.Host;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.tsc.tsrbd.common.enums.AppingSceneEnum;

/**
 * Seeds a recruiter, two interviewers, a position, the interview methods, the email and SMS channels
 * and an interview-notice template; files() adds candidates with photos and contact records.
 */
final class IntvSeed {
    /**
     * The template's entry rows refer to the channels by these ids through channelid, so the
     * channel records are stored with the same ids.
     */
    static final long EMAIL_CHANNEL = 475773782250774528L;
    static final long SMS_CHANNEL = 475773159430184960L;
    final DynamicObject recruiter;
    final DynamicObject zhao;
    final DynamicObject qian;
    final DynamicObject org;
    final DynamicObject position;
    final DynamicObject stage;
    final DynamicObject email;
    final DynamicObject sms;
    final DynamicObject template;

    IntvSeed() {
        // Clears earlier records and sent messages so each seed starts from an empty store.
        DataStore.clear();
        MessageCenterServiceHelper.SENT.clear();
        recruiter = record("bos_user", "name", "Wang", "email", "wang@corp", "phone", "100");
        // Set before the other records are made, so later work runs as the recruiter until another
        // user is set.
        RequestContext.get().setCurrUserId(recruiter.getLong("id"));
        zhao = record("bos_user", "name", "Zhao", "email", "zhao@corp", "phone", "101");
        // Qian alone has an empty email.
        qian = record("bos_user", "name", "Qian", "email", "", "phone", "102");
        org = record("bos_org", "name", "HQ");
        position = record("tsirm_position", "name", "Developer", "createorg", org);
        stage = record("tsrbd_recrustg", "name", "Interview");
        // The methods get the fixed ids 1010, 1020 and 1030 so that other records can refer to
        // them by id.
        for (long id : new long[]{1010L, 1020L, 1030L}) {
            record("tsrbd_intvmethod", "id", id, "name", "Method " + id);
        }
        email = record("tsrbd_msgchannel", "id", EMAIL_CHANNEL, "name", "Email", "category", "email");
        sms = record("tsrbd_msgchannel", "id", SMS_CHANNEL, "name", "SMS", "category", "shortMsg");
        // [name] appears in both title and body, [intvtime] only in the body.
        template = template(AppingSceneEnum.NOTICE_INTE, "Interview for [name]", "Dear [name], see you at [intvtime]");
    }

    /** The default template of the scene for email and SMS. */
    DynamicObject template(AppingSceneEnum scene, String title, String content) {
        // Built as a plain DynamicObject and saved once at the end, after its channel and entry
        // rows are added.
        DynamicObject template = new DynamicObject(new DynamicObjectType("tsrbd_msgtemplate"));
        template.set("recrutyp", record("tsrbd_recrutyp", "id", 1030L));
        // The scene record is keyed by the enum's combined key.
        template.set("scene", record("tsrbd_appingscene", "id", scene.getCombKey()));
        template.set("enable", "1");
        template.set("isdefaulttemplate", true);
        // Both channels are listed, and each gets its own entry row below.
        template.getDynamicObjectCollection("msgchannel").addNew().set("fbasedataid", email);
        template.getDynamicObjectCollection("msgchannel").addNew().set("fbasedataid", sms);
        DynamicObject emailRow = template.getDynamicObjectCollection("entryentity").addNew();
        // The email row carries the title and the tagged content; the SMS row below carries only
        // the content.
        emailRow.set("channelid", EMAIL_CHANNEL);
        emailRow.set("emailtitle", title);
        emailRow.set("emailtempcontext_tag", content);
        DynamicObject smsRow = template.getDynamicObjectCollection("entryentity").addNew();
        smsRow.set("channelid", SMS_CHANNEL);
        smsRow.set("smstempcontext", content);
        return DataStore.save(template);
    }

    /** In-process files for candidates of these names, each with a photo and a contact record. */
    List<DynamicObject> files(String... names) {
        // One file per name, in argument order; with no names the list is empty.
        List<DynamicObject> files = new ArrayList<>();
        for (String name : names) {
            DynamicObject employee = record("hrpi_employee", "name", name, "headsculpture", name + ".png");
            DynamicObject resume = record("tsirm_stdrsm", "name", name, "employee", employee);
            // The phone is "13" plus the name's length and the email is the lower-cased name, so
            // "Li" gets "132" and "li@mail".
            record("tsirm_percontact", "tsirmemployee", resume, "phone", "13" + name.length(),
                    "peremail", name.toLowerCase() + "@mail");
            files.add(record("tsirm_appfile", "name", name, "filestatus", "A", "employee", employee,
                    "stdrsm", resume, "position", position, "recrustg", stage, "createorg", org, "handler", recruiter));
        }
        return files;
    }

    /** Opens the arrangement for these files, as the application file list does. */
    FormView arrange(List<DynamicObject> files) {
        // With no opener, nothing records that the form was shown.
        return arrange(files, null);
    }

    /** The same, shown by the opener (its parent) first. */
    FormView arrange(List<DynamicObject> files, FormView opener) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("tsirm_argintv");
        parameter.setStatus(OperationStatus.ADDNEW);
        List<Long> ids = new ArrayList<>();
        // The ids keep the order of files.
        files.forEach(file -> ids.add(file.getLong("id")));
        parameter.setCustomParam("appFileId", ids);
        parameter.setCustomParam("position", position.getLong("id"));
        parameter.setCustomParam("recrustg", stage.getLong("id"));
        if (opener != null) {
            // Recorded on the opener before the open, so helpers that read the opener's last shown
            // form find this parameter.
            opener.showForm(parameter);
        }
        return Host.open(parameter);
    }

    static List<DynamicObject> list(DynamicObject... records) {
        // A fixed-size list backed by the arguments.
        return Arrays.asList(records);
    }

}
