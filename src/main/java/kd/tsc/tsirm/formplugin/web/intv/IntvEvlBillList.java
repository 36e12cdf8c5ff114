/*
 * Drives a list of interview evaluation records. The query is narrowed by task ids passed from the
 * opening form, or else to the current user as interviewer, and handle statuses C and D are always
 * hidden. Rows are sorted by group date, then by start time. The common filter panel is adjusted
 * to match, dropping C and D and presetting defaults from the same custom parameters. Row
 * packaging rewrites several display columns per row, some with an extra query each. Hyperlinks,
 * double clicks and the close button open or close related forms in place of the default
 * behaviour, keyed off the selected row's primary key.
 */
package kd.tsc.tsirm.formplugin.web.intv;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.list.IListView;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.common.constants.HRBaseConstants;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.tsc.tsirm.business.domain.intv.service.util.TsrbsHelper;
import kd.tsc.tsirm.common.util.IntvDateUtil;
import kd.tsc.tsrbd.business.domain.CommonDomain;
import kd.tsc.tsrbd.business.domain.workaddress.service.HbssAddressDetailDataHelper;
import kd.tsc.tsrbd.common.enums.SignStatusEnum;
import kd.tsc.tsrbd.common.util.CommonBusniessUtil;
import kd.tsc.tsrbd.common.util.StringUtil;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 面试评价列表插件
 */
public final class IntvEvlBillList extends HRDataBaseList implements HRBaseConstants {

    private static final  Log log = LogFactory.getLog(IntvEvlBillList.class);

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        String intvTaskStr = (String)customParams.get("taskids");
        List<QFilter> qFilterList = new ArrayList<>();
        // 传入了任务id时按id过滤，否则只显示当前用户作为面试官的记录
        if (StringUtils.isNotEmpty(intvTaskStr)) {
            List<String> intvTaskStrList = Arrays.asList(intvTaskStr.split(","));
            // Each comma-separated piece must parse as a long: "12,34" gives [12, 34] for the id
            // filter, while a blank piece, as in "12,,34", throws NumberFormatException and aborts
            // filter setup.
            List<Long> intvTaskList = intvTaskStrList.stream().map(e1 -> Long.valueOf(e1)).collect(Collectors.toList());
            qFilterList.add(new QFilter("id", "in", intvTaskList));
        } else {
            qFilterList.add(new QFilter("interviewer.id", "=", UserServiceHelper.getCurrentUserId()));
        }

        // 传入面试日期参数时，只显示面试日期不早于当前时间的记录
        String intvDateCode = (String) customParams.get("intv_date_code");
        if (StringUtils.isNotEmpty(intvDateCode)) {
            // Only the presence of intv_date_code matters, not its value. This filter goes into
            // the event's own filter list rather than the custom list built here, and it compares
            // against the time at which the query is built.
            QFilter argintvFilter = new QFilter("argintv.intvdate", ">=", new Date());
            e.getQFilters().add(argintvFilter);
        }
        // C and D are excluded in every case, which is why setCommonFilterColumn also removes them
        // as choices in the filter panel.
        List<String> statusList = Lists.newArrayListWithCapacity(2);
        statusList.add("C");
        statusList.add("D");
        qFilterList.add(new QFilter("handlestatus", "not in", statusList));

        // The ordering puts the latest interview dates first and, within the same date, the
        // earlier start times first.
        e.setCustomQFilters(qFilterList);
        e.setOrderBy("intvgroup.intvdate desc,intvgroup.intvstarttime asc");
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        // The returned args are not used, because the helper changes the filter columns in place.
        setCommonFilterColumn(args);
    }

    /**
     * When intv_task_id is set, nothing changes. Otherwise C and D are removed from the
     * handlestatus options. On the home page with a non-empty handle_status list, those statuses
     * become the defaults. If there are no taskids, the default is A. If taskids were passed, no
     * default is set.
     */
    private FilterContainerInitArgs setCommonFilterColumn(FilterContainerInitArgs args) {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        Long intvTaskId = (Long)customParams.get("intv_task_id");
        // 指定了面试任务时不调整过滤项
        if (intvTaskId != null) {
            return args;
        }
        Boolean homePageFlag = (Boolean)customParams.get("is_homepage");
        String intvTaskStr = (String)customParams.get("taskids");
        // This is an unchecked cast, so the opener must put handle_status in as a List of strings.
        List<String> handleStatusList = (List<String>)customParams.get("handle_status");

        List<FilterColumn> commonFilterColumnList = args.getCommonFilterColumns();

        commonFilterColumnList.forEach(commonFilterColumn -> {
            // Only the handlestatus column is touched, and it must be a CommonFilterColumn for the
            // combo items to be read.
            if ("handlestatus".equals(commonFilterColumn.getFieldName())) {
                List<ComboItem> comboItems = ((CommonFilterColumn) commonFilterColumn).getComboItems();
                // 去掉处理状态为C、D的选项
                comboItems.removeIf(comboItem -> "C".equals(comboItem.getValue()) || "D".equals(comboItem.getValue()));
                // 根据homePageFlag 和 handleStatusList 设置处理状态过滤项
                if (Objects.nonNull(homePageFlag) && homePageFlag && !CollectionUtils.isEmpty(handleStatusList)) {
                    // For example, is_homepage true with handle_status [A, B] preselects both. The
                    // removal above does not filter this list, so a passed C would still be set as
                    // a default. A missing is_homepage counts as false because of the nonNull
                    // check.
                    commonFilterColumn.setDefaultValues(handleStatusList.toArray(new Object[handleStatusList.size()]));
                } else {
                    if (StringUtils.isEmpty(intvTaskStr)) {
                        commonFilterColumn.setDefaultValue("A");
                    }
                }
            }
        });

        return args;
    }

    @Override
    public void packageData(PackageDataEvent evt) {
        // This runs for each cell. The column's field key picks the formatter, and keys not listed
        // below are left untouched.
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) evt.getSource();
        String fieldKey = columnDesc.getFieldKey();
        DynamicObject rowData = evt.getRowData();

        switch (fieldKey) {
            case "interview_address":
                this.setHrAddressDetail(evt);
                break;
            case "signinstatus":
                this.setSignInStatus(evt);
                break;
            case "intvstarttime":
                this.setIntvStartTime(evt);
                break;
            case "reccategory.name":
                // The category column always shows this fixed localized text, whatever the row
                // stores.
                evt.setFormatValue(ResManager.loadKDString("内部招聘", "IntvEvlBillList_0", "tsc-tsirm-formplugin", new Object[0]));
                break;
            case "intvevlrslt":
                // 面试状态为A时，面试评价结果显示为空
                String interviewStatus = rowData.getString("interviewstatus");
                if (HRStringUtils.equals(interviewStatus, "A")) {
                    evt.setFormatValue("");
                }
                break;
            default:
                break;
        }
    }


    /**
     * Turns the interview group's stored integer start time into HH:mm:ss text through
     * IntvDateUtil.
     */
    private void setIntvStartTime(PackageDataEvent e) {
        DynamicObject rowData = e.getRowData();
        int intvStartTime = rowData.getInt("intvgroup.intvstarttime");
        String startTime = IntvDateUtil.formatTime(intvStartTime, "HH:mm:ss");
        e.setFormatValue(startTime);
    }

    /**
     * Shows the sign-in status of the file task that matches both the row's application and its
     * interview group. This costs one query per displayed row. With no match the cell keeps its
     * value, and with several matches only the first one returned is used.
     */
    private void setSignInStatus(PackageDataEvent e) {
        DynamicObject rowData = e.getRowData();
        QFilter qFilter = new QFilter("application.id", "=", rowData.getLong("application.id"));
        qFilter.and(new QFilter("intvgroup.id", "=", rowData.getLong("intvgroup.id")));
        List<DynamicObject> appFileTaskList = TsrbsHelper.selectByFilter("id, signinstatus", qFilter.toArray(), "tsirm_appfiletask");
        if (CollectionUtils.isEmpty(appFileTaskList)) {
            return;
        }
        e.setFormatValue(this.getSignStatus(appFileTaskList.get(0).getString("signinstatus")));
    }

    /**
     * Maps a sign-in code to its SignStatusEnum value. A null or empty code is treated as A, so it
     * shows as not signed. Any code other than A, B or C returns null.
     */
    private String getSignStatus(String signInStatus) {
        String signStatus = null;
        if (StringUtils.isEmpty(signInStatus)) {
            signInStatus = "A";
        }
        switch (signInStatus) {
            // 未签到
            case "A":
                signStatus = SignStatusEnum.UN_SIGN.getValue();
                break;
            // 已签到
            case "B":
                signStatus = SignStatusEnum.SIGN_COMPLETE.getValue();
                break;
            // 未就绪
            case "C":
                signStatus = SignStatusEnum.UN_READY.getValue();
                break;
        }
        return signStatus;
    }

    /**
     * 设置面试地址
     */

    private void setHrAddressDetail(PackageDataEvent packageDataEvent) {
        //面试地址信息
        long addressDetailId = packageDataEvent.getRowData().getLong("intvgroup.addressdetail_id");
        // A zero address detail id is skipped and the cell is unchanged. Otherwise the address
        // detail record is loaded and its name is shown.
        if (addressDetailId != 0) {
            DynamicObject addressDetail = HbssAddressDetailDataHelper.getInstance().loadSingle(addressDetailId);
            //详细地址
            packageDataEvent.setFormatValue(addressDetail.getString("name"));
        }
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // The default hyperlink action is always cancelled. Only the two columns below open a
        // form, and clicks on any other column do nothing.
        args.setCancel(true);
        String fieldName = args.getFieldName();
        if ("application_name".equals(fieldName)) {
            // Opens the interview task page for the list's currently selected row.
            showForm(fieldName, this.getPrimaryKey());
        }
        else if("appfile_employee_name".equals(fieldName)){
            // The evaluation is reloaded to read its handle status and the evaluation form id from
            // its arranged interview. Status B opens tsirm_intvevl read-only and any other status
            // opens it for editing, both in a new main tab.
            IListView listView = (IListView) this.getView();
            ListSelectedRow selectedRow = listView.getCurrentSelectedRowInfo();
            Object primaryKeyValue = selectedRow.getPrimaryKeyValue();
            DynamicObject intvevlObj = new CommonDomain("tsirm_intvevl")
                    .queryOne("argintv,argintv.interviewevl,handlestatus", new QFilter[]{new QFilter("id", "=", primaryKeyValue)});
            BaseShowParameter showParameter = new BaseShowParameter();
            showParameter.setPkId(primaryKeyValue);
            showParameter.setCustomParam("evlId", primaryKeyValue);
            showParameter.setCustomParam("evlFormId",intvevlObj.getLong("argintv.interviewevl.id"));
            showParameter.setCustomParam("sourceType","edit");
            OperationStatus opStatus = StringUtil.anyMatchStr(intvevlObj.getString("handlestatus"), new String[]{"B"})?OperationStatus.VIEW:OperationStatus.EDIT;
            CommonBusniessUtil.commShowForm("tsirm_intvevl",this,opStatus, ShowType.MainNewTabPage,showParameter);

        }
    }

    @Override
    public void listRowDoubleClick(ListRowClickEvent evt) {
        // A double click is cancelled and sent to the same task page as the application_name link,
        // using the clicked row rather than the selected row.
        evt.setCancel(true);
        ListSelectedRow currentListSelectedRow = evt.getCurrentListSelectedRow();
        if (currentListSelectedRow == null) {
            return;
        }
        // The cast requires the list's primary key to be a Long, and a null row or key opens
        // nothing.
        Long primaryKey = (Long) currentListSelectedRow.getPrimaryKeyValue();
        if (primaryKey == null) {
            return;
        }
        this.showForm("application_name", primaryKey);
    }

    /**
     * Only the application_name column opens a form. The caption is set from the evaluation's
     * employee name when the record exists. The task page receives the resume, application,
     * arranged interview, interviewer and task ids.
     */
    private void showForm(String column, Long primaryKey) {
        FormShowParameter showParameter = new FormShowParameter();
        if ("application_name".equals(column)) {
            showParameter.setFormId("tsirm_intvevaltaskir");
            Optional.ofNullable(TsrbsHelper.selectById(primaryKey, "tsirm_intvevl"))
                    .ifPresent(intvEvl -> showParameter.setCaption(String.format(ResManager.loadKDString("面试任务-%s",
                                                                                                        "IntvEvlBillList_1", "tsc-tsrbs-formplugin", new Object[0]),
                                                                                        intvEvl.getString("appfile.employee.name"))));
            // The record is loaded again to build the parameters. A null result returns here, so
            // no form opens.
            DynamicObject intvEvl = TsrbsHelper.selectById(primaryKey, "tsirm_intvevl");
            if (Objects.isNull(intvEvl)) {
                return;
            }
            // The application must be set on the evaluation, because its id is read without a null
            // check.
            DynamicObject application = intvEvl.getDynamicObject("application");
            showParameter.setCustomParam("resume_id", intvEvl.get("resume"));
            showParameter.setCustomParam("app_id", application.get("id"));
            showParameter.setCustomParam("key_argintv_id", intvEvl.getLong("argintv.id"));
            showParameter.setCustomParam("interviewers", intvEvl.getLong("interviewer.id"));
            showParameter.setCustomParam("intvTaskId", intvEvl.getLong("intvtask.id"));

            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            this.getView().showForm(showParameter);
            return;

        }
    }

    /**
     * The list must have a current selected row, and its primary key must be a Long.
     */
    private Long getPrimaryKey() {
        IListView listView = (IListView) this.getView();
        ListSelectedRow selectedRow = listView.getCurrentSelectedRowInfo();
        return (Long) selectedRow.getPrimaryKeyValue();
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String key = evt.getOperationKey();

        if ("close".equals(key)) {
            // The close item closes the page that opened this list, looked up by parent page id
            // without running its plugins. It then sends the action so the close takes effect.
            // With no parent, nothing happens.
            IFormView parentView = getView().getViewNoPlugin(getView().getFormShowParameter().getParentPageId());
            if (parentView != null) {
                parentView.close();
                getView().sendFormAction(parentView);
            }
        }
    }
}
