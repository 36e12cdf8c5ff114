/*
 * Checks the card that shows one advert applied to from a CV, and the list that embeds such cards.
 * seed() stores an advert with a category and one department, a file in status A for the CvSeed
 * employee, and two traces. The first trace is Screening with Passed, entered at 0; the second is
 * Interview, entered a minute later. Cards are opened directly with the custom parameters the list
 * passes, and nodes() reads the progress bar from a JSON string in the card's custom control.
 */
package kd.tsc.tsirm.formplugin.web.cv;

import static kd.bos.host.DataStore.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.host.DataStore;
import kd.bos.host.Host;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;

/** The application cards of a CV and their progress bars. */
public class ApplyProgressTest {
    private CvSeed seed;
    private DynamicObject advert;
    private DynamicObject category;
    private DynamicObject screening;
    private DynamicObject interview;
    private DynamicObject passed;

    @Before
    public void seed() {
        seed = new CvSeed();
        category = record("tsrbd_reccategory", "name", "Internal");
        advert = record("tsirm_advert", "fullname", "Java developer", "reccategory", category);
        advert.getDynamicObjectCollection("adminorgsdpt").addNew().set("fbasedataid", record("bos_adminorg", "name", "R&D"));
        DataStore.save(advert);
        DynamicObject file = record("tsirm_appfile", "advert", advert, "employee", seed.employee, "filestatus", "A");
        screening = record("tsrbd_recrustg", "name", "Screening");
        interview = record("tsrbd_recrustg", "name", "Interview");
        passed = record("tsrbd_recrustat", "name", "Passed");
        // The first trace records status A at time 0, and the status node's time is taken from it.
        record("tsirm_appfiletrace", "appfile", file, "inrecrustg", screening, "inrecrustat", passed,
                "inctlinktime", new Date(0L), "newfilestatus", "A");
        record("tsirm_appfiletrace", "appfile", file, "inrecrustg", interview, "inctlinktime", new Date(60_000L));
    }

    @Test
    public void cardShowsTheConfiguredProgressEndingInTheCurrentStatus() {
        // This configuration for the advert's category hides Screening, renames Interview to 面试
        // and displays status A. The bar therefore has two nodes, 面试 and then the status node 在招,
        // and only the status node is coloured.
        DynamicObject config = record("tsrbd_applyprogress", "reccategory", category);
        DynamicObject hidden = config.getDynamicObjectCollection("recrustg_entry").addNew();
        hidden.set("recrustg", screening);
        hidden.set("isdisplaystg", false);
        DynamicObject shown = config.getDynamicObjectCollection("recrustg_entry").addNew();
        shown.set("recrustg", interview);
        shown.set("isdisplaystg", true);
        shown.set("displaynamestg", "面试");
        DynamicObject status = config.getDynamicObjectCollection("filestatus_entry").addNew();
        status.set("filestatus", "A");
        status.set("isdisplayapp", true);
        DataStore.save(config);

        FormView card = openCard("1");
        assertEquals("Java developer", card.<Label>getControl("advertname").getText());
        assertEquals("R&D", card.getModel().getValue("demanddpmt"));
        assertEquals("在招", card.getModel().getValue("latestappprgs"));
        List<Map<String, Object>> nodes = nodes(card);
        assertEquals(2, nodes.size());
        assertEquals("面试", nodes.get(0).get("nodename"));
        assertEquals("在招", nodes.get(1).get("nodename"));
        assertEquals(true, nodes.get(1).get("isHasColor"));
        assertEquals(false, nodes.get(0).get("isHasColor"));
        // the status node carries the time the file last entered that status
        assertEquals(HRInteDateTimeUtil.formatDate("tsirm_appfiletrace", "inctlinktime", new Date(0L)), nodes.get(1).get("time"));
        // With isopen "1" the bar starts expanded, so btn_open is hidden; clicking btn_close hides
        // the progress panel.
        assertEquals(Boolean.FALSE, card.visible.get("btn_open"));

        card.click("btn_close");
        assertEquals(Boolean.FALSE, card.visible.get("flex_apply_progress"));
        // Clicking the advert name opens the advert by primary key.
        card.click("advertname");
        assertEquals(advert.getPkValue(), ((kd.bos.base.BaseShowParameter) card.shownForms.get(0)).getPkId());
    }

    @Test
    public void withoutConfigurationRawNamesShowAndNoStatusNode() {
        // Without a configuration, each trace gives a node named after its stage, joined to its
        // status with · when one was recorded, and no status node follows; isopen "0" shows
        // btn_open.
        FormView card = openCard("0");
        assertEquals(Boolean.TRUE, card.visible.get("btn_open"));
        card.click("btn_open");
        List<Map<String, Object>> nodes = nodes(card);
        assertEquals(2, nodes.size());
        assertEquals("Screening·Passed", nodes.get(0).get("nodename"));
        assertEquals("Interview", nodes.get(1).get("nodename"));
    }

    @Test
    public void applyListEmbedsACardPerDeliveryOrTheEmptyPage() {
        // With no delivery, the list shows the empty page and hides the card panel; the empty
        // page's button opens the open-adverts list in a new main tab.
        FormView list = openList();
        assertEquals("tsirm_apply_nodata", list.shownForms.get(0).getFormId());
        assertEquals(Boolean.FALSE, list.visible.get("flexpanelap"));
        FormView noData = Host.open(list.shownForms.get(0));
        noData.click("buttonap");
        ListShowParameter adverts = (ListShowParameter) noData.shownForms.get(0);
        assertEquals("tsirm_advertopen", adverts.getBillFormId());
        assertEquals(ShowType.MainNewTabPage, adverts.getOpenStyle().getShowType());

        // One delivery for the seeded CV gives one card in flexpanelap10, with isopen "1" and
        // applytime passed in milliseconds, while flexpanelap2 is hidden.
        record("tsirm_empdelivery", "cv", seed.cv, "advert", advert, "applytime", new Date(5_000L));
        list = openList();
        FormShowParameter card = list.shownForms.get(0);
        assertEquals("tsirm_apply_card", card.getFormId());
        assertEquals("flexpanelap10", card.getOpenStyle().getTargetKey());
        assertEquals("Li Lei的简历", card.getCustomParam("resumename"));
        assertEquals("1", card.getCustomParam("isopen"));
        assertEquals(5_000L, (long) card.getCustomParam("applytime"));
        assertEquals(Boolean.FALSE, list.visible.get("flexpanelap2"));
    }

    /**
     * Opens a card with the parameters the list would pass; isopen decides whether the bar starts
     * expanded.
     */
    private FormView openCard(String isOpen) {
        Map<String, Object> params = new HashMap<>();
        params.put("advertname", "Java developer");
        params.put("demanddpmt", "R&D");
        params.put("resumename", "Li Lei的简历");
        params.put("advertid", advert.getPkValue());
        params.put("applytime", 0L);
        params.put("isopen", isOpen);
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("tsirm_apply_card");
        parameter.setCustomParams(params);
        return Host.open(parameter);
    }

    /** My applications, as the home page's icon opens them: the personal centre's tab page. */
    private FormView openList() {
        FormShowParameter home = new FormShowParameter();
        home.setFormId("tsirm_homepage");
        FormView homeView = Host.open(home);
        homeView.click("apply");
        FormView centre = Host.open(homeView.shownForms.get(0));
        // The test asserts that index 1 of the centre's shown forms targets tabpageap1 before
        // opening it, so a change in what the centre shows first fails here.
        FormShowParameter list = centre.shownForms.get(1);
        assertEquals("tabpageap1", list.getOpenStyle().getTargetKey());
        return Host.open(list);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> nodes(FormView card) {
        // The control data must carry a random key, and its initData holds the node list as a JSON
        // string that is parsed into maps.
        Map<String, Object> data = (Map<String, Object>) card.<CustomControl>getControl("customcontrolap").getData();
        assertTrue(data.containsKey("random"));
        return (List<Map<String, Object>>) (List<?>) JSON.parseArray((String) data.get("initData"), Map.class);
    }
}
