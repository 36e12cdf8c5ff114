/*
 * Works out which recruitment positions the current user may view, from the view permission item
 * on the position entity. The organisation result becomes a filter on the creating organisation,
 * and listHavePermPosition turns that filter into position ids.
 */
package kd.tsc.tsirm.business.domain.position.service.permission;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;

/**
 * 招聘职位的数据权限
 */
public final class PositionPermService {

    private static final String DEFAULT_APP_ID = "2+TXFE9NU13A";

    private static final String PERM_ITEM_VIEW = "47150e89000000ac";

    private final String appId;

    private PositionPermService(String appId) {
        // A null app id falls back to DEFAULT_APP_ID. Each getInstance call builds a new instance.
        this.appId = appId == null ? DEFAULT_APP_ID : appId;
    }

    public static PositionPermService getInstance(String appId) {
        return new PositionPermService(appId);
    }

    /**
     * 当前用户可查看的职位的条件：创建组织在有权组织内；有全部组织权限时为 null
     */
    public QFilter getHavePermPositionQFilter() {
        AuthorizedOrgResult orgs = getPositionHasPermAdminOrgs();
        // Null means no restriction, so callers must not pass it straight to listHavePermPosition.
        return orgs.isHasAllOrgPerm() ? null : new QFilter("createorg", "in", orgs.getHasPermOrgs());
    }

    public List<Long> listHavePermPosition(QFilter filter) {
        // The filter must not be null, because toArray is called on it. Only the id field is
        // loaded.
        return Arrays.stream(new HRBaseServiceHelper("tsirm_position").load("id", filter.toArray()))
                .map(position -> position.getLong("id")).collect(Collectors.toList());
    }

    /**
     * 当前用户有招聘职位查看权限的行政组织
     */
    public AuthorizedOrgResult getPositionHasPermAdminOrgs() {
        HasPermOrgResult result = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), "01",
                appId, "tsirm_position", PERM_ITEM_VIEW);
        // The organisation ids are copied into a new list.
        return new AuthorizedOrgResult(result.hasAllOrgPerm(), new ArrayList<>(result.getHasPermOrgs()));
    }
}
