/*
 * Opens the position bill form, either as a copy of a base position passed in the
 * positionbaseid_id custom parameter or empty when that parameter is null. It checks copying,
 * status switches, field range rules and filtered lookups. seed stores one position with the age
 * limit flag set and one attachment registered against the template form for that position's id.
 * allowAll lifts the organisation permission restriction after each test.
 */
package kd.tsc.tsirm.formplugin.web.position;

import static kd.tsc.tsirm.formplugin.web.position.PositionSeed.position;
import static kd.bos.host.DataStore.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.host.DataStore;
import kd.bos.host.Host;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class PositionBillFromFormPluginTest {
    private DynamicObject base;

    @Before
    public void seed() {
        DataStore.clear();
        base = position("dev", "A", "C", record("bos_org", "name", "HQ"));
        base.set("isagelimit", true);
        DataStore.save(base);
        // The attachment is keyed by form id, the position id as a string and the panel key, which
        // is how the copy test finds it on the new bill.
        record("bos_attachment", "formid", "tsirm_positiontpl", "pkid", String.valueOf(base.getPkValue()),
                "attachkey", "attachmentpanelap", "name", "jd.pdf");
    }

    @After
    public void allowAll() {
        PermissionServiceHelper.restrict("47150e89000000ac", null);
    }

    @Test
    public void billCreatedFromAPositionCopiesItAndItsAttachmentsOnce() {
        // Turning the age limit off and setting 22 and 35 lets the saved copy show an age range
        // text.
        base.set("isagelimit", false);
        base.set("agedown", 22);
        base.set("ageUp", 35);
        DataStore.save(base);
        FormView view = open(base.getPkValue());
        DynamicObject bill = view.getModel().getDataEntity();
        assertEquals("dev", bill.getString("name"));
        assertEquals("A", bill.getString("billstatus"));
        assertEquals(base.getPkValue(), bill.getLong("positionbaseid_id"));
        // The show parameter's pkId is set to the new bill's id, so a later save or reload
        // addresses the same record.
        assertEquals(bill.getPkValue(), ((BillShowParameter) view.getFormShowParameter()).getPkId());
        assertEquals("jd.pdf", view.<AttachmentPanel>getControl("attachmentpanelap").getAttachmentData().get(0).get("name"));
        assertEquals(Boolean.TRUE, view.visible.get("bar_save"));
        assertEquals(Boolean.FALSE, view.visible.get("bar_unsubmit"));

        // Saving moves the form to EDIT and stores exactly one attachment under the bill's id.
        assertTrue(view.invokeOperation("save").isSuccess());
        assertEquals(OperationStatus.EDIT, view.getFormShowParameter().getStatus());
        assertEquals(1, DataStore.load("bos_attachment", new QFilter("pkid", "=", String.valueOf(bill.getPkValue())).toArray(), null).size());
        BillShowParameter shown = new BillShowParameter();
        shown.setFormId("tsirm_positionbill");
        shown.setPkId(bill.getPkValue());
        shown.setStatus(OperationStatus.VIEW);
        // Reopened in VIEW, the bill shows its bounds as 22-35 with a unit suffix.
        assertEquals("22-35岁", Host.open(shown).getModel().getValue("age_text"));
    }

    @Test
    public void statusOperationsSwitchViewAndEdit() {
        FormView view = open(null);
        // submit switches to VIEW, swaps the submit and unsubmit buttons and disables the
        // attachment panel; unsubmit returns to EDIT.
        assertTrue(view.invokeOperation("submit").isSuccess());
        assertEquals(OperationStatus.VIEW, view.getFormShowParameter().getStatus());
        assertEquals(Boolean.TRUE, view.visible.get("bar_unsubmit"));
        assertEquals(Boolean.FALSE, view.visible.get("bar_submit"));
        assertEquals(Boolean.FALSE, view.enabled.get("attachmentpanelap"));

        assertTrue(view.invokeOperation("unsubmit").isSuccess());
        assertEquals(OperationStatus.EDIT, view.getFormShowParameter().getStatus());
        assertEquals(Boolean.TRUE, view.visible.get("bar_save"));
    }

    @Test
    public void countCheckboxAndRangeRules() {
        FormView view = open(null);
        // 12000 is capped to 10000, returned as a Long. Ticking isrecnumlimit then sets 0, and
        // unticking puts 1 back.
        view.getModel().setValue("recruitnum", 12000);
        assertEquals(10000L, view.getModel().getValue("recruitnum"));
        view.getModel().setValue("isrecnumlimit", true);
        assertEquals(0, view.getModel().getValue("recruitnum"));
        view.getModel().setValue("isrecnumlimit", false);
        assertEquals(1, view.getModel().getValue("recruitnum"));

        view.getModel().setValue("salarydown", new BigDecimal(5000));
        // Marking the salary as negotiable clears the lower bound.
        view.getModel().setValue("issalarynego", true);
        assertNull(view.getModel().getValue("salarydown"));

        // An upper age of 150 is clamped to 100, while a lower age over 100 adds a field tip with
        // the maximum.
        view.getModel().setValue("ageup", 150);
        assertEquals(100, view.getModel().getValue("ageup"));
        view.getModel().setValue("agedown", 150);
        assertTrue(view.fieldTips.stream().anyMatch(tip -> "最大值为100,请重新输入。".equals(tip.getContent())));
        view.getModel().setValue("ageup", 40);
        // A lower bound above the upper one adds a tip as the latest entry, and with isagelimit
        // ticked the lower bound is cleared.
        view.getModel().setValue("agedown", 60);
        assertEquals("年龄下限应小于上限。", view.fieldTips.get(view.fieldTips.size() - 1).getContent());
        view.getModel().setValue("isagelimit", true);
        view.getModel().setValue("agedown", 30);
        assertNull(view.getModel().getValue("agedown"));
    }

    @Test
    public void lookUpsAreNarrowedByPermittedOrgsAndChosenBounds() {
        // Only org 7 is permitted, so the admin org lookup is filtered to id in [7].
        PermissionServiceHelper.restrict("47150e89000000ac", Collections.singletonList(7L));
        FormView view = open(null);
        DynamicObject scheme = record("hbjm_jobgradescm", "name", "Standard");
        view.getModel().setValue("jobgradescm", scheme.getPkValue());
        DynamicObject high = record("hbjm_jobgrade", "jobgradeseq", 5);
        view.getModel().setValue("highjobgrade", high.getPkValue());
        // Each F7 selection records one list parameter: index 0 for adminorg and 1 for
        // lowjobgrade.
        view.f7Select("adminorg");
        view.f7Select("lowjobgrade");
        ListShowParameter adminOrgs = (ListShowParameter) view.shownForms.get(0);
        assertEquals("id in [7]", adminOrgs.getListFilterParameter().getQFilters().get(0).toString());
        // The low grade lookup keeps grades of the chosen scheme at or below the high grade's
        // sequence 5, sorted by sequence ascending.
        ListShowParameter grades = (ListShowParameter) view.shownForms.get(1);
        assertEquals("[jobgradescm.fbasedataid_id in " + scheme.getPkValue() + ", jobgradeseq <= 5]",
                grades.getListFilterParameter().getQFilters().toString());
        assertEquals("jobgradeseq asc", grades.getListFilterParameter().getOrderBy());

        // Clearing the scheme also clears the chosen high grade.
        view.getModel().setValue("jobgradescm", null);
        assertNull(view.getModel().getValue("highjobgrade"));
    }

    /**
     * A null baseId opens an empty new bill, and a position id makes the form copy that position.
     */
    private static FormView open(Object baseId) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("tsirm_positionbill");
        parameter.setCustomParam("positionbaseid_id", baseId);
        return Host.open(parameter);
    }
}
