/*
 * Opens the employee advert page tsirm_advertopen in VIEW status and checks its labels, visible
 * panels, apply and collect actions, and the tsirm_opportunity dialog. seed sets the current user
 * and links an employee and a tsirm_empcv record to that user. It stores one advert with two
 * workplaces in the same city, workexpdown 3 and a posrespon text. Tests add delivery, application
 * file and parameter config records to switch which buttons show.
 */
package kd.tsc.tsirm.formplugin.web.advert;

import static kd.tsc.tsirm.formplugin.web.advert.AdvertSeed.advert;
import static kd.bos.host.DataStore.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Label;
import kd.bos.host.DataStore;
import kd.bos.host.Host;
import kd.bos.mvc.form.FormView;
import kd.tsc.tsirm.business.license.TSIRMCertCommonHelper;

/** The advert page an employee reads, collects and applies from, and its hiring-chance dialog. */
public class OpenAdvertTest {
    private DynamicObject employee;
    private DynamicObject cv;
    private DynamicObject advert;

    @Before
    public void seed() {
        DataStore.clear();
        DynamicObject user = record("bos_user", "name", "Li Lei");
        RequestContext.get().setCurrUserId(user.getLong("id"));
        employee = record("hrpi_employee", "user", user, "name", "Li Lei");
        cv = record("tsirm_empcv", "employee", employee, "name", "Li Lei");
        DynamicObject position = record("tsirm_position", "name", "Developer", "positionstatus", "A");
        advert = advert("Java developer", "S", position, record("tsrbd_channel", "name", "Intranet"), "C");
        DynamicObject shanghai = record("bos_city", "name", "Shanghai");
        // Both workplaces are in Shanghai, and the city label must list it once.
        advert.getDynamicObjectCollection("workaddrs").addNew().set("fbasedataid",
                record("hbss_workplace", "name", "Tower", "city", shanghai));
        advert.getDynamicObjectCollection("workaddrs").addNew().set("fbasedataid",
                record("hbss_workplace", "name", "Park", "city", shanghai));
        advert.set("workexpdown", 3);
        advert.set("posrespon", "Build services");
        DataStore.save(advert);
    }

    @Test
    public void pageShowsFormattedLabelsAndTheApplyButton() {
        FormView page = open();
        assertEquals("Java developer", page.getFormShowParameter().getCaption());
        // AdvertSeed's recruitnum 2 is shown as 招聘2人, and workexpdown 3 as 3年以上.
        assertEquals("招聘2人", label(page, "lbl_recruitnum"));
        assertEquals("3年以上", label(page, "lbl_workexp"));
        assertEquals("Shanghai", label(page, "lbl_workcity"));
        // Two panels are hidden and the city label gets a font colour, yet the model must not
        // count as changed.
        assertEquals(Boolean.FALSE, page.visible.get("flexpanelap999"));
        assertEquals(Boolean.FALSE, page.visible.get("flexpanelap911"));
        assertEquals("#666666", page.controlMetadata.get("lbl_workcity").get("fc"));
        assertFalse(page.getModel().getDataChanged());
        // With no delivery the apply button shows, while the progress and opportunity buttons are
        // hidden.
        assertEquals(Boolean.TRUE, page.visible.get("bar_deliv"));
        assertEquals(Boolean.FALSE, page.visible.get("viewappprgs"));
        assertEquals(Boolean.FALSE, page.visible.get("opportunity"));
    }

    @Test
    public void applyIsStoppedByTheLicence() {
        FormView page = open();
        // apply fails and shows a notice form of type forbidden with the message from
        // TSIRMCertCommonHelper.
        assertFalse(page.invokeOperation("apply").isSuccess());
        FormShowParameter notice = page.shownForms.get(0);
        assertEquals("forbidden", notice.getCustomParam("noticetype"));
        assertEquals(TSIRMCertCommonHelper.getForbiddenHtmlMessage(), notice.getCustomParam("message"));
    }

    @Test
    public void deliveredAdvertShowsProgressUntilTheFileEnds() {
        // A delivery of the same cv to another advert must not count for this page.
        record("tsirm_empdelivery", "cv", cv, "advert", record("tsirm_advert", "fullname", "Go developer"));
        DynamicObject delivery = record("tsirm_empdelivery", "cv", cv, "advert", advert);
        // File status A keeps progress visible and apply hidden; after status C below, apply shows
        // again.
        DynamicObject file = record("tsirm_appfile", "employee", employee, "delivery", delivery, "filestatus", "A");
        FormView page = open();
        assertEquals(Boolean.TRUE, page.visible.get("viewappprgs"));
        assertEquals(Boolean.FALSE, page.visible.get("bar_deliv"));
        page.invokeOperation("viewappprgs");
        assertEquals("tsirm_personalcenter", page.shownForms.get(0).getFormId());
        assertEquals("tabpageap1", page.shownForms.get(0).getCustomParam("activetab"));
        // The personal centre opened on tabpageap1 holds a child view keyed by its page id plus
        // the tab key; its first form has isopen 0 and its second 1.
        FormView applies = (FormView) page.getView(Host.open(page.shownForms.get(0)).getPageId() + "tabpageap1");
        assertEquals("0", applies.shownForms.get(0).getCustomParam("isopen"));
        assertEquals("1", applies.shownForms.get(1).getCustomParam("isopen"));

        file.set("filestatus", "C");
        DataStore.save(file);
        // Along with the file status change, a tsirm_paramconfig with changefield 1 is stored
        // before reopening, after which the opportunity button shows.
        record("tsirm_paramconfig", "changefield", "1");
        page = open();
        assertEquals(Boolean.TRUE, page.visible.get("bar_deliv"));
        assertEquals(Boolean.TRUE, page.visible.get("opportunity"));
    }

    @Test
    public void collectToggleChangesTheStoredRelation() {
        FormView page = open();
        assertEquals(Boolean.TRUE, page.visible.get("collectpanel"));
        // Collecting stores one relation and swaps the panels, and a freshly opened page also
        // hides collectpanel.
        page.click("collect");
        assertEquals(1, DataStore.load("tsirm_useradvertrel", null, null).size());
        assertEquals(Boolean.TRUE, page.visible.get("uncollectpanel"));
        assertEquals(Boolean.FALSE, open().visible.get("collectpanel"));
        page.click("uncollectpanel");
        assertTrue(DataStore.load("tsirm_useradvertrel", null, null).isEmpty());
        assertEquals(Boolean.TRUE, page.visible.get("collectpanel"));

        // With advert status D, clicking collect posts a tip, read as the last notice.
        advert.set("advertstatus", "D");
        DataStore.save(advert);
        page.click("collectpanel");
        assertEquals("tip: 职位已下线", page.notices.get(page.notices.size() - 1));
    }

    @Test
    public void chanceDialogNeedsTheParameterAndFillsFromTheAssistant() {
        FormShowParameter dialog = new FormShowParameter();
        dialog.setFormId("tsirm_opportunity");
        dialog.setCustomParam("posrespon", "Build services");
        dialog.setCustomParam("anoposrequirement", "Java");
        // Without a tsirm_paramconfig row the dialog closes as soon as it opens.
        assertTrue(Host.open(dialog).closed);

        record("tsirm_paramconfig", "changefield", "1");
        // With the config and a tsirm_stdrsm record for the employee, the dialog stays open
        // without a title, fills resume from that record and keeps anoposrequirement from the
        // custom parameter.
        record("tsirm_stdrsm", "employee", employee, "name", "Li Lei resume");
        FormView view = Host.open(dialog);
        assertFalse(view.closed);
        assertFalse(view.getFormShowParameter().isShowTitle());
        assertEquals("Li Lei resume", view.getModel().getValue("resume"));
        assertEquals("Java", view.getModel().getValue("anoposrequirement"));
    }

    /**
     * Each call opens a new page on the seeded advert in VIEW status, so a page reflects what was
     * stored at the time it opened.
     */
    private FormView open() {
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setFormId("tsirm_advertopen");
        parameter.setPkId(advert.getPkValue());
        parameter.setStatus(OperationStatus.VIEW);
        return Host.open(parameter);
    }

    /**
     * Reads the text of the Label control under the given key.
     */
    private static String label(FormView view, String key) {
        return view.<Label>getControl(key).getText();
    }
}
