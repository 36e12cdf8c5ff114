// Replacement for the base-data application: one question of an evaluation questionnaire, its
// rules, options and answer, as the evaluation control reads it.
package kd.tsc.tsrbd.common.entity.evalform;

import java.util.List;

public class SubjectGroup {
    private String qId;
    private String qTitle;
    private String qDesc;
    private String type;
    private Boolean isRequired;
    private Boolean isHaveComment;
    private Boolean isReqComment;
    private int index;
    private List<OptionGroup> items;
    private String subAnswer;
    private String subComment;

    public String getqId() {
        return qId;
    }

    public void setqId(String qId) {
        this.qId = qId;
    }

    public void setqTitle(String qTitle) {
        this.qTitle = qTitle;
    }

    public void setqDesc(String qDesc) {
        this.qDesc = qDesc;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Boolean getIsRequired() {
        return isRequired;
    }

    public void setIsRequired(Boolean isRequired) {
        this.isRequired = isRequired;
    }

    public Boolean getIsHaveComment() {
        return isHaveComment;
    }

    public void setIsHaveComment(Boolean isHaveComment) {
        this.isHaveComment = isHaveComment;
    }

    public Boolean getIsReqComment() {
        return isReqComment;
    }

    public void setIsReqComment(Boolean isReqComment) {
        this.isReqComment = isReqComment;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public List<OptionGroup> getItems() {
        return items;
    }

    public void setItems(List<OptionGroup> items) {
        this.items = items;
    }

    public void setSubAnswer(String subAnswer) {
        this.subAnswer = subAnswer;
    }

    public void setSubComment(String subComment) {
        this.subComment = subComment;
    }
}
