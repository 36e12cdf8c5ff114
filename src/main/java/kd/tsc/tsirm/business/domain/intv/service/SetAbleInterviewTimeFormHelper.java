package kd.tsc.tsirm.business.domain.intv.service;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.tsc.tsrbd.common.enums.InterviewTimeWayEnum;

/**
 * 可面试时间设置页面
 */
public final class SetAbleInterviewTimeFormHelper {

    private SetAbleInterviewTimeFormHelper() {
    }

    /**
     * 在该页面上以模态打开面试时间页面，带入口方式与关闭回调
     */
    public static void openSetInterviewTimePage(IFormView view, String formId, InterviewTimeWayEnum way,
                                                CloseCallBack closeCallBack) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("entrance", way.getValue());
        parameter.setCloseCallBack(closeCallBack);
        view.showForm(parameter);
    }
}
