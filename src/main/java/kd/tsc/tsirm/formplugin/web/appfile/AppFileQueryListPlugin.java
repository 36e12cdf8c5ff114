/*
 * Customises the application-file query list. It presets common filter defaults from the show
 * parameters, opens the file, its flow lock or its interview feedback from the list, and adjusts
 * the operation column for each row. beforePackageData runs once per page of rows: it looks up
 * flow-lock statuses and recommendation feedback counts for all rows at once and stores both as
 * JSON in the page cache. packageData then reads those entries back for each row to hide, recolour
 * or relabel operation items. The two cache keys are the only state shared between these methods,
 * and packageData falls back to empty maps when nothing was stored.
 */
package kd.tsc.tsirm.formplugin.web.appfile;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.column.ListOperationColumnDesc;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.query.QueryListPlugin;
import kd.tsc.tsirm.business.application.service.IAppFileApplicationService;
import kd.tsc.tsirm.business.domain.appfile.service.IAppFileFlowLockDomainService;
import kd.tsc.tsirm.business.domain.appfile.service.IAppFileRecommendDomainService;
import kd.tsc.tsirm.common.constants.AppFileListConstants;
import kd.tsc.tsirm.common.enums.AppFileFlowLockStatusEnum;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbd.common.util.TSCBaseUtils;

/**
 * <p>
 * 申请件列表插件
 */
public final class AppFileQueryListPlugin extends QueryListPlugin {

    /**
     * Page-cache key for a JSON map from app-file id to flow-lock status, rewritten for every page
     * in beforePackageData.
     */
    private static final String CACHE_KEY_FLOW_LOCK_STATUS_MAP = "flowLockStatusMap";

    /**
     * Page-cache key for a JSON map from app-file id to a map of feedback-result key to count.
     */
    private static final String CACHE_KEY_RECOMMEND_MAP = "recommendMap";

    /**
     * Operation key of the column item that views the flow lock; it is handled in afterDoOperation
     * and styled in packageData.
     */
    private static final String OPERATION_KEY_FLOW_LOCK_STATUS = "flowlockstatus";

    /**
     * Only the common filter columns get defaults, taken from the show parameters by
     * setCommonFilterColumnsDefaultValue.
     */
    public void filterContainerInit(FilterContainerInitArgs args) {
        List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
        setCommonFilterColumnsDefaultValue(commonFilterColumns);
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        String fieldName = args.getFieldName();
        // Default handling is cancelled for every hyperlink, so only the number field opens
        // anything and other hyperlink fields do nothing.
        args.setCancel(true);
        // 打开申请件详情（单据头）
        if (HRStringUtils.equals(fieldName, "number")) {
            IListView listView = (IListView) this.getView();
            // The focused row's primary key is unboxed to long, so it must be a non-null Long.
            final long pkId = (long) listView.getFocusRowPkId();
            BaseShowParameter showParameter = new BaseShowParameter();
            showParameter.setPkId(pkId);
            showParameter.setFormId("tsirm_appfile");
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            showParameter.setStatus(OperationStatus.VIEW);
            // The page id combines the list's page id, the form id and the row key, so opening the
            // same row from this list always gives the same page id.
            showParameter.setPageId(String.format("%s_%s_%s", listView.getPageId(), "tsirm_appfile", pkId));
            listView.showForm(showParameter);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        if (HRStringUtils.equals(operateKey, OPERATION_KEY_FLOW_LOCK_STATUS)) {
            FormOperate formOperate = (FormOperate) args.getSource();
            final Object appFileId = formOperate.getListFocusRow().getPrimaryKeyValue();

            // appFile
            DynamicObject appFile = IAppFileApplicationService.getInstance().loadOne("employee.id", appFileId);
            long employeeId = appFile.getLong("employee.id");
            // flowlock
            DynamicObject flowLock = IAppFileFlowLockDomainService.getInstance().getFlowLockByEmployeeId(employeeId, "id");
            // If the employee has no lock, nothing is opened and no message is shown.
            if (HRObjectUtils.isEmpty(flowLock)) {
                return;
            }

            // 查看流转锁，显示单据详情
            IListView listView = (IListView) this.getView();
            BaseShowParameter showParameter = new BaseShowParameter();
            showParameter.setPkId(flowLock.getLong("id"));
            showParameter.setFormId("tsirm_appfileflowlock");
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            showParameter.setStatus(OperationStatus.VIEW);
            listView.showForm(showParameter);
        } else if (operateKey.startsWith("donothing_fifb")) {
            // 查看面试反馈
            FormOperate formOperate = (FormOperate) args.getSource();
            // Feedback operations share the donothing_fifb prefix with a result-specific suffix,
            // and every one of them opens the same list filtered only by this file.
            final Object appFileId = formOperate.getListFocusRow().getPrimaryKeyValue();

            ListShowParameter listShowParameter = new ListShowParameter();
            listShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            HRBaseServiceHelper appFileHelper = ServiceHelperCache.getHrBaseServiceHelper("tsirm_appfile");
            DynamicObject appFile = appFileHelper.loadOne("stdrsm.name", appFileId);
            // The resume's name fills the {0} placeholder of the localised caption.
            listShowParameter.setCaption(ResManager.loadKDString("{0}的反馈详情", "AppFileQueryListPlugin_0", "tsc-tsirm-formplugin",
                    appFile.getString("stdrsm.name")));
            listShowParameter.setFormId("tsrbd_nobuttonlist");
            listShowParameter.setBillFormId("tsirm_recommendappfile_ly");
            listShowParameter.getListFilterParameter().setFilter(new QFilter("appfile", "=", appFileId));

            // 弹窗样式
            StyleCss css = new StyleCss();
            css.setWidth("650px");
            css.setHeight("430px");
            listShowParameter.getOpenStyle().setInlineStyleCss(css);
            this.getView().showForm(listShowParameter);
        }
    }

    @Override
    public void beforePackageData(BeforePackageDataEvent event) {
        super.beforePackageData(event);
        DynamicObjectCollection pageData = event.getPageData();
        IPageCache pageCache = this.getView().getPageCache();
        // Old entries are removed first, so an empty page, which returns just below, leaves no
        // values from a previous page for packageData.
        pageCache.remove(CACHE_KEY_FLOW_LOCK_STATUS_MAP);
        pageCache.remove(CACHE_KEY_RECOMMEND_MAP);

        if (pageData.isEmpty()) {
            return;
        }

        // 获取所有 applicationIds
        Set<Long> appFileIds = pageData.stream().map(dy -> dy.getLong("id")).collect(Collectors.toSet());

        // 获取流转锁状态
        Map<Long, AppFileFlowLockStatusEnum> flowLockStatusMap =
                IAppFileFlowLockDomainService.getInstance().getFlowLockStatusByAppFiles(pageData);
        // Stored as JSON because the page cache holds strings; packageData parses it back with a
        // TypeReference to recover Long keys and enum values.
        pageCache.put(CACHE_KEY_FLOW_LOCK_STATUS_MAP, JSONObject.toJSONString(flowLockStatusMap));

        // 推荐结果
        Map<Long, Map<String, Integer>> recommendResultMap =
                IAppFileRecommendDomainService.getInstance().getRecommendResultByAppFileIds(appFileIds);
        // Keyed by file id; each value maps a feedback-result key to its count.
        pageCache.put(CACHE_KEY_RECOMMEND_MAP, JSONObject.toJSONString(recommendResultMap));
    }

    @Override
    public void packageData(PackageDataEvent event) {
        super.packageData(event);

        IPageCache pageCache = this.getView().getPageCache();

        DynamicObject rowData = event.getRowData();
        // The row id is the app-file id used to look up both cached maps.
        long appFileId = rowData.getLong("id");

        // 流程锁
        String flowLockStatusMapJson = pageCache.get(CACHE_KEY_FLOW_LOCK_STATUS_MAP);
        Map<Long, AppFileFlowLockStatusEnum> flowLockStatusMap;
        if (HRStringUtils.isEmpty(flowLockStatusMapJson)) {
            flowLockStatusMap = Collections.emptyMap();
        } else {
            // Both cache entries are parsed again on every packageData call.
            flowLockStatusMap = JSONObject.parseObject(flowLockStatusMapJson,
                    new TypeReference<Map<Long, AppFileFlowLockStatusEnum>>() {
                    });
        }

        // 反馈结果
        Map<String, Integer> feedbackResultMap;
        String recommendMapJson = pageCache.get(CACHE_KEY_RECOMMEND_MAP);
        if (HRStringUtils.isEmpty(recommendMapJson)) {
            feedbackResultMap = Collections.emptyMap();
        } else {
            Map<Long, Map<String, Integer>> recommendMap = JSONObject.parseObject(recommendMapJson,
                    new TypeReference<Map<Long, Map<String, Integer>>>() {
                    });
            // For a file that is absent from a non-empty map this yields null, which the loop
            // below treats as no feedback.
            if (recommendMap.isEmpty()) {
                feedbackResultMap = Collections.emptyMap();
            } else {
                feedbackResultMap = recommendMap.get(appFileId);
            }
        }

        // Only operation-column cells are adjusted; all other cells keep their packaged value.
        if (event.getSource() instanceof ListOperationColumnDesc) {
            @SuppressWarnings("unchecked") List<OperationColItem> operationColItems =
                    (List<OperationColItem>) event.getFormatValue();
            for (OperationColItem operationColItem : operationColItems) {
                String operationKey = operationColItem.getOperationKey();
                if (operationKey.contains("donothing_fifb")) {
                    // The result key is the text after donothing_fifbnum or donothing_fifbpic, so
                    // donothing_fifbnumX gives X.
                    String feedbackResult = operationKey.contains("num") ?
                            operationKey.replaceAll("donothing_fifbnum", "") :
                            operationKey.replaceAll("donothing_fifbpic", "");
                    // An item stays visible only if the file has a count for that result. Num
                    // items also take the count as their label, while pic items keep their own.
                    Integer feedbackCount = feedbackResultMap == null ? null : feedbackResultMap.get(feedbackResult);
                    if (feedbackCount == null) {
                        operationColItem.setVisible(false);
                    } else {
                        operationColItem.setVisible(true);
                        if (operationKey.contains("num")) {
                            operationColItem.setOperationName(new LocaleString(feedbackCount + ""));
                        }
                    }
                }
                if (HRStringUtils.equals(operationKey, OPERATION_KEY_FLOW_LOCK_STATUS)) {
                    AppFileFlowLockStatusEnum flowLockStatusEnum = flowLockStatusMap.get(appFileId);
                    // The flow-lock item is hidden when there is no status or the status is
                    // UNLOCK; a grey lock is drawn in grey text, and other statuses are left
                    // unchanged.
                    if (flowLockStatusEnum == null || flowLockStatusEnum == AppFileFlowLockStatusEnum.UNLOCK) {
                        operationColItem.setVisible(false);
                    } else if (flowLockStatusEnum == AppFileFlowLockStatusEnum.GRAY_LOCK) {
                        operationColItem.setForeColor("#666666");
                    }
                }
                if (HRStringUtils.equals(operationKey, "unlock")) {
                    // A missing status also hides unlock, because null is not BLUE_LOCK.
                    AppFileFlowLockStatusEnum flowLockStatusEnum = flowLockStatusMap.get(appFileId);
                    // 【操作列】只有蓝锁可以解锁
                    if (flowLockStatusEnum != AppFileFlowLockStatusEnum.BLUE_LOCK) {
                        operationColItem.setVisible(false);
                    }
                }
            }
        }
    }

    /**
     * Each preset is a string custom param and is applied only to its matching common filter
     * column, and only when it is non-empty.
     */
    private void setCommonFilterColumnsDefaultValue(List<FilterColumn> commonFilterColumns) {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();

        String positionIdStr =
                (String) formShowParameter.getCustomParam(AppFileListConstants.DEFAULT_FILTER_POSITION_ID);
        String orgIdStr = (String) formShowParameter.getCustomParam(AppFileListConstants.DEFAULT_FILTER_ORG_ID);
        String fileStatus = (String) formShowParameter.getCustomParam(AppFileListConstants.DEFAULT_FILTER_FILE_STATUS);
        // The stage preset goes through TSCBaseUtils.getString, while the other three are cast
        // directly.
        String stageIdStr = TSCBaseUtils
                .getString((String) formShowParameter.getCustomParam(AppFileListConstants.DEFAULT_FILTER_RECRUSTG_ID));
        for (FilterColumn commonFilterColumn : commonFilterColumns) {
            switch (commonFilterColumn.getFieldName()) {
                // The position and org presets are set as defaults on the name columns.
                case "position.name":
                    if (!HRStringUtils.isEmpty(positionIdStr)) {
                        commonFilterColumn.setDefaultValue(positionIdStr);
                    }
                    break;
                case "createorg.name":
                    if (!HRStringUtils.isEmpty(orgIdStr)) {
                        commonFilterColumn.setDefaultValue(orgIdStr);
                    }
                    break;
                case "filestatus":
                    if (!HRStringUtils.isEmpty(fileStatus)) {
                        commonFilterColumn.setDefaultValue(fileStatus);
                    }
                    break;
                case "recrustg.name":
                    if (!HRStringUtils.isEmpty(stageIdStr)) {
                        commonFilterColumn.setDefaultValue(stageIdStr);
                    }
                    break;
                // Columns with any other field name keep their configured defaults.
                default:
            }
        }
    }

}
