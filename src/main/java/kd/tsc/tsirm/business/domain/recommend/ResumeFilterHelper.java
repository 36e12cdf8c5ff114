/*
 * A stateless singleton of queries on resume recommendations and platform users, each one a single
 * load filtered by id lists.
 */
package kd.tsc.tsirm.business.domain.recommend;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 简历筛选任务（人才推荐记录）
 */
public final class ResumeFilterHelper {

    private static final ResumeFilterHelper INSTANCE = new ResumeFilterHelper();

    private ResumeFilterHelper() {
    }

    public static ResumeFilterHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 这些档案已推荐给这些筛选人的推荐 id
     */
    public List<Long> generateRepeatRecommendList(List<Long> presenteeIds, List<Long> appFileIds) {
        // Any pairing counts: a recommendation matches when its file is in appFileIds and its
        // handler is in presenteeIds. For example, files {A, B} and presentees {U} find the
        // recommendations of A or of B to U.
        DynamicObject[] recommends = new HRBaseServiceHelper("tsirm_recommend").load("id", new QFilter[]{
            new QFilter("appfile", "in", appFileIds), new QFilter("filterhandlepeople", "in", presenteeIds)});
        return Arrays.stream(recommends).map(recommend -> recommend.getLong("id")).collect(Collectors.toList());
    }

    public DynamicObject[] queryBosUserByQFilter(List<Long> userIds) {
        // An empty select string loads every field.
        return new HRBaseServiceHelper("bos_user").load("", new QFilter("id", "in", userIds).toArray());
    }

    public static DynamicObject[] queryResumeFilterTasks(List<Long> taskIds, String[] selectFields) {
        // The fields are joined with commas, so {id, appfile} selects "id,appfile".
        return new HRBaseServiceHelper("tsirm_recommend").load(String.join(",", selectFields),
                new QFilter("id", "in", taskIds).toArray());
    }
}
