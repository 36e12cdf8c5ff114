// Stand-in for the host platform's dispatch to other apps' services (such as the AI side bar):
// nothing else runs here, so each call is recorded and answered with null.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

public final class DispatchServiceHelper {
    /** The calls made: app, cloud, service, method and the arguments. */
    public static final List<Object[]> INVOCATIONS = new ArrayList<>();

    private DispatchServiceHelper() {
    }

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
                                          Object... args) {
        INVOCATIONS.add(new Object[]{cloudId, appId, serviceName, methodName, args});
        return null;
    }
}
