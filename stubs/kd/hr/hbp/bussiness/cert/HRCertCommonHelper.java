// Stand-in for the host platform's licence service. It never grants a licence: every check
// answers FORBID, and nothing may pass it.
package kd.hr.hbp.bussiness.cert;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;

public final class HRCertCommonHelper {
    private HRCertCommonHelper() {
    }

    /** Checks the licence of the group for the entity (and the employees, where given): refused. */
    public static Map<String, Object> verifyCert(String certGroup, String entity, List<Long> employeeIds) {
        Map<String, Object> result = new HashMap<>(2);
        result.put("STATE", "FORBID");
        return result;
    }

    /** The modal licence notice of that type, with its title and HTML message. */
    public static FormShowParameter getFormShowParameter(String noticeType, String title, String htmlMessage) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hbp_certnotice");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCaption(title);
        parameter.setCustomParam("noticetype", noticeType);
        parameter.setCustomParam("message", htmlMessage);
        return parameter;
    }
}
