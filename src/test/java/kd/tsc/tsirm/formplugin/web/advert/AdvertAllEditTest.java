/*
 * Drives the tsirm_advertall page through Host against an in-memory DataStore. It checks which
 * toolbar items and header fields the page shows for given advert, channel and position states,
 * and which forms its operations open. Every test starts from seed, which clears DataStore and
 * saves one position and one enabled channel. Adverts then come from AdvertSeed.advert, which also
 * stores a publication bill and links it through approvalid. The open helper always requests EDIT
 * status, so the VIEW status asserted in the first test differs from what was requested.
 */
package kd.tsc.tsirm.formplugin.web.advert;

import static kd.tsc.tsirm.formplugin.web.advert.AdvertSeed.advert;
import static kd.bos.host.DataStore.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.ShowType;
import kd.bos.host.DataStore;
import kd.bos.host.Host;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;

public class AdvertAllEditTest {
    private DynamicObject position;
    private DynamicObject channel;

    @Before
    public void seed() {
        // Clearing first keeps records of an earlier test out of later loads, such as the
        // unfiltered one in topRefreshesTheButtons that reads element 0.
        DataStore.clear();
        position = record("tsirm_position", "name", "Developer", "number", "P01", "positionstatus", "A");
        channel = record("tsrbd_channel", "name", "Intranet", "enable", true);
    }

    @Test
    public void publishedAdvertShowsItsHeaderButtonsAndBills() {
        // Advert status S with bill status C; istop is set after seeding, so it needs its own save
        // before the page loads the advert.
        DynamicObject advert = advert("Java developer", "S", position, channel, "C");
        advert.set("istop", true);
        DataStore.save(advert);
        FormView view = open(advert);
        assertEquals(OperationStatus.VIEW, view.getFormShowParameter().getStatus());
        // The header joins the position name and number in full-width parentheses, and the
        // recruitnum 2 stored by AdvertSeed is shown as 2人.
        assertEquals("Developer（P01）", view.getModel().getValue("position_name"));
        assertEquals("Intranet", view.getModel().getValue("channel_text"));
        assertEquals("2人", view.getModel().getValue("recruitnumshow"));
        // A topped advert swaps bar_top for bar_untop, and bar_start stays hidden while the other
        // actions show.
        assertEquals(Boolean.TRUE, view.visible.get("bar_untop"));
        assertEquals(Boolean.FALSE, view.visible.get("bar_top"));
        assertEquals(Boolean.TRUE, view.visible.get("bar_urgent"));
        assertEquals(Boolean.TRUE, view.visible.get("bar_stop"));
        assertEquals(Boolean.TRUE, view.visible.get("bar_refresh"));
        assertEquals(Boolean.FALSE, view.visible.get("bar_start"));
        assertEquals(Boolean.TRUE, view.visible.get("bar_modify"));
        // With the channel enabled the channeldisableflex panel stays hidden; the next test checks
        // the reverse.
        assertEquals(Boolean.FALSE, view.visible.get("channeldisableflex"));
        // The first form the page shows is the embedded list of this advert's bills, keyed by the
        // raw advert pk as a custom parameter.
        ListShowParameter bills = (ListShowParameter) view.shownForms.get(0);
        assertEquals("tsirm_advertbill_ly", bills.getBillFormId());
        assertEquals(ShowType.InContainer, bills.getOpenStyle().getShowType());
        assertEquals(advert.getPkValue(), bills.getCustomParam("advertId"));
    }

    @Test
    public void stoppedAdvertOnADisabledChannelOffersNothing() {
        // Channel and position are changed and saved before the advert is built, so the stored
        // records carry these values when the page loads.
        channel.set("enable", false);
        DataStore.save(channel);
        position.set("positionstatus", "D");
        DataStore.save(position);
        FormView view = open(advert("Old", "D", position, channel, "C"));
        assertEquals(Boolean.FALSE, view.visible.get("bar_start"));
        assertEquals(Boolean.FALSE, view.visible.get("bar_top"));
        assertEquals(Boolean.FALSE, view.visible.get("bar_modify"));
        assertEquals(Boolean.TRUE, view.visible.get("channeldisableflex"));
    }

    @Test
    public void modifyReopensABillInApprovalOrStartsANewOne() {
        // Bill status D here and C below pick the branch: the first reopens the stored bill by
        // approvalid, the second opens a new bill.
        DynamicObject inApproval = advert("A1", "S", position, channel, "D");
        FormView view = open(inApproval);
        assertTrue(view.invokeOperation("modifyadvert").isSuccess());
        // Index 1, because index 0 is the bills list the page shows on open.
        BillShowParameter reopened = (BillShowParameter) view.shownForms.get(1);
        assertEquals(inApproval.getLong("approvalid"), reopened.getPkId());

        DynamicObject approved = advert("A2", "S", position, channel, "C");
        view = open(approved);
        view.invokeOperation("modifyadvert");
        BillShowParameter fresh = (BillShowParameter) view.shownForms.get(1);
        assertEquals(null, fresh.getPkId());
        // The new bill gets the advert id as a string, unlike the raw pk the bills list receives.
        assertEquals(String.valueOf(approved.getPkValue()), fresh.getCustomParam("advertId"));
        assertEquals(OperationStatus.ADDNEW, fresh.getStatus());
    }

    @Test
    public void topRefreshesTheButtons() {
        DynamicObject advert = advert("A3", "S", position, channel, "C");
        FormView view = open(advert);
        // top writes istop back to the store, which the unfiltered load confirms because this is
        // the only stored advert.
        view.invokeOperation("top");
        assertEquals(Boolean.TRUE, view.visible.get("bar_untop"));
        assertEquals(Boolean.FALSE, view.visible.get("bar_top"));
        assertTrue(DataStore.load("tsirm_advert", null, null).get(0).getBoolean("istop"));

        // bar_start is checked only after refresh, so the test does not depend on stopadvert
        // updating the buttons on its own.
        view.invokeOperation("stopadvert");
        view.invokeOperation("refresh");
        assertEquals(Boolean.TRUE, view.visible.get("bar_start"));
    }

    /**
     * Opens the advert by primary key in EDIT status; callers read everything from the returned
     * view.
     */
    private static FormView open(DynamicObject advert) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("tsirm_advertall");
        parameter.setPkId(advert.getPkValue());
        parameter.setStatus(OperationStatus.EDIT);
        return Host.open(parameter);
    }
}
