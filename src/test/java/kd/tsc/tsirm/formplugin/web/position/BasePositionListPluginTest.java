/*
 * Opens the position list over two positions of one organisation. It checks the per-row count and
 * icon columns, the links behind them, the close confirmation flow and the new button. Only the
 * developer row gets application files, an advert with status S and stored advert counters. The
 * tester row has none, which covers the empty cases. Rows are found by primary key through
 * indexOf, so the tests do not depend on list order.
 */
package kd.tsc.tsirm.formplugin.web.position;

import static kd.tsc.tsirm.formplugin.web.position.PositionSeed.advert;
import static kd.tsc.tsirm.formplugin.web.position.PositionSeed.appFiles;
import static kd.tsc.tsirm.formplugin.web.position.PositionSeed.position;
import static kd.bos.host.DataStore.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.host.DataStore;
import kd.bos.host.Host;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.tsc.tsirm.common.constants.AppFileListConstants;

public class BasePositionListPluginTest {
    private DynamicObject developer;
    private DynamicObject tester;
    private ListView list;

    @Before
    public void seed() {
        DataStore.clear();
        DynamicObject org = record("bos_org", "name", "HQ");
        developer = position("dev", "A", "C", org);
        // These stored counters feed the advert count columns, whose rendered cells show the
        // capped text 99+ and a plain 2 below.
        developer.set("erradvcount", 0);
        developer.set("succadvcount", 150);
        developer.set("stopadvcount", 2);
        DataStore.save(developer);
        tester = position("qa", "A", "C", org);
        // These are four files for the developer with statuses A, A, B and D, which the count
        // columns report as 3 candidates and 1 changed file.
        appFiles(developer, "A", "A", "B", "D");
        advert(developer, "S");
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("tsirm_position");
        list = Host.open(parameter);
    }

    @Test
    public void countColumnsFollowEachRow() {
        // cells holds the rendered column values for each row, separate from rows, which holds the
        // records.
        Map<String, Object> dev = list.cells.get(indexOf(developer));
        assertEquals(3, dev.get("candidatornum"));
        assertEquals(1, dev.get("candidatechanged"));
        // Icon cells carry an advert status code, or an empty string when the position has none of
        // that kind.
        assertEquals("S", dev.get("erroricon"));
        assertEquals("D", dev.get("successicon"));
        assertEquals("", dev.get("stopicon"));
        assertEquals("99+", dev.get("erradvcount"));
        assertEquals(2, dev.get("succadvcount"));
        Map<String, Object> qa = list.cells.get(indexOf(tester));
        assertEquals(0, qa.get("candidatornum"));
        assertEquals("", qa.get("erroricon"));
    }

    @Test
    public void linksOpenTheBillTheFilesAndTheAdverts() {
        // Each click that opens something appends one form to shownForms, so indexes 0 to 3 follow
        // the order of these clicks.
        list.hyperLinkClick("vid_billno", indexOf(developer));
        BillShowParameter bill = (BillShowParameter) list.shownForms.get(0);
        assertEquals("tsirm_positionbill", bill.getFormId());
        // The billno link opens the bill the position points to through vid, not the position
        // itself.
        assertEquals(developer.getDynamicObject("vid").getPkValue(), bill.getPkId());

        list.hyperLinkClick("candidatechanged", indexOf(developer));
        ListShowParameter files = (ListShowParameter) list.shownForms.get(1);
        assertEquals("tsirm_appfilequerylist", files.getBillFormId());
        assertEquals(String.valueOf(developer.getPkValue()), files.getCustomParam(AppFileListConstants.DEFAULT_FILTER_POSITION_ID));
        assertEquals("D", files.getCustomParam(AppFileListConstants.DEFAULT_FILTER_FILE_STATUS));
        // Opening the filtered list shows the D filter leaves only the one changed file.
        assertEquals("[D]", Host.<ListView>open(files).rows.stream().map(r -> r.getString("filestatus")).collect(Collectors.toList()).toString());

        // each icon opens the adverts of the status it shows: S first, then D
        list.hyperLinkClick("erroricon", indexOf(developer));
        ListShowParameter adverts = (ListShowParameter) list.shownForms.get(2);
        assertEquals("tsirm_advertall", adverts.getBillFormId());
        assertEquals("S", adverts.getCustomParam("advertstatus"));
        list.hyperLinkClick("successicon", indexOf(developer));
        assertEquals("D", list.shownForms.get(3).getCustomParam("advertstatus"));

        // no files and no adverts: nothing opens
        list.hyperLinkClick("candidatornum", indexOf(tester));
        list.hyperLinkClick("erroricon", indexOf(tester));
        assertEquals(4, list.shownForms.size());
    }

    @Test
    public void closingAPositionWithPublishedAdvertsAsksFirst() {
        // The tester position has no published adverts, so the close button opens no dialog; the
        // operation is then invoked directly, which closes it.
        list.select(indexOf(tester));
        list.itemClick("toolbarap", "tblposclose", "posclose_donothing");
        assertTrue(list.shownForms.isEmpty());
        list.invokeOperation("posclose_donothing");

        list.select(indexOf(developer));
        // With a published advert, closing first shows a modal confirmation form.
        list.itemClick("toolbarap", "tblposclose", "posclose_donothing");
        FormShowParameter confirm = list.shownForms.get(0);
        assertEquals("tsirm_posoperationconfirm", confirm.getFormId());
        assertEquals(ShowType.Modal, confirm.getOpenStyle().getShowType());
        FormView dialog = Host.open(confirm);
        // btnclose in the dialog opens the advert list filtered to the selected position ids,
        // passed as a list.
        dialog.click("btnclose");
        ListShowParameter adverts = (ListShowParameter) list.shownForms.get(1);
        assertEquals("tsirm_advertall", adverts.getBillFormId());
        assertEquals(Collections.singletonList(developer.getPkValue()), adverts.getCustomParam("position"));

        FormView cancelled = Host.open(confirm);
        // btncanel closes the dialog and opens nothing more.
        cancelled.click("btncanel");
        assertTrue(cancelled.closed);
        assertEquals(2, list.shownForms.size());

        // Counting the operations recorded so far lets the two operations from submit be found
        // right after them.
        int operations = list.operations.size();
        // Submit runs posclose_notips and then refresh; afterwards both rows and both stored
        // positions show D, the tester having been closed by the direct call above.
        Host.open(confirm).click("submit");
        assertEquals("posclose_notips", list.operations.get(operations).getOperateKey());
        assertEquals("refresh", list.operations.get(operations + 1).getOperateKey());
        assertEquals("D", list.rows.get(indexOf(developer)).getString("positionstatus"));
        assertEquals("D", list.rows.get(indexOf(tester)).getString("positionstatus"));
        assertEquals("[D, D]", DataStore.load("tsirm_position", null, null).stream()
                .map(p -> p.getString("positionstatus")).collect(Collectors.toList()).toString());
    }

    @Test
    public void newOpensThePositionBill() {
        // new reports failure on the list while it opens the position bill in a new main tab.
        assertFalse(list.invokeOperation("new").isSuccess());
        BaseShowParameter bill = (BaseShowParameter) list.shownForms.get(0);
        assertEquals("tsirm_positionbill", bill.getFormId());
        assertEquals(ShowType.MainNewTabPage, bill.getOpenStyle().getShowType());
    }

    /**
     * Finds the list row whose primary key equals the given position's, and fails the test with an
     * AssertionError if it is absent.
     */
    private int indexOf(DynamicObject position) {
        for (int i = 0; i < list.rows.size(); i++) {
            if (list.rows.get(i).getPkValue().equals(position.getPkValue())) {
                return i;
            }
        }
        throw new AssertionError("not listed");
    }
}
