/*
 * Exercises the tsirm_advertbill page and how it fills itself from an approval, an advert id or a
 * position. It also checks that its channel entry and its selectpubchannel field mirror each
 * other, and that abandon and delete check the stored record. The parameter helper picks ADDNEW
 * when no pk is given and EDIT otherwise, so tests that pass null start a new bill. seed clears
 * DataStore and stores a position with a manager and workexpdown 3, plus two enabled channels that
 * the fill and selection tests read back.
 */
package kd.tsc.tsirm.formplugin.web.advert;

import static kd.tsc.tsirm.formplugin.web.advert.AdvertSeed.advert;
import static kd.bos.host.DataStore.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.MessageBoxResult;
import kd.bos.host.DataStore;
import kd.bos.host.Host;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.tsc.tsrbd.common.enums.DatePeriodEnum;

public class AdvertBillEditTest {
    private DynamicObject position;
    private DynamicObject intranet;
    private DynamicObject campus;

    @Before
    public void seed() {
        DataStore.clear();
        position = record("tsirm_position", "name", "Developer", "number", "P01", "positionstatus", "A",
                "manager", record("bos_user", "name", "Wang"), "workexpdown", 3);
        intranet = record("tsrbd_channel", "name", "Intranet", "enable", true);
        campus = record("tsrbd_channel", "name", "Campus", "enable", true);
    }

    @Test
    public void billFromAnApprovalCopiesItAndTheAdvertsChannelRow() {
        // The bill copies the approval named by approvalid, and advertId decides which copied
        // entry rows also fill the channel selection.
        DynamicObject advert = advert("Java developer", "S", position, intranet, "C");
        BillShowParameter parameter = parameter(null);
        parameter.setCustomParam("approvalid", String.valueOf(advert.getLong("approvalid")));
        parameter.setCustomParam("advertId", String.valueOf(advert.getPkValue()));
        FormView view = Host.open(parameter);
        assertEquals("Java developer", view.getModel().getValue("fullname"));
        assertEquals("A", view.getModel().getValue("billstatus"));
        assertEquals(1, view.getModel().getEntryEntity("entryentity").size());
        assertEquals(intranet.getPkValue(), view.getModel().getEntryEntity("entryentity").get(0).getLong("channel_id"));
        // A bill built from an approval hides the selectchannel item.
        assertEquals(Boolean.FALSE, view.visible.get("selectchannel"));
        assertEquals(intranet.getPkValue(), view.getModel().getEntryEntity("selectpubchannel").get(0).get("fbasedataid_id"));

        BillShowParameter otherAdvert = parameter(null);
        otherAdvert.setCustomParam("approvalid", String.valueOf(advert.getLong("approvalid")));
        // -1 matches no advert, so the copied entry still has its one row but no channel gets
        // selected.
        otherAdvert.setCustomParam("advertId", "-1");
        FormView blank = Host.open(otherAdvert);
        assertEquals(1, blank.getModel().getEntryEntity("entryentity").size());
        assertTrue(blank.getModel().getEntryEntity("selectpubchannel").isEmpty());
    }

    @Test
    public void billForAPositionIsFilledFromIt() {
        BillShowParameter parameter = parameter(null);
        // Only positionid is passed, so every value checked below comes from the position record.
        parameter.setCustomParam("positionid", String.valueOf(position.getPkValue()));
        FormView view = Host.open(parameter);
        // posnumber holds only the number in full-width parentheses, and workexpdown 3 becomes
        // 3年以上.
        assertEquals("（P01）", view.getModel().getValue("posnumber"));
        assertEquals("Wang", ((DynamicObject) view.getModel().getValue("manager")).getString("name"));
        assertEquals("3年以上", view.getModel().getValue("workexpshow"));
        assertEquals(Boolean.FALSE, view.visible.get("adverttitleflex"));
    }

    @Test
    public void missingBillDoesNotOpen() {
        // A pk with no stored bill closes the page and posts an error notice instead of showing an
        // empty bill.
        FormView view = Host.open(parameter(-5L));
        assertTrue(view.closed);
        assertEquals("error: 未找到对应的广告申请单，可能已被删除。", view.notices.get(0));
    }

    @Test
    public void channelEntryAndSelectionStayInStep() {
        FormView view = Host.open(parameter(null));
        // Clicking selectchannel opens the channel list; the check reads the last shown form.
        view.itemClick("selectchannelbar", "selectchannel", "selectchannel");
        assertEquals("tsrbd_channel", ((ListShowParameter) view.shownForms.get(view.shownForms.size() - 1)).getBillFormId());
        // Choosing two channels makes two entry rows. Choosing only Campus afterwards must drop
        // the Intranet row, so the entry follows the selection rather than adding to it.
        view.f7Selected("selectpubchannel", intranet.getPkValue(), campus.getPkValue());
        assertEquals(2, view.getModel().getEntryEntity("entryentity").size());
        view.f7Selected("selectpubchannel", campus.getPkValue());
        List<Object> channels = view.getModel().getEntryEntity("entryentity").stream()
                .map(row -> row.getDynamicObject("channel").getString("name")).collect(Collectors.toList());
        assertEquals("[Campus]", channels.toString());

        // Emptying the entry directly and then running deleteentry must clear the selection too,
        // the reverse direction of the sync above.
        view.getModel().getEntryEntity("entryentity").clear();
        view.invokeOperation("deleteentry");
        assertTrue(view.getModel().getEntryEntity("selectpubchannel").isEmpty());
    }

    @Test
    public void abandonAsksThenRechecksTheStoredStatus() {
        // A bill stored with status G, the value abandon is tried on.
        DynamicObject bill = record("tsirm_advertbill", "billno", "AB-1", "billstatus", "G");
        FormView view = Host.open(parameter(bill.getPkValue()));
        // The first abandon reports failure because it only asks for confirmation; the answer
        // drives the actual change.
        assertFalse(view.invokeOperation("abandon").isSuccess());
        assertEquals("单据废弃后不能恢复，确认废弃吗？", view.confirmMessage);
        view.answerConfirm(MessageBoxResult.Yes);
        // After Yes the abandon page-cache key is gone and the stored status is F.
        assertNull(view.getPageCache().get("abandon"));
        assertEquals("F", DataStore.load("tsirm_advertbill", null, null).get(0).getString("billstatus"));

        // Status G is restored and the page refreshed, so the page holds G again before the store
        // is changed behind it.
        bill.set("billstatus", "G");
        DataStore.save(bill);
        view.invokeOperation("refresh");

        // Status C is saved behind the page. On Yes the stored status no longer matches what the
        // page holds, so it posts a tip and still clears its cache key.
        bill.set("billstatus", "C");
        DataStore.save(bill);
        view.invokeOperation("abandon");
        view.answerConfirm(MessageBoxResult.Yes);
        assertEquals("tip: 单据状态已发生变化，请刷新页面后重试。", view.notices.get(0));
        assertNull(view.getPageCache().get("abandon"));

        // Answering No posts nothing, so the count stays at the one tip from above.
        view.invokeOperation("abandon");
        view.answerConfirm(MessageBoxResult.No);
        assertEquals(1, view.notices.size());
    }

    @Test
    public void deleteRemovesTheBillFromThePageAndTheList() {
        // Both bills have status D and a current createtime, so both fall inside the past-one-year
        // list opened below.
        DynamicObject bill = record("tsirm_advertbill", "billno", "AB-2", "billstatus", "D", "createtime", new Date());
        DynamicObject listed = record("tsirm_advertbill", "billno", "AB-3", "billstatus", "D", "createtime", new Date());
        FormView view = Host.open(parameter(bill.getPkValue()));
        // A second page on the other bill, kept open while that bill is deleted from the list.
        FormView stale = Host.open(parameter(listed.getPkValue()));
        assertTrue(view.invokeOperation("advertdelete").isSuccess());
        // Deleting from the page returns the success text to the parent and closes the page.
        assertEquals("删除成功。", view.returnedData);
        assertTrue(view.closed);

        ListShowParameter listParameter = new ListShowParameter();
        listParameter.setBillFormId("tsirm_advertbill");
        listParameter.setCustomParam("createtime", DatePeriodEnum.PAST_ONE_YEAR.getCode());
        ListView list = Host.open(listParameter);
        // After the page delete only AB-3 is left, so row 0 is that bill.
        list.select(0);
        list.invokeOperation("advertlistdelete");
        assertTrue(list.rows.isEmpty());
        assertTrue(DataStore.load("tsirm_advertbill", null, null).isEmpty());

        // The stale page still holds its deleted bill, so deleting again fails with an error
        // notice.
        assertFalse(stale.invokeOperation("advertdelete").isSuccess());
        assertEquals("error: 数据已不存在。", stale.notices.get(0));
    }

    /**
     * Builds the bill request: a null pk gives ADDNEW and any other pk EDIT.
     */
    private static BillShowParameter parameter(Object pk) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("tsirm_advertbill");
        parameter.setPkId(pk);
        parameter.setStatus(pk == null ? OperationStatus.ADDNEW : OperationStatus.EDIT);
        return parameter;
    }
}
