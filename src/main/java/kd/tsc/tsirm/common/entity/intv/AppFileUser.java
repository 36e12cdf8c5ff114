/*
 * Carries one interview candidate as a plain bean: the application file id plus name, photo, phone
 * and email. No field is given a value, so each stays null until set. AppfileUserForGroup extends
 * it without adding anything.
 */
package kd.tsc.tsirm.common.entity.intv;

/**
 * 面试安排的候选人：应聘档案、姓名、照片与联系方式
 */
public class AppFileUser {

    /**
     * Boxed Long, so null means no file id has been set.
     */
    private Long appFileId;

    private String name;

    private String photo;

    private String phone;

    private String email;

    public Long getAppFileId() {
        return appFileId;
    }

    public void setAppFileId(Long appFileId) {
        this.appFileId = appFileId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
