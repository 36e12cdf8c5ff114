/*
 * Rules for a position application bill's toolbar buttons and status changes. opBillStatusMap maps
 * each status-changing operation key to the approval status the bill gets after that operation.
 * For view or edit mode, the buttons to hide are the full button list minus those allowed for the
 * current status. Edit mode falls back to the view rules whenever the bill is not in an editable
 * status.
 */
package kd.tsc.tsirm.business.domain.position.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tsirm.common.enums.PositionApprovalStateEnum;

/**
 * 招聘职位申请单业务规则：各审批状态下可用的按钮
 */
public final class PositionBusinessHelper {

    /**
     * 改变申请单审批状态的操作，及操作后的审批状态
     */
    public static final Map<String, String> opBillStatusMap;

    /**
     * This list is unmodifiable and is returned directly by getAllButton. The hidden lists keep
     * its order.
     */
    private static final List<String> ALL_BUTTONS = Collections.unmodifiableList(Arrays.asList("bar_modify",
            "bar_save", "bar_submit", "bar_saveandsubmit", "bar_unsubmit", "bar_submiteffect", "bar_discard",
            "bar_viewflowchart"));

    static {
        Map<String, String> map = new HashMap<>(8);
        map.put("save", PositionApprovalStateEnum.SAVE.getValue());
        // Submit maps to the literal status "B", which is the status the view rules treat as
        // submitted and able to be withdrawn.
        map.put("submit", "B");
        map.put("unsubmit", PositionApprovalStateEnum.SAVE.getValue());
        map.put("submiteffect", PositionApprovalStateEnum.AUDITPASS.getValue());
        map.put("discard", PositionApprovalStateEnum.DISCARD.getValue());
        opBillStatusMap = Collections.unmodifiableMap(map);
    }

    private PositionBusinessHelper() {
    }

    public static List<String> getAllButton() {
        return ALL_BUTTONS;
    }

    /**
     * 查看时隐藏的按钮：暂存、待重新提交的单据可修改、提交、提交并生效、废弃；已提交的可撤销；其余只能查看流程
     */
    public static List<String> getViewButtonNoVisibleByBillStatus(String billStatus) {
        // For example, a saved bill in view mode hides bar_save, bar_saveandsubmit, bar_unsubmit
        // and bar_viewflowchart.
        if (isEditable(billStatus)) {
            return hiddenExcept("bar_modify", "bar_submit", "bar_submiteffect", "bar_discard");
        }
        // A submitted bill shows only withdraw and the flow chart, and any other status shows only
        // the flow chart.
        if ("B".equals(billStatus)) {
            return hiddenExcept("bar_unsubmit", "bar_viewflowchart");
        }
        return hiddenExcept("bar_viewflowchart");
    }

    /**
     * 编辑时隐藏的按钮：可编辑的单据可保存、提交、保存并提交、提交并生效、废弃，其余同查看
     */
    public static List<String> getEditButtonNoVisibleByBillStatus(String billStatus) {
        if (isEditable(billStatus)) {
            // For example, a saved bill in edit mode hides bar_modify, bar_unsubmit and
            // bar_viewflowchart.
            return hiddenExcept("bar_save", "bar_submit", "bar_saveandsubmit", "bar_submiteffect", "bar_discard");
        }
        return getViewButtonNoVisibleByBillStatus(billStatus);
    }

    /**
     * 申请单删除附件后，职位仍存在且未关闭、未终止时同步回职位
     */
    public static boolean positionBaseIsUpdate(DynamicObject position) {
        // Position status D or G blocks the sync, and a null position returns false.
        return position != null && !Arrays.asList("D", "G").contains(position.getString("positionstatus"));
    }

    private static boolean isEditable(String billStatus) {
        // A null or empty status counts as editable, in the same way as the saved and
        // rejected-to-submit statuses.
        return billStatus == null || billStatus.isEmpty()
                || PositionApprovalStateEnum.SAVE.getValue().equals(billStatus)
                || PositionApprovalStateEnum.REJECTTOSUBMIT.getValue().equals(billStatus);
    }

    private static List<String> hiddenExcept(String... visible) {
        // Each call returns a fresh mutable copy, so a caller can change it without affecting
        // ALL_BUTTONS.
        List<String> hidden = new ArrayList<>(ALL_BUTTONS);
        hidden.removeAll(Arrays.asList(visible));
        return hidden;
    }
}
