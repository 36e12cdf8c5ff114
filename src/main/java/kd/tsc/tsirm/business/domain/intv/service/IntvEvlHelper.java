/*
 * Instance-based queries on interview evaluations, either by applicant file, arrangement and
 * interviewer list, or by a filter the caller builds.
 */
package kd.tsc.tsirm.business.domain.intv.service;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 面试评价（tsirm_intvevl）
 */
public final class IntvEvlHelper {

    private final HRBaseServiceHelper intvEvl = new HRBaseServiceHelper("tsirm_intvevl");

    /**
     * 应聘档案在该面试安排中由这些面试官所做的面试评价
     */
    public List<DynamicObject> selectIntvEvaluationByArgIntvIdIdAndApplicationId(Long appFileId, Long argIntvId,
                                                                              List<Long> intverIds) {
        // All three conditions must hold; the interviewer condition is an in-list, so an
        // evaluation by any listed interviewer is returned.
        QFilter filter = new QFilter("appfile", "=", appFileId).and(new QFilter("argintv", "=", argIntvId))
                .and(new QFilter("interviewer", "in", intverIds));
        return Arrays.asList(intvEvl.load("", filter.toArray()));
    }

    /**
     * Returns every evaluation, with all fields, that matches the given filter.
     */
    public DynamicObject[] getIntvEvls(QFilter filter) {
        return intvEvl.load("", filter.toArray());
    }
}
