/*
 * Checks the AI assistant of the position bill. The aiposition operation dispatches a sideBarInit
 * call only when a stored paramconfig has positionfield set. PositionAiAssistantParamService then
 * reads the open bill's fields by page id. DispatchServiceHelper.INVOCATIONS is a shared list of
 * recorded calls, so seed clears it along with the DataStore.
 */
package kd.tsc.tsirm.formplugin.web.position;

import static kd.bos.host.DataStore.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.host.Host;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.tsc.tsirm.formplugin.web.position.service.PositionAiAssistantParamService;

public class PositionJdServiceTest {
    private DynamicObject org;

    @Before
    public void seed() {
        DataStore.clear();
        DispatchServiceHelper.INVOCATIONS.clear();
        org = record("bos_org", "name", "HQ");
    }

    @Test
    public void assistantOpensOnlyWhenTheParameterIsOnAndReadsThePage() {
        FormView bill = openBill();
        bill.invokeOperation("aiposition");
        // With no paramconfig record, the operation dispatches nothing and buttonap stays hidden.
        assertTrue(DispatchServiceHelper.INVOCATIONS.isEmpty());
        assertEquals(Boolean.FALSE, bill.visible.get("buttonap"));

        // The flag takes effect on a bill opened after it is stored, which is why the bill is
        // opened again.
        record("tsirm_paramconfig", "positionfield", "1");
        bill = openBill();
        assertEquals(Boolean.TRUE, bill.visible.get("buttonap"));
        bill.getModel().setValue("name", "Developer");
        bill.getModel().setValue("workexpdown", 3);
        bill.getModel().setValue("isedulimit", true);
        bill.invokeOperation("aiposition");
        Object[] call = DispatchServiceHelper.INVOCATIONS.get(0);
        // Index 3 of a recorded call is the method name and index 4 its arguments: the root page
        // id, then a string containing this bill's page id.
        assertEquals("sideBarInit", call[3]);
        assertEquals(bill.getFormShowParameter().getRootPageId(), ((Object[]) call[4])[0]);
        assertTrue(((String) ((Object[]) call[4])[1]).contains(bill.getPageId()));

        // initParam reads the open page by id: education with no limit gets the unlimited text,
        // and 3 years of experience gets a years-or-more suffix.
        Map<String, String> answer = new PositionAiAssistantParamService().invokeAction("initParam",
                Collections.singletonMap("pageId", bill.getPageId()));
        assertEquals("Developer", answer.get("posname"));
        assertEquals("不限", answer.get("edulevel"));
        assertEquals("3年以上", answer.get("expyear"));
        assertEquals(bill.getPageId(), answer.get("pageId"));
    }

    @Test
    public void otherActionsBlankOrUnknownPagesGiveTheMapBack() {
        PositionAiAssistantParamService service = new PositionAiAssistantParamService();
        Map<String, String> param = new HashMap<>(Collections.singletonMap("pageId", "gone"));
        // Any other action, a page id that is not open, or a blank one returns the same map
        // object, while a null map gives an empty map.
        assertSame(param, service.invokeAction("other", param));
        assertSame(param, service.invokeAction("initParam", param));
        param.put("pageId", " ");
        assertSame(param, service.invokeAction("initParam", param));
        assertTrue(service.invokeAction("initParam", null).isEmpty());
    }

    private FormView openBill() {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("tsirm_positionbill");
        FormView bill = Host.open(parameter);
        // The creating organisation is set after opening, so each bill has an org before the
        // assistant reads it.
        bill.getModel().setValue("createorg", org.getPkValue());
        return bill;
    }
}
