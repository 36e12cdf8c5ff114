/*
 * Carries the view that shows tips, plus a flag that stays set across repeated scheduling calls.
 * IntvBatchUtil.getGroupDate sets nextDay on the first candidate moved to the next day, so the tip
 * shows only once.
 */
package kd.tsc.tsirm.common.entity.intv;

import kd.bos.form.IFormView;

/**
 * 统一分配面试时间：提示所在的页面，及是否已有候选人顺延至次日
 */
public class IntvUnifyTimeParam {

    private final IFormView view;

    private boolean nextDay;

    public IntvUnifyTimeParam(IFormView view, boolean nextDay) {
        this.view = view;
        this.nextDay = nextDay;
    }

    public IFormView getView() {
        return view;
    }

    public boolean isNextDay() {
        return nextDay;
    }

    public void setNextDay(boolean nextDay) {
        this.nextDay = nextDay;
    }
}
