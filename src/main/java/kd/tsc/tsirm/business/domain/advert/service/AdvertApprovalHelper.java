/*
 * Static helpers for advert release bills in tsirm_advertbill: an existence check, loading by id,
 * and handling the close callback of a bill page, which shows any message the closed page returned
 * and then clears the page cache key "datachange" in every case.
 */
package kd.tsc.tsirm.business.domain.advert.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 招聘广告发布单
 */
public final class AdvertApprovalHelper {

    private static final HRBaseServiceHelper ADVERT_BILL = new HRBaseServiceHelper("tsirm_advertbill");

    private AdvertApprovalHelper() {
    }

    public static boolean existById(Object pkId) {
        // A null key returns false without querying; otherwise the bill must load.
        return pkId != null && ADVERT_BILL.loadOne(pkId) != null;
    }

    public static DynamicObject loadOne(long advertBillId) {
        return ADVERT_BILL.loadOne(advertBillId);
    }

    /**
     * 发布单页面关闭后：它带回的消息提示给用户，发布单变化的标记清除
     */
    public static void solveApprovalCallBack(IFormView view, ClosedCallBackEvent event) {
        Object returnData = event.getReturnData();
        // Only a non-empty String return value is shown; other types or an empty string show
        // nothing, and the cache key is still cleared.
        if (returnData instanceof String && !((String) returnData).isEmpty()) {
            view.showSuccessNotification((String) returnData);
        }
        view.getPageCache().remove("datachange");
    }
}
