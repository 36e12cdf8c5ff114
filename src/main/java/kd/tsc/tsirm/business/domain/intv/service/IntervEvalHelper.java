/*
 * Small read helpers for interview evaluation pages: the candidate's refusal text, and whether an
 * evaluation can still be filled in.
 */
package kd.tsc.tsirm.business.domain.intv.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * 面试评价：候选人的拒绝原因，面试评价能否填写
 */
public final class IntervEvalHelper {

    private IntervEvalHelper() {
    }

    /**
     * 候选人拒绝面试的原因（recrursn）及具体原因（refusalcause），以“、”连接；都没有时为 null
     */
    public static String getRefuseReason(DynamicObject argIntv) {
        List<String> reasons = new ArrayList<>();
        // Rows whose base data link is empty are skipped. Example: reasons X and Y plus cause Z
        // give "X、Y、Z".
        for (DynamicObject reason : argIntv.getDynamicObjectCollection("recrursn")) {
            if (reason.getDynamicObject("fbasedataid") != null) {
                reasons.add(reason.getString("fbasedataid.name"));
            }
        }
        if (HRStringUtils.isNotEmpty(argIntv.getString("refusalcause"))) {
            reasons.add(argIntv.getString("refusalcause"));
        }
        return reasons.isEmpty() ? null : StringUtils.join(reasons, "、");
    }

    /**
     * 左：可以评价（面试安排进行中且评价待处理）；右：面试已结束（面试安排不再进行中）
     */
    public static Pair<Boolean, Boolean> selectIntvStateByPk(String evlId) {
        DynamicObject intvEvl = new HRBaseServiceHelper("tsirm_intvevl").loadOne(evlId);
        // Status A on the arrangement means in progress, and on the evaluation means pending;
        // anything else counts as ended or evaluated. Example: both A gives (true, false); an
        // arrangement not in A gives (false, true).
        boolean ended = !"A".equals(intvEvl.getString("argintv.taskstatus"));
        boolean evaluated = !"A".equals(intvEvl.getString("handlestatus"));
        return Pair.of(!ended && !evaluated, ended);
    }
}
