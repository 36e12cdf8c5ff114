/*
 * After a save commits, builds interview notice variables from the saved arrangements and returns
 * them as JSON: in the operation result's custom data for batch runs, otherwise in an operation
 * option.
 */
package kd.tsc.tsirm.business.domain.intv.service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.tsc.tsirm.business.domain.intv.service.intvmail.IntvMsgArrangementHelper;
import kd.tsc.tsirm.common.entity.intv.intvmail.InterviewNoticeModel;

/**
 * 面试安排保存：按保存的安排生成通知变量 cfgMsgVariableValue，单人记入操作选项，批量（batchIntv）记入操作结果
 */
public final class ArgIntvSaveOp extends AbstractOperationServicePlugIn {

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        // Other operations bound to this plug-in are ignored, so no variables are produced for
        // them.
        if (!"save".equals(e.getOperationKey())) {
            return;
        }
        Map<String, List<Map<String, String>>> result = new HashMap<>(4);
        DynamicObject[] argIntvs = e.getDataEntities();
        IntvMsgArrangementHelper.generateArrangementMsgParam(argIntvs, new HashMap<>(16), true, null,
                new InterviewNoticeModel(), result);
        String variableValue = JSON.toJSONString(result);
        // The option holds a string, so only the exact text "true" selects the batch path; a
        // missing option falls to the single-arrangement branch.
        if (Boolean.TRUE.toString().equals(getOption().getVariableValue("batchIntv"))) {
            getOperationResult().getCustomData().put("cfgMsgVariableValue", variableValue);
        } else {
            getOption().setVariableValue("cfgMsgVariableValue", variableValue);
        }
    }
}
