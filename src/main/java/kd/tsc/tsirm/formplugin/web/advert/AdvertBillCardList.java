/*
 * Advert approval bill list: hides the toolbar, narrows the rows to bills linked to the advert id
 * passed in the form's custom parameters, and sorts them newest first. Only rows whose billstatus
 * is D or B show the current node auditor, inside a localized label. After delete or viewflowchart
 * the selection is cleared, and every closed dialog triggers approval callback handling and then a
 * list refresh.
 */
package kd.tsc.tsirm.formplugin.web.advert;

import java.util.EventObject;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.MuliLangTextColumnDesc;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;
import kd.tsc.tsirm.business.domain.advert.service.AdvertApprovalHelper;
import kd.tsc.tsrbd.common.util.TSCBaseUtils;

/**
 * 广告审批单对应单据列表
 */

public final class AdvertBillCardList extends HRCoreBaseBillList {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        this.getView().setVisible(Boolean.FALSE, "toolbarap");
    }

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        // The advertId parameter is optional. When it is absent, no advert filter is added. Any
        // value is parsed through its string form, so a non-numeric value throws
        // NumberFormatException.
        Object advId = this.getView().getFormShowParameter().getCustomParams().get("advertId");
        if (!Objects.isNull(advId)){
            Long advertId = Long.parseLong(String.valueOf(advId));
            String advertIdProp = TSCBaseUtils.getSelPropDot("entryentity", "advert", "id");
            // Matches bills whose entryentity rows reference the advert with this id. It uses the
            // "in" operator with a single id.
            QFilter filter = new QFilter(advertIdProp, "in", advertId);
            setFilterEvent.addCustomQFilter(filter);
        }
        String orderByTime = "createtime desc";
        // The ordering applies whether or not the advert filter was added.
        setFilterEvent.setOrderBy(orderByTime);
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
    }

    @Override
    public void packageData(PackageDataEvent evt) {
        super.packageData(evt);
        if (evt.getSource() instanceof MuliLangTextColumnDesc) {
            String key = ((MuliLangTextColumnDesc) evt.getSource()).getKey();
            if(key.equals("nownodeauditor")){
                String status = evt.getRowData().getString("billstatus");
                // For any other status, a null format value blanks the cell. For D or B, the
                // existing value fills {0} in the label template.
                if(!"D".equals(status)&&!"B".equals(status)){
                    evt.setFormatValue(null);
                }else {
                    evt.setFormatValue(ResManager.loadKDString("当前节点审批人：{0}","AdvertBillCardList_0",
                            "tsc-tsirm-formplugin",evt.getFormatValue()));
                }
            }
        }
    }


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
       super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        if (HRStringUtils.equals(operateKey, "delete")) {
            // The list is refreshed so deleted rows disappear, and then the stale selection is
            // cleared.
            this.getView().invokeOperation("refresh");
            this.clearSelection();
        } else if (HRStringUtils.equals(operateKey, "viewflowchart")){
            this.clearSelection();
        }
    }

    /**
     *  关闭回调，处理广告审批回调后刷新列表
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        AdvertApprovalHelper.solveApprovalCallBack(this.getView(),closedCallBackEvent);
        // The list refreshes after the helper has handled the callback, for every closed dialog
        // whatever its action id.
        this.getView().invokeOperation("refresh");
    }
}
