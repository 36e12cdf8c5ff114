package kd.tsc.tsirm.common.entity.intv.intvmail;

/**
 * 面试通知的模型：生成通知变量时由调用方传入
 */
public class InterviewNoticeModel {
}
