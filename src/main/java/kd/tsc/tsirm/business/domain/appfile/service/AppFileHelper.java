package kd.tsc.tsirm.business.domain.appfile.service;

import java.util.List;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 应聘档案
 */
public final class AppFileHelper {

    private AppFileHelper() {
    }

    private static final HRBaseServiceHelper APP_FILE = new HRBaseServiceHelper("tsirm_appfile");

    public static DynamicObject queryOne(Long appFileId) {
        return APP_FILE.loadOne(appFileId);
    }

    /**
     * 新生成的面试题存为档案的面试题记录
     */
    public static void updateInterviewerQuestion(DynamicObject appFile, String questions) {
        appFile.set("interviewerquestion_tag", questions);
        APP_FILE.save(new DynamicObject[]{appFile});
    }

    /**
     * 在新页签查看职位，带来源页面与面试任务
     */
    public static void showPositionViewForInterView(long positionId, IFormView view, String fromView, long taskId) {
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setFormId("tsirm_position");
        parameter.setPkId(positionId);
        parameter.setStatus(OperationStatus.VIEW);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setCustomParam("from", fromView);
        parameter.setCustomParam("intvTaskId", taskId);
        view.showForm(parameter);
    }

    public static DynamicObject[] queryAppFiles(List<Long> appFileIds, String selectFields) {
        return APP_FILE.load(selectFields, new QFilter("id", "in", appFileIds).toArray());
    }
}
