/*
 * Returns localized message templates from the tsc-tsirm-business resources. Each keeps %s
 * placeholders that callers fill with String.format, as AppFileOperateService.statusError does
 * with the status tip.
 */
package kd.tsc.tsirm.business.domain.appfile.service;

import kd.bos.dataentity.resource.ResManager;

/**
 * 应聘档案的多语言文本
 */
public final class AppFileResManagerHelper {

    /**
     * Resource project shared by all three lookups.
     */
    private static final String PROJECT = "tsc-tsirm-business";

    private AppFileResManagerHelper() {
    }

    /**
     * 解锁确认，%s 为简历名称
     */
    public static String getUnLockSureDesc() {
        return ResManager.loadKDString("确定解除%s的流程锁定吗？", "AppFileResManagerHelper_0", PROJECT);
    }

    /**
     * 候选人状态不可操作的提示，依次为候选人、状态与操作名称
     */
    public static String getFileStatusErrorTip() {
        return ResManager.loadKDString("%s当前状态为“%s”，不能执行“%s”操作。", "AppFileResManagerHelper_1", PROJECT);
    }

    /**
     * 其他申请页签名称，%s 为数量
     */
    public static String getOtherAppFileDesc() {
        return ResManager.loadKDString("其他申请(%s)", "AppFileResManagerHelper_2", PROJECT);
    }
}
