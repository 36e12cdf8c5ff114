/*
 * Sends an interviewer a reminder to submit an evaluation. The reminder is sent only when every
 * listed arrangement still has task status A and its start time has passed, and the evaluation
 * still has handle status A. Each failed check adds a localized reason to the result instead of
 * throwing. A message is sent only when no reason was collected, and the result is then flagged as
 * urged.
 */
package kd.tsc.tsirm.business.domain.intv.service.urge;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.common.util.IntvDateUtil;

/**
 * 催促面试官评价：面试安排进行中、面试已开始且评价待处理时，给面试官发消息
 */
public final class IntvUrgeHelper {

    private IntvUrgeHelper() {
    }

    public static IntvUrgeResultEntity urgeIntvevl(List<Long> argIntvIds, DynamicObject intvEvl) {
        IntvUrgeResultEntity result = new IntvUrgeResultEntity();
        // Ids with no matching record are simply not loaded, so they add no reason and do not
        // block the reminder.
        for (DynamicObject argIntv : new HRBaseServiceHelper("tsirm_argintv").load("",
                new QFilter("id", "in", argIntvIds).toArray())) {
            if (!"A".equals(argIntv.getString("taskstatus"))) {
                result.showMessages.add(ResManager.loadKDString("面试已结束或已取消，无需催促。", "IntvUrgeHelper_0",
                        "tsc-tsirm-business"));
            } else if (!IntvDateUtil.intvTimeIsBeforeNow(argIntv.getDate("intvdate"), argIntv.getLong("intvstarttime"))) {
                result.showMessages.add(ResManager.loadKDString("面试尚未开始，无法催促评价。", "IntvUrgeHelper_1",
                        "tsc-tsirm-business"));
            }
        }
        // The evaluation is checked once, after all arrangements, so its reason is added alongside
        // theirs.
        if (!"A".equals(intvEvl.getString("handlestatus"))) {
            result.showMessages.add(ResManager.loadKDString("面试官已评价，无需催促。", "IntvUrgeHelper_2",
                    "tsc-tsirm-business"));
        }
        if (result.showMessages.isEmpty()) {
            MessageInfo message = new MessageInfo();
            message.setType("task");
            message.setTitle(ResManager.loadKDString("评价催促", "IntvUrgeHelper_3", "tsc-tsirm-business"));
            // The only recipient is the evaluation's interviewer. The content names the candidate
            // from the evaluation's application file.
            message.setUserIds(Collections.singletonList(intvEvl.getLong("interviewer.id")));
            message.setSenderId(0L);
            message.setContent(String.format(Locale.ROOT, ResManager.loadKDString("请尽快评价%s的面试。",
                    "IntvUrgeHelper_4", "tsc-tsirm-business"), intvEvl.getString("appfile.employee.name")));
            MessageCenterServiceHelper.sendMessage(message);
            // The flag is set only after the message has been handed to the message center.
            result.setUtgeCheckRes(true);
        }
        return result;
    }
}
