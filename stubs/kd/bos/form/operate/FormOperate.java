// Stand-in for the host platform: an operation started on a form, by its key.
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;
import kd.bos.list.IListView;

public class FormOperate {
    private final String operateKey;
    private final OperateOption option;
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

    /** The selected rows of the list the operation runs on; null on a form. */
    public ListSelectedRowCollection getListSelectedData() {
        return view instanceof IListView ? ((IListView) view).getSelectedRows() : null;
    }

    public IFormView getView() {
        return view;
    }
}
