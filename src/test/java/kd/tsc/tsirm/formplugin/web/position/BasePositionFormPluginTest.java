/*
 * Opens the position detail form by primary key against a seeded hiring process. It checks the
 * header labels and counts, the process chart, the links into the filtered application-file list,
 * the guarded toolbar operations, the advert tab and the close and stop flows. seed clears the
 * DataStore before each test. It then builds an organisation, an interview stage inside a process,
 * a position due in three days with a manager, application files and one advert with status S.
 * allowAll lifts both permission restrictions after every test so a denied test does not carry
 * into the next.
 */
package kd.tsc.tsirm.formplugin.web.position;

import static kd.tsc.tsirm.formplugin.web.position.PositionSeed.advert;
import static kd.tsc.tsirm.formplugin.web.position.PositionSeed.appFiles;
import static kd.tsc.tsirm.formplugin.web.position.PositionSeed.position;
import static kd.bos.host.DataStore.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.control.Label;
import kd.bos.host.DataStore;
import kd.bos.host.Host;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.tsc.tsirm.common.constants.AppFileListConstants;

public class BasePositionFormPluginTest {
    private DynamicObject position;
    private DynamicObject stage;

    @Before
    public void seed() {
        DataStore.clear();
        DynamicObject org = record("bos_org", "name", "HQ");
        stage = record("tsrbd_recrustg", "name", "Interview");
        DynamicObject process = record("tsrbd_recruproc", "name", "Standard");
        process.getDynamicObjectCollection("entryentity").addNew().set("rqmtstg", stage);
        DataStore.save(process);
        position = position("dev", "A", "C", org);
        position.set("recruproc", process);
        // This is three days ahead in milliseconds, which the form shows as a remaining-days label
        // with the #FF991C colour asserted below.
        position.set("arrivaltime", new Date(System.currentTimeMillis() + 3 * 86_400_000L));
        position.set("manager", record("bos_user", "name", "Wang"));
        DataStore.save(position);
        appFiles(position, "A", "D");
        // This extra file sits in the interview stage, which gives that stage its count of 1 in
        // the process chart.
        record("tsirm_appfile", "position", position, "filestatus", "A", "recrustg", stage);
        advert(position, "S");
    }

    @After
    public void allowAll() {
        // Passing null lifts a restriction a test may have set with an empty list.
        PermissionServiceHelper.restrict("47150e89000000ac", null);
        PermissionServiceHelper.restrict("4715a0df000000ac", null);
    }

    @Test
    public void detailShowsHeaderCountsAndProcess() {
        FormView view = open();
        // The caption is a fixed prefix followed by the position name, and the page opens
        // read-only in VIEW status.
        assertEquals("招聘职位-dev", view.getFormShowParameter().getCaption());
        assertEquals(OperationStatus.VIEW, view.getFormShowParameter().getStatus());
        assertEquals("dev", label(view, "labelposname"));
        assertEquals("Wang", label(view, "chargeperlbl"));
        assertEquals(Boolean.TRUE, view.visible.get("label_status_a"));
        // Each header count ends with a unit suffix: 2 candidates, 1 changed file and 1 published
        // advert.
        assertEquals("2人", label(view, "labelcandidate"));
        assertEquals("1人", label(view, "labelchanged"));
        assertEquals("1个", label(view, "labelispubadv"));
        assertEquals("3天", label(view, "completedate"));
        // fc is the font colour kept in the control metadata for the remaining-days label.
        assertEquals("#FF991C", view.controlMetadata.get("completedate").get("fc"));
        assertEquals("3人", view.getModel().getValue("recruitnum_text"));
        assertEquals("不限", view.getModel().getValue("age_text"));
        // The custom control's data is a map whose initData entry is a JSON string, so the check
        // looks for the stage name and its count of 1 by text.
        String process = (String) ((Map<?, ?>) view.<CustomControl>getControl("customcontrolap").getData()).get("initData");
        assertTrue(process.contains("\"name\":\"Interview\"") && process.contains("\"num\":1"));
        // With no permission restricted, flexpanelap39 has no visibility entry at all; it is only
        // hidden when access is denied.
        assertNull(view.visible.get("flexpanelap39"));
        // Filling labels and text fields while opening must not mark the model as changed.
        assertFalse(view.getModel().getDataChanged());
    }

    @Test
    public void countsStagesAndProcessOpenTheFilteredApplicationList() {
        FormView view = open();
        // The four events run in order: the candidate count, the changed count, the stage label
        // keyed lblnnc plus the stage id, and a processId event from the chart. Each opens one
        // list, so shownForms indexes follow this order.
        view.click("labelcandidate");
        view.click("labelchanged");
        view.click("lblnnc" + stage.getPkValue());
        view.customEvent("customcontrolap", "processId", String.valueOf(stage.getPkValue()));
        assertEquals(4, view.shownForms.size());
        ListShowParameter changed = (ListShowParameter) view.shownForms.get(1);
        assertEquals("tsirm_appfilequerylist", changed.getBillFormId());
        // The changed-count link filters the file list to status D, while the plain candidate link
        // at index 0 sets no status filter.
        assertEquals("D", changed.getCustomParam(AppFileListConstants.DEFAULT_FILTER_FILE_STATUS));
        ListShowParameter byStage = (ListShowParameter) view.shownForms.get(2);
        assertEquals(String.valueOf(stage.getPkValue()), byStage.getCustomParam(AppFileListConstants.DEFAULT_FILTER_RECRUSTG_ID));
        // Stage links filter by the stage id and by the position's creating organisation id, both
        // passed as strings.
        assertEquals(String.valueOf(position.getLong("createorg.id")), byStage.getCustomParam(AppFileListConstants.DEFAULT_FILTER_ORG_ID));
        assertNull(((ListShowParameter) view.shownForms.get(0)).getCustomParam(AppFileListConstants.DEFAULT_FILTER_FILE_STATUS));
    }

    @Test
    public void permissionAndStatusChecksGuardModifyAndAiSelection() {
        // An empty list of permitted items denies both permissions for this test.
        PermissionServiceHelper.restrict("4715a0df000000ac", java.util.Collections.emptyList());
        PermissionServiceHelper.restrict("47150e89000000ac", java.util.Collections.emptyList());
        FormView view = open();
        // Without the permissions, flexpanelap39 is hidden and modifyposition fails with a
        // permission notice.
        assertEquals(Boolean.FALSE, view.visible.get("flexpanelap39"));
        assertFalse(view.invokeOperation("modifyposition").isSuccess());
        assertEquals("error: 没有“我管理的招聘职位申请单”的“修改”权限，请联系管理员。", view.notices.get(0));

        // After the position is saved with status C, a newly opened form refuses talentaiselect.
        position.set("positionstatus", "C");
        DataStore.save(position);
        assertFalse(open().invokeOperation("talentaiselect").isSuccess());
    }

    @Test
    public void modifyOpensTheBillAndKeepsTheProcessUntouchedOnce() {
        FormView view = open();
        // modify opens the position bill as a new bill linked to this position through
        // positionbaseid_id and leaves a bar_modify marker in the page cache.
        assertTrue(view.invokeOperation("modify").isSuccess());
        BaseShowParameter bill = (BaseShowParameter) view.shownForms.get(0);
        assertEquals("tsirm_positionbill", bill.getFormId());
        assertEquals(OperationStatus.ADDNEW, bill.getStatus());
        assertEquals(position.getPkValue(), bill.getCustomParam("positionbaseid_id"));
        assertEquals("notInitCustomProcess", view.getPageCache().get("bar_modify"));
        // refresh removes the marker, so it only affects the first refresh after modify.
        view.invokeOperation("refresh");
        assertNull(view.getPageCache().get("bar_modify"));
    }

    @Test
    public void advertTabRefreshesCachedAdvertListsOnce() {
        FormView view = open();
        ListShowParameter advertList = new ListShowParameter();
        advertList.setBillFormId("tsirm_advert");
        FormView child = Host.open(advertList);
        // The page cache holds a JSON array of advert list page ids; the tab switch sends a
        // message to each listed view and then drops the key.
        view.getPageCache().put("advertCommonList", "[\"" + child.getPageId() + "\"]");
        view.selectTab("tabap", "channeladverttab");
        assertEquals(Arrays.asList(child), view.sentViews);
        assertNull(view.getPageCache().get("advertCommonList"));

        // The second switch finds no cached lists and shows the advert panel instead of the
        // no-data panel, since one advert exists.
        view.selectTab("tabap", "channeladverttab");
        assertEquals(Boolean.TRUE, view.visible.get("flexpanelap40"));
        assertEquals(Boolean.FALSE, view.visible.get("advnodataflex"));
    }

    @Test
    public void confirmingTheCloseDialogClosesThePosition() {
        FormView view = open();
        // Clicking barclosepos with posclose opens a confirmation form; submitting it shows the
        // success notice and sets the status to D.
        view.itemClick("toolbarap", "barclosepos", "posclose");
        Host.open(view.shownForms.get(0)).click("submit");
        assertEquals("success: 职位已关闭", view.notices.get(0));
        assertEquals("D", view.getModel().getValue("positionstatus"));
    }

    @Test
    public void stoppingShowsTheStoppedStatus() {
        FormView view = open();
        // stop_donothing is followed by refresh as the second recorded operation, and status C is
        // written to the store as well as to the model.
        view.invokeOperation("stop_donothing");
        assertEquals("refresh", view.operations.get(1).getOperateKey());
        assertEquals("C", view.getModel().getValue("positionstatus"));
        assertEquals("C", DataStore.load("tsirm_position", null, null).get(0).getString("positionstatus"));
    }

    /**
     * Opens the seeded position's detail form by primary key, giving a new view on each call so a
     * test can reopen it after saving changes.
     */
    private FormView open() {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("tsirm_position");
        parameter.setPkId(position.getPkValue());
        return Host.open(parameter);
    }

    /**
     * Reads a label control's text; the generic cast fails if key names another control type.
     */
    private static String label(FormView view, String key) {
        return view.<Label>getControl(key).getText();
    }
}
