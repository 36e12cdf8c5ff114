/*
 * Drives the external job list: it limits which adverts appear, narrows the filter pickers and
 * opens adverts read-only. setFilter drops the default main-org filter and rewrites any
 * recruiting-organisation condition into a condition over that organisation and its sub-organisations,
 * or removes the condition for the admin root. It always limits rows to the intreco channel and
 * status S. The filter-column and F7 hooks limit organisation choices to top-level organisations
 * and children of the admin root, and limit city choices to the cities of listed adverts. Card
 * links and bill opens both show the advert in view status.
 */
package kd.tsc.tsirm.formplugin.web.advert;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.tsc.tsrbd.business.infrastructure.client.org.service.IBizOrgUnitService;
import kd.tsc.tsrbd.common.constants.ChannelConstants;
import kd.tsc.tsrbd.common.util.PageUtils;

import org.apache.commons.lang3.ObjectUtils;

/**
 * 对外招聘-职位列表
 */
public final class OpenAdvertFilterList extends HRDataBaseList {
    private static final Log logger = LogFactory.getLog(OpenAdvertFilterList.class);

    public void filterContainerBeforeF7Select(final BeforeFilterF7SelectEvent args) {
        //招聘机构只显示根组织及其直接下级
        if ("adminorgsdpt.fbasedataid.id".equals(args.getFieldName())) {
            // Matches organisations whose parent id is 0 or is the admin root id. The serialized
            // filter is passed to the picker under bizQFilterKey.
            QFilter idFilter = new QFilter("parentorg.id", "=", 0L);
            idFilter.or(new QFilter("parentorg.id", "=", IBizOrgUnitService.getInstance().getAdminRootOrgId()));
            args.getCustomParams().put("bizQFilterKey", idFilter.toSerializedString());
        }
    }

    //以查看状态打开单据
    public void beforeShowBill(final BeforeShowBillFormEvent event) {
        BillShowParameter parameter = event.getParameter();
        // The page id is built from the advert pk, app id, form id and root page id.
        String pageId = PageUtils.getPageId(String.valueOf(parameter.getPkId()), parameter.getAppId(), parameter.getFormId(), parameter.getRootPageId());
        // Bill status and operation status are both set to VIEW so the advert opens read-only.
        parameter.setBillStatus(BillOperationStatus.VIEW);
        parameter.setStatus(OperationStatus.VIEW);
        parameter.setPageId(pageId);
    }

    @Override
    public void beforeBindData(final EventObject eventObject) {
        super.beforeBindData(eventObject);
        //更改页面名字
        this.updateTabName();
    }

    /**
     * 过滤数据
     */
    @Override
    public void setFilter(final SetFilterEvent filterEvent) {
        super.setFilter(filterEvent);
        //清除原有组织过滤条件
        filterEvent.setMainOrgQFilter(null);

        List<QFilter> qFilters = filterEvent.getQFilters();
        // Only the first condition on adminorgsdpt.fbasedataid.id is rewritten; any others stay as
        // they are.
        List<QFilter> qFilterList = qFilters.stream().filter(
                qFilter -> HRStringUtils.equals(qFilter.getProperty(), "adminorgsdpt.fbasedataid.id")).collect(Collectors.toList());

        if (qFilterList.size() > 0) {
            logger.info("OpenAdvertFilterList.setFilter.qFilterList>0");
            QFilter adminOrgFilter = qFilterList.get(0);
            Object value = adminOrgFilter.getValue();
            Long orgId = extractOrgId(value);
            // Choosing the admin root removes the organisation condition entirely, so adverts of
            // every organisation are listed.
            if (orgId != null && orgId.equals(IBizOrgUnitService.getInstance().getAdminRootOrgId())) {
                qFilters.remove(adminOrgFilter);
            } else if (orgId != null) {
                // 查询所选组织的下级组织
                List<Long> orgIdList = new ArrayList<>();
                orgIdList.add(orgId);
                // Calls the haos service for the sub-organisations of orgId as of the current
                // date. Each returned map carries a sub-organisation id under orgId.
                List<Map<String, Object>> result = (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService("haos",
                        "IHAOSBatchAdminOrgInfoQueryService", "querySubOrgToList",
                        new Object[]{orgIdList, new Date(), 1});

                Set<Long> subOrgIds = Sets.newHashSetWithExpectedSize(result.size());
                for (final Map<String, Object> orgMap : result) {
                    Object subOrgId = orgMap.get("orgId");
                    // Parses through toString so the id is read the same way whatever numeric type
                    // the service returns.
                    subOrgIds.add(Long.valueOf(subOrgId.toString()));
                }
                orgIdList.addAll(subOrgIds);
                qFilters.remove(adminOrgFilter);
                // The replacement condition uses the chosen organisation and its sub-organisations.
                // For example, if the service returns 11 and 12 for 10, the list filters on
                // "in (10, 11, 12)".
                adminOrgFilter = new QFilter("adminorgsdpt.fbasedataid.id", "in", orgIdList);
                qFilters.add(adminOrgFilter);
            }
        }
        //添加招聘广告过滤
        qFilters.add(new QFilter("channel", "=", ChannelConstants.INTRECO_CHANNEL_ID));
        // These two conditions are added on every call, whatever the user has filtered on.
        qFilters.add(new QFilter("advertstatus", "=", "S"));
        logger.info("OpenAdvertFilterList.setFilter.qFilters->{}", qFilters.toString());
    }

    /**
     * Takes a single Long or Integer, or the first element of a non-empty collection. Any other
     * value, including null, gives null, and setFilter then leaves the condition unchanged.
     */
    private Long extractOrgId(Object value) {
        if (value instanceof Long) {
            return (Long) value;
        } else if (value instanceof Integer) {
            return Long.parseLong(value.toString());
        } else if (value instanceof Collection) {
            Collection<?> collection = (Collection<?>) value;
            if (!collection.isEmpty()) {
                Object first = collection.iterator().next();
                if (first instanceof Long) {
                    return (Long) first;
                } else if (first instanceof Integer) {
                    return Long.parseLong(first.toString());
                }
            }
        }
        return null;
    }
    @Override
    public void filterContainerSearchClick(final FilterContainerSearchClickArgs args) {
        super.filterContainerSearchClick(args);
    }

    @Override
    public void filterColumnSetFilter(final SetFilterEvent args) {
        super.filterColumnSetFilter(args);
        String fieldName = args.getFieldName();
        if (HRStringUtils.equals(fieldName, "adminorgsdpt.fbasedataid.name")) {
            //招聘机构只显示根组织及其直接下级
            QFilter idFilter = new QFilter("parentorg", "=", 0L);
            idFilter.or(new QFilter("parentorg", "=", IBizOrgUnitService.getInstance().getAdminRootOrgId()));
            args.getQFilters().add(idFilter);
        } else if (HRStringUtils.equals(fieldName, "workaddrs.fbasedataid.city.name")) {
            // 查询工作地点中的城市
            DynamicObject[] workplaceDys = HRBaseServiceHelper.create("hbss_workplace")
                    .loadDynamicObjectArray(null);
            // Maps every workplace id to its city id so that advert work addresses can be turned
            // into cities.
            Map<Long, Long> workplaceCityMap = new HashMap<>(16);
            if (ObjectUtils.isNotEmpty(workplaceDys)) {
                for (final DynamicObject workplaceDy : workplaceDys) {
                    workplaceCityMap.put(workplaceDy.getLong("id"), workplaceDy.getLong("city.id"));
                }
            }
            // 查询该渠道下状态为S的招聘广告
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsirm_advertall");
            QFilter channel = new QFilter("channel", "=", ChannelConstants.INTRECO_CHANNEL_ID);
            QFilter advertStatus = new QFilter("advertstatus", "=", "S");
            // Uses the same channel and status conditions as setFilter, so the city choices come
            // from the adverts the list can show.
            DynamicObject[] adverts = serviceHelper.loadDynamicObjectArray(new QFilter[]{channel, advertStatus});
            // 收集这些招聘广告工作地点所在的城市
            Set<Long> cityIds = Sets.newHashSetWithExpectedSize(16);
            for (final DynamicObject advert : adverts) {
                DynamicObjectCollection workaddrs = advert.getDynamicObjectCollection("workaddrs");
                if (ObjectUtils.isNotEmpty(workaddrs)) {
                    for (final DynamicObject workaddr : workaddrs) {
                        // The value read is the workplace id, and the map turns it into the city id.
                        Long workplaceId = workaddr.getLong("fbasedataid.id");
                        cityIds.add(workplaceCityMap.get(workplaceId));
                    }
                }
            }
            // Limits the city choices to the collected city ids.
            args.getQFilters().add(new QFilter("id", "in", cityIds));
        }

    }

    @Override
    public void billListHyperLinkClick(final HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        String fieldName = args.getFieldName();
        Object focusRowPkId = this.getFocusRowPkId();
        if ("cardlistcolumnap".equals(fieldName)) {
            // Only the card column link is taken over. Cancelling the default handling lets the
            // advert open instead as tsirm_advertopen in a new main tab, in view status under app
            // hssc.
            args.setCancel(true);
            BaseShowParameter bsp = new BaseShowParameter();
            bsp.setFormId("tsirm_advertopen");
            bsp.setPkId(focusRowPkId);
            bsp.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            bsp.setBillStatus(BillOperationStatus.VIEW);
            bsp.setStatus(OperationStatus.VIEW);
            bsp.setAppId("hssc");
            this.getView().showForm(bsp);
        }
    }

    /**
     * 更新子页签名称
     */
    private void updateTabName() {
        String appId = this.getView().getFormShowParameter().getAppId();
        IFormView mainView = this.getView().getMainView();
        // When an app id, main view, app view or tab is missing, the method returns and the tab
        // name stays unchanged.
        if (appId == null || mainView == null) {
            return;
        }
        // The app view is looked up by the app id joined with the main view's page id.
        IFormView appView = SessionManager.getCurrent().getViewNoPlugin(
                this.getView().getFormShowParameter().getAppId() + this.getView().getMainView().getPageId());
        if (appView == null) {
            return;
        }
        Tab tab = appView.getControl("_submaintab_");
        if (tab == null) {
            return;
        }
        tab.updateTabName(this.getView().getPageId(), ResManager.loadKDString("我要应聘-在招职位列表", "OpenAdvertFilterList_0", "tsc-tsirm-formplugin", new Object[0]));
        // Sends the app view's change with this view's response so the renamed tab is shown.
        this.getView().sendFormAction(appView);
    }

}
