/*
 * Static helpers around application files in tsirm_appfile, sharing one HRBaseServiceHelper for
 * loads and saves. Status facts are derived from filestatus, with the end date taken from
 * modifytime once a file leaves the process. Process stages come from tsrbd_recruproc, durations
 * are formatted as hours and minutes, and generated interview questions are written back and saved
 * at once. A position page can also be opened in a new tab for an interview task.
 */
package kd.tsc.tsirm.business.domain.appfile.service;

import java.util.Date;
import java.util.List;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.common.enums.AppFileStatusEnum;

/**
 * 应聘档案
 */
public final class AppFileHelper {

    private AppFileHelper() {
    }

    private static final HRBaseServiceHelper APP_FILE = new HRBaseServiceHelper("tsirm_appfile");

    /**
     * Loads the full file; the overload below takes a field list to read fewer fields.
     */
    public static DynamicObject queryOne(Long appFileId) {
        return APP_FILE.loadOne(appFileId);
    }

    public static DynamicObject queryOne(long appFileId, String selectFields) {
        return APP_FILE.loadOne(selectFields, appFileId);
    }

    /**
     * 候选人状态为在招时在流程中
     */
    public static boolean isInProcess(DynamicObject appFile) {
        // filestatus is compared with the in-process value, so a null status counts as not in
        // process.
        return AppFileStatusEnum.IN_PROCESS.getValue().equals(appFile.getString("filestatus"));
    }

    public static String getFileStatusDesc(DynamicObject appFile) {
        AppFileStatusEnum status = AppFileStatusEnum.getEnum(appFile.getString("filestatus"));
        // An unknown or null status gives an empty string rather than throwing.
        return status == null ? "" : status.getText().loadKDString();
    }

    /**
     * 离开流程的时间：在流程中为 null，否则为档案最后修改的时间
     */
    public static Date getEndDateByStatus(DynamicObject appFile) {
        // Depends on modifytime, so any later edit to a closed file moves this date.
        return isInProcess(appFile) ? null : appFile.getDate("modifytime");
    }

    /**
     * 流程的阶段，每个阶段一行（entryentity.rqmtstg.id、entryentity.rqmtstg.name），按流程顺序
     */
    public static DynamicObjectCollection getProcStagesByProcId(Long processId) {
        // QueryServiceHelper returns flat rows, one per stage entry of the process with that id;
        // an unknown id gives an empty collection.
        return QueryServiceHelper.query("tsrbd_recruproc", "entryentity.rqmtstg.id,entryentity.rqmtstg.name",
                new QFilter("id", "=", processId).toArray());
    }

    /**
     * 时长（毫秒）显示为小时与分钟，如 1h30min
     */
    public static String calDuration(Long millis) {
        // Whole minutes by integer division, so seconds are dropped: 5,430,000 ms is 90 min, shown
        // "1h30min", and 59,999 ms is "0h0min". A null argument throws on unboxing.
        long minutes = millis / 60000;
        return minutes / 60 + "h" + minutes % 60 + "min";
    }

    /**
     * 新生成的面试题存为档案的面试题记录
     */
    public static void updateInterviewerQuestion(DynamicObject appFile, String questions) {
        appFile.set("interviewerquestion_tag", questions);
        // Saved at once through the shared helper; this method changes no other field.
        APP_FILE.save(new DynamicObject[]{appFile});
    }

    /**
     * 清空档案的面试题记录，以便重新生成
     */
    public static void cleanInterviewerQuestion(DynamicObject appFile) {
        // Goes through the same save path as storing questions, writing null.
        updateInterviewerQuestion(appFile, null);
    }

    /**
     * 在新页签查看职位，带来源页面与面试任务
     */
    public static void showPositionViewForInterView(long positionId, IFormView view, String fromView, long taskId) {
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setFormId("tsirm_position");
        parameter.setPkId(positionId);
        parameter.setStatus(OperationStatus.VIEW);
        // Opens read-only in a new main tab; from and intvTaskId are passed for the position page
        // to read.
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setCustomParam("from", fromView);
        parameter.setCustomParam("intvTaskId", taskId);
        view.showForm(parameter);
    }

    public static DynamicObject[] queryAppFiles(List<Long> appFileIds, String selectFields) {
        // Returns only files that exist, reading the given fields.
        return APP_FILE.load(selectFields, new QFilter("id", "in", appFileIds).toArray());
    }
}
