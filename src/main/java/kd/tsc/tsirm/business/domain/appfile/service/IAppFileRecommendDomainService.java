/*
 * Counts filter-feedback conclusions of talent recommendations per applicant file, using a single
 * query.
 */
package kd.tsc.tsirm.business.domain.appfile.service;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 应聘档案的人才推荐反馈
 */
public interface IAppFileRecommendDomainService {

    static IAppFileRecommendDomainService getInstance() {
        return new IAppFileRecommendDomainService() {
        };
    }

    /**
     * 各档案已反馈的推荐，按筛选结论计数；没有反馈的档案不在结果中
     */
    default Map<Long, Map<String, Integer>> getRecommendResultByAppFileIds(Set<Long> appFileIds) {
        Map<Long, Map<String, Integer>> results = new HashMap<>(appFileIds.size());
        // Only rows whose filterfeedbackstatus is "3" are read, and only the file and conclusion
        // fields are loaded.
        DynamicObject[] recommends = new HRBaseServiceHelper("tsirm_recommend").load("appfile,filterfeedbackconclusion",
                new QFilter[]{new QFilter("appfile", "in", appFileIds), new QFilter("filterfeedbackstatus", "=", "3")});
        for (DynamicObject recommend : recommends) {
            // Each row adds one to its conclusion's count; for example, three rows for file 10
            // with conclusions a, a and b give {10: {a: 2, b: 1}}.
            results.computeIfAbsent(recommend.getLong("appfile.id"), id -> new HashMap<>(4))
                    .merge(recommend.getString("filterfeedbackconclusion"), 1, Integer::sum);
        }
        return results;
    }
}
