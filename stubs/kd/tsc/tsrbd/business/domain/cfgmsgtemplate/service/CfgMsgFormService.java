// Replacement for the base-data application: a message scene's variables as clickable labels, as a
// map from name to id and as ids, read from the store; and the preview form of a template.
package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.host.DataStore;
import kd.bos.orm.query.QFilter;

public final class CfgMsgFormService {
    private CfgMsgFormService() {
    }

    private static List<DynamicObject> variables(long sceneId) {
        return DataStore.load("tsrbd_msgvariable", new QFilter("scene.id", "=", sceneId).toArray(), "id");
    }

    public static List<Long> getCommonVariableIdsBySceneId(long sceneId) {
        return variables(sceneId).stream().map(variable -> variable.getLong("id")).collect(Collectors.toList());
    }

    /** Each variable of the scene: its name, as a template writes it in brackets, with its id. */
    public static Map<String, String> constructLabelVariablesMapNew(long sceneId) {
        Map<String, String> labels = new LinkedHashMap<>();
        variables(sceneId).forEach(variable -> labels.put(variable.getString("name"), variable.getString("id")));
        return labels;
    }

    /**
     * Fills the variable panel of the channel's category with one label per variable of the form's
     * "scene", keyed labelemail_<id> or labelshortmsg_<id>.
     */
    public static void reloadMsgTempVariablesLabelData1(IFormView view, long channelId, String category, String app) {
        Object scene = view.getFormShowParameter().getCustomParam("scene");
        boolean email = "email".equals(category);
        List<Map<String, String>> labels = new ArrayList<>();
        for (DynamicObject variable : scene == null ? new ArrayList<DynamicObject>() : variables(Long.parseLong(scene.toString()))) {
            Map<String, String> label = new HashMap<>(4);
            label.put("key", (email ? "labelemail_" : "labelshortmsg_") + variable.getString("id"));
            label.put("text", variable.getString("name"));
            labels.add(label);
        }
        Map<String, Object> metadata = new HashMap<>(4);
        metadata.put("items", createLabelShowPanel(labels).createControl().get("items"));
        view.updateControlMetadata(email ? "flexpanelap131211" : "flexpanelap1312111", metadata);
    }

    public static LabelShowPanel createLabelShowPanel(List<Map<String, String>> labels) {
        return new LabelShowPanel(labels);
    }

    /** Opens the preview of the template's messages sliding in over the form. */
    public static void slidePreviewForm(IFormView view, String formId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(ShowType.Floating);
        view.showForm(parameter);
    }

    /** A flex panel holding one label control per given key and text. */
    public static final class LabelShowPanel {
        private final List<Map<String, String>> labels;

        private LabelShowPanel(List<Map<String, String>> labels) {
            this.labels = labels;
        }

        public Map<String, Object> createControl() {
            List<Map<String, Object>> items = new ArrayList<>();
            for (Map<String, String> label : labels) {
                Map<String, Object> item = new HashMap<>(4);
                item.put("type", "label");
                item.putAll(label);
                items.add(item);
            }
            Map<String, Object> control = new HashMap<>(4);
            control.put("type", "flexpanel");
            control.put("items", items);
            return control;
        }
    }
}
