/*
 * Loads the stored answers of one interview evaluation, limited to a single evaluation form.
 */
package kd.tsc.tsirm.business.domain.intv.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 面试评价的作答（tsirm_intvevlans：intvevl、intvevlqunr、inspectdim、inspectqu、subanswer、suboption、comment）
 */
public final class IntvevlansHelper {

    private IntvevlansHelper() {
    }

    /**
     * 该面试评价在该评价表上的作答
     */
    public static DynamicObject[] findIntevVlans(String evlId, String evlFormId) {
        // Both ids are compared with equality, so an answer row must match both the evaluation and
        // the form to be returned.
        return new HRBaseServiceHelper("tsirm_intvevlans").load("",
                new QFilter("intvevl", "=", evlId).and(new QFilter("intvevlqunr", "=", evlFormId)).toArray());
    }
}
