// Replacement for the base-data application: reads the recruitment app's parameters, which the
// parameter form (tsirm_paramconfig) saves; the parameters are kept once for the whole app here.
package kd.tsc.tsrbd.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public final class AppConfigUtil {
    private AppConfigUtil() {
    }

    /** The saved value of the parameter, or null while none is saved. */
    public static Object getTsirmAppParam(String key, long orgId) {
        DynamicObject[] params = new HRBaseServiceHelper("tsirm_paramconfig").load(key, null);
        return params.length == 0 ? null : params[0].get(key);
    }
}
