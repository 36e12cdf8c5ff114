/*
 * Loads a recruitment position by id and writes a base-data field's name onto that field's label
 * on a form.
 */
package kd.tsc.tsirm.business.domain.position.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 招聘职位页面
 */
public final class PositionHelper {

    private PositionHelper() {
    }

    public static DynamicObject queryOne(long positionId) {
        return new HRBaseServiceHelper("tsirm_position").loadOne(positionId);
    }

    /**
     * 把基础资料字段的名称写到它的标签上（负责人 manager 写到 chargeperlbl），未设置时显示“-”
     */
    public static void setBaseDataAttrToLbl(IFormView view, String field) {
        DynamicObject baseData = view.getModel().getDataEntity().getDynamicObject(field);
        // The manager field's label is chargeperlbl; any other field uses its key plus lbl, so org
        // gives orglbl.
        Label label = view.getControl("manager".equals(field) ? "chargeperlbl" : field + "lbl");
        label.setText(baseData == null ? "-" : baseData.getString("name"));
    }
}
