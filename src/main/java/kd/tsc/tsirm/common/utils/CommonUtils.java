/*
 * Wraps the HR platform's emptiness check as a positive test: true when the object is not empty.
 */
package kd.tsc.tsirm.common.utils;

import kd.hr.hbp.common.util.HRObjectUtils;

/**
 * 通用工具
 */
public final class CommonUtils {

    private CommonUtils() {
    }

    public static boolean isNotEmpty(Object object) {
        return !HRObjectUtils.isEmpty(object);
    }
}
