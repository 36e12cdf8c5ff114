/*
 * Passes toolbar item clicks, post-operation handling, and close and confirm callbacks for a
 * candidate record to shared application-file services. Before either callback continues, the
 * current record's permission is checked. After each operation, the operation's localized name is
 * stored in the page cache.
 */
package kd.tsc.tsirm.formplugin.web.appfile;

import java.util.Collections;
import java.util.EventObject;

import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsirm.business.domain.appfile.AppFilePermissionHelper;
import kd.tsc.tsirm.business.domain.appfile.service.AppFileOpHelper;
import kd.tsc.tsirm.business.domain.appfile.service.AppFileOperateService;
import kd.tsc.tsirm.common.constants.AppFileListConstants;

/**
 * 候选人基础界面插件
 */
public final class AppFileOpEdit extends HRDataBaseEdit {

    @Override
    public void registerListener(final EventObject object) {
        // Only items on the "tbmain" toolbar reach itemClick.
        this.addItemClickListeners("tbmain");
    }

    @Override
    public void itemClick(final ItemClickEvent evt) {
        // 操作按钮点击事件处理
        AppFileOperateService.getInstance().handleItemClick(this, evt);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // The pk is cast to Long. When it is null, the permission check is skipped and the
        // callback is still handled; when the check returns false, handling stops here.
        Long pkValue = (Long) this.getModel().getDataEntity().getPkValue();
        if (pkValue != null && !AppFilePermissionHelper.handleCloseCallBckPermission(this, closedCallBackEvent, Collections.singletonList(pkValue))) {
            return;
        }
        // 关闭操作回调处理
        AppFileOperateService.getInstance().handleOperateCloseCallBack(this, closedCallBackEvent);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        // 操作后续处理
        AppFileOperateService.getInstance().handleOperateAfter(this, afterDoOperationEventArgs);
        //保存当前操作名称到页面缓存
        this.getPageCache().put(AppFileListConstants.KEY_OPERATE_NAME, ( (FormOperate) afterDoOperationEventArgs.getSource()).getOperateName().getLocaleValue());
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        // 无权限时不再继续处理确认回调
        Long pkValue = (Long) this.getModel().getDataEntity().getPkValue();
        // Uses the same rule as closedCallBack, but with the confirm-specific permission check.
        if (pkValue != null && !AppFilePermissionHelper.handleConfirmCallBckPermission(this, messageBoxClosedEvent, Collections.singletonList(pkValue))) {
            return;
        }

        AppFileOpHelper.handleConfirmCallBack(messageBoxClosedEvent, this);
    }

}
