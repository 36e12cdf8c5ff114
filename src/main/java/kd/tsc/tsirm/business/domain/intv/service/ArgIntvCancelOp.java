/*
 * Runs after the cancel-interview confirm operation. It parses arrangement ids from an option,
 * changes the matching arrangements' task status and saves them, and then optionally notifies
 * their candidates. Only arrangements changed here are passed to the message builder, so
 * candidates of skipped arrangements receive nothing.
 */
package kd.tsc.tsirm.business.domain.intv.service;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.business.application.service.ISendMsgFormService;
import kd.tsc.tsirm.business.domain.intv.service.intvmail.IntvMsgArrangementHelper;
import kd.tsc.tsirm.common.entity.intv.intvmail.InterviewNoticeModel;
import kd.tsc.tsrbd.business.application.service.IMsgTemplateApplicationService;
import kd.tsc.tsrbd.common.enums.CfgMsgRecvType;

/**
 * 取消面试确认：操作选项 cancelIntv_argintvIds（以“、”分隔）中进行中的面试安排改为已取消，已结束的跳过；
 * sendMsg 为 true 时按模板 candidateTemplateId 的邮件与短信通知这些安排的候选人
 */
public final class ArgIntvCancelOp extends AbstractOperationServicePlugIn {

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        // Other operation keys on this plugin do nothing.
        if (!"btnok".equals(e.getOperationKey())) {
            return;
        }
        // Empty pieces are dropped; for example, "12、、34" gives 12 and 34, and an absent option
        // gives an empty list.
        List<Long> ids = Arrays.stream(getOption().getVariableValue("cancelIntv_argintvIds", "").split("、"))
                .filter(StringUtils::isNotEmpty).map(Long::valueOf).collect(Collectors.toList());
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tsirm_argintv");
        DynamicObject[] argIntvs = helper.load("", new QFilter("id", "in", ids)
                .and(new QFilter("taskstatus", "=", "A")).toArray());
        for (DynamicObject argIntv : argIntvs) {
            argIntv.set("taskstatus", "B");
        }
        helper.save(argIntvs);
        // Status changes are saved before this check, so they stay even when no message is sent;
        // only the exact text true sends messages.
        if (!Boolean.TRUE.toString().equals(getOption().getVariableValue("sendMsg"))) {
            return;
        }
        DynamicObject template = IMsgTemplateApplicationService.getInstance().loadDynamicObjectArray(new QFilter("id",
                "=", Long.valueOf(getOption().getVariableValue("candidateTemplateId"))).toArray())[0];
        Map<String, List<Map<String, String>>> receivers = new HashMap<>(2);
        // The helper fills receivers keyed by receiver type, and only the candidate entry is used
        // below.
        IntvMsgArrangementHelper.generateArrangementMsgParam(argIntvs, new HashMap<>(16), false, null,
                new InterviewNoticeModel(), receivers);
        for (Map<String, String> receiver : receivers.getOrDefault(CfgMsgRecvType.CANDIDATE.getBaseDataId(),
                Collections.emptyList())) {
            for (DynamicObject row : template.getDynamicObjectCollection("entryentity")) {
                // A template row with SMS content sends a text with no title; otherwise it sends
                // an email with the row's title and tagged body, so each candidate gets one
                // message per template row.
                boolean sms = row.get("smstempcontext") != null;
                ISendMsgFormService.getInstance().sendMsg(sms ? "shortMsg" : "email",
                        sms ? "" : row.getString("emailtitle"),
                        row.getString(sms ? "smstempcontext" : "emailtempcontext_tag"), receiver);
            }
        }
    }
}
