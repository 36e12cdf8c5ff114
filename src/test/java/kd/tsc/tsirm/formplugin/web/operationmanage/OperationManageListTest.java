/*
 * Tests the operation-management list plugin against an in-memory store that holds one record for
 * employee Li Lei with a fail reason. Each test opens the list through Host, drives it by
 * selecting rows, invoking operations, answering confirms or clicking links, and then checks the
 * shown forms, notices and models. The licence notice is expected as the first shown form, so
 * later forms are read from index 1.
 */
package kd.tsc.tsirm.formplugin.web.operationmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.host.DataStore;
import kd.bos.host.Host;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.tsc.tsirm.business.license.TSIRMCertCommonHelper;

public class OperationManageListTest {
    private DynamicObject employee;

    @Before
    public void seed() {
        // Clears the store before each test, so every test sees exactly this one record.
        DataStore.clear();
        employee = save("hrpi_employee", "name", "Li Lei");
        DynamicObject opened = save("tsirm_operationmanage", "employee", employee);
        // The fail reason is set after the first save and stored by a second save.
        opened.set("failreason", "No position assigned");
        DataStore.save(opened);
    }

    @Test
    public void openingShowsTheForbiddenLicenceNotice() {
        ListView list = openList();
        assertEquals(1, list.rows.size());
        // The licence notice is shown as soon as the list opens.
        assertEquals("forbidden", list.shownForms.get(0).getCustomParam("noticetype"));
        assertEquals(TSIRMCertCommonHelper.getForbiddenHtmlMessage(), list.shownForms.get(0).getCustomParam("message"));
    }

    @Test
    public void manualOperationIsStoppedByTheLicence() {
        ListView list = openList();
        list.select(0);
        // The operation fails and adds a second notice form without asking for confirmation.
        assertFalse(list.invokeOperation("manualoperation").isSuccess());
        assertEquals(2, list.shownForms.size());
        assertEquals("forbidden", list.shownForms.get(1).getCustomParam("noticetype"));
        assertNull(list.confirmMessage);
    }

    @Test
    public void cancelServiceRunsOnlyOnYes() {
        ListView list = openList();
        list.select(0);
        // The first call only asks for confirmation, so it reports failure; answering No must
        // leave no notice.
        assertFalse(list.invokeOperation("canceloperation").isSuccess());
        list.answerConfirm(MessageBoxResult.No);
        assertTrue(list.notices.isEmpty());

        // The row is selected again before the second call.
        list.select(0);
        list.invokeOperation("canceloperation");
        list.answerConfirm(MessageBoxResult.Yes);
        // Yes runs the cancel and posts the success notice.
        assertEquals(Arrays.asList("success: 取消开通成功"), list.notices);
        // refreshed: the selection is gone
        assertTrue(list.getSelectedRows().isEmpty());
    }

    @Test
    public void failReasonLinkOpensTheReasonForm() {
        ListView list = openList();
        list.hyperLinkClick("failreasoncombo", 0);
        FormShowParameter reason = list.shownForms.get(1);
        // Shown form 1 follows the licence notice at index 0.
        assertEquals("tsirm_operationfailreason", reason.getFormId());
        assertEquals(ShowType.Modal, reason.getOpenStyle().getShowType());
        FormView reasonView = Host.open(reason);
        // The reason form shows the record's stored fail reason in its textarea.
        assertEquals("No position assigned", reasonView.getModel().getValue("textarea"));

        // A null filter deletes every operation record; the next click finds nothing and shows no
        // form, so the count stays at 2.
        DataStore.delete("tsirm_operationmanage", null);
        list.hyperLinkClick("failreasoncombo", 0);
        assertEquals(2, list.shownForms.size());
    }

    @Test
    public void reasonFormKeepsItsDefaultWithoutText() {
        FormShowParameter reason = new FormShowParameter();
        reason.setFormId("tsirm_operationfailreason");
        // Opened without the list, the textarea holds an empty string.
        assertEquals("", Host.<FormView>open(reason).getModel().getValue("textarea"));
    }

    @Test
    public void laborRelationScopeFollowsTheAppParameter() throws Exception {
        DynamicObject cls = save("hbss_laborreltypecls", "name", "Regular");
        DynamicObject type = save("hbss_laborreltype", "laborreltypecls", cls);
        // The employee's labour relation points at a type of class Regular.
        DynamicObject relation = new DynamicObject(new DynamicObjectType("hrpi_empentrel"));
        relation.set("employee", employee);
        relation.set("laborreltype", type);
        DataStore.save(relation);
        ListView list = openList();
        list.select(0);
        // The private check is called by reflection on the list's first plugin, with row 0
        // selected.
        Method notMatch = OperationManageList.class.getDeclaredMethod("hasLaborRelTypeClsNotMatch");
        notMatch.setAccessible(true);
        OperationManageList plugin = (OperationManageList) list.getPlugins().get(0);

        // no parameter saved: the default class 1010 only
        assertTrue((Boolean) notMatch.invoke(plugin));
        // The parameter lists class ids separated by commas; adding Regular's id lets the selected
        // employee match.
        save("tsirm_paramconfig", "laborreltypecls", "1010," + cls.getPkValue());
        assertFalse((Boolean) notMatch.invoke(plugin));
    }

    private static ListView openList() {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("tsirm_operationmanage");
        return Host.open(parameter);
    }

    private static DynamicObject save(String entity, String field, Object value) {
        // Stores a record with one field set and returns what DataStore.save gives back.
        DynamicObject record = new DynamicObject(new DynamicObjectType(entity));
        record.set(field, value);
        return DataStore.save(record);
    }
}
