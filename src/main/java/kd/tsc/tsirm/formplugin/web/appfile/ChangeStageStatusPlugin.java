/*
 * Builds the dialog for changing the recruitment stage and status of a batch of application files.
 * Before binding it reads the recruitment process of the first file's position, collects that
 * process's stages and each stage's statuses, and stores them as JSON in the page cache. After
 * binding it fills the stage combo from that cache. Picking a stage fills the status combo from
 * the cache, and picking a status loads its reasons by query. The OK button runs the "donothing"
 * operation, which carries the file id list. On success the dialog hands its data entity to the
 * parent and closes.
 */
package kd.tsc.tsirm.formplugin.web.appfile;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IPageCache;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsirm.business.domain.appfile.service.AppFileHelper;
import kd.tsc.tsirm.business.domain.appfile.service.ChangeStageStatusHelper;
import kd.tsc.tsirm.common.entity.ProcessStaStatus;

import org.apache.commons.lang3.StringUtils;

/**
 * 应聘档案批量修改招聘状态plugin
 */
public final class ChangeStageStatusPlugin extends HRDynamicFormBasePlugin {
    /**
     * Any successful operation here returns the whole data entity (chosen stage, status and
     * reason) to the parent and closes the dialog. The only operation this plugin starts is
     * "donothing" from click.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        if (operationResult.isSuccess()) {
            getView().returnDataToParent(getModel().getDataEntity());
            getView().close();
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // The batch's file id list is passed as a JSON string in the operation option variable
        // "appFileIdList", so the operation receives every selected file and not only the first.
        FormOperate formOperate = (FormOperate) args.getSource();
        OperateOption operateOption = OperateOption.create();
        List<Long> appFileIdList = (List<Long>) this.getView().getFormShowParameter().getCustomParam("appFileIdList");
        String appFileIdStr = SerializationUtils.toJsonString(appFileIdList);
        operateOption.setVariableValue("appFileIdList", appFileIdStr);
        formOperate.setOption(operateOption);
    }

    @Override
    public void beforeBindData(EventObject evt) {
        // Status and reason stay disabled until a stage is chosen; handlerChangedStage and
        // handlerChangedStatus enable them.
        this.getView().setEnable(Boolean.FALSE, "recruitmentstatus", "reason");

        // 缓存流程招聘状态
        this.loadProcessSSR(this.getProcessId());
    }

    /**
     * 加载招聘流程的招聘阶段和招聘状态
     * @param processId 招聘流程id
     */
    private void loadProcessSSR(long processId) {
        IPageCache pageCache = this.getPageCache();
        ProcessStaStatus proStageStatus = new ProcessStaStatus();
        proStageStatus.setProcessId(processId);

        // 查询流程分录方案
        DynamicObjectCollection stageColl = ChangeStageStatusHelper.queryProcessEntryStage(processId);
        // With no process entries the empty stage and status maps are cached for this page, so the
        // stage combo is left empty.
        if (stageColl.isEmpty()) {
            pageCache.put("PROCESS-" + getView().getPageId(), SerializationUtils.toJsonString(proStageStatus));
            return;
        }
        // 重复过滤标记
        Map<String, String> stageMap = new LinkedHashMap<>(stageColl.size());
        Map<String, Map<String, String>> statusMap = new LinkedHashMap<>(stageColl.size());

        //已存在的阶段，过滤重复
        List<String> filterStageList = new ArrayList<>(8);
        List<String> filterStatusList = new ArrayList<>(8);

        for (DynamicObject stage : stageColl) {
            DynamicObject stageObj = stage.getDynamicObject("rqmtstg");
            if (stageObj != null) {
                String stageId = stageObj.getString("id");
                if (!filterStageList.contains(stageId)) {
                    stageMap.put(stageObj.getString("id"), stageObj.getString("name"));
                    filterStageList.add(stageId);
                    // 过滤空状态分录
                    DynamicObjectCollection statusColl = stage.getDynamicObjectCollection("subentryentity");
                    // A stage with no status sub-entries still goes into stageMap but gets no
                    // statusMap entry, so choosing it yields an empty status combo.
                    if (statusColl.isEmpty()) {
                        continue;
                    }
                    // 缓存阶段对应的招聘状态
                    Map<String, String> map = new LinkedHashMap<>(statusColl.size());
                    for (DynamicObject status : statusColl) {
                        // 过滤空对象
                        DynamicObject statusObj = status.getDynamicObject("jobstatus");
                        // Status rows without a jobstatus reference are skipped instead of
                        // producing an item with no id.
                        if (null == statusObj) {
                            continue;
                        }
                        String statusKey = statusObj.getString("id");
                        if (!filterStatusList.contains(statusKey)) {
                            map.put(statusKey, statusObj.getString("name"));
                        }
                    }
                    statusMap.put(stageObj.getString("id"), map);
                }
            }
        }
        // 设置缓存流程阶段和阶段状态
        proStageStatus.setStageMap(stageMap);
        proStageStatus.setStatusMap(statusMap);

        // The key includes the page id, so each open dialog keeps its own stage and status data;
        // getProcessStaStatus must build the same key.
        final String key = "PROCESS-" + getView().getPageId();
        pageCache.put(key, SerializationUtils.toJsonString(proStageStatus));
    }

    /**
     * 获取缓存中阶段状态对象
     * @return 阶段状态对象
     */
    private ProcessStaStatus getProcessStaStatus() {
        final String key = "PROCESS-" + getView().getPageId();
        String value = this.getPageCache().get(key);
        // Returns the object cached by loadProcessSSR, so this only works after beforeBindData has
        // run on the same page.
        return SerializationUtils.fromJsonString(value, ProcessStaStatus.class);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        // 监听属性变化 - 招聘阶段、招聘状态
        String property = evt.getProperty().getName();
        // Only the first change-set entry is read. Combo values are id strings, which the handlers
        // parse to long when they are not blank.
        String newValue = (String) evt.getChangeSet()[0].getNewValue();
        String oldValue = (String) evt.getChangeSet()[0].getOldValue();
        if (HRStringUtils.equals("recruitmentstage", property)) {
            this.handlerChangedStage(newValue, oldValue);
        } else if (HRStringUtils.equals("recruitmentstatus", property)) {
            this.handlerChangedStatus(newValue, oldValue);
        }
    }

    /**
     * 处理变更后的招聘状态
     * @param newValue 值
     * @param oldValue 值
     */
    private void handlerChangedStatus(String newValue, String oldValue) {
        // Reason is enabled only while a status value is present; a null value disables it again.
        if (null != newValue) {
            this.getView().setEnable(Boolean.TRUE, "reason");
        } else {
            this.getView().setEnable(Boolean.FALSE, "reason");
        }
        // Reason is cleared only on a real change. A non-blank value such as "2001" is parsed and
        // passed to setReason(2001), which reloads the reason options for that status.
        if (!HRStringUtils.equals(newValue, oldValue)) {
            this.getView().getModel().setValue("reason", "");
            if (StringUtils.isNotBlank(newValue)) {
                setReason(Long.parseLong(newValue));
            }
        }
    }

    /**
     * 处理变更后的招聘阶段
     * @param newValue 值
     * @param oldValue 值
     */
    private void handlerChangedStage(String newValue, String oldValue) {
        if (null != newValue) {
            this.getView().setEnable(Boolean.TRUE, "recruitmentstatus");
        } else {
            // With no stage, both status and reason are disabled, because status options depend on
            // the stage.
            this.getView().setEnable(Boolean.FALSE, "recruitmentstatus", "reason");
        }
        // Changing stage clears status and reason so a status from the previous stage is not kept.
        // The status combo is then rebuilt for the new stage id.
        if (!HRStringUtils.equals(newValue, oldValue)) {
            this.getView().getModel().setValue("recruitmentstatus", "");
            this.getView().getModel().setValue("reason", "");
            if (StringUtils.isNotBlank(newValue)) {
                setStatus(Long.parseLong(newValue));
            }
        }
    }

    @Override
    public void afterBindData(EventObject evt) {
        this.setStage();
    }

    /**
     * 招聘阶段设置数据
     */
    private void setStage() {
        // 缓存中取出招聘流程对应的招聘阶段和状态
        ComboEdit stageComboEdit = this.getControl("recruitmentstage");
        // This relies on the cache written in beforeBindData; afterBindData always runs after it.
        ProcessStaStatus pss = this.getProcessStaStatus();
        Map<String, String> map = pss.getStageMap();

        // 招聘阶段赋值
        final List<ComboItem> comboItemList = new ArrayList<>(map.size());
        map.forEach((key, value) -> {
            ComboItem item = new ComboItem();
            item.setValue(key);
            item.setCaption(new LocaleString(value));
            comboItemList.add(item);
        });
        stageComboEdit.setComboItems(comboItemList);
    }

    /**
     * 招聘状态设置数据
     * @param stageId 系统阶段id
     */
    private void setStatus(long stageId) {
        ComboEdit statusComboEdit = this.getControl("recruitmentstatus");
        // 取出招聘阶段对应的状态
        ProcessStaStatus pss = this.getProcessStaStatus();
        Map<String, Map<String, String>> map = pss.getStatusMap();
        final List<ComboItem> comboItemList = new ArrayList<>(8);
        // The numeric stage id is compared as a string with the cache keys, because JSON map keys
        // are strings; for example 1001 matches key "1001". If no key matches, the list stays
        // empty and the status combo is cleared.
        map.forEach((key, value) -> {
            if (String.valueOf(stageId).equals(key)) {
                // 招聘状态赋值
                value.forEach((statusKey, statusValue) -> {
                    ComboItem item = new ComboItem();
                    item.setValue(statusKey);
                    item.setCaption(new LocaleString(statusValue));
                    comboItemList.add(item);
                });
            }
        });
        statusComboEdit.setComboItems(comboItemList);
    }

    /**
     * 设置原因
     * @param statusId 招聘状态id
     */
    private void setReason(long statusId) {
        // Reasons are queried from the service on every status change instead of coming from the
        // page cache.
        DynamicObjectCollection reasonCollection = ChangeStageStatusHelper.queryReasonCollection(statusId);
        // 原因赋值
        ComboEdit reasonComboEdit = this.getControl("reason");
        reasonComboEdit.setComboItems(this.getComboItemList(reasonCollection, "reasonnumber"));
    }

    /**
     * 获取下拉项列表
     * @param collection 集合
     * @param objKey 对象key
     * @return 下拉项列表
     */
    private List<ComboItem> getComboItemList(DynamicObjectCollection collection, String objKey) {
        // A null or empty collection gives an empty list, which clears the reason combo.
        if (collection == null || collection.isEmpty()) {
            return new ArrayList<>(0);
        } else {
            final List<ComboItem> comboItemList = new ArrayList<>(collection.size());
            for (DynamicObject entryObj : collection) {
                ComboItem item = new ComboItem();
                // objKey names the reference field on each row. Its id becomes the item value and
                // its name the caption; rows with a null reference are skipped.
                DynamicObject itemObj = entryObj.getDynamicObject(objKey);
                if (itemObj != null) {
                    item.setValue(itemObj.getString("id"));
                    item.setCaption(new LocaleString(itemObj.getString("name")));
                    comboItemList.add(item);
                }
            }
            return comboItemList;
        }
    }

    /**
     * 获取当前请求的招聘流程id
     * @return 当前请求的招聘流程id
     */
    private long getProcessId() {
        List<Long> appFileIdList = (List<Long>) this.getView().getFormShowParameter().getCustomParam("appFileIdList");
        // Only the first id in the list decides the process, so every file in the batch is offered
        // that process's stages. List.get(0) on an empty list throws IndexOutOfBoundsException.
        DynamicObject appFile = AppFileHelper.queryOne(appFileIdList.get(0), "position");
        return appFile.getLong("position.recruproc.id");
    }

    @Override
    public void registerListener(EventObject evt) {
        // 监听按钮
        this.addClickListeners("btn_ok");
    }

    @Override
    public void click(EventObject evt) {
        // Invoking the operation runs beforeDoOperation (which attaches the id list) and then
        // afterDoOperation (which returns the data). The click handler does not check which
        // control was clicked; only btn_ok is registered.
        this.getView().invokeOperation("donothing");
    }

}
