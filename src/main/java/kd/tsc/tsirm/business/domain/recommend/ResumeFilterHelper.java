package kd.tsc.tsirm.business.domain.recommend;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 简历筛选任务（人才推荐记录）
 */
public final class ResumeFilterHelper {

    private ResumeFilterHelper() {
    }

    public static DynamicObject[] queryResumeFilterTasks(List<Long> taskIds, String[] selectFields) {
        return new HRBaseServiceHelper("tsirm_recommend").load(String.join(",", selectFields),
                new QFilter("id", "in", taskIds).toArray());
    }
}
