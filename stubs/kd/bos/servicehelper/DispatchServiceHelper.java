// Stand-in for the host platform's dispatch to other apps' services. No other app runs here: each
// call is recorded; the AI chat (callGPT) answers from its input, handing the input text back;
// every other call is answered with null.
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
        return "callGPT".equals(methodName) ? args[args.length - 1] : null;
    }
}
