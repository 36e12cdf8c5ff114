// Replacement for the base-data application: the current request's user and organisation.
package kd.tsc.tsrbd.common.util;

import kd.bos.context.RequestContext;

public final class TSCRequestContext {
    private TSCRequestContext() {
    }

    public static long getUserId() {
        return RequestContext.get().getCurrUserId();
    }

    public static Long getOrgId() {
        return RequestContext.get().getOrgId();
    }
}
