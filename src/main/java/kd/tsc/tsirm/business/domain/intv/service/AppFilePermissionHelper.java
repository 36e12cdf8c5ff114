/*
 * Lets interview-arrangement code use the applicant-file in-hand permission check, passing its
 * answer through unchanged.
 */
package kd.tsc.tsirm.business.domain.intv.service;

import java.util.List;

/**
 * 面试安排的应聘档案权限，与应聘档案的校验相同
 */
public final class AppFilePermissionHelper {

    private AppFilePermissionHelper() {
    }

    /**
     * 档案都由当前用户交付时为在手
     */
    public static boolean inMyHandPermission(List<Long> appFileIds) {
        return kd.tsc.tsirm.business.domain.appfile.AppFilePermissionHelper.inMyHandPermission(appFileIds);
    }
}
