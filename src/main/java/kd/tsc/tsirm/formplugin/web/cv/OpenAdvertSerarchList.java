/*
 * Adds keyword search to a list of open internal-recruitment adverts. Text from the search box, or
 * a firstOpenKey passed in on opening, goes through filterList, which stores it in the page cache
 * under "searchKey". For non-blank text, filterList also stores a map from city name to workplace
 * IDs in cachedWorkAddrIds. setFilter later reads both values and rebuilds the list query. Besides
 * the keywords, setFilter widens an admin-org condition to cover sub-organizations and always adds
 * the default channel and status conditions. The page cache keeps flags that decide when the
 * search box is filled or the filter is re-applied.
 */
package kd.tsc.tsirm.formplugin.web.cv;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.Search;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.tsc.tsrbd.business.infrastructure.client.org.service.IBizOrgUnitService;
import kd.tsc.tsrbd.common.constants.ChannelConstants;

/**
 * Implements SearchEnterListener so that pressing Enter in the search box runs search() and
 * re-filters the list.
 */
public final class OpenAdvertSerarchList extends HRDataBaseList implements SearchEnterListener {
    /**
     * 缓存地址名称 <-> 地址ID
     */
    private Map<String, List<Long>> cachedWorkAddrIds;

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Forms without the search control register no listeners, so the buttonap click handler is
        // only wired when a search box exists.
        Search search = getView().getControl("searchap");
        if (search == null){
            return;
        }
        search.addEnterListener(this);
        this.addClickListeners("buttonap");
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        //点击对于不同的按钮进行不同的操作
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        //点击按钮buttonap的动作
        if (HRStringUtils.equals(key, "buttonap")) {
            //获取搜索参数
            FormShowParameter formShowParameter = this.getView().getFormShowParameter();
            Search searchap = this.getControl("searchap");
            String text = searchap.getSearchKey();
            //记录已点击过
            getView().getPageCache().put("pageClick","1");
            this.filterList(text);
            // The list is refreshed explicitly only when the text is blank or differs from the
            // "searchkey" custom parameter passed in on opening.
            if (HRStringUtils.isBlank(text) || !text.equals(formShowParameter.getCustomParams().get("searchkey"))){
                BillList billList = this.getControl("billlistap");
                billList.refreshData();
            }
            //清空搜索框填充标记
            IPageCache pageCache = getView().getPageCache();
            // Removing the lowercase "searchkey" fill marker makes the next afterBindData treat
            // the box as unfilled, so a non-empty search key is filtered again.
            pageCache.remove("searchkey");
            this.getView().updateView("billlistap");
        }
    }

    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        Search searchap = this.getControl("searchap");
        IPageCache pageCache = this.getView().getPageCache();
        //对于没有搜索框的进行过滤
        if (null == searchap && HRStringUtils.isBlank(pageCache.get("homePage"))){
            pageCache.put("homePage","1");
            this.filterList("");
            return;
        }else if(null == searchap){
            return;
        }
        String searchKey = searchap.getSearchKey(); //从列表页面获取之前的搜索的数据
        String fillMarker = pageCache.get("searchkey");
        //判断启动的搜索框数据填充一次
        if (HRStringUtils.isBlank(fillMarker)) {
            // The marker is read into fillMarker before it is set, so the checks below still see
            // the first-time state during this call.
            pageCache.put("searchkey", "1"); //加入缓存判断在第一次启动窗口需要填充
        }
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        //获取前面传递的数据
        String firstOpenKey = (String) formShowParameter.getCustomParam("firstOpenKey");
        // The firstOpenKey is used only on the first fill, while the box is empty, a key was
        // passed in and the user has not clicked search yet.
        if (HRStringUtils.isBlank(fillMarker) && HRStringUtils.isBlank(searchKey) &&
                HRStringUtils.isNotEmpty(firstOpenKey) &&
                HRStringUtils.isBlank(getView().getPageCache().get("pageClick"))) {
            searchap.setSearchKey(firstOpenKey);
            // Removing the custom parameter stops the opening key from being re-applied on later
            // binds.
            formShowParameter.getCustomParams().remove("firstOpenKey");
            this.filterList(firstOpenKey);
            return;
        }
        // The text already in the box is re-applied only while the fill marker was unset, for
        // example after a click has cleared it.
        if (!HRStringUtils.isEmpty(searchKey) && HRStringUtils.isEmpty(fillMarker)) {
            searchap.setSearchKey(searchKey);
            this.filterList(searchKey);
        }
    }

    @Override
    public void search(SearchEnterEvent searchEnterEvent) {
        //获取模糊搜索后的值进行过滤
        String text = searchEnterEvent.getText();
        // Enter in the box filters by the text carried in the event, not by rereading the control.
        this.filterList(text);
    }

    @Override
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
        // A search from the filter container also re-applies the current search-box text, so the
        // keywords stay combined with the container's conditions.
        super.filterContainerSearchClick(args);
        Search searchap = this.getControl("searchap");
        String text = searchap.getSearchKey();
        this.filterList(text);
    }

    @Override
    public void filterContainerAfterSearchClick(FilterContainerSearchClickArgs args) {
        super.filterContainerAfterSearchClick(args);
    }

    private void filterList(String text) {
        // A null key is treated as "", so the cache never receives null.
        if (HRStringUtils.isEmpty(text)) {
            text = "";
        }
        // Written under "searchKey" with a capital K, which is the key setFilter reads. It is
        // separate from the lowercase "searchkey" fill marker.
        this.getView().getPageCache().put("searchKey", text);
        if (HRStringUtils.isBlank(text)) {
            // Blank text clears the city lookup so that setFilter adds no workplace conditions.
            cachedWorkAddrIds = null;
        } else {
            // Keywords are split on single spaces. For "east sales" the city lookup is searched
            // for both "east" and "sales".
            String[] searchKeys = text.split(" ");
            cachedWorkAddrIds = this.getWorkAddrIds(searchKeys);
        }
        this.getView().updateView("billlistap");
    }

    /**
     * 获取地址名称与地址ID的对应关系
     *
     * @param searchKeys 搜索关键字
     * @return 城市名称包含任一关键字的工作地点：城市名称 -> 工作地点ID列表
     */
    private Map<String, List<Long>> getWorkAddrIds(final String[] searchKeys) {
        // Queries workplaces whose city name matches any keyword and groups their IDs by city
        // name, for example {"East City" -> [11, 12]}.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbss_workplace");
        List<QFilter> filterList = Lists.newArrayList();
        Arrays.stream(searchKeys)
                .forEach(searchKey -> {
                    QFilter qFilter = new QFilter("city.name", QCP.like, "%" + searchKey + "%");
                    filterList.add(qFilter);
                });
        // filterList only calls this with non-blank text, so the split yields at least one element
        // and get(0) exists. The later conditions are OR-ed onto it.
        QFilter qFilter = filterList.get(0);
        for (int i = 1; i < filterList.size(); i++) {
            qFilter = qFilter.or(filterList.get(i));
        }
        DynamicObject[] workAddrs = serviceHelper.query("id, city", new QFilter[]{qFilter});
        Map<String, List<Long>> result = Maps.newHashMapWithExpectedSize(workAddrs.length);
        for (DynamicObject workAddr : workAddrs) {
            String key = workAddr.getString("city.name");
            long id = workAddr.getLong("id");
            // Workplaces sharing a city name accumulate in the same list; a new list is created
            // only on the first hit for that name.
            List<Long> ids = result.get(key);
            if (CollectionUtils.isEmpty(ids)) {
                ids = Lists.newArrayListWithCapacity(16);
            }
            ids.add(id);
            result.put(key, ids);
        }
        return result;
    }

    /**
     * Rebuilds the list conditions in three steps: widen the admin-org condition, add the default
     * channel and status, then AND the keyword groups.
     */
    @Override
    public void setFilter(SetFilterEvent filterEvent) {
        // 此处不要调用父类的setFilter方法
        List<QFilter> qFilters = filterEvent.getQFilters();

        // 诊断日志：输入条件
        Log LOG = LogFactory.getLog(OpenAdvertSerarchList.class);
        LOG.info("OpenAdvertSerarchList.setFilter called, original qFilters={}", qFilters);

        // 1. 使用org过滤条件过滤出正确的内部招聘广告
        List<QFilter> adminOrgFilters = qFilters.stream()
                .filter(qf -> HRStringUtils.equals(qf.getProperty(), "adminorgsdpt.fbasedataid.id"))
                .collect(Collectors.toList());

        LOG.info("OpenAdvertSerarchList.setFilter adminOrgFilters size={}", adminOrgFilters.size());

        // Only the first condition on adminorgsdpt.fbasedataid.id is handled; any others stay in
        // the list unchanged.
        if (!adminOrgFilters.isEmpty()) {
            QFilter adminOrgFilter = adminOrgFilters.get(0);
            Object value = adminOrgFilter.getValue();
            // If no ID can be extracted, orgId is null and the original condition is left
            // untouched.
            Long orgId = extractOrgId(value);

            LOG.info("OpenAdvertSerarchList.setFilter orgId={}", orgId);

            if (orgId != null) {
                // For the admin root org the condition is dropped entirely, so adverts of every
                // organization are shown.
                if (orgId.equals(IBizOrgUnitService.getInstance().getAdminRootOrgId())) {
                    qFilters.remove(adminOrgFilter);
                    LOG.info("OpenAdvertSerarchList.setFilter removed adminOrgFilter for root org");
                } else {
                    // 获取该组织下的所有下属组织（包括自身）
                    List<Long> orgIdList = new ArrayList<>();
                    orgIdList.add(orgId);
                    // Asks the HAOS service for the org's subordinate organizations as of the
                    // current date. Each returned map carries an "orgId" entry.
                    List<Map<String, Object>> result = (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService(
                            "haos", "IHAOSBatchAdminOrgInfoQueryService",
                            "querySubOrgToList", new Object[]{orgIdList, new Date(), 1});

                    // The selected org itself is added too, so adverts attached directly to it
                    // match as well as those of its sub-organizations.
                    Set<Long> subOrgIds = Sets.newHashSetWithExpectedSize(result.size() + 1);
                    subOrgIds.add(orgId);
                    for (Map<String, Object> orgMap : result) {
                        Object subOrgId = orgMap.get("orgId");
                        subOrgIds.add(Long.valueOf(subOrgId.toString()));
                    }

                    // 移除原有的单组织过滤条件
                    qFilters.remove(adminOrgFilter);

                    // 查询属于该组织或下属组织的已开放内部招聘广告
                    HRBaseServiceHelper advertHelper = new HRBaseServiceHelper("tsirm_advertall");
                    QFilter channelFilter = new QFilter("channel", QCP.equals, ChannelConstants.INTRECO_CHANNEL_ID);
                    QFilter statusFilter = new QFilter("advertstatus", QCP.equals, "S");
                    // Loads every advert on the internal-recruitment channel with status "S". The
                    // org match below is checked in memory against the adminorgsdpt entries.
                    DynamicObject[] adverts = advertHelper.loadDynamicObjectArray(new QFilter[]{channelFilter, statusFilter});

                    Set<Long> advertIds = Sets.newHashSetWithExpectedSize(adverts.length);
                    for (DynamicObject advert : adverts) {
                        DynamicObjectCollection adminOrgEntries = advert.getDynamicObjectCollection("adminorgsdpt");
                        for (DynamicObject entry : adminOrgEntries) {
                            Long entryOrgId = entry.getLong("fbasedataid.id");
                            // One matching org entry is enough; break stops the scan so each
                            // advert is added once.
                            if (subOrgIds.contains(entryOrgId)) {
                                advertIds.add(advert.getLong("id"));
                                break;
                            }
                        }
                    }

                    LOG.info("OpenAdvertSerarchList.setFilter advertIds size={}", advertIds.size());
                    // With no matching adverts, the condition id = -1 is added instead, so the
                    // list shows no rows rather than losing the org restriction.
                    if (!advertIds.isEmpty()) {
                        qFilters.add(new QFilter("id", QCP.in, advertIds));
                    } else {
                        // 没有匹配的广告，不展示任何数据
                        qFilters.add(new QFilter("id", QCP.equals, -1L));
                    }
                }
            }
        }

        // 2. 添加默认过滤条件：渠道、状态
        boolean hasChannelFilter = qFilters.stream()
                .anyMatch(qf -> HRStringUtils.equals(qf.getProperty(), "channel"));
        boolean hasStatusFilter = qFilters.stream()
                .anyMatch(qf -> HRStringUtils.equals(qf.getProperty(), "advertstatus"));

        // Channel and status defaults are added only when no condition on that property exists
        // yet, so a condition already present is not duplicated.
        if (!hasChannelFilter) {
            qFilters.add(new QFilter("channel", QCP.equals, ChannelConstants.INTRECO_CHANNEL_ID));
        }
        if (!hasStatusFilter) {
            qFilters.add(new QFilter("advertstatus", QCP.equals, "S"));
        }

        LOG.info("OpenAdvertSerarchList.setFilter after default filters qFilters={}", qFilters);

        // 3. 搜索框按空格拆分关键字，关键字之间为"和"关系；
        //      每个关键字匹配名称、岗位编码、行政组织名称或工作地点（"或"关系）
        String text = getView().getPageCache().get("searchKey");
        // The keyword text comes from the page cache that filterList wrote. When it is blank, only
        // the org and default conditions apply.
        if (HRStringUtils.isBlank(text)) {
            LOG.info("OpenAdvertSerarchList.setFilter searchKey is blank, return");
            return;
        }
        String[] searchKeys = text.split(" ");
        // A later request gets a new plug-in without the city lookup, so it is built again from
        // the cached text.
        if (cachedWorkAddrIds == null) {
            cachedWorkAddrIds = this.getWorkAddrIds(searchKeys);
        }
        List<QFilter> filters = Lists.newArrayListWithCapacity(16);
        // Empty pieces left by repeated spaces are skipped. Each remaining keyword becomes one OR
        // group over full name, position number and admin-org name.
        Arrays.stream(searchKeys).forEach(searchKey -> {
            if (HRStringUtils.isBlank(searchKey)) {
                return;
            }
            QFilter qFilter = new QFilter("fullname", QCP.like, "%" + searchKey + "%");
            qFilter = qFilter.or("position.number", QCP.like, "%" + searchKey + "%");
            qFilter = qFilter.or("adminorgsdpt.fbasedataid.name", QCP.like, "%" + searchKey + "%");
            // A workplace condition is added for every cached city whose name contains the
            // keyword. For "east", the city "East City" adds workaddrs in [11, 12].
            if (cachedWorkAddrIds != null) {
                for (Map.Entry<String, List<Long>> entry : cachedWorkAddrIds.entrySet()) {
                    if (entry.getKey().contains(searchKey)) {
                        qFilter = qFilter.or("workaddrs.fbasedataid", QCP.in, entry.getValue());
                    }
                }
            }
            filters.add(qFilter);
        });

        // The groups are AND-ed, so for "east sales" an advert must match both "east" and "sales"
        // in at least one field each.
        if (!filters.isEmpty()) {
            QFilter qFilter = filters.get(0);
            for (int i = 1; i < filters.size(); i++) {
                qFilter = qFilter.and(filters.get(i));
            }
            qFilters.add(qFilter);
        }
    }

    /**
     * 从不同格式的值中提取组织ID
     */
    private Long extractOrgId(Object value) {
        // Accepts a Long, an Integer, or a non-empty collection, from which only the first element
        // is used: [101L, 102L] gives 101. Any other shape gives null.
        if (value instanceof Long) {
            return (Long) value;
        } else if (value instanceof Integer) {
            return Long.parseLong(value.toString());
        } else if (value instanceof Collection && !((Collection<?>) value).isEmpty()) {
            Object first = ((Collection<?>) value).iterator().next();
            if (first instanceof Long) {
                return (Long) first;
            } else if (first instanceof Integer) {
                return Long.parseLong(first.toString());
            }
        }
        return null;
    }
}
