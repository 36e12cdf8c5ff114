/*
 * Holds one recruitment process id with its stages and, per stage, their statuses, all keyed by id
 * as text. Both maps start as empty LinkedHashMaps, so iteration follows insertion order unless a
 * setter swaps in another map.
 */
package kd.tsc.tsirm.common.entity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 招聘流程的阶段（id -> 名称）及各阶段的状态（阶段 id -> 状态 id -> 名称）
 */
public class ProcessStaStatus {

    private long processId;

    private Map<String, String> stageMap = new LinkedHashMap<>();

    /**
     * Outer key is a stage id; the inner map lists that stage's statuses. Nothing here checks that
     * the outer keys match stageMap.
     */
    private Map<String, Map<String, String>> statusMap = new LinkedHashMap<>();

    public long getProcessId() {
        return processId;
    }

    public void setProcessId(long processId) {
        this.processId = processId;
    }

    public Map<String, String> getStageMap() {
        return stageMap;
    }

    public void setStageMap(Map<String, String> stageMap) {
        this.stageMap = stageMap;
    }

    public Map<String, Map<String, String>> getStatusMap() {
        return statusMap;
    }

    public void setStatusMap(Map<String, Map<String, String>> statusMap) {
        this.statusMap = statusMap;
    }
}
