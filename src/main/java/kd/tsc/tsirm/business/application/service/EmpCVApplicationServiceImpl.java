/*
 * Reads and writes an employee's internal-recruitment data through HRBaseServiceHelper: résumés in
 * tsirm_empcv, assignments, delivery records, application files, and the current user's saved
 * adverts in tsirm_useradvertrel. Résumé, delivery and saved-advert access go through three shared
 * static helpers, while other entities get a new helper per call. Reading, adding and removing
 * saved adverts all build their filter with collectionOf, so they act only on relations of the
 * user in the current RequestContext that have the collection type. Adding first asks
 * AdvertBusinessHelper.isAdvertCanDelivery and writes a relation only when no matching one exists,
 * so repeated calls leave one row.
 */
package kd.tsc.tsirm.business.application.service;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.business.domain.advert.service.AdvertBusinessHelper;
import kd.tsc.tsirm.common.enums.advert.UserAdvertRelTypeEnum;

/**
 * 员工简历、任职、投递与收藏，读写 tsirm_empcv、hrpi_assignment、tsirm_empdelivery、tsirm_appfile 与 tsirm_useradvertrel
 */
public class EmpCVApplicationServiceImpl implements IEmpCVApplicationService {

    /**
     * Static, so the three helpers are shared by every instance of this class.
     */
    private static final HRBaseServiceHelper EMP_CV = new HRBaseServiceHelper("tsirm_empcv");

    private static final HRBaseServiceHelper EMP_DELIVERY = new HRBaseServiceHelper("tsirm_empdelivery");

    private static final HRBaseServiceHelper USER_ADVERT_REL = new HRBaseServiceHelper("tsirm_useradvertrel");

    @Override
    public DynamicObject[] getEmpCVDyByEmpId(Long empId) {
        return EMP_CV.load("", new QFilter("employee", "=", empId).toArray());
    }

    @Override
    public DynamicObject getEmpCVDyById(long empCvId) {
        return EMP_CV.loadOne(empCvId);
    }

    @Override
    public long createCVFormPersonInfo(Long empId) {
        // The employee must exist: a null result makes the getString call below throw before
        // anything is saved.
        DynamicObject employee = new HRBaseServiceHelper("hrpi_employee").loadOne(empId);
        DynamicObject cv = EMP_CV.generateEmptyDynamicObject();
        cv.set("employee", employee);
        cv.set("name", employee.getString("name"));
        cv.set("createtime", new Date());
        // The first element of save's result, cast to Long, is returned as the new résumé id;
        // createtime is stamped from the server clock when the résumé is created.
        return (Long) EMP_CV.save(new DynamicObject[]{cv})[0];
    }

    @Override
    public DynamicObject[] getAssignmentByEmpId(long empId) {
        // Only assignments of this employee whose assignmentstatus equals "1" are returned.
        return new HRBaseServiceHelper("hrpi_assignment").load("",
                new QFilter[]{new QFilter("employee", "=", empId), new QFilter("assignmentstatus", "=", "1")});
    }

    @Override
    public DynamicObject[] getDeliveryRecordByEmpCvId(long empCvId) {
        return EMP_DELIVERY.load("", new QFilter("cv", "=", empCvId).toArray());
    }

    @Override
    public DynamicObject[] getDeliveryRecordByCvIdAndAdvertId(long cvId, long advertId) {
        return EMP_DELIVERY.load("",
                new QFilter[]{new QFilter("cv", "=", cvId), new QFilter("advert", "=", advertId)});
    }

    @Override
    public DynamicObject[] getDeliveryAppfileByEmpIdAndAdvertId(Long empId, long advertId) {
        // The advert is matched through the file's delivery reference (delivery.advert.id), not
        // through a field on the file itself.
        return new HRBaseServiceHelper("tsirm_appfile").load("",
                new QFilter[]{new QFilter("employee", "=", empId), new QFilter("delivery.advert.id", "=", advertId)});
    }

    @Override
    public List<Long> getCollectionAdvert() {
        // Only the advert field is loaded, enough to read advert.id; the list keeps one entry per
        // relation row, in query order.
        return Arrays.stream(USER_ADVERT_REL.load("advert", collectionOf(null)))
                .map(rel -> rel.getLong("advert.id")).collect(Collectors.toList());
    }

    @Override
    public boolean collectionAdvert(Long advertId) {
        if (!AdvertBusinessHelper.isAdvertCanDelivery(advertId)) {
            return false;
        }
        // A relation is added only when the user has none for this advert, so the method returns
        // true both when it saves a new row and when the advert was already saved.
        if (USER_ADVERT_REL.load("id", collectionOf(advertId)).length == 0) {
            DynamicObject rel = USER_ADVERT_REL.generateEmptyDynamicObject();
            // The owner is the current user from RequestContext, matching the user condition in
            // collectionOf so later reads and deletes find this row.
            rel.set("user", RequestContext.get().getCurrUserId());
            rel.set("advert", new HRBaseServiceHelper("tsirm_advert").loadOne(advertId));
            rel.set("type", UserAdvertRelTypeEnum.COLLECTION.getType());
            USER_ADVERT_REL.save(new DynamicObject[]{rel});
        }
        return true;
    }

    @Override
    public void unCollectionAdvert(Long advertId) {
        // With a null advertId, collectionOf leaves out the advert condition, so every saved
        // advert of the current user is deleted; with an id, only that advert's relation goes.
        USER_ADVERT_REL.deleteByFilter(collectionOf(advertId));
    }

    /**
     * 当前用户的收藏关系，给出广告时只取该广告的
     */
    private static QFilter[] collectionOf(Long advertId) {
        // Always restricted to the current user and the collection type, so relations of other
        // types in the same entity are not touched here.
        QFilter filter = new QFilter("user", "=", RequestContext.get().getCurrUserId())
                .and("type", "=", UserAdvertRelTypeEnum.COLLECTION.getType());
        // A null advertId means all adverts; getCollectionAdvert depends on this to list them,
        // while collectionAdvert needs the single-advert form.
        if (advertId != null) {
            filter.and("advert", "=", advertId);
        }
        return filter.toArray();
    }
}
