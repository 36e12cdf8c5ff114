/*
 * Detail form for one recommendation where the reviewer records a screening conclusion. On save,
 * beforeDoOperation requires the remarkconclusionradio choice, copies it into
 * filterfeedbackconclusion and marks the record with status "3" and the current time; after a
 * successful save, afterDoOperation completes the recommendation task by record id and refreshes
 * the view.
 * afterBindData loads the candidate head image and, for records already at status "3", switches
 * the form to view mode and styles the remark panel and icon from the stored conclusion.
 */
package kd.tsc.tsirm.formplugin.web.recommend;

import com.google.common.collect.ImmutableMap;

import java.util.Date;
import java.util.EventObject;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Image;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.recommend.RecommendBizTaskHelper;
import kd.tsc.tsirm.common.constants.recommend.ResumeFilterConstants;

public final class RecommendPlugin extends AbstractFormPlugin implements TabSelectListener {

    private static final Log LOGGER =  LogFactory.getLog(RecommendPlugin.class);
    private static final String HEADIMG = "headimg";
    /**
     * Radio field the user picks the conclusion in; it is separate from the stored
     * filterfeedbackconclusion, which save fills from it.
     */
    private static final String REMARKCONCLUSION = "remarkconclusionradio";
    private static final String REMARKPANEL = "remarkpanel";
    private static final String REMARKIMG = "remarkimg";
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        if ("save".equals(operateKey)) {
            Object remarkConclusionObj = this.getModel().getValue(REMARKCONCLUSION);
            // An empty conclusion cancels the save with a tip, so none of the fields below are
            // changed.
            if (HRObjectUtils.isEmpty(remarkConclusionObj)) {
                String msg = ResManager.loadKDString("请反馈“筛选结论”。", "RecommendPlugin_0", "tsc-tsirm-formplugin", new Object[0]);
                this.getView().showTipNotification(msg);
                args.setCancel(true);
                return;
            }
            String remarkConclusion = String.valueOf(remarkConclusionObj);
            // These values are set before the save runs, so they are written by it; status "3" is
            // what initRecommend treats as fed back.
            this.getModel().setValue("filterfeedbackconclusion", remarkConclusion);
            this.getModel().setValue("filterfeedbackstatus", "3");
            this.getModel().setValue("feedbacktime",new Date());
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        FormOperate formOperate = (FormOperate) afterDoOperationEventArgs.getSource();
        String operateKey = formOperate.getOperateKey();
        if ("save".equals(operateKey) && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            Object idObj = this.getModel().getValue("id");
            if (idObj != null) {
                long recommendId = 0L;
                // The id may arrive as a Long or another Number subtype; both are widened, e.g.
                // Integer 42 becomes 42L, and any other type leaves 0.
                if (idObj instanceof Long) {
                    recommendId = (Long) idObj;
                } else if (idObj instanceof Number) {
                    recommendId = ((Number) idObj).longValue();
                }
                // An id of 0 or below skips task completion entirely.
                if (recommendId > 0L) {
                    // 人才推荐反馈完成推荐任务
                    RecommendBizTaskHelper.completeTaskByRecommendId(recommendId);
                }
            }
            // The view is refreshed after every successful save, whether or not a task was completed.
            this.getView().updateView();
        }
    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        this.initHead();
        this.initDeliveryChannel();
        // Order: head image, then delivery channel, then status handling, which may switch the
        // form to VIEW.
        this.initRecommend();
    }

    private void initRecommend() {
        String status = (String) this.getView().getModel().getValue("filterfeedbackstatus");
        if("3".equals(status)) {
            this.getView().setStatus(OperationStatus.VIEW);
            // String.valueOf turns a null value into the text "null", so the empty check below
            // only catches an empty string.
            String conclusion = String.valueOf(this.getView().getModel().getValue("filterfeedbackconclusion"));
            if(HRStringUtils.isEmpty(conclusion)) {
                return;
            }
            ResumeFilterConstants.ConclusionStatus fbconclusionEnum = ResumeFilterConstants.ConclusionStatus.getEnum(conclusion);
            // The panel background, metadata key "c", comes from the conclusion enum; the panel is
            // redrawn and then the icon URL is set from the same enum.
            this.getView().updateControlMetadata(REMARKPANEL, ImmutableMap.of("c", fbconclusionEnum.getBackColour()));
            this.getView().updateView(REMARKPANEL);
            Image img = this.getControl(REMARKIMG);
            img.setUrl(fbconclusionEnum.getIcon());
        } else {
            // Any status other than "3", including null, leaves the form editable.
            this.getView().setStatus(OperationStatus.EDIT);
        }
    }

    private void initDeliveryChannel() {
        DynamicObject appFileDy = ((DynamicObject) this.getView().getModel().getValue("appfile"));
        if(appFileDy == null) {
            return;
        }
    }

    /**
     * Follows appfile to employee to headsculpture and sets the head image to the full URL built
     * from it; a missing appfile or employee leaves the image unchanged.
     */
    public void initHead() {
        DynamicObject appFileDy = ((DynamicObject) this.getView().getModel().getValue("appfile"));
        if(appFileDy == null) {
            return;
        }
        DynamicObject employeeDy = (DynamicObject) appFileDy.get("employee");
        if(employeeDy == null) {
            return;
        }
        String headsculpture = employeeDy.getString("headsculpture");
        Image img = this.getControl(HEADIMG);
        img.setUrl(HRImageUrlUtil.getImageFullUrl(headsculpture));
    }

    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {

    }


}
