/*
 * Edits a written-exam result for one application file. Before any operation it checks two things.
 * First, when opened from the "my in-hand" range ("chanrgrange" is "1"), the file must still be in
 * the user's hand permission. Second, the file must not be in invalid status; failing either check
 * cancels the operation. The open status is stored at that point and used after a successful
 * operation to choose between the save and edit success messages shown on the parent. The parent
 * is then refreshed and the dialog closes. New records are prefilled with the file id and the
 * written exam type.
 */
package kd.tsc.tsirm.formplugin.web.appfile;

import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.events.BeforeUploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsirm.business.domain.appfile.AppFilePermissionHelper;
import kd.tsc.tsirm.business.domain.appfile.service.AppFileHelper;
import kd.tsc.tsirm.business.domain.appfile.service.AppFileResManagerHelper;
import kd.tsc.tsirm.business.domain.operation.ExamKDStringService;
import kd.tsc.tsirm.common.constants.AppFileConstants;
import kd.tsc.tsirm.common.enums.AppFileOperateEnum;
import kd.tsc.tsirm.common.enums.intv.ExamTypeEnum;
import kd.tsc.tsrbd.common.constants.TSCBaseConstants;

/**
 * 笔试结果录入编辑页面
 */
public final class ExamWrittenBaseEdit extends HRDataBaseEdit implements UploadListener {
    /**
     * 页面打开状态
     */
    private int openStatus = 0;

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        ((AttachmentPanel) this.getView().getControl("attachmentpanelap")).addUploadListener(this);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        openStatus = this.getView().getFormShowParameter().getStatus().getValue();
        Long appFileId = (Long) this.getView().getFormShowParameter().getCustomParam("appFileId");
        String myHandle = (String) this.getView().getFormShowParameter().getCustomParam("chanrgrange");
        //若当前是我的在手应聘档案，则校验交付人权限
        if (HRStringUtils.isNotEmpty(myHandle)
                && HRStringUtils.equals("1", myHandle)
                && appFileId != null
                && !AppFilePermissionHelper.inMyHandPermission(Collections.singletonList(appFileId))) {
            // The permission failure cancels and returns at once, so the file status check and its
            // second message do not run.
            args.setCancel(true);
            this.getView().showErrorNotification(ResManager.loadKDString("交付人权限发生变化，无法执行录入笔试结果。", "ExamWrittenBaseEdit_0", "tsc-tsirm-formplugin", new Object[0]));
            return;
        }
        // The status check runs for every operation that has a file id. An invalid file produces a
        // tip built from the file name, its status description and the REGMARK operation name.
        if (appFileId != null) {
            DynamicObject appFile = AppFileHelper.queryOne(appFileId);
            String fileStatus = appFile.getString("filestatus");
            if (AppFileConstants.APP_FILE_STATUS_INVALID.equals(fileStatus)) {
                args.setCancel(true);
                String tipFmt = AppFileResManagerHelper.getFileStatusErrorTip();
                String errorTip = String.format(tipFmt, appFile.getString("name"), AppFileHelper.getFileStatusDesc(appFile), AppFileOperateEnum.getOpName(AppFileOperateEnum.REGMARK.getOpRightKey()));
                this.getView().showTipNotification(errorTip);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        IFormView parentView = this.getView().getParentView();
        if (afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            // The default operation message is suppressed, and a custom notification is shown on
            // the parent instead.
            afterDoOperationEventArgs.getOperationResult().setShowMessage(false);
            this.getView().getParentView().invokeOperation("refresh");
            String tipMsg;
            // For example, a form opened in ADDNEW status gets the save message, and one opened in
            // EDIT or VIEW gets the edit message.
            if (this.openStatus == OperationStatus.ADDNEW.getValue()) {
                tipMsg = ExamKDStringService.getSaveSuccessMsg();
            } else {
                tipMsg = ExamKDStringService.getEditSuccessMsg();
            }
            parentView.showSuccessNotification(tipMsg, TSCBaseConstants.SUCCESS_NOTIFICATION_DEFAULT_TIME);

            // The "refresh" result and the form action are sent to the parent before close, so the
            // parent receives them while this view still exists.
            this.getView().returnDataToParent("refresh");
            this.getView().sendFormAction(parentView);
            this.getView().close();
        }
    }

    @Override
    public void afterCreateNewData(EventObject evt) {
        int status = getView().getFormShowParameter().getStatus().getValue();
        // 新增的时候设置应聘档案
        if (status == OperationStatus.ADDNEW.getValue()) {
            Long appFileId = (Long) this.getView().getFormShowParameter().getCustomParam("appFileId");
            this.getModel().setValue("appfile", appFileId);
            this.getModel().setValue("examtype", ExamTypeEnum.DIC_EXAMTYPE_WRITTEN.getCode());
        }
    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        // 考试时间输入框提示文本
        Map<String, Object> inputTip = this.getEmptyEipInfo(ExamKDStringService.getPleaseInputMsg());
        this.getView().updateControlMetadata("examtime", inputTip);
    }

    /**
     * 时间提示
     * @param tipInfo 提示内容
     * @return MAP 提示内容
     */
    private Map<String, Object> getEmptyEipInfo(String tipInfo) {
        // Builds the metadata shape item, then emptytip, then locale, for the placeholder; only
        // the zh_CN text is set.
        Map<String, Object> fieldMap = Maps.newHashMapWithExpectedSize(1);
        Map<String, Object> itemMap = Maps.newHashMapWithExpectedSize(1);
        Map<String, Object> tipMap = Maps.newHashMapWithExpectedSize(1);

        tipMap.put("zh_CN", tipInfo);
        itemMap.put("emptytip", tipMap);
        fieldMap.put("item", itemMap);
        return fieldMap;
    }

    @Override
    public void beforeUpload(BeforeUploadEvent evt) {
        // 限制只能上传5个文件
        if (evt.getAttachInfos().size() > 5) {
            this.getView().showErrorNotification(ResManager.loadKDString("文件数量应小于5个。", "ExamWrittenBaseEdit_1", "tsc-tsirm-formplugin", new Object[0]));
            evt.setCancel(true);
        }
    }
}
