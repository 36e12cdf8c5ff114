// Stand-in for the host platform: an operation started on a form, by its key.
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;
import kd.bos.list.IListView;
import kd.bos.mvc.form.FormView;

public class FormOperate extends AbstractOperate {
    private final String operateKey;
    private OperateOption option;
    private final IFormView view;

    public FormOperate(String operateKey, OperateOption option, IFormView view) {
        this.operateKey = operateKey;
        this.option = option;
        this.view = view;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public OperateOption getOption() {
        return option;
    }

    public void setOption(OperateOption option) {
        this.option = option;
    }

    /** The operation's name, as the form's metadata gives it, else its key. */
    public LocaleString getOperateName() {
        return new LocaleString(((FormView) view).getOperationName(operateKey));
    }

    /** The focused row of the list the operation runs on; null on a form. */
    public ListSelectedRow getListFocusRow() {
        return view instanceof IListView ? ((IListView) view).getCurrentSelectedRowInfo() : null;
    }

    /** The selected rows of the list the operation runs on; null on a form. */
    public ListSelectedRowCollection getListSelectedData() {
        return view instanceof IListView ? ((IListView) view).getSelectedRows() : null;
    }

    public IFormView getView() {
        return view;
    }
}
