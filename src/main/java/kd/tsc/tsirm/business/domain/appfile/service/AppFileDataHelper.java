/*
 * Loads one application file by id by delegating to AppFileHelper.queryOne.
 */
package kd.tsc.tsirm.business.domain.appfile.service;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 应聘档案数据
 */
public final class AppFileDataHelper {

    private AppFileDataHelper() {
    }

    public static DynamicObject queryAppFileById(Long appFileId) {
        return AppFileHelper.queryOne(appFileId);
    }
}
