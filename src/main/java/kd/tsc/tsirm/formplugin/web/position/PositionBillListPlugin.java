/*
 * Replaces the default open action for any hyperlink in the position bill list: the focused row's
 * tsirm_positionbill record is loaded by id and opened through PositionBillService, or an error
 * notification asks for a refresh when the record is gone.
 */
package kd.tsc.tsirm.formplugin.web.position;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;
import kd.tsc.tsirm.business.domain.position.service.PositionBillDataHelper;
import kd.tsc.tsirm.business.domain.position.service.PositionBillService;

/**
 * 岗位申请单据列表
 */
public final class PositionBillListPlugin extends HRCoreBaseBillList {
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        Long focusRowPkId = (Long) this.getFocusRowPkId();
        // Cancelled before the lookup, so the default open never runs, even when the record is
        // missing.
        args.setCancel(true);
        DynamicObject positionBill = PositionBillDataHelper.getPositionBillByBillId("tsirm_positionbill", focusRowPkId);
        if (positionBill == null) {
            this.getView().showErrorNotification(ResManager.loadKDString("数据已不存在，请刷新页面。", "PositionBillListPlugin_0",
                    "tsc-tsirm-formplugin", new Object[0]));
        } else {
            PositionBillService.getInstance().openPositionBillPage("tsirm_positionbill", positionBill, this);
        }
    }
}
