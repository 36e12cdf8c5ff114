/*
 * Immutable holder that pairs the pass or fail outcome of an interview check with its message.
 * Both values are set by the constructor and are only read after that.
 */
package kd.tsc.tsirm.business.domain.intv.service.intvcheck;

/**
 * 面试校验结果：是否通过及不通过的原因
 */
public class IntvCheckResultEntity {

    private final boolean checkResult;

    private final String checkMessage;

    public IntvCheckResultEntity(boolean checkResult, String checkMessage) {
        this.checkResult = checkResult;
        this.checkMessage = checkMessage;
    }

    public boolean isCheckResult() {
        return checkResult;
    }

    public String getCheckMessage() {
        return checkMessage;
    }
}
