/*
 * Manages the interview result update bill, so that it never reports unsaved changes and its
 * per-page change entry is cleared. The entry lives in the page cache under "tsirm_argintvCHANGE"
 * plus the page id. It is removed on every field change and before the updatereply and
 * updatetotaoresult operations. After either operation the parent list refreshes and the parent
 * view is pushed to the client.
 */
package kd.tsc.tsirm.formplugin.web.intv;

import java.util.EventObject;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;

/**
 * @Description : 面试结果更新单据编辑页
 */
public  final class ArgIntvUpdateLyEditPlugin extends HRCoreBaseBillEdit {

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        // Resetting the flag after binding keeps values loaded at open from counting as user
        // edits.
        this.getModel().setDataChanged(false);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate)args.getSource();
        String key = operate.getOperateKey();
        //更新操作前清除变更缓存
        if(key.equalsIgnoreCase("updatereply") || key.equalsIgnoreCase("updatetotaoresult")){
            this.getView().getPageCache().remove("tsirm_argintvCHANGE"+ this.getView().getPageId());
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        // The same cache entry is cleared on every field change, whichever field changed.
        this.getView().getPageCache().remove("tsirm_argintvCHANGE"+ this.getView().getPageId());
        // 去除数据改变提示
        this.getModel().setDataChanged(false);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        super.afterDoOperation(evt);
        FormOperate operate = (FormOperate)evt.getSource();
        String key = operate.getOperateKey();
        //更新操作完成后
        if(key.equalsIgnoreCase("updatereply") || key.equalsIgnoreCase("updatetotaoresult")){
            // 刷新列表
            this.getView().getParentView().invokeOperation("refresh");
            // 刷新父页面
            this.getView().sendFormAction(this.getView().getParentView());
        }
    }
}
