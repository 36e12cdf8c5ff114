/*
 * Loads the delivery records of the résumé given by the "empcv" parameter and embeds one
 * tsirm_apply_card form per record into flexpanelap1. Each card gets custom params that
 * ApplyCardPlugin reads. With no records, it embeds tsirm_apply_nodata into flexpanelap2 instead.
 * The panel that is not used is then hidden.
 */
package kd.tsc.tsirm.formplugin.web.cv;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsirm.business.application.service.IEmpCVApplicationService;
import kd.tsc.tsirm.business.domain.advert.service.AdvertDetailExDataHelper;
import kd.tsc.tsrbd.business.infrastructure.utils.FormShowUtils;

import org.apache.commons.lang3.StringUtils;

public final class ApplyListPlugin extends HRDynamicFormBasePlugin {
    private static final Log log = LogFactory.getLog(ApplyListPlugin.class);

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // The "empcv" parameter must be present; its string form is parsed as a long, so a missing
        // value fails here.
        long empcvId = Long.parseLong(formShowParameter.getCustomParam("empcv").toString());
        DynamicObject[] deliveryRecords = IEmpCVApplicationService.getInstance().getDeliveryRecordByEmpCvId(empcvId);
        if (deliveryRecords == null || deliveryRecords.length == 0) {
            openApplyNoDataPage();
            this.getView().setVisible(false, "flexpanelap");
        } else {
            openApplyPage(deliveryRecords);
            this.getView().setVisible(false, "flexpanelap2");
        }

    }

    private void openApplyPage(DynamicObject[] deliveryRecords) {
        Container flexPanel = this.getControl("flexpanelap1");
        for (int i = 0; i < deliveryRecords.length; i++) {
            DynamicObject deliveryRecordDy = deliveryRecords[i];
            // The container key plus the index gives each card a distinct key, for example
            // flexpanelap10 and flexpanelap11.
            FormShowParameter showParameter = FormShowUtils.setFlexFormShow(flexPanel, flexPanel.getKey().concat(String.valueOf(i)), "tsirm_apply_card");
            Map<String, Object> paramMap = getCustomParams(i, deliveryRecordDy);
            showParameter.setCustomParams(paramMap);
            this.getView().showForm(showParameter);
        }
    }

    private Map<String, Object> getCustomParams(final int i, final DynamicObject deliveryRecordDy) {
        Map<String, Object> paramMap = new HashMap<>(16);
        log.info("ApplyListPlugin advertId -> {}", deliveryRecordDy.getLong("advert"));

        DynamicObject advertDy = AdvertDetailExDataHelper.getInstance().queryAdvertDetail(deliveryRecordDy.getLong("advert"));
        long empCvId = deliveryRecordDy.getLong("cv");
        DynamicObject empCVDy = IEmpCVApplicationService.getInstance().getEmpCVDyById(empCvId);
        String advertName = advertDy.getString("fullname");
        DynamicObjectCollection orgList = advertDy.getDynamicObjectCollection("adminorgsdpt");
        List<String> orgNameList = orgList.stream().map(org -> org.getString("fbasedataid.name")).collect(Collectors.toList());
        String resumeName = ResManager.loadKDString("{0}的简历", "ApplyListPlugin_0", "tsc-tsirm-formplugin", new Object[]{empCVDy.getString("name")});
        paramMap.put("advertname", advertName);
        // Department names are joined with ";", for example "Sales;R&D".
        paramMap.put("demanddpmt", StringUtils.join(orgNameList, ";"));
        paramMap.put("resumename", resumeName);

        paramMap.put("advertid", advertDy.getLong("id"));
        // Sends 0 when the record has no apply time, which the card shows as an empty date.
        paramMap.put("applytime", deliveryRecordDy.getDate("applytime") == null ? 0L : deliveryRecordDy.getDate("applytime").getTime());
        // When the caller passes advertId, only the card for that position opens; otherwise only
        // the first card opens. Example: with advertId 5 and records for positions 3 and 5, the
        // second card gets "1".
        Long advertId = (Long) this.getView().getFormShowParameter().getCustomParam("advertId");
        if (advertId != null && advertId == advertDy.getLong("id")) {
            paramMap.put("isopen", "1");
        } else {
            if (advertId == null) {
                if (i == 0) {
                    paramMap.put("isopen", "1");
                } else {
                    paramMap.put("isopen", "0");
                }
            } else {
                paramMap.put("isopen", "0");
            }
        }

        return paramMap;
    }

    private void openApplyNoDataPage() {
        FormShowParameter fsp = new FormShowParameter();
        fsp.setFormId("tsirm_apply_nodata");
        //设置界面显示类型
        fsp.getOpenStyle().setShowType(ShowType.InContainer);
        // The no-data form goes into flexpanelap2, the panel that stays visible when there are no
        // records.
        fsp.getOpenStyle().setTargetKey("flexpanelap2");
        this.getView().showForm(fsp);
    }
}
