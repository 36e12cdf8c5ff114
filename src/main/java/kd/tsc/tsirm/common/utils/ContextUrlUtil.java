/*
 * Reads the system property on every call, so a changed value takes effect without a restart.
 */
package kd.tsc.tsirm.common.utils;

/**
 * 应用的访问地址（系统属性 domain.contextUrl，缺省为空，即本站的相对地址）
 */
public final class ContextUrlUtil {

    private ContextUrlUtil() {
    }

    public static String getContextUrl() {
        return System.getProperty("domain.contextUrl", "");
    }
}
