// Stand-in for the host platform's user service: the current user, and a user's main organisation
// as its bos_user record holds it (mainorg).
package kd.bos.servicehelper.user;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.orm.query.QFilter;

public final class UserServiceHelper {
    private UserServiceHelper() {
    }

    public static long getCurrentUserId() {
        return RequestContext.get().getCurrUserId();
    }

    /** The user's main organisation, 0 when the user or its organisation is unknown. */
    public static long getUserMainOrgId(long userId) {
        List<DynamicObject> users = DataStore.load("bos_user", new QFilter("id", "=", userId).toArray(), null);
        return users.isEmpty() ? 0L : users.get(0).getLong("mainorg");
    }
}
