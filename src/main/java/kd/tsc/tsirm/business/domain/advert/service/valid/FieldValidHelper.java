/*
 * Builds display texts for an advert page's work experience, education and head count through
 * PositionDataHelper, and checks that a lower bound does not exceed an upper bound. Every method
 * reads the current data entity of the view given at construction, so results follow the latest
 * edits on that page.
 */
package kd.tsc.tsirm.business.domain.advert.service.valid;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FieldTip;
import kd.bos.form.IFormView;
import kd.tsc.tsirm.business.domain.position.service.PositionDataHelper;

/**
 * 招聘广告页面的显示文本与范围校验
 */
public class FieldValidHelper {

    private final IFormView view;

    public FieldValidHelper(IFormView view) {
        this.view = view;
    }

    public String getWorkexpShowText() {
        DynamicObject data = view.getModel().getDataEntity();
        return PositionDataHelper.workexpTras(data.getLong("workexpdown"), data.getLong("workexpup"),
                data.getBoolean("isworkexplimit"));
    }

    public String getEducationShowText() {
        DynamicObject data = view.getModel().getDataEntity();
        return PositionDataHelper.eduTras(data.getDynamicObject("education"), data.getBoolean("isedulimit"));
    }

    public String getRecruitNumShowText() {
        DynamicObject data = view.getModel().getDataEntity();
        BigDecimal recruitNum = data.getBigDecimal("recruitnum");
        // recruitnum must be set, since a null BigDecimal throws here; longValue drops any
        // fraction, e.g. 2.7 becomes 2.
        return PositionDataHelper.recruitnumTras(recruitNum.longValue(), data.getBoolean("isrecnumlimit"));
    }

    /**
     * 下限大于上限（上限不为 0）时在改动的字段上提示，否则清除两个字段的提示
     */
    public void validRangeField(String rangeUpField, String rangeDownField, String propertyName, String description) {
        DynamicObject data = view.getModel().getDataEntity();
        long rangeUp = data.getLong(rangeUpField);
        long rangeDown = data.getLong(rangeDownField);
        // An upper bound of 0 is treated as unset, so no lower bound exceeds it. Example: down 5
        // and up 3 warn; down 5 and up 0 clear the tips.
        if (rangeUp != 0L && rangeDown > rangeUp) {
            // The warning goes only on propertyName, the field named by the caller, not on both
            // range fields.
            view.showFieldTip(new FieldTip(FieldTip.FieldTipsLevel.Warning, FieldTip.FieldTipsTypes.backCard,
                    propertyName, description));
            return;
        }
        // Success tips on both fields clear a warning left on either one by an earlier change.
        for (String field : new String[]{rangeUpField, rangeDownField}) {
            FieldTip tip = new FieldTip(FieldTip.FieldTipsLevel.Info, FieldTip.FieldTipsTypes.others, field, null);
            tip.setSuccess(true);
            view.showFieldTip(tip);
        }
    }
}
