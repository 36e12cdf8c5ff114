/*
 * Shows an application file's recruitment process as a progress bar, with the file's trace list
 * embedded in a panel beside it. beforeBindData reads appFileId from the show parameters and opens
 * the trace list. afterBindData then builds one entry per process stage in process order, adds up
 * the time spent in each stage from the trace records, and turns each entry into a status, name
 * and description map for the custom control. The appFileId field is shared by both events and by
 * fillData, so beforeBindData must run first. When the file has left the process, extra status
 * nodes are appended after the stages.
 */
package kd.tsc.tsirm.formplugin.web.appfile;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.tsc.tsirm.business.domain.appfile.service.AppFileDataHelper;
import kd.tsc.tsirm.business.domain.appfile.service.AppFileHelper;
import kd.tsc.tsirm.common.enums.AppFileStatusEnum;

/**
 * 申请件处理流程
 */
public final class AppFileProcessPlugin extends AbstractFormPlugin {

    private static final String KEY_INCTLINKTIME = "inctlinktime";
    private static final String KEY_ISCURRNODE = "isCurrNode";
    private static final String KEY_STATUS = "status";
    /**
     * Set from the show parameter in beforeBindData; fillData reads it directly to filter trace
     * records.
     */
    private Long appFileId = 0L;

    @Override
    public void beforeBindData(EventObject evt) {
        // The custom param is cast straight to Long, so the caller must pass a Long; a missing
        // param leaves the field null.
        appFileId = (Long) this.getView().getFormShowParameter().getCustomParam("appFileId");
        // 先加载 列表
        ListShowParameter listShowParameter = new ListShowParameter();
        // The list is embedded in this form's flexpanelap1 container instead of opening as a
        // separate page.
        listShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        listShowParameter.getOpenStyle().setTargetKey("flexpanelap1");
        listShowParameter.setFormId("tsirm_appfiletracelist");
        listShowParameter.setBillFormId("tsirm_appfiletrace");
        listShowParameter.setSendToClient(true);
        listShowParameter.setCustomParam("appFileId", appFileId);
        this.getView().showForm(listShowParameter);
    }

    @Override
    public void afterBindData(EventObject evt) {
        // Runs after binding, so appFileId has already been set by beforeBindData.
        calAppFileTraceData(appFileId);

    }

    /**
     * 加载 流程节点
     *
     * @param appFileId 申请件id
     */
    private void calAppFileTraceData(Long appFileId) {
        // 查询当前申请件
        DynamicObject appFile = AppFileDataHelper.queryAppFileById(appFileId);
        // 获取当前意向职位所有流程节点
        Long procId = appFile.getLong("recruproc.id");
        // Stages come back in the process's order, and the LinkedHashMap keeps that order, so the
        // result list follows it.
        DynamicObjectCollection stages = AppFileHelper.getProcStagesByProcId(procId);
        LinkedHashMap<Long, Map<String, Object>> data = Maps.newLinkedHashMapWithExpectedSize(stages.size());
        // 流程默认消耗时长为0
        for (DynamicObject stage : stages) {
            Map<String, Object> map = Maps.newHashMapWithExpectedSize(4);
            map.put("gap", 0L);
            map.put("name", stage.getString("entryentity.rqmtstg.name"));
            Long stgId = stage.getLong("entryentity.rqmtstg.id");
            // 当前进行中阶段
            if (HRObjectUtils.equals(stgId, appFile.getLong("recrustg.id"))) {
                map.put("isCurrNode", Boolean.TRUE);
            }
            // Keyed by stage id, so if one stage appears twice in the process, the later entry
            // replaces the earlier one's value but keeps its original position.
            data.put(stgId, map);
        }
        //  计算流转节点的耗时
        fillData(data, appFile);
        ArrayList<Map<String, String>> resultList = new ArrayList<>(data.size());

        // 封装 返回值
        fillResultList(data, appFile, resultList);
        // customcontrolap receives a list of maps with the keys status and name, plus desc for
        // some nodes.
        CustomControl processBar = this.getControl("customcontrolap");
        processBar.setData(resultList);
    }

    /**
     * 封装处理数据
     *
     * @param data
     * @param appFile
     * @param resultList
     */
    private void fillResultList(LinkedHashMap<Long, Map<String, Object>> data, DynamicObject appFile, ArrayList<Map<String, String>> resultList) {
        // currentReached turns true at the current stage. Stages before it are completed (1) and stages
        // after it are not reached (0); if no stage is current, every stage is reported as
        // completed.
        boolean currentReached = false;
        // 状态(0-未到达 1-已完成 2-当前所在 3-未正常结束)
        boolean isNonProcess = !AppFileHelper.isInProcess(appFile);
        for (Map<String, Object> map : data.values()) {
            Map<String, String> result = Maps.newHashMapWithExpectedSize(5);
            if (map.get("isCurrNode") != null) {
                currentReached = true;
                // When the file is no longer in process, its current stage is where the process
                // stopped, so it gets status 3 instead of 2.
                if (isNonProcess) {
                    // 流程未正常结束
                    result.put(KEY_STATUS, "3");
                } else {
                    result.put(KEY_STATUS, "2");
                }
            } else {
                result.put(KEY_STATUS, currentReached ? "0" : "1");
            }
            result.put("name", (String) map.get("name"));
            // Durations are shown for completed stages, and for the current stage only when it
            // ended abnormally; a running stage and the stages after it get no desc.
            if (!currentReached || "3".equals(result.get(KEY_STATUS))) {
                String useTimeStr = ResManager.loadKDString("耗时", "AppFileProcessPlugin_0", "tsc-tsirm-formplugin");
                // A gap of 0, for example a stage with no finished trace or one entered and left
                // within the same minute, is written as the literal 0h0min instead of being passed
                // to calDuration.
                if ((Long) map.get("gap") != 0) {
                    result.put("desc", useTimeStr + ":" + AppFileHelper.calDuration((Long) map.get("gap")));
                } else {
                    result.put("desc", useTimeStr + ":0h0min");
                }
            }
            resultList.add(result);
        }
        // 非在流程 拼接非正常结束后的节点(拼接的结束节点不影响横线的长度计算)
        if (isNonProcess) {
            // Appended nodes come after all the stages, so they follow the last stage in the bar.
            appendStatusNodes(appFile, resultList);
        }
    }

    /**
     * 拼接所有状态节点
     *
     * @param appFile 申请件数据
     * @param resultList 最终结果集
     */
    private void appendStatusNodes(DynamicObject appFile, ArrayList<Map<String, String>> resultList) {
        // 申请件当前状态，填写后半段状态
        String fileStatus = appFile.getString("filestatus");
        // An unrecognised or empty status returns without adding any nodes.
        AppFileStatusEnum statusEnum = AppFileStatusEnum.getEnum(fileStatus);
        if (statusEnum == null) {
            return;
        }
        switch (statusEnum) {
            // 状态变为出局
            case OUT:
                // Out: a single node shown as ended abnormally.
                resultList.add(buildNode(AppFileStatusEnum.OUT.getText().loadKDString(), "3"));
                break;
            // 状态变为待入职
            case TBEMP:
                resultList.add(buildNode(AppFileStatusEnum.TBEMP.getText().loadKDString(), "2"));
                break;
            // 状态变为已入职
            case EMPED:
                // Employed: the to-be-employed step is shown as completed and the employed step as
                // current.
                resultList.add(buildNode(AppFileStatusEnum.TBEMP.getText().loadKDString(), "1"));
                resultList.add(buildNode(AppFileStatusEnum.EMPED.getText().loadKDString(), "2"));
                break;
            // 状态变为离职
            case ENDEMP:
                // Left: both employment steps are completed and the leaving node is shown as ended
                // abnormally.
                resultList.add(buildNode(AppFileStatusEnum.TBEMP.getText().loadKDString(), "1"));
                resultList.add(buildNode(AppFileStatusEnum.EMPED.getText().loadKDString(), "1"));
                resultList.add(buildNode(AppFileStatusEnum.ENDEMP.getText().loadKDString(), "3"));
                break;
            // 状态变为无效
            case INVALID:
                // Invalid: same shape as the left case, with the invalid node as the abnormal end.
                resultList.add(buildNode(AppFileStatusEnum.TBEMP.getText().loadKDString(), "1"));
                resultList.add(buildNode(AppFileStatusEnum.EMPED.getText().loadKDString(), "1"));
                resultList.add(buildNode(AppFileStatusEnum.INVALID.getText().loadKDString(), "3"));
                break;
            default:
                break;
        }
    }

    /**
     * 构建自定义节点
     *
     * @param name 节点名称
     * @param status 节点状态
     * @return 节点数据
     */
    private Map<String, String> buildNode(String name, String status) {
        // Only name and status are set, so appended nodes never carry a duration desc.
        Map<String, String> node = Maps.newHashMapWithExpectedSize(5);
        node.put("name", name);
        node.put("status", status);
        return node;
    }

    /**
     * 计算流转节点的耗时
     *
     * @param data
     * @param appFile
     */
    private void fillData(LinkedHashMap<Long, Map<String, Object>> data, DynamicObject appFile) {
        // Trace records are read oldest first by createtime; each record marks the file entering
        // stage inrecrustg at inctlinktime.
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tsirm_appfiletrace");
        DynamicObject[] traces = helper.queryOriginalArray("inctlinktime,inrecrustg.id", new QFilter[]{new QFilter("appfile", "=", appFileId)},
                "createtime asc");
        for (int i = 0; i < traces.length; i++) {
            Long stgId = traces[i].getLong("inrecrustg.id");
            Date linkTime = traces[i].getDate(KEY_INCTLINKTIME);
            Date outTime;
            // 最后一个节点，按申请件状态取结束时间
            if (i < traces.length - 1) {
                // A stay ends when the next trace begins, so consecutive records give the duration
                // of each stay.
                outTime = traces[i + 1].getDate(KEY_INCTLINKTIME);
            } else {
                // The last record's end comes from the file's status; a null end means that stage
                // is still running, and it is skipped.
                outTime = AppFileHelper.getEndDateByStatus(appFile);
            }
            // 离开时间为空，说明该阶段还未结束
            if (outTime != null) {
                // 时间单位 毫秒，流程时间判断单位 精确到分钟，舍去秒毫秒 做差
                long outTimes = outTime.getTime();
                long linkTimes = linkTime.getTime();
                //时间差
                long gap = outTimes - outTimes % 60000 - (linkTimes - linkTimes % 60000);
                Map<String, Object> map = data.get(stgId);
                // Traces for stages that are not in the file's current process are ignored.
                if (map != null) {
                    // merge adds to the existing gap, so repeated visits to the same stage are
                    // summed.
                    map.merge("gap", gap, (n1, n2) -> (Long) n1 + (Long) n2);
                    // 当前进行中阶段
                    if (HRObjectUtils.equals(stgId, appFile.getLong("recrustg.id"))) {
                        map.put(KEY_ISCURRNODE, Boolean.TRUE);
                    }
                }
            }
        }
    }
}
