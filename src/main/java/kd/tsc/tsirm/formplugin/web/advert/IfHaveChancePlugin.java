/*
 * Form plugin for the hiring-chance result dialog. preOpenForm stops the form from opening unless
 * the changefield app parameter for the current org has the string form "1", and otherwise hides
 * the title. afterCreateNewData passes the posrespon and anoposrequirement custom parameters,
 * together with the current person's standard resume, to InterviewAiService. It then writes each
 * returned entry into the model field whose key matches.
 */
package kd.tsc.tsirm.formplugin.web.advert;

import java.util.EventObject;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsirm.business.domain.intv.service.ai.InterviewAiService;
import kd.tsc.tsirm.business.domain.rsm.service.StdRsmServiceHelper;
import kd.tsc.tsrbd.common.util.AppConfigUtil;

/**
 * @description:聘任机会结果插件
 */
public final class IfHaveChancePlugin extends HRDynamicFormBasePlugin {

    private static final Log log = LogFactory.getLog(IfHaveChancePlugin.class);

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        Long orgId = RequestContext.get().getOrgId();
        Object val = AppConfigUtil.getTsirmAppParam("changefield", orgId);
        // String.valueOf turns a null parameter into "null", so a missing setting also cancels the
        // open.
        if (!"1".equals(String.valueOf(val))) {
            e.setCancel(true);
            return;
        }
        e.getFormShowParameter().setShowTitle(false);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Object posresponObject = formShowParameter.getCustomParam("posrespon");
        Object anoposRequirementObject = formShowParameter.getCustomParam("anoposrequirement");
        DynamicObject currentPersonStdRsm = StdRsmServiceHelper.getCurrentPersonStdRsm();
        // Without a standard resume the AI call is skipped and the fields keep their new-data
        // values.
        if (null == currentPersonStdRsm) {
            log.info("currentPersonStdRsm is null");
            return;
        }

        Map<String, String> haveChanceGptResult = InterviewAiService.getInstance().getHaveChanceGptResult(currentPersonStdRsm, posresponObject, anoposRequirementObject);

        // Each map key must be a field key on this form's model; values are written as returned.
        haveChanceGptResult.forEach((gptKey, value) -> this.getModel().setValue(gptKey, value));

    }

}
