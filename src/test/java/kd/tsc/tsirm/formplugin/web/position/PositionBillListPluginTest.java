/*
 * Checks that the bill list's link opens the bill by primary key. It also checks that, once the
 * record is deleted, a click on that row opens nothing and shows an error notice.
 */
package kd.tsc.tsirm.formplugin.web.position;

import static kd.bos.host.DataStore.record;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.host.Host;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;

public class PositionBillListPluginTest {
    @Test
    public void linkOpensTheBillOrReportsItGone() {
        DataStore.clear();
        DynamicObject bill = record("tsirm_positionbill", "billno", "PB-1", "billstatus", "A");
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("tsirm_positionbill");
        ListView list = Host.open(parameter);
        list.hyperLinkClick("billno", 0);
        assertEquals(bill.getPkValue(), ((BillShowParameter) list.shownForms.get(0)).getPkId());

        // The row stays in the list after its record is deleted, so the name link finds nothing to
        // open and shownForms stays at one.
        DataStore.delete("tsirm_positionbill", new QFilter("id", "=", bill.getPkValue()).toArray());
        list.hyperLinkClick("name", 0);
        assertEquals(1, list.shownForms.size());
        assertEquals("error: 数据已不存在，请刷新页面。", list.notices.get(0));
    }
}
