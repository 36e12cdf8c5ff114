/*
 * Cancels interviews either from the task list, over the selected rows, or from a single task
 * page, using the id in the key_appFileTask custom parameter. Both paths must first pass the
 * cancel_intv operation check and then IntvCheckHelper.checkAppFileIntv. cancelIntvHandle opens a
 * modal confirmation form carrying the ids, or shows a failure tip. closedCallBack reads that
 * form's result under the cancelIntvConfirm action id, shows success or error, and refreshes the
 * list.
 */
package kd.tsc.tsirm.formplugin.web.intv;

import com.google.common.base.Joiner;

import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.IListView;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.tsc.tsirm.business.domain.intv.service.CancelIntvResultEntity;
import kd.tsc.tsirm.business.domain.intv.service.intvcheck.IntvCheckHelper;
import kd.tsc.tsirm.business.domain.intv.service.util.IntvOperateUtils;
import kd.tsc.tsirm.common.constants.intv.TssrmIntvFormConstants;

/**
 * 面试-取消面试功能插件
 */
public final class CancelAppFileIntvPlugin extends HRCoreBaseBillEdit {
    @Override
    public void registerListener(EventObject evt) {
        // Listening on toolbarap is what routes its toolbar button clicks to this plugin.
        super.registerListener(evt);
        //工具栏按钮加监听
        this.addItemClickListeners("toolbarap");
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate)args.getSource();
        if ("bar_cancelintv".equals(operate.getOperateKey())) {
            // If the cancel_intv operation does not succeed, the toolbar operation is cancelled
            // and nothing else is checked.
            if (!IntvOperateUtils.invokeOperate(this.getView(), "cancel_intv")) {
                args.setCancel(true);
                return;
            }
            // 取消面试
            IListView listView = (IListView)this.getView();
            ListSelectedRowCollection selectedRowList = listView.getSelectedRows();
            // An empty selection shows a tip and cancels, so the check helper never receives an
            // empty list.
            if (CollectionUtils.isEmpty(selectedRowList)) {
                this.getView().showTipNotification(ResManager.loadKDString("每次最少操作1人", "CancelAppFileIntvPlugin_0", "tsc-tsirm-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }
            // 超过单次可操作的最大人数时提示
            if (selectedRowList.size() > TssrmIntvFormConstants.CancelAppFileIntv.MAX_INTV_CANCEL_PEOPLE_NUMBER) {
                this.getView().showTipNotification(ResManager.loadKDString("每次最多操作100人", "CancelAppFileIntvPlugin_1", "tsc-tsirm-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }
            // Each selected row's primary key is cast to Long, in selection order.
            List<Long> appFileTaskIdList = selectedRowList.stream()
                .map(selectedRow -> (Long)selectedRow.getPrimaryKeyValue())
                .collect(Collectors.toList());
            CancelIntvResultEntity entity = IntvCheckHelper.checkAppFileIntv(appFileTaskIdList);
            // This branch does not cancel the operation; the confirmation form carries the actual
            // cancellation.
            this.cancelIntvHandle(entity, appFileTaskIdList);
        } else if ("cancelIntv".equals(operate.getOperateKey())) {
            if (!IntvOperateUtils.invokeOperate(this.getView(), "cancel_intv")) {
                args.setCancel(true);
                return;
            }
            // The id comes from the page's custom parameter; if it is absent, a list holding only
            // null is checked.
            Long argIntvId = (Long)this.getView().getFormShowParameter().getCustomParam("key_appFileTask");
            CancelIntvResultEntity entity = IntvCheckHelper.checkAppFileIntv(Collections.singletonList(argIntvId));
            this.cancelIntvHandle(entity, Collections.singletonList(argIntvId));
        }
    }

    public void cancelIntvHandle(CancelIntvResultEntity entity, List<Long> argIntvIdList) {
        // A false result shows a failure tip and opens no form.
        if (entity.getResult()) {
            // 拼接要取消的面试ID
            String argIntvIdStr = Joiner.on("、").join(argIntvIdList);
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("tsirm_cancelintv_confirm");
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            // The callback id here must match the one closedCallBack tests.
            showParameter.setCloseCallBack(new CloseCallBack(this, "cancelIntvConfirm"));
            showParameter.setCustomParam("cancelIntv_argintvIds", argIntvIdStr);
            this.getView().showForm(showParameter);
        } else {
            this.getView().showTipNotification(ResManager.loadKDString("取消面试失败，面试已结束。",
                "CancelAppFileIntvPlugin_2", "tsc-tsirm-formplugin", new Object[0]));
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        if ("cancelIntvConfirm".equals(closedCallBackEvent.getActionId())) {
            Object returnData = closedCallBackEvent.getReturnData();
            // If the form closes without returning a map, no message is shown and the list is not
            // refreshed.
            if (!(returnData instanceof Map)) {
                return;
            }
            Map<String, Object> data = (Map<String, Object>)returnData;
            // 是否面试取消成功
            Boolean cancelSuccess = (Boolean)data.get("cancelSuccess");
            // A missing or null flag counts as failure and shows the error message.
            if (Boolean.TRUE.equals(cancelSuccess)) {
                this.getView()
                    .showSuccessNotification(ResManager.loadKDString("取消成功，自动跳过面试已结束的候选人", "CancelAppFileIntvPlugin_4", "tsc-tsirm-formplugin", new Object[0]));
            } else {
                this.getView()
                    .showErrorNotification(ResManager.loadKDString("取消失败，面试已结束", "CancelAppFileIntvPlugin_5", "tsc-tsirm-formplugin", new Object[0]));
            }
            // 刷新列表
            this.getView().invokeOperation("refresh");
        }
    }
}
