package kd.tsc.tsirm.common.entity.intv.intvmail;

/**
 * 面试通知：一次安排的面试时间与地点文本
 */
public class InterviewNoticeModel {

    private String intvTime;

    private String intvAddress;

    public String getIntvTime() {
        return intvTime;
    }

    public void setIntvTime(String intvTime) {
        this.intvTime = intvTime;
    }

    public String getIntvAddress() {
        return intvAddress;
    }

    public void setIntvAddress(String intvAddress) {
        this.intvAddress = intvAddress;
    }
}
