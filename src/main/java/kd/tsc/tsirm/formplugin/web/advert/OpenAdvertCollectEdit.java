/*
 * Controls the collect and un-collect toggle on an advert's detail form. afterBindData checks
 * whether the model's id is among the user's collected advert ids and shows the matching panel.
 * Clicks on either the icon or its panel call the collection service and swap the panels through
 * setVisible, which keeps exactly one of collectpanel and uncollectpanel visible.
 */
package kd.tsc.tsirm.formplugin.web.advert;

import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Control;
import kd.bos.form.control.Vector;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsirm.business.application.service.IEmpCVApplicationService;

/**
 * 招聘看板单据详情收藏插件
 */
public final class OpenAdvertCollectEdit extends HRDataBaseEdit {


  /**
   * 事件注册函数
   *
   * @param eventObject 需要注册的事件
   */
  @Override
  public void registerListener(EventObject eventObject) {
    super.registerListener(eventObject);
    // The icons are registered directly and the panels through addClickListeners, so a click on
    // either the icon or its surrounding panel reaches click.
    Vector collect = this.getView().getControl("collect");
    collect.addClickListener(this);
    Vector uncollect = this.getView().getControl("uncollect");
    uncollect.addClickListener(this);
    addClickListeners("collectpanel", "uncollectpanel");
  }

  /**
   * 如果是已收藏职位则不显示收藏按钮
   *
   * @param eventObject 事件对象
   */
  @Override
  public void afterBindData(EventObject eventObject) {
    super.afterBindData(eventObject);
    List<Long> collectionAdvert = IEmpCVApplicationService.getInstance().getCollectionAdvert();
    Long advertId = (Long) this.getModel().getValue("id");
    // A null list is treated as nothing collected, so the collect panel shows.
    if (collectionAdvert != null && collectionAdvert.contains(advertId)) {
      setVisible(false);
    } else {
      setVisible(true);
    }
  }

  /**
   * 点击按钮,点击收藏按钮将职位添加到用户收藏列表，点击取消收藏按钮移除该收藏职位
   *
   * @param evt 点击事件对象
   */
  @Override
  public void click(EventObject evt) {
    super.click(evt);
    Control source = (Control) evt.getSource();
    String key = source.getKey();
    Long advertId = (Long) this.getModel().getValue("id");
    if (HRStringUtils.equals(key, "collectpanel") || HRStringUtils.equals(key, "collect")) {
      // A false result shows the offline tip and leaves the panels unchanged.
      boolean result = IEmpCVApplicationService.getInstance().collectionAdvert(advertId);
      if (result) {
        setVisible(false);
        this.getView().showSuccessNotification(ResManager.loadKDString("收藏成功。请在“我的收藏”中查看。", "OpenAdvertCollectEdit_0", "tsc-tsirm-formplugin", new Object[0]));
      } else {
        this.getView().showTipNotification(ResManager.loadKDString("职位已下线", "OpenAdvertCollectEdit_1", "tsc-tsirm-formplugin", new Object[0]));
      }
    } else if (HRStringUtils.equals(key, "uncollectpanel") || HRStringUtils.equals(key, "uncollect")) {
      // The un-collect result is not checked; the panels flip back and success is shown
      // regardless.
      IEmpCVApplicationService.getInstance().unCollectionAdvert(advertId);
      setVisible(true);
      this.getView().showSuccessNotification(ResManager.loadKDString("取消收藏", "OpenAdvertCollectEdit_2", "tsc-tsirm-formplugin", new Object[0]));
    }

  }

  /**
   * 设置“收藏”和“取消收藏”按钮的显示隐藏
   *
   * @param isCollect true:显示收藏按钮，false:显示取消收藏按钮
   */
  private void setVisible(Boolean isCollect) {
    // Only the panels are toggled, and they are always opposite: true shows collectpanel and hides
    // uncollectpanel, and false does the reverse.
    this.getView().setVisible(isCollect, "collectpanel");
    this.getView().setVisible(!isCollect, "uncollectpanel");
  }
}
