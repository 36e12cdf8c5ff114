/*
 * Immutable holder for the one Boolean verdict that the cancel check produces.
 */
package kd.tsc.tsirm.business.domain.intv.service;

/**
 * 取消面试的校验结果：是否有可取消的面试
 */
public class CancelIntvResultEntity {

    private final Boolean result;

    public CancelIntvResultEntity(Boolean result) {
        this.result = result;
    }

    public Boolean getResult() {
        return result;
    }
}
