/*
 * Picks the default interview evaluation form for an organisation, recruitment category and scene.
 */
package kd.tsc.tsirm.business.domain.intv.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 面试评价表（tsrbd_intvevlqunr）
 */
public final class QuestionnaireHelper {

    private QuestionnaireHelper() {
    }

    /**
     * 职位默认的面试评价表：组织下启用的面试评价表，按招聘类别与场景（没有场景的表也适用）筛选，
     * 取选择列表中的第一个（id 最大）；没有时为 null
     */
    public static Long getDefaultIntEvaTable(long orgId, long categoryId, long sceneId) {
        QFilter filter = new QFilter("evltype", "=", "1").and(new QFilter("enable", "=", "1"))
                .and(new QFilter("createorg", "=", orgId));
        // A zero category or scene id adds no condition, so zero means any.
        if (categoryId != 0L) {
            filter.and(new QFilter("group", "=", categoryId));
        }
        // When a scene is given, forms linked to that scene and forms with no scene at all both
        // qualify.
        if (sceneId != 0L) {
            filter.and(new QFilter("recruscene.fbasedataid_id", "=", sceneId)
                    .or(new QFilter("recruscene.fbasedataid_id", "is null", null)));
        }
        long defaultId = 0L;
        // Only ids are loaded, and the largest id wins. Example: matches 12, 40 and 7 return 40;
        // no match leaves 0 and returns null.
        for (DynamicObject table : new HRBaseServiceHelper("tsrbd_intvevlqunr").load("id", filter.toArray())) {
            defaultId = Math.max(defaultId, table.getLong("id"));
        }
        return defaultId == 0L ? null : defaultId;
    }
}
