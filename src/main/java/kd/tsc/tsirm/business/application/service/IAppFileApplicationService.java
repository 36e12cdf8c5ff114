/*
 * Exposes application files in tsirm_appfile through an interface whose getInstance returns an
 * anonymous implementation backed by HRBaseServiceHelper, loading many files by id or one file, in
 * both cases reading only the fields named in selectFields.
 */
package kd.tsc.tsirm.business.application.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 应聘档案
 */
public interface IAppFileApplicationService {

    /**
     * Each call creates a new implementation with its own helper, so instances share no state.
     */
    static IAppFileApplicationService getInstance() {
        return new IAppFileApplicationService() {
            private final HRBaseServiceHelper appFile = new HRBaseServiceHelper("tsirm_appfile");

            @Override
            public DynamicObject[] query(String selectFields, Object[] pkIds) {
                // Files are matched with id in pkIds; ids with no file are simply absent from the
                // result.
                return appFile.load(selectFields, new QFilter("id", "in", pkIds).toArray());
            }

            @Override
            public DynamicObject loadOne(String selectFields, Object pkId) {
                return appFile.loadOne(selectFields, pkId);
            }
        };
    }

    DynamicObject[] query(String selectFields, Object[] pkIds);

    DynamicObject loadOne(String selectFields, Object pkId);
}
