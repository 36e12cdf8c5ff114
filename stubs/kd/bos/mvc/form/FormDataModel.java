// Stand-in for the host platform: the model of an opened form.
package kd.bos.mvc.form;

import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.host.FormMeta;

public class FormDataModel extends AbstractFormDataModel {
    public FormDataModel(FormMeta meta) {
        super(meta);
    }
}
