/*
 * Localized messages for entering exam results. Each message is loaded through ResManager with its
 * own fixed key under the shared project name.
 */
package kd.tsc.tsirm.business.domain.operation;

import kd.bos.dataentity.resource.ResManager;

/**
 * 考试结果录入的多语言文本
 */
public final class ExamKDStringService {

    private static final String PROJECT = "tsc-tsirm-business";

    private ExamKDStringService() {
    }

    public static String getSaveSuccessMsg() {
        return ResManager.loadKDString("录入成功。", "ExamKDStringService_0", PROJECT);
    }

    public static String getEditSuccessMsg() {
        return ResManager.loadKDString("修改成功。", "ExamKDStringService_1", PROJECT);
    }

    public static String getPleaseInputMsg() {
        return ResManager.loadKDString("请输入", "ExamKDStringService_2", PROJECT);
    }
}
