/*
 * Backs a placeholder page shown in place of an embedded form. Before binding it hides the
 * flexpanelap panel when the caller marked the block read-only. A click on newlabel opens the form
 * named by the embedform_refformid parameter inside the parent's container named by
 * embedform_panel. All of this page's custom parameters are copied to that form, so the caller's
 * settings reach it.
 */
package kd.tsc.tsirm.formplugin.web.cv;

import java.util.EventObject;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;

public class BlockNoDataPlugin extends AbstractFormPlugin {

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        FormShowParameter parameter = this.getView().getFormShowParameter();
        Map<String, Object> customParams = parameter.getCustomParams();
        Object canedit = customParams.get("canedit");
        String pageType = "NEW";
        // A missing canedit keeps NEW. Any present value whose text is not "true" in some letter
        // case gives VIEW; for example, both "no" and "false" hide the panel.
        if (canedit != null && !Boolean.parseBoolean(canedit.toString())) {
            pageType = "VIEW";
        }
        if (isViewPage(pageType)) {
            this.getView().setVisible(false, new String[]{"flexpanelap"});
        }

    }

    /**
     * 是否为查看状态，查看时隐藏flexpanelap
     */
    private static boolean isViewPage(String pageType) {
        return "VIEW".equals(pageType);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(new String[]{"newlabel"});
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control)evt.getSource();
        String key = source.getKey();
        if ("newlabel".equals(key)){
            BaseShowParameter formShowParameter = new BaseShowParameter();
            FormShowParameter formShowParameterNoData = this.getView().getFormShowParameter();
            String formId = (String)formShowParameterNoData.getCustomParam("embedform_refformid");
            String embedKey = (String)formShowParameterNoData.getCustomParam("embedform_panel");
            formShowParameter.setFormId(formId);
            formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
            formShowParameter.getOpenStyle().setTargetKey(embedKey);
            // Copying every custom parameter also carries canedit and the embedform keys on to the
            // opened form.
            formShowParameter.getCustomParams().putAll(formShowParameterNoData.getCustomParams());
            // The parent is looked up by its page id without plugins. After showForm,
            // sendFormAction pushes the parent's pending command to the client with this response.
            IFormView parentView = this.getView().getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
            parentView.showForm(formShowParameter);
            this.getView().sendFormAction(parentView);
        }
    }
}
