/*
 * Shown when there are no applications; its button opens the tsirm_advertopen list in a new main
 * tab.
 */
package kd.tsc.tsirm.formplugin.web.cv;

import java.util.EventObject;

import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

public  final class  ApplyNoDataPlugin extends HRDynamicFormBasePlugin {
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addClickListeners("buttonap");
    }



    @Override
    public void click(EventObject evt) {
        // The source key is not checked, because "buttonap" is the only control registered for
        // clicks here.
        openPositionListPage();
    }


    private void openPositionListPage() {
        ListShowParameter lsp = new ListShowParameter();
        lsp.setBillFormId("tsirm_advertopen");
        //设置界面显示类型
        lsp.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(lsp);
    }
}
