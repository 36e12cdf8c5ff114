/*
 * Wraps the platform licence check for internal applications. verifyCert reduces the platform
 * result to its data or to a FORBIDDEN infoType. verifyCertByEmployeeIds adds ready HTML messages
 * for the FORBID and FAIL states. The message getters wrap localized texts in a div.
 */
package kd.tsc.tsirm.business.license;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.bussiness.cert.HRCertCommonHelper;

/**
 * 内部招聘许可校验：向平台许可服务校验，并给出各类提示的 HTML 文本
 */
public final class TSIRMCertCommonHelper {

    private static final String PROJECT = "tsc-tsirm-business";

    private TSIRMCertCommonHelper() {
    }

    /**
     * 校验许可：许可可用时返回许可给出的 infoType、totalCount、usedCount；不可用时 infoType 为 FORBIDDEN
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> verifyCert(String certGroup, String entity) {
        Map<String, Object> cert = HRCertCommonHelper.verifyCert(certGroup, entity, Collections.emptyList());
        Map<String, Object> result = new HashMap<>(4);
        // Only a STATE of SUCCESS copies the licence data. Any other state, including a missing
        // one, yields infoType alone.
        if ("SUCCESS".equals(cert.get("STATE"))) {
            result.putAll((Map<String, Object>) cert.get("DATA"));
        } else {
            result.put("infoType", VerifyCertTypeEnum.FORBIDDEN.getValue());
        }
        return result;
    }

    /**
     * 校验员工的许可：STATE 为 FORBID 时 DATA.FD_HTML_MESSAGE 为不可用提示，为 FAIL 时 FAIL_HTML_MESSAGE 为未分配提示
     */
    public static Map<String, Object> verifyCertByEmployeeIds(String certGroup, String entity, List<Long> employeeIds) {
        // The result is copied, so the additions below go into this method's own map.
        Map<String, Object> result = new HashMap<>(HRCertCommonHelper.verifyCert(certGroup, entity, employeeIds));
        if ("FORBID".equals(result.get("STATE"))) {
            Map<String, Object> data = new HashMap<>(2);
            data.put("FD_HTML_MESSAGE", getForbiddenHtmlMessage());
            // On FORBID, the platform's DATA is replaced by a map holding only the message.
            result.put("DATA", data);
        } else if ("FAIL".equals(result.get("STATE"))) {
            // FAIL keeps the platform's DATA and adds the message at the top level.
            result.put("FAIL_HTML_MESSAGE", html(ResManager.loadKDString("所选员工未分配内部应聘服务的许可，请联系管理员。",
                    "TSIRMCertCommonHelper_3", PROJECT)));
        }
        return result;
    }

    public static String getWarningHtmlMessage() {
        return html(ResManager.loadKDString("内部应聘服务的可开通数量即将用完，请及时联系管理员。",
                "TSIRMCertCommonHelper_0", PROJECT));
    }

    public static String getExceedHtmlMessage() {
        return html(ResManager.loadKDString("内部应聘服务的开通数量已超出许可数量，请联系管理员。",
                "TSIRMCertCommonHelper_1", PROJECT));
    }

    public static String getForbiddenHtmlMessage() {
        return html(ResManager.loadKDString("内部应聘服务的许可不可用，无法开通，请联系管理员。",
                "TSIRMCertCommonHelper_2", PROJECT));
    }

    private static String html(String text) {
        // For example, abc becomes <div>abc</div>.
        return "<div>" + text + "</div>";
    }
}
