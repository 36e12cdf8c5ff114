/*
 * Checks a batch of applicant files before hire approvals are started for them, using two queries:
 * one for the files' status and one for the bills that still hold those files. Every failure is
 * added to the HireVerifyResult under its file id, so one file can carry more than one reason.
 */
package kd.tsc.tsirm.business.domain.hire.service;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.common.constants.hire.HireVerifyResult;
import kd.tsc.tsirm.common.enums.AppFileStatusEnum;

/**
 * 录用审批业务校验
 */
public final class HireApprovalService {

    private static final String PROJECT = "tsc-tsirm-business";

    /**
     * 暂存、已提交、审批通过、审批中、待重新提交的录用审批单占用其档案
     */
    private static final List<String> OCCUPYING_BILL_STATUS = Arrays.asList("A", "B", "C", "D", "G");

    private HireApprovalService() {
    }

    /**
     * 校验档案能否发起录用审批：档案须存在、候选人状态为在招，且没有占用它的录用审批单
     */
    public static HireVerifyResult verifyAddData(List<Long> appFileIds) {
        HireVerifyResult result = new HireVerifyResult();
        Map<Long, DynamicObject> appFiles = Arrays.stream(new HRBaseServiceHelper("tsirm_appfile")
                        .load("id,filestatus", new QFilter("id", "in", appFileIds).toArray()))
                .collect(Collectors.toMap(appFile -> appFile.getLong("id"), Function.identity()));
        // Only the appfile id of each occupying bill is kept; several bills on one file just
        // repeat that id.
        List<Long> occupied = Arrays.stream(HireApprovalDomainService.loadHireApproval("appfile",
                        new QFilter[]{new QFilter("appfile", "in", appFileIds),
                            new QFilter("billstatus", "in", OCCUPYING_BILL_STATUS)}))
                .map(bill -> bill.getLong("appfile.id")).collect(Collectors.toList());
        // Walks the caller's ids rather than the loaded rows, so an id with no row is reported as
        // missing.
        for (Long appFileId : appFileIds) {
            DynamicObject appFile = appFiles.get(appFileId);
            if (appFile == null) {
                result.addFail(appFileId, ResManager.loadKDString("应聘档案不存在。", "HireApprovalService_0", PROJECT));
                continue;
            }
            if (!AppFileStatusEnum.IN_PROCESS.getValue().equals(appFile.getString("filestatus"))) {
                result.addFail(appFileId, ResManager.loadKDString("只有候选人状态为“在招”的档案才能发起录用审批。",
                        "HireApprovalService_1", PROJECT));
            }
            // There is no continue after the status check; for example, a file that is not in
            // process and also has an occupying bill gets both messages.
            if (occupied.contains(appFileId)) {
                result.addFail(appFileId, ResManager.loadKDString("该候选人已有进行中或已通过的录用审批单。",
                        "HireApprovalService_2", PROJECT));
            }
        }
        return result;
    }
}
