/*
 * Ties each application-file operation to a permission item, a toolbar button, the form it opens
 * and a localised name, plus the candidate status codes that allow it. Lookups scan values() in
 * declaration order and return null for an unknown key; getOpName turns that null into an empty
 * string. Read against AppFileStatusEnum, A is in process and B is to be employed.
 */
package kd.tsc.tsirm.common.enums;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;

/**
 * 应聘档案的操作：权限校验操作、工具栏按钮、打开的页面与可操作的候选人状态
 */
public enum AppFileOperateEnum {
    ELIMINATE("eliminateright", "bar_eliminate", "tsirm_appfileeliminate", "淘汰", "AppFileOperateEnum_0",
            Collections.singletonList("A")),
    /**
     * Change stage is the only operation that also allows B.
     */
    CHANGESTAGE("changestageright", "bar_changestage", "tsirm_changestagestatus", "变更阶段", "AppFileOperateEnum_1",
            Arrays.asList("A", "B")),
    REGMARK("regmarkright", "bar_regmark", "tsirm_examwritten", "录入笔试结果", "AppFileOperateEnum_2",
            Collections.singletonList("A")),
    HIREAPPROVAL("hireapprovalright", "bar_hireapproval", "tsirm_hireapproval", "发起录用审批", "AppFileOperateEnum_3",
            Collections.singletonList("A"));

    private final String opRightKey;

    private final String itemKey;

    private final String formId;

    private final String opName;

    private final String resourceId;

    /**
     * Built with Arrays.asList (fixed size) or Collections.singletonList (immutable), so callers
     * must not add to these lists.
     */
    private final List<String> fileStatuses;

    AppFileOperateEnum(String opRightKey, String itemKey, String formId, String opName, String resourceId,
                       List<String> fileStatuses) {
        this.opRightKey = opRightKey;
        this.itemKey = itemKey;
        this.formId = formId;
        this.opName = opName;
        this.resourceId = resourceId;
        this.fileStatuses = fileStatuses;
    }

    public String getOpRightKey() {
        return opRightKey;
    }

    public String getItemKey() {
        return itemKey;
    }

    /**
     * 操作打开的页面
     */
    public String getFormId() {
        return formId;
    }

    /**
     * 可执行该操作的候选人状态
     */
    public List<String> getFileStatuses() {
        return fileStatuses;
    }

    public String getName() {
        // Resolved through ResManager by resource id in the tsc-tsirm-common project, with opName
        // as the default text.
        return ResManager.loadKDString(opName, resourceId, "tsc-tsirm-common");
    }

    public static AppFileOperateEnum getByOpRightKey(String opRightKey) {
        // equals is called on the constant's key, so a null argument matches nothing and returns
        // null instead of throwing.
        return Arrays.stream(values()).filter(op -> op.opRightKey.equals(opRightKey)).findFirst().orElse(null);
    }

    public static AppFileOperateEnum getByItemKey(String itemKey) {
        // Same scan by button key; an unknown or null key gives null.
        return Arrays.stream(values()).filter(op -> op.itemKey.equals(itemKey)).findFirst().orElse(null);
    }

    /**
     * 权限校验操作的名称，未知操作为空
     */
    public static String getOpName(String opRightKey) {
        AppFileOperateEnum op = getByOpRightKey(opRightKey);
        return op == null ? "" : op.getName();
    }
}
