/*
 * Finds the recruitment channel behind an application file by following two references: the file's
 * résumé (appres) is reloaded from tsirm_rsm, and that résumé's delivery.recruchnlnm is returned,
 * with null whenever a link is missing.
 */
package kd.tsc.tsirm.business.application.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 招聘渠道：应聘档案的简历（appres，tsirm_rsm）所在投递记录的渠道（delivery.recruchnlnm）
 */
public class RecruchnlnmApplicationServiceImpl implements IRecruchnlnmApplicationService {

    @Override
    public DynamicObject getRecruchnlnmByappfileId(long appFileId) {
        DynamicObject appFile = new HRBaseServiceHelper("tsirm_appfile").loadOne(appFileId);
        // A missing file or a file without a résumé ends the lookup with null before tsirm_rsm is
        // queried.
        if (appFile == null || appFile.getDynamicObject("appres") == null) {
            return null;
        }
        DynamicObject resume = new HRBaseServiceHelper("tsirm_rsm").loadOne(appFile.getLong("appres.id"));
        // A résumé id that no longer loads also yields null.
        return resume == null ? null : resume.getDynamicObject("delivery.recruchnlnm");
    }
}
