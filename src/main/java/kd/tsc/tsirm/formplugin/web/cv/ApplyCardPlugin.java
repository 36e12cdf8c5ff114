/*
 * Fills one application card with the position, department, résumé name and delivery time passed
 * in by the list form, then builds a horizontal progress bar for the current user's application
 * file under that position. getApplyProgressInfo is the single data path. It finds the file by
 * position and employee, reads the file's trace records, and filters and renames them through the
 * stage and status configuration of the position's recruitment category. It then appends a node
 * for the file's current status. initPositionInfo and initApplyProgressInfo both read its
 * ApplyProgressResult, and the latter also pushes the node list into the custom control. The
 * "isopen" show parameter sets whether the progress panel starts expanded, and the open and close
 * buttons toggle it afterwards.
 */
package kd.tsc.tsirm.formplugin.web.cv;

import com.google.gson.Gson;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsirm.business.domain.appfile.service.AppFileHelper;
import kd.tsc.tsirm.common.enums.AppFileStatusEnum;
import kd.tsc.tsrbd.business.domain.CommonDomain;
import kd.tsc.tsrbd.business.domain.applyprogress.service.ApplyProgressService;
import kd.tsc.tsrbd.business.infrastructure.client.employee.service.IHrpiEmployeeInfoService;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public final class ApplyCardPlugin extends HRDynamicFormBasePlugin {
    /**
     * Keys of the expand and collapse buttons, used both for visibility switches and for matching
     * the clicked control in click.
     */
    private static final String BTN_OPEN = "btn_open";
    private static final String BTN_CLOSE = "btn_close";
    // 选聘流程的控件标识
    public static final String FLEX_APPLY_PROGRESS = "flex_apply_progress";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registering the "advertname" label makes the position title clickable, which click
        // routes to openAdvertDetailPage.
        addClickListeners(BTN_OPEN, BTN_CLOSE, "advertname");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        this.initPositionInfo();
    }

    private void initPositionInfo() {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // These casts expect the String values that ApplyListPlugin puts into the custom params;
        // an absent key gives null.
        String advertname = (String) customParams.get("advertname");
        String demanddpmt = (String) customParams.get("demanddpmt");
        String resumename = (String) customParams.get("resumename");
        // 岗位ID
        Long advertId = (Long) customParams.get("advertid");
        // 岗位ID
        this.getModel().setValue("advertid", advertId);
        // An empty or missing department string is shown as "-".
        this.getModel().setValue("demanddpmt", StringUtils.isEmpty(demanddpmt) ? "-" : demanddpmt);
        this.getModel().setValue("resumename", resumename);
        // 投递时间
        this.getModel().setValue("applytime", "0".equals(customParams.get("applytime").toString()) ? null : new Date(Long.parseLong(customParams.get("applytime").toString())));
        Label advertNameLabel = this.getControl("advertname");
        advertNameLabel.setText(advertname);
        // 最新选聘流程
        ApplyProgressResult result = getApplyProgressInfo();
        if (StringUtils.isNotEmpty(result.latestLabel)) {
            this.getModel().setValue("latestappprgs", result.latestLabel);
        } else if (ObjectUtils.isEmpty(result.nodeList)) {
            this.getView().setVisible(false, "latestappprgs");
        } else {
            // 获取最后一个节点
            Map<String, Object> lastNode = result.nodeList.get(result.nodeList.size() - 1);
            this.getModel().setValue("latestappprgs", lastNode.get("nodename"));
        }

    }

    /**
     * 重新加载页面触发事件
     *
     * @param e
     */
    @Override
    public void afterBindData(EventObject e) {
        // Only the card whose "isopen" is "1" starts with the progress panel expanded and its data
        // loaded; the others show just the open button.
        String isOpen = (String) this.getView().getFormShowParameter().getCustomParam("isopen");
        if ("1".equals(isOpen)) {
            this.getView().setVisible(false, BTN_OPEN);
            this.getView().setVisible(true, FLEX_APPLY_PROGRESS, BTN_CLOSE);
            initApplyProgressInfo();
        } else {
            this.getView().setVisible(false, BTN_CLOSE, FLEX_APPLY_PROGRESS);
            this.getView().setVisible(true, BTN_OPEN);
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        if (key.equals(BTN_OPEN)) {
            // Expanding loads the progress data at click time, so the bar reflects the trace
            // records as they are now.
            initApplyProgressInfo();
            this.getView().setVisible(false, BTN_OPEN);
            this.getView().setVisible(true, FLEX_APPLY_PROGRESS, BTN_CLOSE);
        } else if (key.equals(BTN_CLOSE)) {
            this.getView().setVisible(false, BTN_CLOSE, FLEX_APPLY_PROGRESS);
            this.getView().setVisible(true, BTN_OPEN);
        } else if ("advertname".equals(key)) {
            openAdvertDetailPage();
        }
    }

    /**
     * 打开职位详情页面
     * 打开方式：新Tab页面打开
     */
    private void openAdvertDetailPage() {
        BaseShowParameter bsp = new BaseShowParameter();
        bsp.setFormId("tsirm_advertopen");
        // advertid was stored in initPositionInfo from the show parameter, so the detail page
        // opens that position by primary key.
        Object id = getModel().getDataEntity().getLong("advertid");
        bsp.setPkId(id);
        bsp.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        getView().showForm(bsp);
    }

    /**
     * Unlike initPositionInfo, this also makes the latest-progress field visible again when there
     * is data, because an earlier call may have hidden it.
     */
    private void initApplyProgressInfo() {
        ApplyProgressResult result = getApplyProgressInfo();
        if (StringUtils.isNotEmpty(result.latestLabel)) {
            this.getModel().setValue("latestappprgs", result.latestLabel);
            this.getView().setVisible(true, "latestappprgs");
        } else if (ObjectUtils.isNotEmpty(result.nodeList)) {
            // 获取最后一个节点
            Map<String, Object> lastNode = result.nodeList.get(result.nodeList.size() - 1);
            this.getModel().setValue("latestappprgs", lastNode.get("nodename"));
            this.getView().setVisible(true, "latestappprgs");
        } else {
            this.getView().setVisible(false, "latestappprgs");
        }
        // 无选聘流程布局
        if (ObjectUtils.isEmpty(result.nodeList)) {
            this.getView().setVisible(false, "applyprogressflex");
            this.getView().setVisible(true, "noapplyprogressflex");
        } else {
            setApplyProgressCustomControl(result.nodeList);
            this.getView().setVisible(false, "noapplyprogressflex");
            this.getView().setVisible(true, "applyprogressflex");
        }
    }

    /**
     * 设置选聘横向进度条自定义控件内容
     */
    private void setApplyProgressCustomControl(List<Map<String, Object>> applyProgressInfo) {
        CustomControl customcontrol = this.getControl("customcontrolap");
        // Two keys are sent: the serialized node list and a random value that differs on every
        // call, so two pushes with identical nodes still carry different data.
        Map customParam = new HashMap(3);
        String initDataJson;
        Gson gson = new Gson();
        // A null or empty list is sent as the literal "[]".
        if (applyProgressInfo != null && applyProgressInfo.size() != 0) {
            // Each node map becomes a JSON object with nodename, isHasColor, number and time.
            initDataJson = gson.toJson(applyProgressInfo, List.class);
        } else {
            initDataJson = "[]";
        }
        customParam.put("initData", initDataJson);
        customParam.put("random", new SecureRandom().nextInt() + "");
        customcontrol.setData(customParam);
    }

    /**
     * 封装应聘流程信息
     */
    private ApplyProgressResult getApplyProgressInfo() {
        List<Map<String, Object>> applyProgressMapList = new ArrayList<>();
        String latestLabel = null;

        // The logged-in user is mapped to an employee id, and the file is looked up by that
        // employee together with the position passed to the card.
        long currUserId = RequestContext.get().getCurrUserId();
        long employeeId = IHrpiEmployeeInfoService.getInstance().getEmpId(currUserId);
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        Long advertId = (Long) customParams.get("advertid");
        // 获取在当前职位下和当前登录人有关的简历
        CommonDomain appfileDomain = new CommonDomain("tsirm_appfile");
        QFilter advertQFilter = new QFilter("advert", "=", advertId);
        QFilter employeeQFilter = new QFilter("employee", "=", employeeId);
        DynamicObject[] appFiles = appfileDomain.query("id,advert.reccategory.id", new QFilter[]{advertQFilter, employeeQFilter});
        // With no matching file, the result has an empty list and a null label, so the card hides
        // the latest-progress field and shows the empty layout.
        if (appFiles == null || appFiles.length == 0) {
            return new ApplyProgressResult(applyProgressMapList, null);
        }
        // If several files match, only the first row returned is used, together with its
        // position's recruitment category.
        Long appFileId = appFiles[0].getLong("id");
        Long recruTypeId = appFiles[0].getLong("advert.reccategory.id");
        // 获取选聘流程配置
        DynamicObject applyProgressConfig = ApplyProgressService.getApplyProgressByReCruTyp(recruTypeId);
        // 获取应聘流程追溯记录
        CommonDomain commonDomain = new CommonDomain("tsirm_appfiletrace");
        QFilter appFileQFilter = new QFilter("appfile", "=", appFileId);
        String fieldStr = "appfile,inrecrustg,inrecrustat,outrecrustg,outrecrustat,inctlinktime,newfilestatus,oldfilestatus";

        // The trace records are used in the order the query returns them; no sort is applied here,
        // so node order follows that order.
        DynamicObject[] appFileTraceDyArr = commonDomain.query(fieldStr, new QFilter[]{appFileQFilter});

        //获取最新状态
        DynamicObject[] appFileArray = AppFileHelper.queryAppFiles(Arrays.stream(appFileTraceDyArr).map(appFileTraceDy -> appFileTraceDy.getLong("appfile.id")).collect(Collectors.toList()), "filestatus");
        // Node building runs only when this lookup returns a file, and the first row supplies the
        // current filestatus used for the final node.
        if (appFileArray.length > 0) {
            DynamicObject appFileDy = appFileArray[0];
            // Both maps are keyed by stage or status id and are empty when there is no
            // configuration, so every lookup then misses.
            Map<Long, DynamicObject> stgConfigMap = buildStgConfigMap(applyProgressConfig);
            Map<Long, DynamicObject> statConfigMap = buildStatConfigMap(applyProgressConfig);
            // 遍历流程记录生成进度条信息
            for (int i = 0; i < appFileTraceDyArr.length; i++) {
                DynamicObject applyDy = appFileTraceDyArr[i];
                long inStgId = applyDy.getLong("inrecrustg.id");
                long inStatId = applyDy.getLong("inrecrustat.id");

                // 选聘阶段和选聘状态都为空，跳过
                if (inStgId == 0L && inStatId == 0L) {
                    continue;
                }

                // 根据流程配置确定选聘阶段和选聘状态名称
                String stageName = null;
                // Stage rules: when the stage is configured but hidden, the whole record is
                // dropped, including its status. When it is configured and shown, the display name
                // wins over the stage name. When it is not configured, the record is dropped if a
                // configuration exists, and otherwise the raw stage name is used.
                if (inStgId != 0L) {
                    DynamicObject stgCfg = stgConfigMap.get(inStgId);
                    if (stgCfg != null) {
                        // 选聘流程里配置了该阶段：不显示则跳过；以配置的阶段显示名称优先
                        if (!stgCfg.getBoolean("isdisplaystg")) {
                            continue;
                        }
                        String displayNameStg = stgCfg.getString("displaynamestg");
                        stageName = StringUtils.isNotEmpty(displayNameStg) ? displayNameStg : applyDy.getString("inrecrustg.name");
                    } else {
                        // 选聘流程中没有该阶段：已配置选聘流程则跳过，否则取阶段名称
                        if (applyProgressConfig != null) {
                            continue;
                        }
                        stageName = applyDy.getString("inrecrustg.name");
                    }
                }

                // 选聘状态的确定逻辑
                String statusName = null;
                // Status rules: a configured and hidden status drops the record, and a configured
                // and shown status prefers its display name. An unconfigured status uses the
                // newfilestatus enum text when a configuration exists. Without a configuration, it
                // uses the raw status name, falling back to the enum text when that name is empty.
                if (inStatId != 0L) {
                    DynamicObject statCfg = statConfigMap.get(inStatId);
                    if (statCfg != null) {
                        // 选聘流程里配置了该状态：不显示则跳过；以配置的状态显示名称优先
                        if (!statCfg.getBoolean("isdisplaysta")) {
                            continue;
                        }
                        String displayNameSta = statCfg.getString("displaynamesta");
                        statusName = StringUtils.isNotEmpty(displayNameSta) ? displayNameSta : applyDy.getString("inrecrustat.name");
                    } else {
                        // 选聘流程中没有该状态，此时根据是否配置了选聘流程来判断
                        if (applyProgressConfig != null) {
                            // 取 newfilestatus
                            String newFileStatus = applyDy.getString("newfilestatus");
                            if (StringUtils.isNotEmpty(newFileStatus)) {
                                AppFileStatusEnum statusEnum = AppFileStatusEnum.getEnum(newFileStatus);
                                if (statusEnum != null) {
                                    statusName = statusEnum.getText().loadKDString();
                                }
                            }
                        } else {
                            // 没有选聘流程，取选聘状态名称
                            statusName = applyDy.getString("inrecrustat.name");
                            // 为空，用新文档状态取枚举显示名
                            if (StringUtils.isEmpty(statusName)) {
                                String newFileStatus = applyDy.getString("newfilestatus");
                                if (StringUtils.isNotEmpty(newFileStatus)) {
                                    AppFileStatusEnum statusEnum = AppFileStatusEnum.getEnum(newFileStatus);
                                    if (statusEnum != null) {
                                        statusName = statusEnum.getText().loadKDString();
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // 选聘状态为空，取新文档状态
                    String newFileStatus = applyDy.getString("newfilestatus");
                    // A record without a status id still gets a status name from its
                    // newfilestatus, if that code maps to a known enum.
                    if (StringUtils.isNotEmpty(newFileStatus)) {
                        AppFileStatusEnum statusEnum = AppFileStatusEnum.getEnum(newFileStatus);
                        if (statusEnum != null) {
                            statusName = statusEnum.getText().loadKDString();
                        }
                    }
                }

                // 阶段和状态显示
                String applyProgressName = stageName;
                if (StringUtils.isNotEmpty(stageName) && StringUtils.isNotEmpty(statusName)) {
                    applyProgressName = stageName + "·" + statusName;
                } else if (StringUtils.isEmpty(stageName) && StringUtils.isNotEmpty(statusName)) {
                    applyProgressName = statusName;
                }

                Date applyProgressDate = applyDy.getDate("inctlinktime");
                String dateStr = null;
                if (applyProgressDate != null) {
                    // The date is formatted with the format configured for the trace entity's
                    // inctlinktime field.
                    dateStr = HRInteDateTimeUtil.formatDate("tsirm_appfiletrace", "inctlinktime", applyProgressDate);
                }

                if (ObjectUtils.isNotEmpty(applyProgressName)) {
                    Map<String, Object> resultMap = new HashMap<>(16);
                    resultMap.put("nodename", applyProgressName);
                    // Every node starts uncoloured; only the final node is coloured once the list
                    // is complete.
                    resultMap.put("isHasColor", false);
                    resultMap.put("number", 0);
                    resultMap.put("time", dateStr);
                    applyProgressMapList.add(resultMap);
                }
            }


            // The current filestatus of the file drives both latestLabel and the appended status
            // node.
            String fileStatus = appFileDy.getString("filestatus");
            AppFileStatusEnum statusEnum = AppFileStatusEnum.getEnum(fileStatus);
            // latestLabel is always the enum text when the status is known, while the appended
            // node uses the configured display name and may be omitted entirely.
            if (statusEnum != null) {
                // 最新应聘流程显示为当前文档状态
                latestLabel = statusEnum.getText().loadKDString();

                // 先查询状态对应的最近变更时间
                Map<String, String> statusTimeMap = queryStatusTimeMap(appFileId);

                // 按应聘流程配置获取当前状态的显示名称
                String displayName = getStatusDisplayName(applyProgressConfig, fileStatus, statusEnum);

                // 如果displayName为null，表示不显示
                if (displayName != null) {
                    // 从状态时间映射中获取该状态的最近变更时间
                    String statusTime = statusTimeMap.get(statusEnum.getValue());
                    // 如果没有状态变更记录，使用最后一个节点的时间
                    if (statusTime == null && !applyProgressMapList.isEmpty()) {
                        // Example: if no trace record has a newfilestatus equal to the current
                        // status, the status node reuses the time of the last trace node, or stays
                        // null when no trace node exists.
                        statusTime = (String) applyProgressMapList.get(applyProgressMapList.size() - 1).get("time");
                    }

                    // The status node is appended after all trace nodes, so it becomes the last
                    // one and is the node that gets highlighted.
                    addStatusNode(applyProgressMapList, displayName, statusTime);
                }
            }
        }

        // 最后一个节点高亮显示
        if (ObjectUtils.isNotEmpty(applyProgressMapList)) {
            // Exactly one node, the last, ends up with isHasColor true.
            applyProgressMapList.get(applyProgressMapList.size() - 1).put("isHasColor", true);
        }

        return new ApplyProgressResult(applyProgressMapList, latestLabel);
    }

    /**
     * 应聘流程查询结果封装类
     */
    private static class ApplyProgressResult {
        /**
         * As built by getApplyProgressInfo, nodeList is never null, and latestLabel is null when
         * no file or no known status was found.
         */
        final List<Map<String, Object>> nodeList;
        final String latestLabel;

        ApplyProgressResult(List<Map<String, Object>> nodeList, String latestLabel) {
            this.nodeList = nodeList;
            this.latestLabel = latestLabel;
        }
    }

    /**
     * 查询状态对应的最近变更时间
     *
     * @param appFileId 应聘档案ID
     * @return 状态枚举值到时间的映射，key为状态值，value为时间字符串
     */
    private Map<String, String> queryStatusTimeMap(Long appFileId) {
        // This runs a separate query on the same trace entity, reading only the time and the new
        // status.
        Map<String, String> statusTimeMap = new HashMap<>(16);

        CommonDomain traceDomain = new CommonDomain("tsirm_appfiletrace");
        QFilter traceAppFileQFilter = new QFilter("appfile", "=", appFileId);
        DynamicObject[] traceDyArr = traceDomain.query("inctlinktime,newfilestatus", new QFilter[]{traceAppFileQFilter});

        // Rows missing either a date or a status are ignored. Example: status X recorded at t1 and
        // then at t2 in query order maps to t2.
        if (traceDyArr != null && traceDyArr.length > 0) {
            // 遍历追溯记录，记录每个状态的变更时间
            for (DynamicObject trace : traceDyArr) {
                String newStatus = trace.getString("newfilestatus");
                Date changeTime = trace.getDate("inctlinktime");

                // 同一状态后出现的记录覆盖先出现的
                if (changeTime != null && newStatus != null) {
                    String dateStr = HRInteDateTimeUtil.formatDate("tsirm_appfiletrace", "inctlinktime", changeTime);
                    statusTimeMap.put(newStatus, dateStr);
                }
            }
        }

        return statusTimeMap;
    }

    /**
     * 获取状态显示名称
     * 基于选聘流程配置的分录 filestatus_entry 实现，不受选聘阶段的影响
     *
     * @param applyProgressConfig 选聘流程配置
     * @param fileStatus          文档状态值
     * @param statusEnum          文档状态枚举
     * @return 状态显示名称，如果返回null表示不显示
     */
    private String getStatusDisplayName(DynamicObject applyProgressConfig, String fileStatus, AppFileStatusEnum statusEnum) {
        // 没有配置，返回null（不显示）
        if (applyProgressConfig == null) {
            // With no configuration the current status gets no node, whereas trace nodes still
            // fall back to raw names in that case.
            return null;
        }

        // 检查配置
        DynamicObjectCollection statusEntry = applyProgressConfig.getDynamicObjectCollection("filestatus_entry");

        if (statusEntry == null || statusEntry.isEmpty()) {
            return null;
        }

        for (DynamicObject row : statusEntry) {
            String rowFileStatus = row.getString("filestatus");
            // The first row whose filestatus matches decides the result; later rows with the same
            // status are never reached.
            if (fileStatus.equals(rowFileStatus)) {
                boolean isDisplayApp = row.getBoolean("isdisplayapp");
                if (!isDisplayApp) {
                    return null;
                }
                // 有配置并且显示：优先取配置名称，没有配置就取枚举名称
                String displayNameApp = row.getString("displaynameapp");
                if (StringUtils.isNotEmpty(displayNameApp)) {
                    return displayNameApp;
                }
                return statusEnum.getText().loadKDString();
            }
        }

        // 找不到配置项，返回null（不显示）
        return null;
    }


    /**
     * 构建选聘阶段配置映射
     *
     * @param applyProgressConfig 选聘流程配置
     * @return 阶段ID到配置对象的映射
     */
    private Map<Long, DynamicObject> buildStgConfigMap(DynamicObject applyProgressConfig) {
        // Maps stage id to its configuration row; rows with stage id 0 are skipped, and a repeated
        // id keeps the later row.
        Map<Long, DynamicObject> map = new HashMap<>(16);
        if (applyProgressConfig == null) {
            return map;
        }

        DynamicObjectCollection stgEntry = applyProgressConfig.getDynamicObjectCollection("recrustg_entry");

        if (stgEntry == null || stgEntry.isEmpty()) {
            return map;
        }

        for (DynamicObject row : stgEntry) {
            long stgId = row.getLong("recrustg.id");
            if (stgId != 0L) {
                map.put(stgId, row);
            }
        }
        return map;
    }

    /**
     * 构建选聘状态配置映射
     *
     * @param applyProgressConfig 选聘流程配置
     * @return 状态ID到配置对象的映射
     */
    private Map<Long, DynamicObject> buildStatConfigMap(DynamicObject applyProgressConfig) {
        // Maps status id to its configuration row; rows with status id 0 are skipped, and a
        // repeated id keeps the later row.
        Map<Long, DynamicObject> map = new HashMap<>(16);
        if (applyProgressConfig == null) {
            return map;
        }

        DynamicObjectCollection statEntry = applyProgressConfig.getDynamicObjectCollection("recrustat_entry");

        if (statEntry == null || statEntry.isEmpty()) {
            return map;
        }

        for (DynamicObject row : statEntry) {
            long statId = row.getLong("recrustat.id");
            if (statId != 0L) {
                map.put(statId, row);
            }
        }
        return map;
    }

    /**
     * 添加状态节点到进度条
     *
     * @param applyProgressMapList 进度条列表
     * @param displayName          状态显示名称
     * @param time                 时间字符串
     */
    private void addStatusNode(List<Map<String, Object>> applyProgressMapList, String displayName, String time) {
        // The status node has the same keys as the trace nodes, so the progress control renders it
        // the same way.
        Map<String, Object> resultMap = new HashMap<>(16);
        resultMap.put("nodename", displayName);
        resultMap.put("isHasColor", false);
        resultMap.put("number", 0);
        resultMap.put("time", time);
        applyProgressMapList.add(resultMap);
    }
}
