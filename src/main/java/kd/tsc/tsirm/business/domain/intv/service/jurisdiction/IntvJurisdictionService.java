/*
 * Singleton that decides whether the current user may view an interview record. It loads the
 * record from the entity named "tsirm_" plus the given type. It then grants access if the user is
 * the arranger, the handler of the linked application file, or any one of the listed interviewers.
 */
package kd.tsc.tsirm.business.domain.intv.service.jurisdiction;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 面试安排详情的查看范围：当前用户是面试安排人、面试官之一或应聘档案的处理人
 */
public final class IntvJurisdictionService {

    private static final IntvJurisdictionService INSTANCE = new IntvJurisdictionService();

    private IntvJurisdictionService() {
    }

    public static IntvJurisdictionService getInstance() {
        return INSTANCE;
    }

    /**
     * 当前用户能否查看该面试记录（type 为记录所在的实体，如 appfiletask），记录不存在时不能
     */
    public boolean isHasIntvJur(Long id, String type) {
        // A null id means no access, and no query is run.
        DynamicObject argIntv = id == null ? null : new HRBaseServiceHelper("tsirm_" + type).loadOne(id);
        if (argIntv == null) {
            return false;
        }
        long userId = RequestContext.get().getCurrUserId();
        // One matching role is enough, and the checks stop at the first match.
        return argIntv.getLong("interviewarranger.id") == userId || argIntv.getLong("appfile.handler.id") == userId
                || argIntv.getDynamicObjectCollection("intver").stream()
                .anyMatch(intver -> intver.getLong("fbasedataid.id") == userId);
    }
}
