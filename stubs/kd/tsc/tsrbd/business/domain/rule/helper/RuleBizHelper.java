// Replacement for the base-data application: the organisations of the current user.
package kd.tsc.tsrbd.business.domain.rule.helper;

import java.util.Collections;
import java.util.List;

import kd.bos.context.RequestContext;

public final class RuleBizHelper {
    private RuleBizHelper() {
    }

    public static List<Long> getOrgByUserId() {
        return Collections.singletonList(RequestContext.get().getOrgId());
    }
}
