/*
 * Drives the parameter configuration form through the test host. It checks that the two dropdowns
 * are filled from the seeded category and labour-relation records. It checks that a new form
 * preselects every loaded value as a comma-joined string and that each checkbox zeroes or restores
 * its paired number field. seed clears the shared DataStore and writes the lookup rows with fixed
 * ids before each test, and the expected item strings depend on those ids. The second test stores
 * its own config record under id 7 and opens it by primary key, not as a new form.
 */
package kd.tsc.tsirm.formplugin.web.param;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.field.ComboEdit;
import kd.bos.host.DataStore;
import kd.bos.host.Host;
import kd.bos.mvc.form.FormView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ParamConfigPluginTest {
    @Before
    public void seed() {
        // Clearing first keeps records from earlier tests out of the dropdowns, which would
        // otherwise show extra items.
        DataStore.clear();
        // The ids become the item values, so the asserted string '[1050=Promotion, 1060=Transfer]'
        // ties both content and order to these two saves.
        save("hpfs_chgcategory", 1050L, "Promotion");
        save("hpfs_chgcategory", 1060L, "Transfer");
        save("hbss_laborreltypecls", 1010L, "Full-time");
    }

    @Test
    public void newParametersFillDropdownsAndKeepNumbersInStepWithCheckboxes() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("tsirm_paramconfig");
        // A plain FormShowParameter with no primary key opens the form as a new record, which is
        // the case where the defaults below are filled in.
        FormView view = Host.open(parameter);

        assertEquals("[1050=Promotion, 1060=Transfer]", items(view, "changerangefield"));
        assertEquals("[1010=Full-time]", items(view, "laborreltypecls"));
        // On a new record every item is selected and the values are joined by commas: 1050 and
        // 1060 give 1050,1060, while the single labour item gives just 1010.
        assertEquals("1050,1060", view.getModel().getValue("changerangefield"));
        assertEquals("1010", view.getModel().getValue("laborreltypecls"));
        // the count checkboxes start ticked, the time ones not
        assertEquals(0, view.getModel().getValue("topadvertcnt"));
        assertEquals(0, view.getModel().getValue("urgentadvertcnt"));
        assertEquals(30, view.getModel().getValue("topadverttime"));

        // Ticking a time checkbox clears its number to 0, while unticking a count checkbox brings
        // its number back to 5.
        view.getModel().setValue("advtimechkfield", true);
        assertEquals(0, view.getModel().getValue("topadverttime"));
        view.getModel().setValue("advcntchkfield", false);
        assertEquals(5, view.getModel().getValue("topadvertcnt"));
        // Ticking and then unticking the urgent time checkbox ends at 30, the same value an
        // unticked time field starts with.
        view.getModel().setValue("urgadvtimechkfield", true);
        view.getModel().setValue("urgadvtimechkfield", false);
        assertEquals(30, view.getModel().getValue("urgentadverttime"));
        view.getModel().setValue("urgadvcntchkfield", false);
        assertEquals(5, view.getModel().getValue("urgentadvertcnt"));
    }

    @Test
    public void storedChoicesAreKeptAndNumbersLeftAsStored() {
        // save writes the record with a null name and returns it, so the fields can be set on it
        // and stored again before the form loads it.
        DynamicObject stored = save("tsirm_paramconfig", 7L, null);
        stored.set("changerangefield", "1060");
        stored.set("laborreltypecls", "1010");
        stored.set("advcntchkfield", true);
        stored.set("topadvertcnt", 5);
        DataStore.save(stored);
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setFormId("tsirm_paramconfig");
        // Opening by primary key 7 loads the stored record, so the new-record defaults must not
        // apply.
        parameter.setPkId(7L);
        FormView view = Host.open(parameter);

        assertEquals("1060", view.getModel().getValue("changerangefield"));
        assertEquals("[1050=Promotion, 1060=Transfer]", items(view, "changerangefield"));
        // The stored 5 stays even though advcntchkfield is stored as ticked, a state that gives 0
        // on a new form.
        assertEquals(5, view.getModel().getValue("topadvertcnt"));
    }

    /**
     * Builds an empty record of the given entity through the HR base helper, sets id and name, and
     * saves it as a one-element array. It returns the record so callers can set more fields and
     * save again.
     */
    private static DynamicObject save(String entity, long id, String name) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject record = helper.generateEmptyDynamicObject();
        record.set("id", id);
        record.set("name", name);
        helper.save(new DynamicObject[]{record});
        return record;
    }

    /**
     * Renders a combo control's items as value=caption pairs in list order, so the assertions
     * compare order as well as content; the cast fails if key names another control type.
     */
    private static String items(FormView view, String key) {
        List<String> items = ((ComboEdit) view.getControl(key)).getComboItems().stream()
                .map(i -> i.getValue() + "=" + i.getCaption()).collect(Collectors.toList());
        return items.toString();
    }
}
