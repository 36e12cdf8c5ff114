/*
 * A serializable holder for one group of an interviewer's tasks, with the interview date, start
 * time, answer and status. It has plain getters and setters. Task ids are collected by adding to
 * the list that getTaskIds returns.
 */
package kd.tsc.tsirm.common.constants.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 面试官在一个面试分组中的面试任务：分组、面试日期与开始时间（当天的秒数），任务及其答复与状态
 */
public class GroupEntity implements Serializable {

    private Long groupId;

    /**
     * The start time is kept separately, in intvStartTimeTypeLong.
     */
    private Date intvDateTypeDate;

    /**
     * Seconds since midnight, so 09:30 is 34200.
     */
    private Long intvStartTimeTypeLong;

    /**
     * Final and without a setter: getTaskIds returns this live list, so callers add ids to it
     * directly.
     */
    private final List<Long> taskIds = new ArrayList<>();

    private String interverAnswer;

    private String taskStatus;

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public Date getIntvDateTypeDate() {
        return intvDateTypeDate;
    }

    public void setIntvDateTypeDate(Date intvDateTypeDate) {
        this.intvDateTypeDate = intvDateTypeDate;
    }

    public Long getIntvStartTimeTypeLong() {
        return intvStartTimeTypeLong;
    }

    public void setIntvStartTimeTypeLong(Long intvStartTimeTypeLong) {
        this.intvStartTimeTypeLong = intvStartTimeTypeLong;
    }

    public List<Long> getTaskIds() {
        return taskIds;
    }

    public String getInterverAnswer() {
        return interverAnswer;
    }

    public void setInterverAnswer(String interverAnswer) {
        this.interverAnswer = interverAnswer;
    }

    public String getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(String taskStatus) {
        this.taskStatus = taskStatus;
    }
}
