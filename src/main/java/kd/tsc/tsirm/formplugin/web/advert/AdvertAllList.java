/*
 * Drives the advert list. Start is limited to a single selected row, and the list is redrawn after
 * the successful operations named in needRefreshOperateKeys. A successful start opens a new
 * publication bill for the selected advert. Clicks on the position number or bill number links are
 * replaced by opening that position or bill in a new tab. Every query gets a default filter, plus
 * a position filter when a positionid parameter is passed. The common and scheme filter columns
 * are tailored with defaults taken from the show parameters and with trimmed choice lists.
 */
package kd.tsc.tsirm.formplugin.web.advert;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.SchemeFilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.operate.FormOperate;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;
import kd.tsc.tsirm.business.domain.advert.service.AdvertBusinessHelper;
import kd.tsc.tsirm.business.domain.advert.service.AdvertTplExDataHelper;
import kd.tsc.tsrbd.common.util.TSCRequestContext;

public final class AdvertAllList extends HRCoreBaseBillList {

    /**
     * 需要刷新的操作ID
     */
    private static final List<String> needRefreshOperateKeys = Lists.newArrayList("top", "untop", "urgent", "unurgent", "startadvert", "stopadvert", "refreashadvert");

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        // 启用时只允许选择单条数据
        if ("startadvert".equals(operateKey)) {
            // More than one selected row cancels start with a tip; a single row, no rows or a null
            // collection pass this check.
            ListSelectedRowCollection listSelectedRows = ((ListView) this.getView()).getSelectedRows();
            if (listSelectedRows != null && listSelectedRows.size() > 1) {
                this.getView().showTipNotification(ResManager.loadKDString("只支持选择单条数据启用。", "AdvertAllList_0", "tsc-tsirm-formplugin", new Object[0]));
                args.setCancel(true);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        OperationResult operationResult = args.getOperationResult();
        // Only a successful operation result triggers the redraw; a null result counts as not
        // successful.
        if (operationResult != null && operationResult.isSuccess()) {
            if (needRefreshOperateKeys.contains(operateKey)) {
                this.getView().updateView("billlistap");
            }
        }
        if ("startadvert".equals(operateKey) && operationResult != null && operationResult.isSuccess()) {
            // The first selected row is used, and since start was cancelled above for multi-row
            // selections it is the only one.
            ListSelectedRowCollection selectedRows = ((ListView) this.getView()).getSelectedRows();
            // The primary key is converted through toString and parsed as a long, so it must print
            // as a plain number.
            Long selectedAdvertId = Long.parseLong(selectedRows.get(0).getPrimaryKeyValue().toString());
            DynamicObject advert = AdvertTplExDataHelper.getInstance().queryAdvert(selectedAdvertId);
            long advertId = advert.getLong("id");
            long channelId = advert.getLong("channel_id");
            long advertBillId = advert.getLong("approvalid");
            // 打开一张新的发布单
            BillShowParameter billShowParameter = new BillShowParameter();
            billShowParameter.setFormId("tsirm_advertbill");
            // 发布单在新页签中打开
            billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            billShowParameter.setStatus(OperationStatus.ADDNEW);
            //给其他参数赋值
            billShowParameter.setCustomParam("advertId", String.valueOf(advertId));
            // Unlike the edit form, the list also passes the channel id, alongside the advert id
            // and its current bill id.
            billShowParameter.setCustomParam("channel", String.valueOf(channelId));
            //详情的id
            billShowParameter.setCustomParam("approvalid", String.valueOf(advertBillId));
            //不允许修改渠道
            billShowParameter.setCustomParam("channel_modification_not_allowed","1");
            this.getView().showForm(billShowParameter);
        }
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        String fieldName = args.getFieldName();
        //当前焦点行的主键
        Long primaryKeyValue = (Long) this.getFocusRowPkId();
        if ("position_number".equals(fieldName)) {
            // Cancelling stops the default hyperlink handling, and the position form is opened in
            // view mode in its place.
            args.setCancel(true);
            DynamicObject advertObj = AdvertTplExDataHelper.getInstance().queryAdvert(primaryKeyValue);
            long positionId = advertObj.getLong("position.id");
            BaseShowParameter baseShowParameter = new BaseShowParameter();
            baseShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            baseShowParameter.setFormId("tsirm_position");
            baseShowParameter.setStatus(OperationStatus.VIEW);
            FormShowParameter formShowParameter = this.getView().getFormShowParameter();
            String checkRightAppId = formShowParameter.getCheckRightAppId();
            // The position form receives the app id this list was permission-checked against.
            baseShowParameter.setCustomParam("checkRightAppId", checkRightAppId);
            baseShowParameter.setPkId(positionId);
            this.getView().showForm(baseShowParameter);
        }
        // Both the bill number column and the card column open the bill referenced by the advert's
        // approvalid, in view mode.
        if ("advbillno".equals(fieldName) || "cardlistcolumnap4".equals(fieldName)) {
            args.setCancel(true);
            DynamicObject advertObj = AdvertTplExDataHelper.getInstance().queryAdvert(primaryKeyValue);
            long billId = advertObj.getLong("approvalid");
            BaseShowParameter baseShowParameter = new BaseShowParameter();
            baseShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            baseShowParameter.setFormId("tsirm_advertbill");
            baseShowParameter.setStatus(OperationStatus.VIEW);
            baseShowParameter.setPkId(billId);
            this.getView().showForm(baseShowParameter);
        }
    }

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        // The default filter is always applied, and the position filter is added only when a
        // positionid custom parameter is present.
        setDefaultQFilter(setFilterEvent);
        Object positionId = this.getView().getFormShowParameter().getCustomParam("positionid");
        if (positionId == null) {
            return;
        }
        QFilter positionQFilter = new QFilter("position.id", "=", positionId);
        setFilterEvent.getQFilters().add(positionQFilter);
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
        changeCommonFilterItem(commonFilterColumns);
        changeSchemeFilterColumn(args);
    }

    /**
     * 调整方案过滤中招聘职位状态的下拉项
     */
    private void changeSchemeFilterColumn(FilterContainerInitArgs args) {
        // Among the scheme filter columns, only the position status column is changed, keeping the
        // same status choices as the common filter.
        List<FilterColumn> schemeFilterColumns = args.getSchemeFilterColumns();
        for (FilterColumn schemeFilterColumn : schemeFilterColumns) {
            // 招聘职位的状态只保留部分可选项
            String filterColumnFieldName = schemeFilterColumn.getFieldName();
            if ("position.positionstatus".equals(filterColumnFieldName)) {
                List<ComboItem> comboItems = ((SchemeFilterColumn) schemeFilterColumn).getComboItems();
                setRecruitPositionStatus(comboItems);
            }
        }
    }

    private void setDefaultQFilter(SetFilterEvent setFilterEvent) {
        // The helper supplies the base filter every list query starts from.
        QFilter defaultFilter = AdvertBusinessHelper.getAdvListDefaultFilter();
        setFilterEvent.addCustomQFilter(defaultFilter);
    }

    private void changeCommonFilterItem(List<FilterColumn> commonFilterColumns) {
        for (FilterColumn commonFilterColumn : commonFilterColumns) {
            String fieldName = commonFilterColumn.getFieldName();
            // Every common column is cast to CommonFilterColumn before the switch, so the list
            // must only hold that type.
            List<ComboItem> comboItems = ((CommonFilterColumn) commonFilterColumn).getComboItems();
            switch (fieldName) {
                case "createorg.name":
                    //默认招聘管理组织
                    Object customParam = this.getView().getFormShowParameter().getCustomParam("createorg");
                    // The org default starts from the request context's org and is replaced by the
                    // createorg parameter when it is an Integer or Long; other types are ignored.
                    // For example, Integer 1001 becomes 1001L.
                    Long createOrgId = TSCRequestContext.getOrgId();
                    if (!Objects.isNull(customParam)) {
                        if (customParam instanceof Integer) {
                            createOrgId = Long.valueOf(String.valueOf(customParam));
                        }else if (customParam instanceof Long) {
                            createOrgId = (Long) customParam;
                        }
                    }
                    List<Long> userAllPermOrgIds = AdvertTplExDataHelper.getAllPermOrgIds("tsirm_position");
                    // The default is set only when the chosen org is among those the user may
                    // access for tsirm_position; otherwise no default is set.
                    if (userAllPermOrgIds.contains(createOrgId)) {
                        commonFilterColumn.setDefaultValue(String.valueOf(createOrgId));
                    }
                    break;
                case "position.positionstatus":
                    // 招聘职位的状态只保留部分可选项
                    setRecruitPositionStatus(comboItems);
                    break;
                case "position.name":
                    Object positionId = this.getView().getFormShowParameter().getCustomParam("positionid");
                    if (positionId == null) {
                        break;
                    }
                    // The position name filter is defaulted from the positionid parameter, as a
                    // string.
                    commonFilterColumn.setDefaultValues(new Object[]{positionId.toString()});
                    break;
                case "recruscene.number":
                    //招聘场景设为单选
                    ((CommonFilterColumn) commonFilterColumn).setMulti(false);
                    setRecruceneType(comboItems);
                    break;
                case "advertstatus":
                    //以传入的发布状态作为默认过滤
                    String pubStatus = (String) this.getView().getFormShowParameter().getCustomParam(fieldName);
                    if (HRStringUtils.isNotEmpty(pubStatus)) {
                        String[] statuses = pubStatus.split(",");
                        List<Object> statusList = Lists.newArrayListWithExpectedSize(statuses.length);
                        statusList.addAll(Arrays.asList(statuses));
                        commonFilterColumn.setDefaultValues(statusList);
                    }
                    break;
                case "enddate":
                case "startdate":
                    //以传入的开始、结束日期作为默认过滤
                    String defaultDate = (String) this.getView().getFormShowParameter().getCustomParam(fieldName);
                    if (HRStringUtils.isNotEmpty(defaultDate)) {
                        commonFilterColumn.setDefaultValue(defaultDate);
                    }
                    break;
            }
        }
    }

    private void setRecruitPositionStatus(List<ComboItem> comboItems) {
        // The list is changed in place, keeping only the items whose values are A, C, D or G.
        comboItems.removeIf(comboItem -> !HRStringUtils.equals(comboItem.getValue(), "A") &&
                !HRStringUtils.equals(comboItem.getValue(), "C") &&
                !HRStringUtils.equals(comboItem.getValue(), "D") &&
                !HRStringUtils.equals(comboItem.getValue(), "G"));
    }

    private void setRecruceneType(List<ComboItem> comboItems) {
        // Every item value must parse as a long, or NumberFormatException is thrown. The helper
        // returns the ids to keep; for example, values 1, 2 and 3 with a returned list of [1, 3]
        // drop item 2.
        List<Long> recRuceneIds = comboItems.stream()
                .map(item -> Long
                        .parseLong(item.getValue()))
                .collect(Collectors.toList());
        List<Long> idList = AdvertBusinessHelper.removeRecRuceneId(recRuceneIds);
        comboItems.removeIf(comboItem -> !idList
                .contains(Long.parseLong(comboItem.getValue())));
    }
}
