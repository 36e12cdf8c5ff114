// Replacement for the base-data application: how one type of questionnaire question is handled.
package kd.tsc.tsrbd.business.domain.intv.service.questionnaire.question;

public interface IQuestionHandlerStrategy {
    /** The type's name as the evaluation control knows it. */
    String getQuestionTypeName();
}
