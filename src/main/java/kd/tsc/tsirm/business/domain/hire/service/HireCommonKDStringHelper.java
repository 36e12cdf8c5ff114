/*
 * Builds the localized message that limits how many rows can be selected at once.
 */
package kd.tsc.tsirm.business.domain.hire.service;

import kd.bos.dataentity.resource.ResManager;

/**
 * 录用审批多语言文本
 */
public final class HireCommonKDStringHelper {

    private HireCommonKDStringHelper() {
    }

    public static String getRowLimit(int limit) {
        // The limit is passed as a string argument that fills {0} in the template.
        return ResManager.loadKDString("每次最多只能选择{0}条数据。", "HireCommonKDStringHelper_0",
                "tsc-tsirm-business", String.valueOf(limit));
    }
}
