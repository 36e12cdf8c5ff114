/*
 * Backs the advert application list page. setFilter limits rows to positions the user may see,
 * using PositionPermService. filterContainerInit first adds an extra option to the createtime
 * filter. When the page was opened with a createtime custom parameter, it then maps that parameter
 * through DATE_ENUM_MAP to a default filter value. For each page of rows, beforePackageData
 * queries the channel entries of all shown adverts in one call and rebuilds idToChannelNameMap,
 * which packageData then reads per cell to fill the category column. Bill-number clicks and row
 * double clicks both open the advert through AdvertFormHelper instead of the default form.
 */
package kd.tsc.tsirm.formplugin.web.advert;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.list.IListColumn;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;
import kd.tsc.tsirm.business.domain.position.service.permission.PositionPermService;
import kd.tsc.tsrbd.business.domain.CommonDomain;
import kd.tsc.tsrbd.common.enums.DatePeriodEnum;

/**
 * 广告申请分页列表
 *
 */
public final class AdvertBillList extends HRCoreBaseBillList {

    /**
     * 广告ID与招聘渠道名称的映射
     */
    private Map<Long, String> idToChannelNameMap = new ConcurrentHashMap<>(16);

    /**
     * 初始化日期转换值Map
     *
     * @return 日期枚举Map
     */
    private static Map<String, String> createDateEnumMap() {

        // Keys are DatePeriodEnum codes as passed in the createtime custom parameter; values are
        // what setCommonFilterColumnsDefaultValue writes as the createtime column default.
        Map<String, String> map = new HashMap<>();
        map.put(DatePeriodEnum.TODAY.getCode(), "13");
        map.put(DatePeriodEnum.THIS_WEEK.getCode(), "10");
        map.put(DatePeriodEnum.THIS_MONTH.getCode(), "63");
        map.put(DatePeriodEnum.PAST_THREE_MONTH.getCode(), "24");
        // ONE_YEAR is a compile-time constant, so its literal is used here even though the field is
        // declared after DATE_ENUM_MAP; it is also the value of the option that
        // changeCommonFilterItem adds to createtime.
        map.put(DatePeriodEnum.PAST_ONE_YEAR.getCode(), ONE_YEAR);
        return map;
    }

    /**
     * 日期枚举的值转换和编码转换
     */
    private static final Map<String, String> DATE_ENUM_MAP = Collections.unmodifiableMap(createDateEnumMap());

    /**
     * 一年内
     */
    public static final String ONE_YEAR = "68";

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        PositionPermService positionPermService = PositionPermService.getInstance(null);
        //限制申请职位的权限
        QFilter qFilter = positionPermService.getHavePermPositionQFilter();
        // A null filter means no position restriction applies, so no custom filter is added;
        // otherwise rows are kept only when their position.id is among the permitted position ids.
        if (qFilter != null) {
            List<Long> hasPermPositionIds = positionPermService.listHavePermPosition(qFilter);
            setFilterEvent.addCustomQFilter(new QFilter("position.id", "in", hasPermPositionIds));
        }
    }

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        super.beforeCreateListColumns(args);
        List<IListColumn> listColumns = args.getListColumns();
        // Marks the second column (index 1) as fixed; the list must hold at least two columns, or
        // get throws.
        listColumns.get(1).setFixed(true);
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        // Options are changed before defaults are set, so the ONE_YEAR option exists on createtime by
        // the time PAST_ONE_YEAR makes ONE_YEAR its default.
        List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();


        // 修改公共过滤条件
        changeCommonFilterItem(commonFilterColumns);

        // 设置公共过滤条件默认值
        setCommonFilterColumnsDefaultValue(commonFilterColumns);

    }

    /**
     * 设置公共过滤条件默认值
     *
     * @param commonFilterColumns 公共过滤条件
     */
    private void setCommonFilterColumnsDefaultValue(List<FilterColumn> commonFilterColumns) {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // Both defaults depend on this parameter: when it is missing or empty nothing changes, so
        // the billstatus default of B, G and D is set only on pages opened with a createtime
        // parameter.
        String createTime = (String) formShowParameter.getCustomParam("createtime");

        if (HRStringUtils.isNotEmpty(createTime)) {
            for (FilterColumn filterColumn : commonFilterColumns) {
                String fieldName = filterColumn.getFieldName();
                // 设置创建时间默认值
                if ("createtime".equals(fieldName)) {
                    // Example: a parameter equal to the code of DatePeriodEnum.PAST_ONE_YEAR looks
                    // up ONE_YEAR and sets it as the only default; a code not in the map gives null
                    // and leaves the column untouched.
                    String defaultCreateTime = DATE_ENUM_MAP.get(createTime);
                    if (HRStringUtils.isNotEmpty(defaultCreateTime)) {
                        filterColumn.setDefaultValues(new Object[]{defaultCreateTime});
                    }
                } else if ("billstatus".equals(fieldName)) {
                    // 设置单据状态默认值为"B,G,D"
                    filterColumn.setDefaultValues(new Object[]{"B", "G", "D"});
                }
            }
        }
    }

    /**
     * 改造公共筛选
     *
     * @param commonFilterColumns 公共过滤条件
     */
    private void changeCommonFilterItem(List<FilterColumn> commonFilterColumns) {
        //处理日期条件
        for (FilterColumn commonFilterColumn : commonFilterColumns) {
            String fieldName = commonFilterColumn.getFieldName();
            // Each common filter column is cast to CommonFilterColumn to reach its combo items;
            // only createtime gets an item appended, with ONE_YEAR as value and its one-year caption,
            // while billstatus and every other field are left as they are.
            List<ComboItem> comboItems = ((CommonFilterColumn) commonFilterColumn).getComboItems();
            // 改造创建日期字段
            switch (fieldName) {
                case "createtime":
                    comboItems.add(new ComboItem(new LocaleString(ResManager.loadKDString("一年内", "AdvertBillList_0",
                            "tsc-tsirm-formplugin", new Object[0])), ONE_YEAR));
                    break;
                case "billstatus":
                    break;
                default:
            }
        }


    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        String fieldName = args.getFieldName();
        if (HRStringUtils.equals(fieldName, "billno")) {
            // Cancelling stops the default link handling, so only the advert detail opens, in view
            // status, for the focused row's primary key.
            args.setCancel(true);
            Long primaryKeyValue = (Long) this.getFocusRowPkId();
            AdvertFormHelper.getInstance().openAdvertApprovalDetailPage(this.getView(), primaryKeyValue);

        }
    }

    @Override
    public void listRowDoubleClick(ListRowClickEvent evt) {
        super.listRowDoubleClick(evt);
        // super runs first, then the default open is cancelled and the clicked row's primary key
        // is opened in view status through AdvertFormHelper instead.
        evt.setCancel(true);
        ListSelectedRow currentListSelectedRow = evt.getCurrentListSelectedRow();
        Long primaryKeyValue = (Long) currentListSelectedRow.getPrimaryKeyValue();
        AdvertFormHelper.getInstance().openAdvertApprovalDetailPage(this.getView(), primaryKeyValue);

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // Refreshes after the delete operation whatever its result, so the list reloads its rows.
        if (HRStringUtils.equals(operateKey, "advertlistdelete")) {
            this.getView().invokeOperation("refresh");
        }
    }

    public void packageData(PackageDataEvent e) {
        super.packageData(e);
        // 当前数据行，可强转DynamicObject
        DynamicObject rowData = e.getRowData();
        // 获取字段名，也可以是其他信息
        AbstractColumnDesc source = (AbstractColumnDesc) e.getSource();
        // 检查字段，渠道列显示该行广告的招聘渠道名称
        String fieldKey = source.getFieldKey();
        // The text comes from idToChannelNameMap, which beforePackageData fills for the current
        // page; an id missing from the map gives a null format value.
        if (HRStringUtils.equals(fieldKey, "category")) {
            String channelName = idToChannelNameMap.get(rowData.getLong("id"));
            e.setFormatValue(channelName);
        }

    }

    public void beforePackageData(BeforePackageDataEvent e) {
        super.beforePackageData(e);
        // 获取所有行的数据
        DynamicObjectCollection pageData = e.getPageData();
        // Collects the ids of every row on this page so that one query fetches all their channel
        // entries instead of one query per row.
        List<Long> ids = pageData.stream().map(p -> p.getLong("id")).collect(Collectors.toList());
        // Each advert returned becomes one map entry: its id maps to the channel names of its
        // entryentity rows joined by commas. For example, two rows with channels A and B give
        // "A,B", and an advert with no entries gives an empty string. The map is replaced for
        // every page, so it holds only the rows being packaged.
        CommonDomain advertService = new CommonDomain("tsirm_advertbill");
        //指定关联字段

        DynamicObject[] advertBillDys = advertService.query("entryentity.channel", new QFilter[]{
                new QFilter("id", "in", ids)
        });
        // 一次性查询当前页所有广告的渠道，再按每一行的id匹配
        idToChannelNameMap = Arrays.stream(advertBillDys).collect(Collectors.toMap(
                //key
                advert -> advert.getLong("id"),
                //value
                advert -> advert.getDynamicObjectCollection("entryentity").stream().map(entryRow -> entryRow.getString("channel.name")).collect(Collectors.joining(",")),
                //key重复时保留已有值
                (existing, replacement) -> existing));
    }


}
