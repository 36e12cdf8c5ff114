/*
 * Singleton that loads adverts from tsirm_advert, one by id or many by filter and field list, with
 * a new HRBaseServiceHelper per call.
 */
package kd.tsc.tsirm.business.domain.advert.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 招聘广告详情数据
 */
public final class AdvertDetailExDataHelper {

    private static final AdvertDetailExDataHelper INSTANCE = new AdvertDetailExDataHelper();

    private AdvertDetailExDataHelper() {
    }

    public static AdvertDetailExDataHelper getInstance() {
        return INSTANCE;
    }

    public DynamicObject queryAdvertDetail(long advertId) {
        return new HRBaseServiceHelper("tsirm_advert").loadOne(advertId);
    }

    public DynamicObject[] getAdvertListByFilter(QFilter[] filters, String selectFields) {
        // filters and selectFields pass unchanged to load.
        return new HRBaseServiceHelper("tsirm_advert").load(selectFields, filters);
    }
}
