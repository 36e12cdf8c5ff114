// Replacement for the base-data application: the evaluation questionnaires (tsrbd_intvevlqunr),
// their dimensions (tsrbd_inspectdim: intvevlqunr, name, description, index) with the questions
// (questionentry) and options (optionsubentry) under them, and the opening of an evaluation on one.
package kd.tsc.tsrbd.business.domain.intv.service.questionnaire;

import java.util.List;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.host.DataStore;
import kd.bos.orm.query.QFilter;

public final class QuestionnaireHelper {
    private QuestionnaireHelper() {
    }

    /** The questionnaire of that id, or null. */
    public static DynamicObject findQuestionnaireById(String id) {
        List<DynamicObject> found = DataStore.load("tsrbd_intvevlqunr", new QFilter("id", "=", id).toArray(), null);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The questionnaire's dimensions, each with its questions and their options. */
    public static DynamicObject[] findInspectDimOpByQuestionnaireId(String id) {
        return DataStore.load("tsrbd_inspectdim", new QFilter("intvevlqunr", "=", id).toArray(), null)
                .toArray(new DynamicObject[0]);
    }

    /** Opens the evaluation modally, read-only for the "view" source type. */
    public static void showTsirmIntvEvlPage(String evlId, String evlFormId, String sourceType, String classFullName,
                                            IFormView view, Object previewData, String formId) {
        view.showForm(parameter(evlId, evlFormId, sourceType, classFullName, previewData, formId));
    }

    /** Opens the evaluation inside the view's panel of that key. */
    public static void showTsirmIntvEvlPageInModel(String evlId, String evlFormId, String sourceType,
                                                   String classFullName, IFormView view, Object previewData,
                                                   String formId, String targetKey) {
        BillShowParameter parameter = parameter(evlId, evlFormId, sourceType, classFullName, previewData, formId);
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.getOpenStyle().setTargetKey(targetKey);
        view.showForm(parameter);
    }

    private static BillShowParameter parameter(String evlId, String evlFormId, String sourceType, String classFullName,
                                               Object previewData, String formId) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(evlId);
        parameter.setStatus("view".equals(sourceType) ? OperationStatus.VIEW : OperationStatus.EDIT);
        parameter.setCustomParam("evlId", evlId);
        parameter.setCustomParam("evlFormId", evlFormId);
        parameter.setCustomParam("sourceType", sourceType);
        if (previewData != null) {
            parameter.setCustomParam("previewData", previewData);
        }
        if (classFullName != null && !classFullName.isEmpty()) {
            parameter.setCloseCallBack(new CloseCallBack(classFullName, "evlFormSubmit"));
        }
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        return parameter;
    }
}
