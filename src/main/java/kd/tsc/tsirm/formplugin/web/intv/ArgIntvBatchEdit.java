/*
 * Builds the batch interview-arrangement page, which embeds one arrangement panel per candidate.
 * After new data is created it reads the candidate ids from this view through IntvCommonFun. With
 * exactly one candidate it hides the advconap1 area instead of drawing panels. Otherwise, for each
 * id, drawMiddleAreas builds a column flex panel keyed "tsirm_argintv_layout" plus the id and adds
 * it to flexpanelap6. It then opens the tsirm_argintv_layout form inside that panel and pushes the
 * panel's metadata to the client.
 */
package kd.tsc.tsirm.formplugin.web.intv;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.hr.hbp.common.control.HRFlexPanelAp;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsirm.formplugin.web.intv.arrangeintv.IntvCommonFun;

/**
 * 面试-批量安排面试编辑页面
 *
 */
public final class ArgIntvBatchEdit extends HRDataBaseEdit {
    /**
     * This is log instance of current class.
     */
    private static final Log LOGGER = LogFactory.getLog(ArgIntvBatchEdit.class);

    @Override
    public void afterCreateNewData(EventObject evt) {
        super.afterCreateNewData(evt);
        //只有一个候选人时隐藏面试安排区域，否则为每个候选人绘制面试安排面板
        List<Long> appfiles = IntvCommonFun.INSTANCE.getAppFileUsersIds(this.getView());
        // An empty list goes to drawMiddleAreas, whose loop then draws nothing.
        if (appfiles.size() == 1) {
            this.getView().setVisible(false, "advconap1");
            this.getView().updateView("advconap1");
        } else {
            this.drawMiddleAreas();
        }

    }

    private void drawMiddleAreas() {
        List<Long> appfiles = IntvCommonFun.INSTANCE.getAppFileUsersIds(this.getView());
        for (Long row : appfiles) {
            String rowString = String.valueOf(row);
            // create container
            FlexPanelAp areaShowAp = this.getShowAp("tsirm_argintv_layout" + rowString);
            // add
            Container container = this.getView().getControl("flexpanelap6");
            // create control
            List<Map<String, Object>> items = new ArrayList<>();
            // The panel has to be added to flexpanelap6 before showArea, because the embedded form
            // targets this panel's key.
            items.add(areaShowAp.createControl());
            container.addControls(items);
            // show form
            this.showArea(areaShowAp, "tsirm_argintv_layout", "tsirm_argintv_layout" + rowString, rowString);
            // update
            this.getView().updateControlMetadata(areaShowAp.getKey(), areaShowAp.createControl());
        }
    }

    private void showArea(FlexPanelAp areaShowAp, String formId,String pageId, String appFileId) {
        String targetKey = areaShowAp.getKey();
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId(formId);
        showParameter.setPageId(pageId);
        // InContainer with the panel key as target renders the form inside the panel instead of in
        // a new window.
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey(targetKey);
        showParameter.getCustomParams().put("appfile", appFileId);
        // putAll runs after "appfile" is set, so an "appfile" entry in this page's own parameters
        // would overwrite the per-candidate value.
        showParameter.getCustomParams().putAll(this.getView().getFormShowParameter().getCustomParams());
        showParameter.setHasRight(true);
        this.getView().showForm(showParameter);
    }

    private FlexPanelAp getShowAp(String key) {
        // Lays children out in a column with no wrapping; the panel grows to fill free space and
        // never shrinks below its content.
        return (new HRFlexPanelAp.Builder(key))
            .setDirection("column")
            .setAlignItems("stretch")
            .setJustifyContent("flex-start")
            .setWrap(false)
            .setGrow(1)
            .setShrink(0)
            .build();
    }
}
