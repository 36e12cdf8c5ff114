/*
 * Plain data holder for one interview to be checked for conflicts: a display name, interviewer
 * user ids, an address string, and a start and end time.
 */
package kd.tsc.tsirm.business.domain.intv.service.intvcheck;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 待校验的一场面试：候选人、面试官、地点与起止时间
 */
public class IntvCheckEntity {

    private String objName;

    /**
     * Starts as an empty list so the disjointness check works even when no interviewers are set.
     */
    private List<Long> intvers = new ArrayList<>();

    /**
     * Compared by exact string equality; an empty or null value means no address check.
     */
    private String intvAddress;

    private Date intvStartTime;

    private Date intvEndTime;

    public String getObjName() {
        return objName;
    }

    public void setObjName(String objName) {
        this.objName = objName;
    }

    public List<Long> getIntvers() {
        return intvers;
    }

    public void setIntvers(List<Long> intvers) {
        this.intvers = intvers;
    }

    public String getIntvAddress() {
        return intvAddress;
    }

    public void setIntvAddress(String intvAddress) {
        this.intvAddress = intvAddress;
    }

    public Date getIntvStartTime() {
        return intvStartTime;
    }

    public void setIntvStartTime(Date intvStartTime) {
        this.intvStartTime = intvStartTime;
    }

    public Date getIntvEndTime() {
        return intvEndTime;
    }

    public void setIntvEndTime(Date intvEndTime) {
        this.intvEndTime = intvEndTime;
    }
}
