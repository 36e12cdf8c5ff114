/*
 * Prepares an in-container child page for one interviewer-answer group. It resets a child panel
 * inside the given panel and builds the show parameter, which the caller must still pass to a
 * view's showForm.
 */
package kd.tsc.tsirm.common.util;

import java.util.Collections;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.tsc.tsirm.common.constants.entity.GroupEntity;

/**
 * 在面板中嵌入子页面
 */
public final class FormShowUtils {

    private FormShowUtils() {
    }

    /**
     * 在面板中（重新）放一个该 key 的子面板，嵌入面试官答复分组页，带分组及其序号；同一 key 的页面 id 不变
     */
    public static FormShowParameter setFlexFormShowInteRverAnswer(Container flexPanel, String key, String formId,
                                                                  int index, GroupEntity group) {
        // Deleting first means rebuilding the same key replaces the panel instead of adding a
        // second one.
        flexPanel.deleteControls(key);
        flexPanel.addControls(Collections.singletonList(Collections.<String, Object>singletonMap("key", key)));
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(formId);
        // E.g. parent page id P and key g1 give Pg1, so each key gets its own id under the parent.
        showParameter.setPageId(flexPanel.getView().getPageId() + key);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey(key);
        showParameter.setCustomParam("group", group);
        showParameter.setCustomParam("index", index);
        return showParameter;
    }
}
