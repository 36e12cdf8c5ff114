// Example start, beside the host stand-in: plays the platform's part for the recruitment parameter
// form. It seeds base data, opens the form with its plug-in, ticks one checkbox and prints what the
// view shows.
package kd.bos.host;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.field.ComboEdit;
import kd.bos.mvc.form.FormView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Seeds two base-data entities with fixed ids and names, opens the tsirm_paramconfig form through
 * Host.open so its plug-in events run, then ticks one checkbox through the model and prints the
 * form's state before and after. Each print lists the choices of two combo controls and the values
 * of eight fields.
 */
public class ParamFormExample {
    public static void main(String[] args) {
        // The base data is saved before Host.open, so it is already in the store when the form's
        // events run.
        seed("hpfs_chgcategory", 1050L, "Promotion", 1060L, "Transfer", 1070L, "Secondment");
        seed("hbss_laborreltypecls", 1010L, "Full-time", 1020L, "Part-time");

        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("tsirm_paramconfig");
        FormView view = Host.open(parameter);
        print(view, "opened");
        view.getModel().setValue("advtimechkfield", true);
        print(view, "after ticking advtimechkfield");
    }

    /**
     * The arguments alternate id and name: (1050L, "Promotion") gives one record with id 1050 and
     * name Promotion. An odd count fails when reading the missing name.
     */
    private static void seed(String entity, Object... idsAndNames) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        for (int i = 0; i < idsAndNames.length; i += 2) {
            DynamicObject record = helper.generateEmptyDynamicObject();
            record.set("id", idsAndNames[i]);
            record.set("name", idsAndNames[i + 1]);
            helper.save(new DynamicObject[]{record});
        }
    }

    private static void print(FormView view, String title) {
        System.out.println("== " + title);
        // Each key must be a ComboEdit control; the cast throws for any other control class.
        for (String key : new String[]{"changerangefield", "laborreltypecls"}) {
            StringBuilder items = new StringBuilder();
            ((ComboEdit) view.getControl(key)).getComboItems()
                    .forEach(i -> items.append(' ').append(i.getValue()).append('=').append(i.getCaption()));
            System.out.println(key + ": value " + view.getModel().getValue(key) + ", choices" + items);
        }
        for (String key : new String[]{"advcntchkfield", "topadvertcnt", "advtimechkfield", "topadverttime",
            "urgadvcntchkfield", "urgentadvertcnt", "urgadvtimechkfield", "urgentadverttime"}) {
            System.out.println(key + ": " + view.getModel().getValue(key));
        }
    }
}
