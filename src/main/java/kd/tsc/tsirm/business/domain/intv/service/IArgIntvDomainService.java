/*
 * Contract for finding the position behind an interview arrangement, or a position directly by its
 * id.
 */
package kd.tsc.tsirm.business.domain.intv.service;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 面试安排的职位（创建组织、招聘类别、招聘场景）
 */
public interface IArgIntvDomainService {

    /**
     * 面试安排的候选人应聘的职位，没有时为 null
     */
    DynamicObject selectPosCatByArgIntvId(Long argIntvId);

    DynamicObject selectPosCat(Long positionId);
}
