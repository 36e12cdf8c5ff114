/*
 * Runs after the batch save for the btnok operation. It stamps each batch, builds every
 * recommendation in memory and saves them together. It then creates and saves their tasks one at a
 * time and hands the ids back through the operation option. Tasks come after the recommendations
 * are saved because each task refers to its recommendation.
 */
package kd.tsc.tsirm.business.domain.resumefilter.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.intv.service.BosUserServiceHelper;
import kd.tsc.tsirm.business.domain.recommend.RecommendBizTaskHelper;

/**
 * 简历筛选推荐的保存（推荐批次 tsirm_recommendbatch）：记下推荐时间，为操作选项 appFileIds 中的每份档案与每位筛选人
 * 生成一条未反馈的推荐（tsirm_recommend）及筛选人的待办（tsirm_recommendtask），推荐 id 记入操作选项 filterRecommendIds
 */
public final class FilterRecommendSaveOp extends AbstractOperationServicePlugIn {

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        String appFileIds = getOption().getVariableValue("appFileIds");
        // Any other operation, or no file ids, leaves everything untouched.
        if (!"btnok".equals(e.getOperationKey()) || HRStringUtils.isEmpty(appFileIds)) {
            return;
        }
        // Files are loaded once with all fields, since position and advert.channel.name are read
        // from them below.
        DynamicObject[] appFiles = new HRBaseServiceHelper("tsirm_appfile").load("",
                new QFilter("id", "in", JSON.parseArray(appFileIds, Long.class)).toArray());
        // The current user is recorded as the recommender on every record.
        DynamicObject recommender = BosUserServiceHelper.getInstance().getUser(RequestContext.get().getCurrUserId());
        // Batches and recommendations share one timestamp, so their times match exactly.
        Date now = new Date();
        HRBaseServiceHelper recommendHelper = new HRBaseServiceHelper("tsirm_recommend");
        List<DynamicObject> recommends = new ArrayList<>();
        for (DynamicObject batch : e.getDataEntities()) {
            batch.set("dtfilterrecommendtime", now);
            // This hook runs after the operation's own save, so the new time is written with a
            // separate save of the batch.
            new HRBaseServiceHelper(batch.getDataEntityType().getName()).save(new DynamicObject[]{batch});
            for (DynamicObject presentee : batch.getDynamicObjectCollection("presentee")) {
                // The records form a handler-by-file product: 2 handlers and 3 files give 6
                // recommendations and, later, 6 tasks.
                for (DynamicObject appFile : appFiles) {
                    DynamicObject recommend = recommendHelper.generateEmptyDynamicObject();
                    recommend.set("resscr", batch);
                    recommend.set("appfile", appFile);
                    recommend.set("recruitmentposition", appFile.get("position"));
                    recommend.set("filterhandlepeople", presentee.getDynamicObject("fbasedataid"));
                    recommend.set("filterrecommender", recommender);
                    recommend.set("txtfilterremarks", batch.get("txtfilterremarks"));
                    recommend.set("dtfilterrecommendtime", now);
                    recommend.set("dlychannel", appFile.getString("advert.channel.name"));
                    // Status 1 is the not-yet-fed-back state.
                    recommend.set("filterfeedbackstatus", "1");
                    recommends.add(recommend);
                }
            }
        }
        recommendHelper.save(recommends.toArray(new DynamicObject[0]));
        HRBaseServiceHelper taskHelper = new HRBaseServiceHelper("tsirm_recommendtask");
        List<Long> recommendIds = new ArrayList<>(recommends.size());
        for (DynamicObject recommend : recommends) {
            DynamicObject task = taskHelper.generateEmptyDynamicObject();
            task.set("recommend", recommend);
            task.set("handler", recommend.get("filterhandlepeople"));
            task.set("taskstatus", RecommendBizTaskHelper.TASK_STATUS_TODO);
            taskHelper.save(new DynamicObject[]{task});
            // Ids are read after the recommendations are saved, in the order they were built.
            recommendIds.add(recommend.getLong("id"));
        }
        getOption().setVariableValue("filterRecommendIds", JSON.toJSONString(recommendIds));
    }
}
