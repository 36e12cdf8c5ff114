/*
 * Builds the template variables for interview arrangement notices. For each arrangement record, it
 * first derives the values every receiver shares: title, time range, address and position. It
 * copies these into the caller's variableInfoMap, then clones them once per candidate and, when
 * interviewers are included, once per interviewer, adding that person's contact fields. Each clone
 * is appended to the result list keyed by the receiver type's base data id. Both maps are changed
 * in place, and when several arrangements are passed, each one overwrites the shared keys the
 * previous one wrote to variableInfoMap.
 */
package kd.tsc.tsirm.business.domain.intv.service.intvmail;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tsirm.business.domain.intv.service.ArgIntvHelper;
import kd.tsc.tsirm.business.domain.intv.service.BosUserServiceHelper;
import kd.tsc.tsirm.common.entity.intv.AppFileUser;
import kd.tsc.tsirm.common.entity.intv.intvmail.InterviewNoticeModel;
import kd.tsc.tsirm.common.util.IntvDateUtil;
import kd.tsc.tsrbd.common.enums.CfgMsgRecvType;

/**
 * 面试安排通知的变量值：按接收人类型（候选人、面试官）每人一组，内含 email、phone 与模板变量
 */
public final class IntvMsgArrangementHelper {

    private IntvMsgArrangementHelper() {
    }

    /**
     * 面试安排的变量：interviewtitle、position、intvtime、intvaddress 记入 variableInfoMap，
     * 每位候选人与面试官另加 name、email、phone（面试官还有 candidatename）；appFiles 为空时按安排读取候选人
     */
    public static void generateArrangementMsgParam(DynamicObject[] argIntvs, Map<String, Object> variableInfoMap,
                                                   boolean withInterviewer, List<AppFileUser> appFiles,
                                                   InterviewNoticeModel noticeModel,
                                                   Map<String, List<Map<String, String>>> result) {
        // SimpleDateFormat instances are not thread-safe, so these formatters stay local to the
        // call instead of being shared.
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT);
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.ROOT);
        for (DynamicObject argIntv : argIntvs) {
            Map<String, String> shared = new HashMap<>(8);
            shared.put("interviewtitle", argIntv.getString("interviewtitle"));
            Date intvDate = argIntv.getDate("intvdate");
            // The start is formatted with day and time and the end with time only, giving text
            // such as "<day> 09:30-10:30". Each is the interview date combined with the stored
            // start or end value. A missing interview date gives an empty string.
            String intvTime = intvDate == null ? ""
                    : dayFormat.format(IntvDateUtil.getIntvDateTime(intvDate, argIntv.getLong("intvstarttime"))) + "-"
                    + timeFormat.format(IntvDateUtil.getIntvDateTime(intvDate, argIntv.getLong("intvendtime")));
            shared.put("intvtime", intvTime);
            // Without an on-site address record, the candidate video address is used, or an empty
            // string when it is absent. Otherwise the detail address name is followed by the room,
            // and a null in either part becomes an empty string.
            String intvAddress = argIntv.getDynamicObject("addressdetail") == null
                    ? String.valueOf(argIntv.get("candatevedioaddress") == null ? "" : argIntv.get("candatevedioaddress"))
                    : IntvVariableInfoHelper.handel(argIntv.getString("addressdetail.detailaddr.name"))
                    + IntvVariableInfoHelper.handel(argIntv.getString("interviewroom"));
            shared.put("intvaddress", intvAddress);
            DynamicObject appFile = argIntv.getDynamicObject("appfile");
            shared.put("position", appFile == null ? "" : appFile.getString("position.name"));
            // The shared values also go to the caller's map, where a later arrangement replaces
            // the keys written by an earlier one.
            variableInfoMap.putAll(shared);

            // A non-null appFiles list is used as given, even when empty, and the same list serves
            // every arrangement. With null, candidates are looked up from the arrangement's
            // application file, or none are used when it has no file.
            List<AppFileUser> candidates = appFiles != null ? appFiles : appFile == null ? Collections.emptyList()
                    : ArgIntvHelper.getInstance().getOneAppFileForIntv(appFile.getLong("id"));
            for (AppFileUser candidate : candidates) {
                // Each receiver gets its own copy of the shared values, so one person's name or
                // contact details never appear in another receiver's map.
                Map<String, String> receiver = new HashMap<>(shared);
                receiver.put("name", candidate.getName());
                receiver.put("email", candidate.getEmail());
                receiver.put("phone", candidate.getPhone());
                result.computeIfAbsent(CfgMsgRecvType.CANDIDATE.getBaseDataId(), k -> new ArrayList<>()).add(receiver);
            }
            if (!withInterviewer) {
                continue;
            }
            for (DynamicObject intver : argIntv.getDynamicObjectCollection("intver")) {
                DynamicObject user = BosUserServiceHelper.getInstance().getUser(intver.getLong("fbasedataid"));
                // An interviewer whose user record cannot be loaded gets no entry and no notice
                // variables.
                if (user == null) {
                    continue;
                }
                Map<String, String> receiver = new HashMap<>(shared);
                receiver.put("name", user.getString("name"));
                receiver.put("email", user.getString("email"));
                receiver.put("phone", user.getString("phone"));
                // Interviewers receive only the first candidate's name, or an empty string when
                // there are no candidates.
                receiver.put("candidatename", candidates.isEmpty() ? "" : candidates.get(0).getName());
                result.computeIfAbsent(CfgMsgRecvType.INTERVIEWER.getBaseDataId(), k -> new ArrayList<>()).add(receiver);
            }
        }
    }

    /**
     * 修改面试的变量：同面试安排
     */
    public static void modifyArrangementMsgParam(DynamicObject argIntv, Map<String, Object> variableInfoMap,
                                                 Map<String, List<Map<String, String>>> result) {
        // Handles one arrangement with interviewers included. It passes null for the candidates,
        // so they are loaded from the arrangement's application file.
        generateArrangementMsgParam(new DynamicObject[]{argIntv}, variableInfoMap, true, null,
                new InterviewNoticeModel(), result);
    }
}
