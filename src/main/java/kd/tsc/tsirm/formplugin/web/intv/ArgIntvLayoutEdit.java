/*
 * Drives one candidate's arrangement panel embedded in the batch page, and keeps its shared state
 * in the parent view. On binding it reads the candidate id from the "appfile" custom parameter,
 * stores it in the model and shows that candidate's photo and name. The delete image shows only
 * when the parent holds three or more candidates. Changing interviewers can send their common free
 * time to a parent control if the user has the calendar permission. The donothing_delete operation
 * removes this panel, recomputes the remaining candidates and refreshes the parent and the
 * candidate list.
 */
package kd.tsc.tsirm.formplugin.web.intv;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.container.Container;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsirm.business.domain.intv.service.ArgIntvHelper;
import kd.tsc.tsirm.business.domain.intv.service.calendar.GetAbleInterviewTimeHelper;
import kd.tsc.tsirm.common.entity.intv.AppFileUser;
import kd.tsc.tsirm.common.entity.intv.ableintvtime.AbleInterviewTimeResultEntity;
import kd.tsc.tsirm.formplugin.service.ArgIntvFormService;
import kd.tsc.tsirm.formplugin.web.intv.arrangeintv.IntvCommonFun;

import org.apache.commons.lang3.ObjectUtils;

/**
 * 面试安排-面试安排面板编辑插件
 */
public final class ArgIntvLayoutEdit extends HRDataBaseEdit {
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        IDataModel model = this.getModel();
        DynamicObject dataEntity = model.getDataEntity(true);
        String fieldName = args.getProperty().getName();
        // The name comparison ignores case; only a change to the interviewer field triggers this
        // work.
        if (HRStringUtils.equalsIgnoreCase(fieldName, "intver")) {
            DynamicObjectCollection intvers = dataEntity.getDynamicObjectCollection("intver");
            if(this.hasViewCalendarPerm()) {
                // Free time is computed from the current moment for the interviewers now selected
                // in the collection.
                AbleInterviewTimeResultEntity ableInterviewTimeResult =
                    GetAbleInterviewTimeHelper.getAbleInterviewTime(intvers,new Date());
                // The result is serialized to JSON and sent to the parent's intv_insert_customap
                // control with the setIntverIntersectData action.
                IntvCommonFun.INSTANCE.setIntvCustomapData(this.getView().getParentView(),
                    "intv_insert_customap",
                    "setIntverIntersectData",
                    JSON.toJSONString(ableInterviewTimeResult));
            }
            // The parent's pending changes are pushed to the client on every interviewer change,
            // even when the permission check failed.
            this.getView().sendFormAction(this.getView().getParentView());
        }
    }
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        List<Long> appfiles = IntvCommonFun.INSTANCE.getAppFileUsersIds(this.getView().getParentView());
        // A null or empty candidate list leaves the delete image at its default visibility.
        if (!CollectionUtils.isEmpty(appfiles)) {
            // 删除时，大于等于3的才显示删除按钮
            this.getView().setVisible(appfiles.size() > 2, "delimage");
        }
    }
    @Override
    public void afterBindData(EventObject args) {
        super.afterBindData(args);
        // 查询候选人
        String appFileIdStr = (String)this.getView().getFormShowParameter().getCustomParam("appfile");
        // A missing or empty parameter returns before the model is touched; a non-numeric value
        // would throw NumberFormatException in parseLong.
        if (appFileIdStr == null||appFileIdStr.isEmpty()) {
            return;
        }
        Long appFileId = Long.parseLong(appFileIdStr);
        // 设置安排人员
        this.getModel().setValue("appfile", appFileId);
        // 获取候选人信息
        DynamicObject appFile = ArgIntvHelper.INSTANCE.getAppFile(appFileId);
        // 获取头像
        String photoUrl = appFile.getString("employee.headsculpture");
        Image photo = this.getView().getControl("photo");
        // A null or empty photo path falls back to the bundled default avatar; otherwise the
        // stored path is expanded to a full URL.
        if (ObjectUtils.isNotEmpty(photoUrl)) {
            photo.setUrl(HRImageUrlUtil.getImageFullUrl(photoUrl));
        }else{
            photo.setUrl("/images/pc/emotion/default_person_82_82.png");
        }
        // 姓名
        Label label = this.getView().getControl("labelap996");
        label.setText(appFile.getString("employee.name"));
    }
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String opkey = args.getOperateKey();
        // Only this operation key triggers removal; other operations pass through untouched.
        if (HRStringUtils.equalsIgnoreCase(opkey, "donothing_delete")) {
            String appFileIdStr = (String)this.getView().getFormShowParameter().getCustomParam("appfile");
            if (appFileIdStr == null||appFileIdStr.isEmpty()) {
                return;
            }
            Long appFileId = Long.parseLong(appFileIdStr);
            IFormView parentView = this.getView().getParentView();
            Container container = parentView.getControl("flexpanelap6");
            if (container != null) {
                // The key matches the panel key the batch page built for this candidate; if the
                // container is missing, the removal is skipped but the refresh below still runs.
                container.deleteControls(new String[]{"tsirm_argintv_layout" + appFileId});
            }
            // 刷新
            List<Long> appFileUsersIds = IntvCommonFun.INSTANCE.getAppFileUsersIds(this.getView().getParentView());
            // Copying into an ArrayList makes the remove call work whatever list type the helper
            // returns.
            if(!(appFileUsersIds instanceof ArrayList)){
                appFileUsersIds = new ArrayList<>(appFileUsersIds);
            }
            // appFileId is a Long, so this calls remove(Object) and drops the id by value, not by
            // index.
            appFileUsersIds.remove(appFileId);
            List<AppFileUser> list;
            // 候选人只有一个时查一个人，两个以上查所有
            if(appFileUsersIds.size() == 1){
                list = ArgIntvHelper.INSTANCE.getOneAppFileForIntv(appFileUsersIds.get(0));
            }else{
                list = ArgIntvHelper.INSTANCE.getAppFileForIntv(appFileUsersIds);
            }
            // The recomputed candidates are written back to the parent and pushed to the client
            // before the profile list refreshes.
            IntvCommonFun.INSTANCE.setAppFileUser(this.getView().getParentView(),list);
            this.getView().sendFormAction(this.getView().getParentView());
            // 更新候选人列表
            String candidateProfilePanelKey =
                this.getView().getParentView().getPageCache().get("candidateprofilepanel");
            IFormView view = this.getView().getView(candidateProfilePanelKey);
            view.updateView();
            this.getView().sendFormAction(view);
            // 是否显示删除按钮
            ArgIntvFormService.showDelImage(this.getView());
        }
    }

    /**
     * 判断面试安排的查看候选人日历权限
     * @return 判断结果
     */
    private boolean hasViewCalendarPerm() {
        // 获取当前用户ID
        long currUserId = RequestContext.get().getCurrUserId();
        // 获取插件视图的权限应用ID
        String appId = this.getView().getFormShowParameter().getCheckRightAppId();
        // 判断用户是否拥有该权限
        return PermissionServiceHelper.checkPermission(currUserId, appId,
            "tsirm_argintv", "5I=H0W0WS8RO");
    }
}
