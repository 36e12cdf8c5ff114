/*
 * Contract for employee résumés, assignments, delivery records, application files and saved
 * adverts; getInstance returns a new EmpCVApplicationServiceImpl on every call, so callers hold no
 * shared instance.
 */
package kd.tsc.tsirm.business.application.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 员工简历、投递与收藏
 */
public interface IEmpCVApplicationService {

    static IEmpCVApplicationService getInstance() {
        return new EmpCVApplicationServiceImpl();
    }

    /**
     * 员工的简历
     */
    DynamicObject[] getEmpCVDyByEmpId(Long empId);

    /**
     * Loads one résumé by its primary key; the implementation returns whatever loadOne gives for
     * an unknown id.
     */
    DynamicObject getEmpCVDyById(long empCvId);

    /**
     * 由员工的人员信息新建简历，返回简历 id
     */
    long createCVFormPersonInfo(Long empId);

    /**
     * 员工在职的任职经历
     */
    DynamicObject[] getAssignmentByEmpId(long empId);

    /**
     * 简历的投递记录
     */
    DynamicObject[] getDeliveryRecordByEmpCvId(long empCvId);

    /**
     * 简历对该广告的投递记录
     */
    DynamicObject[] getDeliveryRecordByCvIdAndAdvertId(long cvId, long advertId);

    /**
     * 员工投递该广告产生的应聘档案
     */
    DynamicObject[] getDeliveryAppfileByEmpIdAndAdvertId(Long empId, long advertId);

    /**
     * 当前用户收藏的广告
     */
    List<Long> getCollectionAdvert();

    /**
     * 收藏广告；广告不可投递时不收藏并返回 false
     */
    boolean collectionAdvert(Long advertId);

    /**
     * 取消收藏
     */
    void unCollectionAdvert(Long advertId);
}
