/*
 * Drives the employee's recruitment forms through the in-memory host: the CV form, the parameter
 * page, the home page, the apply page, the personal centre and some small embedded pages. Each
 * test starts from a new CvSeed, opens forms with Host.open, and checks controls, page caches,
 * shown forms, recorded operations and notices. Where a form has to report back, the test first
 * shows it from a parent view, so that notices and sent views can be read on that parent. The
 * after-each hook resets the permission restriction that one test sets, so it does not reach later
 * tests.
 */
package kd.tsc.tsirm.formplugin.web.cv;

import static kd.bos.host.DataStore.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.Search;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.host.DataStore;
import kd.bos.host.Host;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/** The employee's CV pages, home page and personal centre. */
public class EmployeeCvTest {
    /**
     * Replaced before each test, so every test starts from a store that holds only the seeded
     * user, employee and CV, plus what the test itself records.
     */
    private CvSeed seed;

    @Before
    public void seed() {
        seed = new CvSeed();
    }

    @After
    public void allowAll() {
        // Sets this key's restriction to null after every test, so the empty list given by the
        // permission test does not carry into the next one. The key must match the one used there.
        PermissionServiceHelper.restrict("47150e89000000ac", null);
    }

    @Test
    public void cvFormPassesTheOnlyAssignmentOrAsksForOne() {
        // With exactly one assignment in status 1, updatecv succeeds without having to ask which
        // assignment to use.
        record("hrpi_assignment", "employee", seed.employee, "assignmentstatus", "1", "name", "Dev");
        FormView cv = openCv();
        // The URL is the stored headsculpture path with /fileserver/ in front, so img/li.png
        // becomes /fileserver/img/li.png.
        assertEquals("/fileserver/img/li.png", cv.<Image>getControl("imageap").getUrl());
        assertTrue(cv.invokeOperation("updatecv").isSuccess());

        // A second assignment in status 1 makes the choice ambiguous, so updatecv fails and opens
        // a list picker as the first shown form.
        DynamicObject second = record("hrpi_assignment", "employee", seed.employee, "assignmentstatus", "1", "name", "Ops");
        assertFalse(cv.invokeOperation("updatecv").isSuccess());
        ListShowParameter picker = (ListShowParameter) cv.shownForms.get(0);
        // The picker's filters, compared through their string form, limit it to this employee's
        // assignments in status 1.
        assertEquals("[employee = " + seed.employee.getPkValue() + ", assignmentstatus = 1]",
                picker.getListFilterParameter().getQFilters().toString());
        // Picking the second assignment must rerun updatecv with that key, as a string, in the
        // assignment option variable, and then refresh. That is why the last two recorded
        // operations are checked in that order.
        cv.f7Selected("assignment", second.getPkValue());
        FormOperate rerun = cv.operations.get(cv.operations.size() - 2);
        assertEquals("updatecv", rerun.getOperateKey());
        assertEquals(String.valueOf(second.getPkValue()), rerun.getOption().getVariableValue("assignment"));
        assertEquals("refresh", cv.operations.get(cv.operations.size() - 1).getOperateKey());
    }

    @Test
    public void cvFormTogglesItsParts() {
        FormView cv = openCv();
        // The attachment part starts disabled. attedit enables it, and only a successful save
        // disables it again.
        assertEquals(Boolean.FALSE, cv.enabled.get("stdresumeattach"));
        cv.itemClick("advcontoolbarap", "attedit", "attedit");
        assertEquals(Boolean.TRUE, cv.enabled.get("stdresumeattach"));
        // mainedit puts the whole form into EDIT. A failed save must leave it in EDIT, and a
        // successful save returns it to VIEW with mainedit visible again.
        cv.itemClick("mainadvcontoolbarap", "mainedit", "mainedit");
        assertEquals(OperationStatus.EDIT, cv.getFormShowParameter().getStatus());
        failSave(cv);
        assertEquals(OperationStatus.EDIT, cv.getFormShowParameter().getStatus());
        cv.invokeOperation("save");
        assertEquals(OperationStatus.VIEW, cv.getFormShowParameter().getStatus());
        assertEquals(Boolean.FALSE, cv.enabled.get("stdresumeattach"));
        assertEquals(Boolean.TRUE, cv.visible.get("mainedit"));
    }

    @Test
    public void withoutBusinessPermissionConfigurationIsReplaced() {
        // An empty list gives the user no business permission for this key, so the parameter page
        // stores "false" under hasBizPerm and shows the no-permission form inside itself.
        PermissionServiceHelper.restrict("47150e89000000ac", Collections.emptyList());
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("tsirm_paramconfig");
        parameter.setCaption("Parameters");
        FormView param = Host.open(parameter);
        assertEquals("false", param.getPageCache().get("hasBizPerm"));
        assertEquals("tsrbd_nobizperm", param.shownForms.get(0).getFormId());
        assertEquals(ShowType.InCurrentForm, param.shownForms.get(0).getOpenStyle().getShowType());

        FormView home = openHome();
        BillShowParameter cvParameter = new BillShowParameter();
        cvParameter.setFormId("tsirm_employeecv");
        cvParameter.setPkId(seed.cv.getPkValue());
        // Showing the parameter from home before opening it gives the CV view a parent, and the
        // messages it sends can be checked there.
        home.showForm(cvParameter);
        FormView cv = Host.open(cvParameter);
        // Under the same restriction the CV form opens no form of its own, and its sentViews list
        // holds only the home view.
        assertTrue(cv.shownForms.isEmpty());
        assertEquals(Collections.singletonList(home), cv.sentViews);
    }

    @Test
    public void applyPageShowsTheCvAndAppliesThroughTheParent() {
        // The advert starts in status S on a position in status A, so applying succeeds. Later the
        // advert is moved to D to make applying fail.
        DynamicObject position = record("tsirm_position", "positionstatus", "A");
        DynamicObject advert = record("tsirm_advert", "advertstatus", "S", "position", position);
        FormView home = openHome();
        FormShowParameter apply = new FormShowParameter();
        apply.setFormId("tsirm_empcv_list");
        apply.setCustomParam("advertName", "Java developer");
        apply.setCustomParam("advertId", advert.getPkValue());
        apply.setCustomParam("positionId", position.getPkValue());
        home.showForm(apply);
        FormView page = Host.open(apply);
        // The heading is the CV name followed by a fixed suffix. The CV key is cached as a string
        // under cachekey_cvid, and confirmapp reads it from there.
        assertEquals("Li Lei的简历", page.<Label>getControl("fullname").getText());
        assertEquals(String.valueOf(seed.cv.getPkValue()), page.getPageCache().get("cachekey_cvid"));

        // confirmapp passes the CV id and the advert id as option variables, and its success
        // notice appears on home, the parent.
        assertTrue(page.invokeOperation("confirmapp").isSuccess());
        assertEquals(String.valueOf(seed.cv.getPkValue()), page.operations.get(0).getOption().getVariableValue("cvid"));
        assertEquals(String.valueOf(advert.getPkValue()), page.operations.get(0).getOption().getVariableValue("advertId"));
        assertEquals("success: 应聘成功。", home.notices.get(0));
        page.invokeOperation("viewresume");
        assertEquals("tsirm_employeecv", page.shownForms.get(0).getFormId());

        advert.set("advertstatus", "D");
        DataStore.save(advert);
        // With the advert in status D, confirmapp fails, posts a tip on the parent and closes the
        // apply page.
        assertFalse(page.invokeOperation("confirmapp").isSuccess());
        assertEquals("tip: 职位已下线。", home.notices.get(1));
        assertTrue(page.closed);

        // Once every CV is deleted, the page still opens and viewresume still succeeds. Two
        // identical tips are recorded, and no form is shown.
        DataStore.delete("tsirm_empcv", null);
        FormView noCv = Host.open(apply);
        assertTrue(noCv.invokeOperation("viewresume").isSuccess());
        assertEquals("[tip: empcv is null, tip: empcv is null]", noCv.notices.toString());
        assertTrue(noCv.shownForms.isEmpty());
    }

    @Test
    public void homePageCreatesTheCvOnceAndOpensTheCentre() {
        // Starting with no CV, the first opening of home creates one. Opening home again must not
        // create another, so the count stays at 1.
        DataStore.delete("tsirm_empcv", null);
        FormView home = openHome();
        assertEquals(1, DataStore.load("tsirm_empcv", null, null).size());
        openHome();
        assertEquals(1, DataStore.load("tsirm_empcv", null, null).size());

        // The favorite click opens the personal centre with activetab set. The search opens a
        // second form with the typed text as firstOpenKey, so shownForms holds them in that order.
        home.click("favorite");
        assertEquals("tab_favoriteadvert", home.shownForms.get(0).getCustomParam("activetab"));
        home.<Search>getControl("searchap").enter("java");
        assertEquals("java", home.shownForms.get(1).getCustomParam("firstOpenKey"));

        // The centre activates the tab named in activetab, binds the current user and the CV
        // created above, and opens that CV into its tab_resume target.
        FormView centre = Host.open(home.shownForms.get(0));
        assertEquals("tab_favoriteadvert", centre.<Tab>getControl("tabap").getActiveTab());
        assertEquals(seed.user.getPkValue(), ((DynamicObject) centre.getModel().getValue("user")).getPkValue());
        Object cvId = DataStore.load("tsirm_empcv", null, null).get(0).getPkValue();
        assertEquals(cvId, ((DynamicObject) centre.getModel().getValue("empcv")).getPkValue());
        FormView cv = Host.open(centre.shownForms.get(0));
        assertEquals("tab_resume", cv.getFormShowParameter().getOpenStyle().getTargetKey());
        assertEquals(cvId, cv.getModel().getDataEntity().getPkValue());
        assertEquals("/fileserver/img/li.png", cv.<Image>getControl("imageap").getUrl());
    }

    @Test
    public void smallPagesDoWhatTheirCallersAsk() {
        FormShowParameter tips = new FormShowParameter();
        tips.setFormId("tsirm_certtips");
        tips.setCustomParam("tip", "No licence");
        tips.setCustomParam("title", "Notice");
        // The tip custom parameter becomes the text of the tip label.
        assertEquals("No licence", Host.<FormView>open(tips).<Label>getControl("tip").getText());

        FormView home = openHome();
        FormShowParameter block = new FormShowParameter();
        // With canedit "false" the block hides flexpanelap. Clicking newlabel makes the parent
        // show the embedform_refformid form inside the embedform_panel target, carrying the
        // employee key. That form is home's second shown form, after the block itself.
        block.setFormId("tsirm_blocknodata");
        block.setCustomParam("canedit", "false");
        block.setCustomParam("embedform_refformid", "tsirm_empcvintention");
        block.setCustomParam("embedform_panel", "intentionpanel");
        block.setCustomParam("tsirmemployee", seed.employee.getPkValue());
        home.showForm(block);
        FormView blockView = Host.open(block);
        assertEquals(Boolean.FALSE, blockView.visible.get("flexpanelap"));
        blockView.click("newlabel");
        FormShowParameter intention = home.shownForms.get(1);
        assertEquals("intentionpanel", intention.getOpenStyle().getTargetKey());
        FormView intentionView = Host.open(intention);
        assertEquals(seed.employee.getPkValue(), ((DynamicObject) intentionView.getModel().getValue("tsirmemployee")).getPkValue());
        // update, a failed save and a successful save move the intention form through EDIT, EDIT
        // and VIEW, as on the CV form.
        intentionView.invokeOperation("update");
        assertEquals(OperationStatus.EDIT, intentionView.getFormShowParameter().getStatus());
        failSave(intentionView);
        assertEquals(OperationStatus.EDIT, intentionView.getFormShowParameter().getStatus());
        intentionView.invokeOperation("save");
        assertEquals(OperationStatus.VIEW, intentionView.getFormShowParameter().getStatus());

        DynamicObject delivery = record("tsirm_empdelivery", "cv", seed.cv, "delivcv", seed.cv);
        ListShowParameter deliveries = new ListShowParameter();
        deliveries.setBillFormId("tsirm_empdelivery");
        ListView list = Host.open(deliveries);
        // Clicking the delivcv link in row 0 opens the linked CV as a non-modal bill, with its key
        // passed as a string.
        list.hyperLinkClick("delivcv_fullname", 0);
        BillShowParameter cv = (BillShowParameter) list.shownForms.get(0);
        assertEquals(String.valueOf(seed.cv.getPkValue()), cv.getPkId());
        assertEquals(ShowType.NonModal, cv.getOpenStyle().getShowType());
        assertEquals(delivery.getPkValue(), list.rows.get(0).getPkValue());
    }

    /** The save fails (as when its validation refuses the data): the plug-ins hear a failed result. */
    private static void failSave(FormView view) {
        OperationResult failed = new OperationResult();
        failed.setSuccess(false);
        // Only the afterDoOperation event is raised, for every plug-in of the view. No operation
        // runs, so the store is untouched and only the form's reaction to a failed result is
        // exercised.
        view.fire(p -> p.afterDoOperation(new AfterDoOperationEventArgs(new FormOperate("save", OperateOption.create(), view), failed)));
    }

    private FormView openCv() {
        // The assignment is cleared on the seeded CV before each open, so updatecv has to find one
        // among the employee's assignments.
        seed.cv.set("assignment", null);
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setFormId("tsirm_employeecv");
        parameter.setPkId(seed.cv.getPkValue());
        return Host.open(parameter);
    }

    /**
     * Each call opens a new home view, and an opening is what creates a CV when none exists.
     */
    private static FormView openHome() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("tsirm_homepage");
        return Host.open(parameter);
    }
}
