/*
 * Pairs a list of interviewer ids with their available slots. Each slot is a two-element long
 * array.
 */
package kd.tsc.tsirm.common.entity.intv.ableintvtime;

import java.util.ArrayList;
import java.util.List;

/**
 * 面试官共同的可面试时间：每段为开始、结束时间（毫秒），按开始时间排序
 */
public class AbleInterviewTimeResultEntity {

    private List<Long> intverIds = new ArrayList<>();

    /**
     * Index 0 is read as the start and index 1 as the end; nothing here checks array length or
     * order, so producers must keep both.
     */
    private List<long[]> ableTimes = new ArrayList<>();

    public List<Long> getIntverIds() {
        return intverIds;
    }

    public void setIntverIds(List<Long> intverIds) {
        this.intverIds = intverIds;
    }

    public List<long[]> getAbleTimes() {
        return ableTimes;
    }

    public void setAbleTimes(List<long[]> ableTimes) {
        this.ableTimes = ableTimes;
    }
}
