/*
 * Clicking any Button registered as buttonap opens the open-advert list (form tsirm_openadvertlist
 * over bill tsirm_advertopen) in a new main tab.
 */
package kd.tsc.tsirm.formplugin.web.advert;

import java.util.EventObject;

import kd.bos.form.ShowType;
import kd.bos.form.control.Button;
import kd.bos.list.ListShowParameter;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

public final class FavoriteAdvertEmptyFormPlugin extends HRDynamicFormBasePlugin {

  @Override
  public void registerListener(EventObject e) {
    super.registerListener(e);
    addClickListeners("buttonap");
  }

  @Override
  public void click(EventObject evt) {
    super.click(evt);
    Object source = evt.getSource();
    // Any Button source opens the list; buttonap is the only control registered here, so no key
    // check is made.
    if (source instanceof Button) {
      ListShowParameter showParameter = new ListShowParameter();
      showParameter.setBillFormId("tsirm_advertopen");
      showParameter.setFormId("tsirm_openadvertlist");
      showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
      this.getView().showForm(showParameter);
    }
  }
}
