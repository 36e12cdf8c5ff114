/*
 * Covers three list pages opened through Host on a seeded DataStore: the advert list
 * tsirm_advertall, the per-advert bill list tsirm_advertbill_ly and the bill list
 * tsirm_advertbill. seed sets the request org to HQ and stores two adverts of positions in that
 * org, each with its own bill from AdvertSeed. Java developer has advert status D and Tester has
 * S. Some tests narrow data permission with PermissionServiceHelper.restrict, so allowAll passes
 * null to it after every test.
 */
package kd.tsc.tsirm.formplugin.web.advert;

import static kd.tsc.tsirm.formplugin.web.advert.AdvertSeed.advert;
import static kd.bos.host.DataStore.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.filter.FilterColumn;
import kd.bos.host.DataStore;
import kd.bos.host.Host;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.tsc.tsrbd.common.enums.DatePeriodEnum;

/** The advert list, the publication bills of an advert and the publication bill list. */
public class AdvertListsTest {
    private DynamicObject org;
    private DynamicObject position;
    private DynamicObject channel;
    private DynamicObject advert;

    @Before
    public void seed() {
        DataStore.clear();
        org = record("bos_org", "name", "HQ");
        // Org defaults and permission checks below are compared with this org id.
        RequestContext.get().setOrgId(org.getLong("id"));
        position = record("tsirm_position", "name", "Developer", "number", "P01", "positionstatus", "A",
                "createorg", org);
        channel = record("tsrbd_channel", "name", "Intranet", "enable", true);
        advert = advert("Java developer", "D", position, channel, "C");
        // The second advert has its own QA position and bill status B.
        advert("Tester", "S", record("tsirm_position", "name", "QA", "positionstatus", "A", "createorg", org), channel, "B");
    }

    @After
    public void allowAll() {
        PermissionServiceHelper.restrict("47150e89000000ac", null);
    }

    @Test
    public void advertListStartsOneAdvertAndOpensItsNewBill() {
        ListView list = openList("tsirm_advertall", null);
        // Selecting two rows makes startadvert fail with a tip, since it accepts a single row.
        list.select(0, 1);
        assertFalse(list.invokeOperation("startadvert").isSuccess());
        assertEquals("tip: 只支持选择单条数据启用。", list.notices.get(0));

        list.select(indexOf(list, advert));
        // Starting refreshes only billlistap and opens a new bill carrying the channel and
        // approval ids as strings.
        assertTrue(list.invokeOperation("startadvert").isSuccess());
        assertEquals(Collections.singletonList("billlistap"), list.updatedKeys);
        BillShowParameter bill = (BillShowParameter) list.shownForms.get(0);
        assertEquals("tsirm_advertbill", bill.getFormId());
        assertEquals(String.valueOf(channel.getPkValue()), bill.getCustomParam("channel"));
        assertEquals(String.valueOf(advert.getLong("approvalid")), bill.getCustomParam("approvalid"));

        // The position_number and advbillno hyperlinks open the position and the advert's bill, at
        // shown indexes 1 and 2 after the new bill at 0.
        list.hyperLinkClick("position_number", indexOf(list, advert));
        assertEquals(position.getPkValue(), ((BaseShowParameter) list.shownForms.get(1)).getPkId());
        list.hyperLinkClick("advbillno", indexOf(list, advert));
        assertEquals(advert.getLong("approvalid"), ((BaseShowParameter) list.shownForms.get(2)).getPkId());
        // The opened bill is the one AdvertSeed named with the -bill suffix.
        assertEquals("Java developer-bill", Host.open(list.shownForms.get(2)).getModel().getValue("billno"));
    }

    @Test
    public void advertListFiltersByPositionAndPermissionAndTrimsItsChoices() {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("tsirm_advertall");
        // positionid leaves one row, and advertstatus S,D becomes the status column's defaults.
        parameter.setCustomParam("positionid", position.getPkValue());
        parameter.setCustomParam("advertstatus", "S,D");
        // One tsrbd_recruscene with enable 1 and one with 0; only id 1 must be offered.
        record("tsrbd_recruscene", "id", 1L, "enable", "1");
        record("tsrbd_recruscene", "id", 2L, "enable", "0");
        ListView list = Host.open(parameter);
        assertEquals(1, list.rows.size());
        FilterColumn status = column(list, "position.positionstatus");
        // Position status choices are trimmed to A, C, D and G, and the creating org defaults to
        // the request org.
        assertEquals("[A, C, D, G]", status.getComboItems().stream().map(i -> i.getValue()).collect(Collectors.toList()).toString());
        assertEquals(Collections.singletonList(String.valueOf(org.getPkValue())), column(list, "createorg.name").getDefaultValues());
        assertEquals(Arrays.asList("S", "D"), column(list, "advertstatus").getDefaultValues());
        assertEquals("1", column(list, "recruscene.number").getComboItems().stream().map(i -> i.getValue()).collect(Collectors.joining()));
        // The first scheme filter column must offer four choices.
        assertEquals(4, list.schemeFilterColumns.get(0).getComboItems().size());

        // Restricting to the id -1, which no org has, leaves the advert list empty.
        PermissionServiceHelper.restrict("47150e89000000ac", Collections.singletonList(-1L));
        assertTrue(openList("tsirm_advertall", null).rows.isEmpty());
    }

    @Test
    public void billsOfAnAdvertShowTheAuditorOnlyInApproval() {
        // A second bill for the same advert, with status D and an auditor, next to the seeded one,
        // so the list shows two rows.
        DynamicObject pending = record("tsirm_advertbill", "billno", "NEW", "billstatus", "D", "nownodeauditor", "Wang");
        pending.getDynamicObjectCollection("entryentity").addNew().set("advert", advert);
        DataStore.save(pending);
        ListView bills = openList("tsirm_advertbill_ly", advert.getPkValue());
        assertEquals(2, bills.rows.size());
        // The per-advert list hides its toolbar.
        assertEquals(Boolean.FALSE, bills.visible.get("toolbarap"));
        int pendingRow = indexOf(bills, pending);
        // Only the pending bill shows its auditor with a label prefix; the seeded bill with status
        // C shows none.
        assertEquals("当前节点审批人：Wang", bills.cells.get(pendingRow).get("nownodeauditor"));
        assertNull(bills.cells.get(1 - pendingRow).get("nownodeauditor"));

        bills.rowDoubleClick(pendingRow);
        FormView bill = Host.open(bills.shownForms.get(0));
        // The bill page returns the delete text and closes, and the list turns it into a success
        // notice.
        bill.returnDataToParent("删除成功。");
        bill.close();
        assertEquals("success: 删除成功。", bills.notices.get(0));
    }

    @Test
    public void billListNamesChannelsAndOpensTheBillPage() {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("tsirm_advertbill");
        parameter.setCustomParam("createtime", DatePeriodEnum.PAST_ONE_YEAR.getCode());
        // Four bills are stored in all, two from seed and these two, yet two rows are expected.
        record("tsirm_advertbill", "billno", "OLD", "billstatus", "D", "createtime", new Date(0L));
        record("tsirm_advertbill", "billno", "NEW", "billstatus", "D", "createtime", new Date());
        ListView list = Host.open(parameter);
        assertEquals(2, list.rows.size());
        // Row 0's category cell shows the channel name.
        assertEquals("Intranet", list.cells.get(0).get("category"));
        FilterColumn createTime = column(list, "createtime");
        // The createtime default must equal the value of the fifth combo item.
        assertEquals(Collections.singletonList("68"), createTime.getDefaultValues());
        assertEquals("68", createTime.getComboItems().get(4).getValue());
        assertEquals(Arrays.asList("B", "G", "D"), column(list, "billstatus").getDefaultValues());

        // The billno hyperlink and a double click each open a bill page, titled 广告申请单, for the
        // clicked row.
        list.hyperLinkClick("billno", 0);
        list.rowDoubleClick(1);
        assertEquals(2, list.shownForms.size());
        assertEquals(list.rows.get(1).getPkValue(), ((BillShowParameter) list.shownForms.get(1)).getPkId());
        assertEquals("广告申请单", list.shownForms.get(1).getCaption());

        // Restricting to HQ's id and refreshing leaves one of the two rows.
        PermissionServiceHelper.restrict("47150e89000000ac", Collections.singletonList(org.getLong("id")));
        list.refresh();
        assertEquals(1, list.rows.size());
    }

    /**
     * advertId is set even when null, for lists not tied to one advert.
     */
    private static ListView openList(String billFormId, Object advertId) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(billFormId);
        parameter.setCustomParam("advertId", advertId);
        return Host.open(parameter);
    }

    private static FilterColumn column(ListView list, String field) {
        // Throws NoSuchElementException when the list has no common filter column for the field.
        return list.commonFilterColumns.stream().filter(c -> c.getFieldName().equals(field)).findFirst().get();
    }

    /**
     * Finds a row by pk because list order is not asserted, and fails the test when the record is
     * not listed.
     */
    private static int indexOf(ListView list, DynamicObject record) {
        for (int i = 0; i < list.rows.size(); i++) {
            if (list.rows.get(i).getPkValue().equals(record.getPkValue())) {
                return i;
            }
        }
        throw new AssertionError("not listed");
    }
}
