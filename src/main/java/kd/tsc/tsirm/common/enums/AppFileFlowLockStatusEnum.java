/*
 * Gives each lock state the code getStatus returns: 0 unlocked, 1 blue, 2 gray.
 */
package kd.tsc.tsirm.common.enums;

/**
 * 候选人流程锁定状态：未锁定、本人锁定（蓝锁）、他人锁定（灰锁）
 */
public enum AppFileFlowLockStatusEnum {
    UNLOCK("0"),
    BLUE_LOCK("1"),
    GRAY_LOCK("2");

    private final String status;

    AppFileFlowLockStatusEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
