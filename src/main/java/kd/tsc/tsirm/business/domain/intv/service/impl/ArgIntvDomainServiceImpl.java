/*
 * Resolves an arrangement's position by loading the arrangement, following its applicant file to
 * the position id, and loading that position.
 */
package kd.tsc.tsirm.business.domain.intv.service.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.business.domain.intv.service.IArgIntvDomainService;

/**
 * 面试安排的职位：由 tsirm_argintv 的应聘档案找到 tsirm_position
 */
public class ArgIntvDomainServiceImpl implements IArgIntvDomainService {

    @Override
    public DynamicObject selectPosCatByArgIntvId(Long argIntvId) {
        DynamicObject argIntv = new HRBaseServiceHelper("tsirm_argintv").loadOne(argIntvId);
        // Returns null when the arrangement is not found or has no applicant file.
        return argIntv == null || argIntv.getDynamicObject("appfile") == null ? null
                : selectPosCat(argIntv.getLong("appfile.position.id"));
    }

    @Override
    public DynamicObject selectPosCat(Long positionId) {
        // Loads the position, with all fields, by primary key.
        return new HRBaseServiceHelper("tsirm_position").loadOne(positionId);
    }
}
