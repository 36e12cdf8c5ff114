/*
 * Carries the interviewer answer page's opening values in plain fields with getters and setters.
 */
package kd.tsc.tsirm.common.constants.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 面试官答复页面的参数：来源（工作流或邮件）、面试安排、邮件中加密的面试官 id 与任务
 */
public class InteRverAnswerPageParam {

    private String paramFrom;

    private Long argIntvId;

    /**
     * Starts as an empty string, not null, so readers need no null check.
     */
    private String interviewerIdSecretStr = "";

    /**
     * Starts as an empty list and is replaced, not copied, by setIntvTaskIds.
     */
    private List<Long> intvTaskIds = new ArrayList<>();

    public String getParamFrom() {
        return paramFrom;
    }

    public void setParamFrom(String paramFrom) {
        this.paramFrom = paramFrom;
    }

    public Long getArgIntvId() {
        return argIntvId;
    }

    public void setArgIntvId(Long argIntvId) {
        this.argIntvId = argIntvId;
    }

    public String getInterviewerIdSecretStr() {
        return interviewerIdSecretStr;
    }

    public void setInterviewerIdSecretStr(String interviewerIdSecretStr) {
        this.interviewerIdSecretStr = interviewerIdSecretStr;
    }

    public void setIntvTaskIds(List<Long> intvTaskIds) {
        this.intvTaskIds = intvTaskIds;
    }
}
