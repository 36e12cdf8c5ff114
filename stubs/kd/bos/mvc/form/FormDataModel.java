// Stand-in for the host platform: the model of an opened form.
package kd.bos.mvc.form;

import java.util.Map;

import kd.bos.entity.datamodel.AbstractFormDataModel;

public class FormDataModel extends AbstractFormDataModel {
    public FormDataModel(String entityName, Map<String, Object> defaults, Map<String, String> refs) {
        super(entityName, defaults, refs);
    }
}
