/*
 * Counts application files per position in one query. Every requested id is first set to 0, then
 * each loaded file adds 1 to its position. The list and single-id variants differ only in the file
 * status filter: unequal to the converted status for candidates, equal to it for converted
 * candidates.
 */
package kd.tsc.tsirm.business.domain.position.service;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.common.constants.AppFileConstants;

/**
 * 职位的候选人数：候选人为职位下未转变的应聘档案，转变候选人为已转变的应聘档案
 */
public final class PositionModelAdapter {

    private PositionModelAdapter() {
    }

    public static Map<Long, Integer> getCountByPositionId(List<Long> positionIds) {
        return count(positionIds, "!=");
    }

    public static Map<Long, Integer> getChangedCountByPositionIds(List<Long> positionIds) {
        return count(positionIds, "=");
    }

    public static Long getCountBySinglePositionId(Long positionId) {
        // The get always finds the id, because count puts every requested id into the map with 0.
        return getCountByPositionId(Collections.singletonList(positionId)).get(positionId).longValue();
    }

    public static Long getChangedCountBySinglePositionId(Long positionId) {
        return getChangedCountByPositionIds(Collections.singletonList(positionId)).get(positionId).longValue();
    }

    /**
     * 每个职位的档案数（没有档案的职位为 0），按候选人状态是否为已转变筛选
     */
    private static Map<Long, Integer> count(List<Long> positionIds, String invalidCompare) {
        Map<Long, Integer> counts = new HashMap<>(positionIds.size());
        // Starting each id at 0 keeps positions without files in the result, and duplicate ids
        // collapse to one key. For example, ids [1, 2] with two unconverted files on position 1
        // give {1=2, 2=0}.
        positionIds.forEach(id -> counts.put(id, 0));
        DynamicObject[] appFiles = new HRBaseServiceHelper("tsirm_appfile").load("position",
                new QFilter[]{new QFilter("position", "in", positionIds),
                    new QFilter("filestatus", invalidCompare, AppFileConstants.APP_FILE_STATUS_INVALID)});
        for (DynamicObject appFile : appFiles) {
            counts.merge(appFile.getLong("position.id"), 1, Integer::sum);
        }
        return counts;
    }
}
