/*
 * Contract for finding the recruitment channel of an application file; getInstance returns a new
 * RecruchnlnmApplicationServiceImpl each call.
 */
package kd.tsc.tsirm.business.application.service;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 招聘渠道
 */
public interface IRecruchnlnmApplicationService {

    static IRecruchnlnmApplicationService getInstance() {
        return new RecruchnlnmApplicationServiceImpl();
    }

    /**
     * 应聘档案的投递渠道，没有时为 null
     */
    DynamicObject getRecruchnlnmByappfileId(long appFileId);
}
