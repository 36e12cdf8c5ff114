/*
 * Thin wrapper over the platform's generic AI business service: each method builds a JSON input,
 * calls callGPT with a scene key, and turns a null answer into an empty result.
 */
package kd.tsc.tsirm.business.domain.intv.service.ai;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * 招聘 AI 服务：经平台 AI 服务生成结果
 */
public final class InterviewAiService {

    private static final InterviewAiService INSTANCE = new InterviewAiService();

    private InterviewAiService() {
    }

    public static InterviewAiService getInstance() {
        return INSTANCE;
    }

    /**
     * 面试题：以主题（没有时为档案的职位名称）请 AI 出题，返回题目的 JSON 数组；AI 服务没有结果时为空数组
     */
    public String getAiQuestion(DynamicObject appFile, String interviewTheme) {
        DynamicObject position = appFile.getDynamicObject("position");
        // Topic order: a non-empty theme first, then the position name, then the applicant file's
        // own name when no position is set.
        String topic = interviewTheme != null && !interviewTheme.isEmpty() ? interviewTheme
                : position == null ? appFile.getString("name") : position.getString("name");
        Object answer = DispatchServiceHelper.invokeBizService("ai", "gai", "GaiService", "callGPT",
                "interviewquestion", JSON.toJSONString(java.util.Collections.singletonList(topic)));
        return answer == null ? "[]" : (String) answer;
    }

    /**
     * 应聘机会分析：把简历、职位职责与要求交给 AI，返回的每一项为结果字段及其文本；AI 服务没有结果时为空
     */
    public Map<String, String> getHaveChanceGptResult(DynamicObject stdRsm, Object posRespon, Object posRequirement) {
        // A LinkedHashMap keeps the keys in resume, responsibility, requirement order in the JSON
        // that is sent.
        Map<String, Object> input = new LinkedHashMap<>(4);
        input.put("resume", stdRsm.getString("name"));
        // Null inputs are sent as empty strings so that every key is present.
        input.put("posrespon", posRespon == null ? "" : posRespon.toString());
        input.put("anoposrequirement", posRequirement == null ? "" : posRequirement.toString());
        Object answer = DispatchServiceHelper.invokeBizService("ai", "gai", "GaiService", "callGPT",
                "havechance", JSON.toJSONString(input));
        // The answer is parsed as a flat JSON object of strings to strings.
        return answer == null ? new HashMap<>() : JSON.parseObject((String) answer,
                new TypeReference<Map<String, String>>() { });
    }
}
