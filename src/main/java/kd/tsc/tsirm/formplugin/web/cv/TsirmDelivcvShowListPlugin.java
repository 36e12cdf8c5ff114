/*
 * Makes the CV name in the delivery list a link. Clicking it looks up the delivery record and
 * opens the delivered CV read-only in a non-modal form.
 */
package kd.tsc.tsirm.formplugin.web.cv;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.ShowType;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.IListView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

public final class TsirmDelivcvShowListPlugin extends HRDataBaseList {


    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {

        IListView iListView = (IListView) this.getView();
        String fieldName = args.getFieldName();
        if ("delivcv_fullname".equals(fieldName)) {
            // The default link action is cancelled so that only the CV form opened below is shown.
            args.setCancel(true); //是否取消连接的点击动作
            //获取简历投递的id
            Long empdeliveryId = (Long) iListView.getFocusRowPkId();
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsirm_empdelivery");
            // The focused row's primary key is the tsirm_empdelivery ID; its delivcv reference
            // supplies the ID of the CV form to open.
            DynamicObject empDelivery = serviceHelper.queryOne(empdeliveryId);
            Long delivcvId = empDelivery.getDynamicObject("delivcv").getLong("id");
            BillShowParameter showParameter = new BillShowParameter();
            showParameter.setFormId("tsirm_empcv");
            showParameter.getOpenStyle().setShowType(ShowType.NonModal);
            // VIEW status opens the CV read-only.
            showParameter.setStatus(OperationStatus.VIEW);
            showParameter.setPkId(String.valueOf(delivcvId));
            this.getView().showForm(showParameter);
        }
    }
}
