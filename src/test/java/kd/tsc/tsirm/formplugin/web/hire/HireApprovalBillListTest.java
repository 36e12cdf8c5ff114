/*
 * Seeds 201 completed hire-approval bills that all point at one application file, opens their list
 * view, and checks two list behaviours. Clicking the name link opens that file in a new main tab.
 * The discard operation refuses a selection of more than 200 rows and accepts exactly 200.
 */
package kd.tsc.tsirm.formplugin.web.hire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.stream.IntStream;

import org.junit.Before;
import org.junit.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.form.ShowType;
import kd.bos.host.DataStore;
import kd.bos.host.Host;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;

public class HireApprovalBillListTest {
    private ListView list;
    private DynamicObject appFile;

    @Before
    public void seed() {
        // Clearing first means each test sees only the rows seeded here, so the status count at
        // the end cannot include rows left over from an earlier test.
        DataStore.clear();
        appFile = DataStore.save(new DynamicObject(new DynamicObjectType("tsirm_appfile")));
        // 201 is one more than the discard limit, so the refused selection can exceed it by
        // exactly one row, and the accepted one leaves exactly one bill untouched.
        for (int i = 0; i < 201; i++) {
            DynamicObject bill = new DynamicObject(new DynamicObjectType("tsirm_hireapproval"));
            // %03d zero-pads the index, so i = 7 gives "HA-007".
            bill.set("billno", String.format("HA-%03d", i));
            bill.set("billstatus", "C");
            bill.set("appfile", appFile);
            DataStore.save(bill);
        }
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("tsirm_hireapproval");
        list = Host.open(parameter);
    }

    @Test
    public void nameLinkOpensTheApplicationFile() {
        // Every bill references the same file, so any row index leads to the same target.
        list.hyperLinkClick("rsm_name", 3);
        BaseShowParameter shown = (BaseShowParameter) list.shownForms.get(0);
        assertEquals("tsirm_appfile", shown.getFormId());
        assertEquals(appFile.getPkValue(), shown.getPkId());
        assertEquals(ShowType.MainNewTabPage, shown.getOpenStyle().getShowType());
    }

    @Test
    public void discardIsRefusedPastTwoHundredRows() {
        list.select(IntStream.range(0, 201).toArray());
        assertFalse(list.invokeOperation("discard").isSuccess());
        // The tip says that at most 200 rows may be selected at a time.
        assertEquals("tip: 每次最多只能选择200条数据。", list.notices.get(0));

        list.select(IntStream.range(0, 200).toArray());
        assertTrue(list.invokeOperation("discard").isSuccess());
        // Discarding rows 0–199 leaves only the bill at index 200 in status "C", so the count is
        // 1. This holds only if the refused 201-row attempt changed nothing; had it discarded all
        // rows, the count would be 0.
        assertEquals(1, DataStore.load("tsirm_hireapproval", new QFilter("billstatus", "=", "C").toArray(), null).size());
    }
}
