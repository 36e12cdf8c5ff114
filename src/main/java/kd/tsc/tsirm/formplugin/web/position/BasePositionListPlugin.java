/*
 * Drives the position list. Before each page is shown, it fetches candidate and changed-candidate
 * counts for that page's position ids. For each row, it queues the non-zero advert counts and
 * their status letters so that packageData fills the icon and count columns from left to right.
 * Hyperlink clicks on the bill number, count and icon columns are cancelled and replaced by
 * opening the position bill, the application file query list or the advert list. Closing or ending
 * positions that still have published adverts first goes through a modal confirmation, and the
 * "new" operation is sent to the position bill form.
 */
package kd.tsc.tsirm.formplugin.web.position;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.constants.HRBaseConstants;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.tsc.tsirm.business.domain.advert.service.AdvertBizService;
import kd.tsc.tsirm.business.domain.position.service.PositionBillService;
import kd.tsc.tsirm.business.domain.position.service.PositionDataHelper;
import kd.tsc.tsirm.business.domain.position.service.PositionModelAdapter;
import kd.tsc.tsirm.common.constants.AppFileConstants;
import kd.tsc.tsirm.common.constants.AppFileListConstants;
import kd.tsc.tsirm.common.constants.PositionConstants;
import kd.tsc.tsrbd.business.domain.CommonDomain;
import kd.tsc.tsrbd.common.util.CommonBusniessUtil;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 基础岗位单据列表
 */
public final class BasePositionListPlugin extends HRDataBaseList implements HRBaseConstants, PositionConstants {

    /**
     * Candidate counts keyed by position id, replaced on every page fetch by the data provider set
     * in beforeCreateListDataProvider; packageData reads it for the candidatornum column, so it is
     * only filled once getData has run.
     */
    private Map<Long, Integer> appfileNums;
    /**
     * Changed-candidate counts per position id, filled together with appfileNums and read for the
     * candidatechanged column.
     */
    private Map<Long, Integer> changeNums;
    /**
     * Per position id, the non-zero advert counts queued in error, published, stopped order;
     * packageData pops one entry for each count column it formats, so the queue is used up as the
     * row is drawn.
     */
    private Map<Long, LinkedList<Pair<String, Integer>>> countQueues = new ConcurrentHashMap<>(16);
    /**
     * Per position id, the status letters matching countQueues' entries in the same order, popped
     * once for each icon column.
     */
    private Map<Long, LinkedList<Pair<String, String>>> iconQueues = new ConcurrentHashMap<>(16);
    //岗位广告状态和广告字段的映射关系
    private static final Map<String, String> POSITION_ADVICON_MAP = Collections.unmodifiableMap(createPositionAdviIconMap());

    /**
     * Maps each icon column key to the position field holding that status's advert count; hasAdv
     * uses it to check that an icon has adverts behind it.
     */
    private static Map<String, String> createPositionAdviIconMap() {
        Map<String, String> map = new HashMap<>(16);
        map.put("erroricon", "erradvcount");
        map.put("successicon", "succadvcount");
        map.put("stopicon", "stopadvcount");
        return map;
    }

    private static final Map<String, String> POSITION_ADVICONSTATUS_MAP = Collections.unmodifiableMap(createPositionAdviconstatusMap());

    /**
     * Maps each icon column key to the advert status letter passed as advertstatus when the advert
     * list is opened; beforePackageData queues the same letters.
     */
    private static Map<String, String> createPositionAdviconstatusMap() {
        Map<String, String> map = new HashMap<>(16);
        map.put("erroricon", "E");
        map.put("successicon", "S");
        map.put("stopicon", "D");
        return map;
    }

    /**
     * Builds both queues for every row before the page is packaged. Example: erradvcount 0,
     * succadvcount 3, stopadvcount 2 gives the count queue [succadvcount=3, stopadvcount=2] and
     * the icon queue [S, D]. The first icon and count columns then show S and 3, the second show D
     * and 2, and the third are blank.
     */
    public void beforePackageData(BeforePackageDataEvent evt) {
        DynamicObjectCollection pageData = evt.getPageData();
        //errorCount -> succesCount -> stopCount
        for (DynamicObject dyo : pageData) {
            LinkedList<Pair<String, Integer>> countQueue = Lists.newLinkedList();
            LinkedList<Pair<String, String>> iconQueue = Lists.newLinkedList();

            //错误广告数量
            int errCount = 0;
            // A count property missing from the page data is treated as 0 and so queues nothing.
            if (dyo.containsProperty("erradvcount")) {
                errCount = dyo.getInt("erradvcount");
            }
            //已发布广告数量
            int successCount = 0;
            if (dyo.containsProperty("succadvcount")) {
                successCount = dyo.getInt("succadvcount");
            }
            //失效广告数量
            int stopCount = 0;
            if (dyo.containsProperty("stopadvcount")) {
                stopCount = dyo.getInt("stopadvcount");
            }

            long id = dyo.getLong("id");

            //处理错误广告数量和icon
            if (errCount > 0) {
                countQueue.offer(Pair.of("erradvcount", errCount));
                iconQueue.offer(Pair.of("erroricon", "E"));
            }
            //处理已发布广告数量和icon
            if (successCount > 0) {
                countQueue.offer(Pair.of("succadvcount", successCount));
                iconQueue.offer(Pair.of("successicon", "S"));
            }
            //处理失效广告数量和icon
            if (stopCount > 0) {
                countQueue.offer(Pair.of("stopadvcount", stopCount));
                iconQueue.offer(Pair.of("stopicon", "D"));
            }
            // Only rows with at least one non-zero count get an entry; packageData treats a
            // missing entry like an empty queue.
            if (!countQueue.isEmpty()) {
                countQueues.put(id, countQueue);
            }
            if (!iconQueue.isEmpty()) {
                iconQueues.put(id, iconQueue);
            }

        }

    }

    /**
     * Caps the shown count: 150 shows as 99+, a negative value shows as blank, and 0 to 99 show as
     * the number itself.
     */
    private void setFormatValue(int count, PackageDataEvent evt) {
        if (count > 99) {
            evt.setFormatValue("99+");
        } else if (count < 0) {
            evt.setFormatValue("");
        } else {
            evt.setFormatValue(count);
        }
    }

    /**
     * 设置字段格式
     */
    public void packageData(PackageDataEvent evt) {
        // Called for each column of a row; the icon and count branches depend on column order,
        // because every matching column pops the next queued entry whatever its own key is.
        DynamicObject rowData = (DynamicObject) evt.getRowData();
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) evt.getSource();
        String fieldKey = columnDesc.getFieldKey();
        if ("recruitnum".equals(fieldKey)) {
            // 当招聘人数为0时，显示若干
            if ("0".equals(String.valueOf(rowData.get("recruitnum")))) {
                // A recruitnum of 0 is shown as a localized word for "several" instead of 0.
                evt.setFormatValue(ResManager.loadKDString("若干", "BasePositionListPlugin_0",
                        "tsc-tsirm-formplugin", new Object[0]));
            }
        }
        // 计算列
        if ("candidatornum".equals(fieldKey)) {
            // Looks up the count fetched for the current page by primary key; a position with no
            // entry in the map gets a null format value.
            evt.setFormatValue(appfileNums.get(rowData.getPkValue()));
        } else if ("candidatechanged".equals(fieldKey)) {
            evt.setFormatValue(changeNums.get(rowData.getPkValue()));
        }

        long id = rowData.getLong("id");
        // 岗位广告状态图标
        if (HRStringUtils.equals("erroricon", fieldKey) || HRStringUtils.equals("successicon", fieldKey) || HRStringUtils.equals("stopicon", fieldKey)) {
            // Pops instead of peeking, so the three icon columns take the first, second and third
            // queued statuses in turn, and any column past the queued ones is blank.
            LinkedList<Pair<String, String>> iconQueue = iconQueues.get(id);
            if (!HRObjectUtils.isEmpty(iconQueue) && !iconQueue.isEmpty()) {
                Pair<String, String> pop = iconQueue.pop();
                evt.setFormatValue(pop.getRight());
            } else {
                evt.setFormatValue("");
            }

        }
        if (HRStringUtils.equals("erradvcount", fieldKey) || HRStringUtils.equals("succadvcount", fieldKey) || HRStringUtils.equals("stopadvcount", fieldKey)) {
            LinkedList<Pair<String, Integer>> countQueue = countQueues.get(id);
            if (!HRObjectUtils.isEmpty(countQueue) && !countQueue.isEmpty()) {
                Pair<String, Integer> pop = countQueue.pop();
                // The count goes through setFormatValue for the 99+ cap; columns past the queued
                // counts get null.
                setFormatValue(pop.getRight(), evt);
            } else {
                evt.setFormatValue(null);
            }

        }
    }

    @Override
    public void beforeCreateListDataProvider(final BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        // Wraps the list data provider so each page fetch also loads both candidate counts for
        // that page's position ids in two batch calls, instead of one query per row during
        // packageData.
        args.setListDataProvider(new ListDataProvider() {
            @Override
            public DynamicObjectCollection getData(int start, int limit) {
                DynamicObjectCollection data = super.getData(start, limit);
                List<Long> positionIds = new ArrayList<Long>(data.size());
                data.forEach(positionRow -> {
                    positionIds.add(positionRow.getLong("id"));
                });
                // Overwrites both maps on every fetch, so they hold only the counts of the latest
                // page.
                appfileNums = PositionModelAdapter.getCountByPositionId(positionIds);
                changeNums = PositionModelAdapter.getChangedCountByPositionIds(positionIds);
                return data;
            }
        });
    }

    @Override
    public void setFilter(SetFilterEvent evt) {
        super.setFilter(evt);
        // The most recently modified positions come first, with creation time breaking ties.
        evt.setOrderBy("modifytime desc,createtime desc");
    }

    /**
     * 获取列表控件
     *
     * @return BillList
     */
    public BillList getBillList() {
        // Returns the list control keyed billlistap, which is used to read the current selection.
        return (BillList) this.getView().getControl("billlistap");
    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        // 新增操作
        if ("new".equals(operateKey)) {
            // Cancels the list's own add operation and opens tsirm_positionbill in add mode on a
            // new main tab, so new positions start from a position bill.
            args.setCancel(true);
            BaseShowParameter showParameter = new BaseShowParameter();
            CommonBusniessUtil.commShowForm("tsirm_positionbill", this, OperationStatus.ADDNEW, ShowType.MainNewTabPage,
                    showParameter);
        }
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        IListView iListView = (IListView) this.getView();
        String fieldName = args.getFieldName();
        if (HRStringUtils.equals(fieldName, "vid_billno")) {
            args.setCancel(true);
            Long focusRowPkId = (Long) this.getFocusRowPkId();
            // The bill number link reaches the bill through the position's vid reference: the
            // position row is loaded by id, then the tsirm_positionbill record whose id is vid.id
            // is loaded.
            DynamicObject baseObj = new CommonDomain("tsirm_position").queryOne("id,vid", new QFilter[]{new QFilter("id", "=", focusRowPkId)});
            // If either lookup comes back empty, the same tip is shown and nothing opens; this
            // covers a position or bill removed since the list was loaded.
            if (HRObjectUtils.isEmpty(baseObj)) {
                this.getView().showTipNotification(ResManager.loadKDString("单据已不存在。", "BasePositionListPlugin_1",
                        "tsc-tsirm-formplugin", new Object[0]));
                return;
            }
            DynamicObject billObj = new CommonDomain("tsirm_positionbill").queryOne("", new QFilter[]{new QFilter("id", "=", baseObj.getLong("vid.id"))});
            if (HRObjectUtils.isEmpty(billObj)) {
                this.getView().showTipNotification(ResManager.loadKDString("单据已不存在。", "BasePositionListPlugin_1",
                        "tsc-tsirm-formplugin", new Object[0]));
                return;
            }
            PositionBillService.getInstance().openPositionBillPage("tsirm_positionbill", billObj, this);
        }
        // Reached even after the bill number branch has opened the bill, since that branch does
        // not return on success; the field name then matches none of the later branches.
        Long positionId = (Long) iListView.getFocusRowPkId();
        // 候选人数
        if ("candidatornum".equals(fieldName)) {
            args.setCancel(true);
            // 查询候选人数
            Long candidateNum = PositionModelAdapter.getCountBySinglePositionId(positionId);
            if (candidateNum <= 0) {
                return;
            }
            long useOrgId = PositionDataHelper.getPositionUseOrgIdByPositionId(positionId);
            //岗位页面跳转申请档案查询列表
            this.openAppFileFormView(this.getView(), positionId, useOrgId, null);
        } else if ("candidatechanged".equals(fieldName)) {
            args.setCancel(true);
            Long candidateChangedNum = PositionModelAdapter.getChangedCountBySinglePositionId(positionId);
            if (candidateChangedNum <= 0) {
                return;
            }
            long useOrgId = PositionDataHelper.getPositionUseOrgIdByPositionId(positionId);
            // The non-null flag makes the opened list filter on the invalid application file
            // status.
            this.openAppFileFormView(this.getView(), positionId, useOrgId, "1");
        }
        if (HRStringUtils.equals(fieldName, "successicon") || HRStringUtils.equals(fieldName, "erroricon") || HRStringUtils.equals(fieldName, "stopicon")) {
            // The focus row is read from the bill list that raised the click.
            BillList source = (BillList) args.getHyperLinkClickEvent().getSource();
            Object pkId = source.getFocusRowPkId();
            args.setCancel(true);
            // The icon columns show the statuses with adverts from left to right, so the clicked
            // column stands for the status shown at its place. Opens nothing when the position no
            // longer exists or no status is shown there.
            List<String> iconKeys = Lists.newArrayList("erroricon", "successicon", "stopicon");
            List<String> shownIconKeys = iconKeys.stream().filter(key -> this.hasAdv(key, (Long) pkId)).collect(Collectors.toList());
            if (iconKeys.indexOf(fieldName) >= shownIconKeys.size()) {
                return;
            }
            String shownIconKey = shownIconKeys.get(iconKeys.indexOf(fieldName));
            FormShowParameter formShowParameter = this.getView().getFormShowParameter();
            // checkRightAppId is copied from this view so the opened list checks rights against
            // the same app.
            String checkRightAppId = formShowParameter.getCheckRightAppId();
            ListShowParameter showParameter = new ListShowParameter();
            showParameter.setCustomParam("checkRightAppId", checkRightAppId);
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            showParameter.setBillFormId("tsirm_advertall");
            Map<String, Object> param = new HashMap<>(4);
            param.put("positionid", pkId);
            param.put("advertstatus", POSITION_ADVICONSTATUS_MAP.get(shownIconKey));
            // The position's creating org id is passed as createorg, or 0 when the position cannot
            // be loaded.
            param.put("createorg", this.getCreateOrg((Long) pkId));
            showParameter.setCustomParams(param);
            this.getView().showForm(showParameter);
        }
    }

    /**
     * 判断是否存在广告
     */
    private Boolean hasAdv(String iconKey, Long positionId) {

        // 创建一个helper 对对应的实体进行操作
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tsirm_position");
        // Loads the full position record and compares the count field that POSITION_ADVICON_MAP
        // names for the clicked icon key; a missing record counts as having no adverts.
        DynamicObject positionDyn = helper.loadSingle(positionId);
        if (null == positionDyn) {
            return false;
        }
        return positionDyn.getLong(POSITION_ADVICON_MAP.get(iconKey)) > 0;
    }

    /**
     * 获取创建组织Id
     */
    private Long getCreateOrg(Long positionId) {

        // 创建一个helper 对对应的实体进行操作
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tsirm_position");
        DynamicObject positionDyn = helper.loadSingle(positionId);
        if (null == positionDyn) {
            return 0L;
        }
        return positionDyn.getLong("createorg.id");
    }

    /**
     * 页面跳转申请档案查询列表
     */
    private void openAppFileFormView(IFormView iFormView, Long positionId, long useOrgId, String flag) {
        FormShowParameter formShowParameter = iFormView.getFormShowParameter();
        String checkRightAppId = formShowParameter.getCheckRightAppId();
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.setCustomParam("checkRightAppId", checkRightAppId);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setBillFormId("tsirm_appfilequerylist");
        Map<String, Object> param = new HashMap<>(16);
        // 岗位
        param.put(AppFileListConstants.DEFAULT_FILTER_POSITION_ID, positionId.toString());
        // 用人组织
        param.put(AppFileListConstants.DEFAULT_FILTER_ORG_ID, String.valueOf(useOrgId));
        // Any non-empty flag adds the invalid file status filter; null or empty leaves the list
        // filtered by position and use org only.
        if (!HRStringUtils.isEmpty(flag)) {
            // 申请档案状态
            param.put(AppFileListConstants.DEFAULT_FILTER_FILE_STATUS, AppFileConstants.APP_FILE_STATUS_INVALID);
        }
        // positionSkip is always set to 1 for lists opened from here.
        param.put("positionSkip", "1");
        showParameter.setCustomParams(param);
        iFormView.showForm(showParameter);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        if (HRStringUtils.equals(operateKey, "posstart_donothing") || HRStringUtils.equals(operateKey,
                "posclose_donothing") || HRStringUtils.equals(operateKey, "posclose_notips")
                || HRStringUtils.equals(operateKey, "saveandcommitlist") || HRStringUtils.equals(operateKey,
                "finish_donothing")) {
            // After these operations the list is refreshed so the changed statuses and counts are
            // shown.
            this.getView().invokeOperation("refresh");
        }
    }

    /**
     * 注册监听事件
     * 刷新 -> 手工停止 -> 恢复  -> 保存并提交 ->  终止
     */
    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        this.addItemClickListeners("tblrefresh", "stop_donothing", "posstart_donothing", "saveandcommitlist", "posclose_donothing");
    }

    /**
     * 绑定工具栏事件
     */
    public void beforeItemClick(BeforeItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        // Closing or ending a position first needs a selection, then checks the selected positions
        // for published adverts.
        if (HRStringUtils.equals(itemKey, "tblposclose") || HRStringUtils.equals(itemKey, "tblposend")) {
            ListSelectedRowCollection selectedRows = getBillList().getSelectedRows();
            if (selectedRows.size() == 0) {
                evt.setCancel(true);
                String message = ResManager.loadKDString("请选择要执行的数据。", "BasePositionListPlugin_2",
                        "tsc-tsirm-formplugin", new Object[0]);
                this.getView().showTipNotification(message);
                return;
            }
            List<Long> positionIds = selectedRows.stream().map(row -> (Long) row.getPrimaryKeyValue()).collect(Collectors.toList());
            //检查岗位是否存在有效广告
            Map<Long, List<DynamicObject>> result = AdvertBizService.getInstance().getPubAdvertByPositionId(positionIds,null);
            //存在有效广告情况下
            if(result.size() > 0){
                evt.setCancel(true);
                FormShowParameter showParameter = new FormShowParameter();
                showParameter.setFormId("tsirm_posoperationconfirm");
                showParameter.getOpenStyle().setShowType(ShowType.Modal);
                showParameter.setCustomParam("positionIds", positionIds);
                CloseCallBack callBack = new CloseCallBack(this , "posoperationconfirm_callback");
                showParameter.setCloseCallBack(callBack);
                this.getView().showForm(showParameter);
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        if (HRStringUtils.equals(actionId, "posoperationconfirm_callback")) {
            // The dialog returns yes from its confirm button, which closes the selected positions
            // without further prompts, and closeadv from its close-advert button; cancelling
            // returns no data, so nothing more happens.
            String result = (String) closedCallBackEvent.getReturnData();
            if (HRStringUtils.equals(result, "yes")) {
                this.getView().invokeOperation("posclose_notips");
            } else if(HRStringUtils.equals(result,"closeadv")){
                // The ids are read again from the current selection, not taken from those passed
                // to the dialog.
                ListSelectedRowCollection selectedRows = getBillList().getSelectedRows();
                List<Long> positionIds = selectedRows.stream().map(row -> (Long) row.getPrimaryKeyValue()).collect(Collectors.toList());
                ListShowParameter showParameter = new ListShowParameter();
                showParameter.setBillFormId("tsirm_advertall");
                // Opens the advert list with positionstatus D and the selected ids; the originally
                // clicked operation stays cancelled.
                showParameter.setCustomParam("positionstatus", "D");
                showParameter.setCustomParam("position", positionIds);
                showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                this.getView().showForm(showParameter);
            }
        }
    }

}
