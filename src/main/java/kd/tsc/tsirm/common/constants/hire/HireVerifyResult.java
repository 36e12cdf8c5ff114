/*
 * Collects the failed application files and their reasons as checks call addFail.
 */
package kd.tsc.tsirm.common.constants.hire;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 录用审批新增校验结果：未通过的档案及各自的原因
 */
public class HireVerifyResult {

    private final List<Long> failAppFileId = new ArrayList<>();

    private final Map<Long, List<String>> failReason = new HashMap<>();

    public void addFail(Long appFileId, String reason) {
        // The id list keeps first-failure order without duplicates, while reasons accumulate: two
        // failures of file 7 give [7] with two reasons.
        if (!failAppFileId.contains(appFileId)) {
            failAppFileId.add(appFileId);
        }
        failReason.computeIfAbsent(appFileId, k -> new ArrayList<>()).add(reason);
    }

    public List<Long> getFailAppFileId() {
        return failAppFileId;
    }

    public Map<Long, List<String>> getFailReason() {
        return failReason;
    }
}
