/*
 * Fills in a resume screening feedback form once its data is bound. When the custom parameter
 * filterfeedbackstatus is "1" or "2", nothing is changed. Otherwise the remark label either shows
 * the bound remark text or is hidden with its title. The bound conclusion value is then mapped to
 * a ResumeFilterConstants status, which supplies the panel background colour, the icon and the
 * localized description text.
 */
package kd.tsc.tsirm.formplugin.web.recommend;

import com.google.common.collect.ImmutableMap;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.tsc.tsirm.common.constants.recommend.ResumeFilterConstants;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>名称:IR-项目简历列表页-简历初筛反馈信息界面插件</p>
 * <p>Description: IR-项目简历列表页-简历初筛反馈信息界面插件 </p>
 * @see kd.bos.form.plugin.AbstractFormPlugin
 */
public final class ResumeFilterFeedbackInfoIRPlugin extends AbstractFormPlugin {
    private static final String RES_TASK_ID = "resTaskId";
    /**
     * Keys of the form controls that initView hides, fills or restyles.
     */
    private static final String FILTERREMARKTITLE ="filterremarktitle";
    private static final String FILTERREMARK ="filterremark";
    private static final String FILTEROPINION ="filteropinion";
    private static final String REMARKPANEL ="remarkpanel";
    private static final String REMARKIMG ="remarkimg";
    private static final String REMARKDESC ="remarkdesc";

    @Override
    public void afterBindData(EventObject evt){
        super.afterBindData(evt);
        // Runs after the super call so the model already holds the bound values that initView
        // reads.
        initView();
    }

    private void initView() {
        final String filterfeedbackstatus = (String) this.getView().getFormShowParameter().getCustomParam("filterfeedbackstatus");
        // Feedback status "1" or "2" leaves the view untouched
        if ("1".equals(filterfeedbackstatus)||"2".equals(filterfeedbackstatus)) {
            return;
        }
        String remarks = this.getView().getModel().getValue("txtfilterremarks").toString();

        // An empty remark hides both the title and the label rather than showing a blank entry.
        if (StringUtils.isEmpty(remarks)){
            this.getView().setVisible(Boolean.FALSE, FILTERREMARKTITLE);
            this.getView().setVisible(Boolean.FALSE, FILTERREMARK);

        }else {
            final Label remarkLabel = this.getControl(FILTERREMARK);
            remarkLabel.setText(remarks);
        }

        // String.valueOf turns a null model value into the text "null" instead of throwing before
        // the enum lookup.
        String conclusion =String.valueOf(this.getView().getModel().getValue("filterfeedbackconclusion"));
        ResumeFilterConstants.ConclusionStatus fbconclusionEnum = ResumeFilterConstants.ConclusionStatus.getEnum(conclusion);
        // Metadata key "c" receives the status background colour, and updateView redraws the panel
        // so the new colour shows.
        this.getView().updateControlMetadata(REMARKPANEL, ImmutableMap.of("c", fbconclusionEnum.getBackColour()));
        this.getView().updateView(REMARKPANEL);

        final Image remarkImg = this.getControl(REMARKIMG);
        remarkImg.setUrl(fbconclusionEnum.getIcon());
        final Label remarkDesc = this.getControl(REMARKDESC);
        // The text is the status name loaded as a localized string, keyed by the status tag in the
        // resource group shown.
        remarkDesc.setText(ResManager.loadKDString(fbconclusionEnum.getStatusName().loadKDString(), fbconclusionEnum.getTag(), "tsc-tsrbs-formplugin"));
        this.getView().updateView(FILTEROPINION);


    }

}
