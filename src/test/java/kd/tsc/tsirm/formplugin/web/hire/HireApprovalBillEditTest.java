/*
 * Tests the hire approval bill form on a new bill, on files it must refuse, and on a stored bill.
 * The seed stores a current user, an organisation, a position, a file in status A linked to both,
 * and a file in status C. The local record builds an object with one field without storing it, and
 * save stores it. This lets the tests set further fields before saving. open passes a key and a
 * requested status, and the form may change that status.
 */
package kd.tsc.tsirm.formplugin.web.hire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.form.control.Label;
import kd.bos.host.DataStore;
import kd.bos.host.Host;
import kd.bos.mvc.form.FormView;
import kd.hr.hbp.common.util.HRDateTimeUtils;

public class HireApprovalBillEditTest {
    private DynamicObject user;
    private DynamicObject inProcessFile;
    private DynamicObject outFile;

    @Before
    public void seed() {
        DataStore.clear();
        user = save(record("bos_user", "name", "Han Mei"));
        RequestContext.get().setCurrUserId(user.getLong("id"));
        DynamicObject org = save(record("bos_adminorg", "name", "R&D"));
        DynamicObject position = save(record("tsirm_position", "name", "Developer"));
        // This file passes the checks and supplies the position and organisation that the bill
        // copies. outFile, in status C, is refused.
        inProcessFile = record("tsirm_appfile", "filestatus", "A");
        inProcessFile.set("adminorg", org);
        inProcessFile.set("position", position);
        save(inProcessFile);
        outFile = save(record("tsirm_appfile", "filestatus", "C"));
    }

    @Test
    public void newBillIsPreparedAndFilledFromAValidFile() {
        // A new bill starts with no org and a hidden hirefile. It shows the current user as
        // creator and today's date formatted by HRDateTimeUtils, shows submit and hides the audit
        // marker for A.
        FormView view = open(null, OperationStatus.ADDNEW);
        assertNull(view.getModel().getValue("org"));
        assertEquals(Boolean.FALSE, view.visible.get("hirefile"));
        assertEquals(user.getPkValue(), ((DynamicObject) view.getModel().getValue("createuser1")).getPkValue());
        assertEquals(HRDateTimeUtils.format(new Date()), view.<Label>getControl("applytime").getText());
        assertEquals(Boolean.TRUE, view.visible.get("bar_submit"));
        assertEquals(Boolean.FALSE, view.visible.get("auditstatusa"));

        // Choosing a valid file copies its position and organisation into positionbo and aorgbo,
        // enables save and shows the view-file button. A successful save then switches the form to
        // VIEW.
        view.getModel().setValue("appfile", inProcessFile.getPkValue());
        assertEquals("Developer", ((DynamicObject) view.getModel().getValue("positionbo")).getString("name"));
        assertEquals("R&D", ((DynamicObject) view.getModel().getValue("aorgbo")).getString("name"));
        assertEquals(Boolean.TRUE, view.enabled.get("bar_save"));
        assertEquals(Boolean.TRUE, view.visible.get("bar_viewappfile"));

        assertTrue(view.invokeOperation("save").isSuccess());
        assertEquals(OperationStatus.VIEW, view.getFormShowParameter().getStatus());
    }

    @Test
    public void fileThatMayNotBeHiredBlocksSaveAndSubmit() {
        FormView view = open(null, OperationStatus.ADDNEW);
        // An ineligible file disables save and submit, posts exactly one tip and leaves positionbo
        // empty.
        view.getModel().setValue("appfile", outFile.getPkValue());
        assertEquals(Boolean.FALSE, view.enabled.get("bar_save"));
        assertEquals(Boolean.FALSE, view.enabled.get("bar_submit"));
        assertEquals(Arrays.asList("tip: 只有候选人状态为“在招”的档案才能发起录用审批。"), view.notices);
        assertNull(view.getModel().getValue("positionbo"));

        // a file already taken by a bill in progress is refused too
        DynamicObject taken = record("tsirm_hireapproval", "billstatus", "B");
        taken.set("appfile", inProcessFile);
        save(taken);
        // A bill in status B on the same file blocks it too, and its tip is appended after the
        // first one.
        view.getModel().setValue("appfile", inProcessFile.getPkValue());
        assertEquals("tip: 该候选人已有进行中或已通过的录用审批单。", view.notices.get(1));
        assertEquals(Boolean.FALSE, view.enabled.get("bar_submit"));
    }

    @Test
    public void storedBillOpensReadOnlyWithItsStatus() {
        DynamicObject bill = record("tsirm_hireapproval", "billstatus", "B");
        bill.set("billno", "HA-001");
        bill.set("appfile", inProcessFile);
        bill.set("createtime", new Date(0L));
        save(bill);
        // Although EDIT is requested, a stored bill in status B opens in VIEW. It shows its number
        // and create time, the B marker, and unsubmit instead of submit.
        FormView view = open(bill.getPkValue(), OperationStatus.EDIT);
        assertEquals(OperationStatus.VIEW, view.getFormShowParameter().getStatus());
        assertEquals("HA-001", view.<Label>getControl("billnoshow").getText());
        assertEquals(HRDateTimeUtils.format(new Date(0L)), view.<Label>getControl("applytime").getText());
        assertEquals(Boolean.TRUE, view.visible.get("auditstatusb"));
        assertEquals(Boolean.FALSE, view.visible.get("auditstatusa"));
        assertEquals(Boolean.TRUE, view.visible.get("bar_unsubmit"));
        assertFalse(view.visible.get("bar_submit"));
        assertEquals(Boolean.TRUE, view.visible.get("hirefile"));

        // modify is refused for a bill in status B, and the error is the first notice.
        view.itemClick("tbmain", "bar_modify", "modify");
        assertEquals("error: 只有审批状态为“待重新提交”、“暂存”的数据才能进行修改。", view.notices.get(0));
    }

    private static FormView open(Object pk, OperationStatus status) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("tsirm_hireapproval");
        parameter.setPkId(pk);
        parameter.setStatus(status);
        return Host.open(parameter);
    }

    /**
     * Builds an object with one field without storing it. save, below, stores it.
     */
    private static DynamicObject record(String entity, String field, Object value) {
        DynamicObject record = new DynamicObject(new DynamicObjectType(entity));
        record.set(field, value);
        return record;
    }

    private static DynamicObject save(DynamicObject record) {
        return DataStore.save(record);
    }
}
