/*
 * Null-to-empty helper for joining notice variable values, so that concatenation never produces
 * the text "null".
 */
package kd.tsc.tsirm.business.domain.intv.service.intvmail;

/**
 * 面试通知变量值
 */
public final class IntvVariableInfoHelper {

    private IntvVariableInfoHelper() {
    }

    /**
     * 变量值拼接时空值记为空串
     */
    public static String handel(String value) {
        return value == null ? "" : value;
    }
}
