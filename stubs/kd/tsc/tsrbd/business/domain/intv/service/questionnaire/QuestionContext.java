// Replacement for the base-data application: the question handlers by stored question type (1
// single choice, 2 multiple choice, 3 short answer, 4 score).
package kd.tsc.tsrbd.business.domain.intv.service.questionnaire;

import java.util.HashMap;
import java.util.Map;

import kd.tsc.tsrbd.business.domain.intv.service.questionnaire.question.IQuestionHandlerStrategy;

public final class QuestionContext {
    private static final Map<String, IQuestionHandlerStrategy> STRATEGIES = new HashMap<>();

    static {
        STRATEGIES.put("1", () -> "singleChoice");
        STRATEGIES.put("2", () -> "multipleChoice");
        STRATEGIES.put("3", () -> "simpleAnswer");
        STRATEGIES.put("4", () -> "score");
    }

    private QuestionContext() {
    }

    public static Map<String, IQuestionHandlerStrategy> getStrategyMap() {
        return STRATEGIES;
    }
}
