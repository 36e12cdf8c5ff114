/*
 * Limits the elimination-reason picker to a single reason group. After the "ensure" operation
 * succeeds, it hands the form's data entity back to the opening page and closes the dialog.
 */
package kd.tsc.tsirm.formplugin.web.appfile;

import java.util.EventObject;

import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;

/**
 * 候选人淘汰界面插件
 */
public final class AppFileEliminatePlugin extends AbstractFormPlugin implements BeforeF7SelectListener {

    public AppFileEliminatePlugin() {
    }

    private static final String KEY_OP_ENSURE= "ensure";
    /**
     * The only group id the picker filter compares against. Every reason offered must carry
     * exactly this group value.
     */
    private static final long KEY_ELIMINATE_REASON_TYPE_ID = 1020L;

    @Override
    public void registerListener(final EventObject evt) {
        // The cast assumes the "eliminationreason" control is a basedata edit. Registering this
        // plugin as its listener is what makes beforeF7Select run when that picker opens.
        BasedataEdit eliminationReason = this.getControl("eliminationreason");
        eliminationReason.addBeforeF7SelectListener(this);
    }

    /**
     * 确认操作成功后将数据返回父页面并关闭
     *
     * @see AbstractFormPlugin#afterDoOperation(AfterDoOperationEventArgs)
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        if (KEY_OP_ENSURE.equals(afterDoOperationEventArgs.getOperateKey())) {
            if (afterDoOperationEventArgs.getOperationResult().isSuccess()) {
                // The entity is returned before close so the parent gets the current values. If
                // ensure fails, or another operation finishes, the dialog stays open.
                getView().returnDataToParent(getModel().getDataEntity());
                getView().close();
            }
        }
    }

    /**
     * 淘汰原因只能选择淘汰原因分组下的数据
     *
     * @see BeforeF7SelectListener#beforeF7Select(BeforeF7SelectEvent)
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        QFilter qFilter = new QFilter("group","=",KEY_ELIMINATE_REASON_TYPE_ID);
        // Appended to the custom filters, so it narrows the picker's list without replacing other
        // filters.
        beforeF7SelectEvent.getCustomQFilters().add(qFilter);
    }

}
