/*
 * Batch feedback dialog for several recommendations at once. On OK it validates the chosen
 * screening conclusion, then applies it with the opinion, status "3" and the current time to each
 * record from the pks custom parameter that is not yet at "3", saves them, completes their
 * recommendation tasks, and finally closes and refreshes the parent list.
 */
package kd.tsc.tsirm.formplugin.web.recommend;

import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Button;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.recommend.RecommendBizTaskHelper;
import kd.tsc.tsirm.common.constants.recommend.ResumeFilterConstants;
import kd.tsc.tsirm.common.enums.intv.ResumeFilterConclusionEnum;

/**
 * 批量反馈人才推荐的筛选结论
 */
public final class ResumeFilterDoFeedBackIRPlugin  extends AbstractFormPlugin {

    private static final Log LOGGER =  LogFactory.getLog(ResumeFilterDoFeedBackIRPlugin.class);

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Button btnOk = this.getControl("btnok");
        btnOk.addClickListener(this);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Button button = (Button) evt.getSource();
        if ("btnok".equals(button.getKey())) {
            FormShowParameter formShowParameter = this.getView().getFormShowParameter();
            String pks = (String) formShowParameter.getCustomParam("pks");
            String filterFeedbackConclusion = (String) getModel().getValue("filterfeedbackconclusion");
            //筛选结论必填且须为有效值
            boolean hasType = ResumeFilterConclusionEnum.checkType(filterFeedbackConclusion);
            // An empty value or one checkType rejects stops here with a tip; the dialog stays open
            // and nothing is saved.
            if (HRStringUtils.isEmpty(filterFeedbackConclusion) || !hasType) {
                this.getView().showTipNotification(ResManager.loadKDString("请反馈“筛选结论”。", "ResumeFilterDoFeedBackIRPlugin_0", "tsc-tsirm-formplugin", new Object[0]));
                return;
            }
            String filterOpinion = (String) getModel().getValue("filteropinion");
            String filterFeedbackStatus = "3";
            // The map only carries the three values written to every selected record.
            Map<String, String> feedBackMap = new HashMap<>(ResumeFilterConstants.DOFEEDBACK_RESULTMAP);
            feedBackMap.put("filterfeedbackconclusion", filterFeedbackConclusion);
            feedBackMap.put("filteropinion", filterOpinion);
            feedBackMap.put("filterfeedbackstatus", filterFeedbackStatus);
            //pks 为所选推荐数据的id，批量反馈
            String[] pksArr = pks.split(",");
            List<Long> pkIdList = Arrays.stream(pksArr).map(Long::parseLong).collect(Collectors.toList());
            //修改数据并更新库
            HRBaseServiceHelper helper = new HRBaseServiceHelper("tsirm_recommend");
            String fieldStr = "id,filterfeedbackconclusion,filteropinion,filterfeedbackstatus,feedbacktime";
            QFilter idFilter = new QFilter("id", "in", pkIdList);
            // Records already at "3" are excluded, so running feedback again neither overwrites
            // their conclusion nor completes their tasks twice.
            QFilter statusFilter = new QFilter("filterfeedbackstatus", "!=", "3");
            //只查出所选范围内未反馈的数据
            DynamicObject[] recommendDyArr = helper.query(fieldStr,new QFilter[]{ idFilter, statusFilter });
            Arrays.stream(recommendDyArr).forEach(dynamicObject -> {
                dynamicObject.set("filterfeedbackconclusion", feedBackMap.get("filterfeedbackconclusion"));
                dynamicObject.set("filteropinion", feedBackMap.get("filteropinion"));
                dynamicObject.set("filterfeedbackstatus", feedBackMap.get("filterfeedbackstatus"));
                // Each record gets a new Date when the loop reaches it.
                dynamicObject.set("feedbacktime", new Date());
            });
            // Saving comes before task completion, so tasks are completed only for records written
            // here.
            helper.save(recommendDyArr);
            // 人才推荐反馈完成推荐任务
            List<Long> recommendIds = Arrays.stream(recommendDyArr).map(dy -> {
                return dy.getLong("id");
            }).filter(id -> {
                // Null or non-positive ids are dropped, and the task call is skipped when none
                // remain.
                return id != null && id > 0L;
            }).collect(Collectors.toList());
            if (!recommendIds.isEmpty()) {
                RecommendBizTaskHelper.completeTasksByRecommendIds(recommendIds);
            }
            //关闭弹窗
            this.getView().close();
            //update parent view
            this.getView().getParentView().invokeOperation("refresh");
            this.getView().sendFormAction(this.getView().getParentView());
            this.getView().getParentView().updateView();

        }

    }
}
