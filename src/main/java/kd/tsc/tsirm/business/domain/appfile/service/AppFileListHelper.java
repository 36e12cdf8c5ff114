/*
 * Supports the application-file list: refreshing pages opened from it, filters for files in
 * process, and finding employees held by flow locks in tsirm_appfileflowlock. The blue-lock lookup
 * runs two queries, first the employees locked by the current user, then all application files of
 * those employees.
 */
package kd.tsc.tsirm.business.domain.appfile.service;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.common.enums.AppFileStatusEnum;

/**
 * 应聘档案列表
 */
public final class AppFileListHelper {

    private AppFileListHelper() {
    }

    /**
     * 列表重新加载后，刷新从它打开的仍开着的页面
     */
    public static void refreshChildViews(AbstractFormPlugin plugin) {
        // Child views are those the session records under this list's page id; each receives the
        // refresh operation.
        for (IFormView child : SessionManager.getCurrent().getChildViews(plugin.getView().getPageId())) {
            child.invokeOperation("refresh");
        }
    }

    /**
     * 在流程中的候选人
     */
    public static QFilter getIsInProcessQFilter() {
        return new QFilter("filestatus", "=", AppFileStatusEnum.IN_PROCESS.getValue());
    }

    /**
     * 可通知（笔试通知、简历筛选推荐）的候选人：在流程中
     */
    public static QFilter getPushMessageQFilter() {
        // Notifiable files use exactly the in-process filter.
        return getIsInProcessQFilter();
    }

    /**
     * 有流程锁的员工
     */
    public static List<Long> getLockedEmployeeIds() {
        // No filter: every lock row is read, so an employee with several lock rows appears several
        // times.
        return Arrays.stream(new HRBaseServiceHelper("tsirm_appfileflowlock").load("employee", null))
                .map(lock -> lock.getLong("employee.id")).collect(Collectors.toList());
    }

    /**
     * 当前用户锁定（蓝锁）的员工的档案
     */
    public static List<Long> getBlueLockedAppFileIds() {
        // Locks are matched on locker, the current user.
        List<Long> employeeIds = Arrays.stream(new HRBaseServiceHelper("tsirm_appfileflowlock").load("employee",
                new QFilter("locker", "=", RequestContext.get().getCurrUserId()).toArray()))
                .map(lock -> lock.getLong("employee.id")).collect(Collectors.toList());
        // Every file of a locked employee is returned, whatever its status.
        return Arrays.stream(new HRBaseServiceHelper("tsirm_appfile").load("id", new QFilter("employee", "in", employeeIds).toArray()))
                .map(appFile -> appFile.getLong("id")).collect(Collectors.toList());
    }
}
