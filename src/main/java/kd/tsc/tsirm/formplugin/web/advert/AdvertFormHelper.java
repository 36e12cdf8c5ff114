/*
 * Opens the advert application bill in a new main tab. Callers share one instance through
 * getInstance. The shorter openAdvertApprovalDetailPage overloads fill in view status, no close
 * callback and no custom parameters before reaching the five-argument form, which builds and shows
 * the BillShowParameter.
 */
package kd.tsc.tsirm.formplugin.web.advert;

import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

public class AdvertFormHelper {
    /**
     * Uses a holder class, so INSTANCE is created by class initialisation on the first call and
     * then shared by all callers.
     */
    public static AdvertFormHelper getInstance() {
        return AdvertFormHelper.AdvertFormHelperHolder.INSTANCE;
    }

    public void openAdvertApprovalDetailPage(IFormView view, Long primaryKeyValue, OperationStatus status , CloseCallBack closeCallBack) {
        this.openAdvertApprovalDetailPage(view, primaryKeyValue, status, closeCallBack, null);
    }

    public void openAdvertApprovalDetailPage(IFormView view, Long primaryKeyValue, OperationStatus status , CloseCallBack closeCallBack, Map<String, Object> customParam) {
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId("tsirm_advertbill");
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setStatus(status);
        showParameter.setPkId(primaryKeyValue);
        // The caption is loaded as a localised resource under key AdvertFormHelper_0, with the
        // given Chinese text as its default.
        String name = ResManager.loadKDString("广告申请单", "AdvertFormHelper_0", "tsc-tsirm-formplugin", new Object[0]);
        showParameter.setCaption(name);
        // The callback and custom parameters are set only when given, so a null callback or a null
        // or empty map leaves the show parameter's own values in place.
        if (closeCallBack != null) {
            showParameter.setCloseCallBack(closeCallBack);
        }

        if (null != customParam && !customParam.isEmpty()) {
            showParameter.setCustomParams(customParam);
        }

        // The page id joins the calling view's page id, a fixed marker and the primary key; for
        // example, page P1 and advert 100 give P1tsirm_advertbilltpl100, and a null key is
        // appended as the text null.
        showParameter.setPageId(view.getPageId() + "tsirm_advertbilltpl" + primaryKeyValue);
        view.showForm(showParameter);
    }

    public void openAdvertApprovalDetailPage(IFormView view, Long primaryKeyValue, OperationStatus status) {
        this.openAdvertApprovalDetailPage(view, primaryKeyValue, status, null);
    }

    public void openAdvertApprovalDetailPage(IFormView view, Long primaryKeyValue) {
        this.openAdvertApprovalDetailPage(view, primaryKeyValue, OperationStatus.VIEW);
    }

    private static class AdvertFormHelperHolder {
        private static final AdvertFormHelper INSTANCE = new AdvertFormHelper();

        private AdvertFormHelperHolder() {
        }
    }
}
