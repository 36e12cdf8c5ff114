/*
 * Shows the current user's favourite job adverts as cards, with collect and un-collect buttons on
 * each card. beforePackageData runs first for each page. It loads the ids of adverts the user has
 * collected and queries the work addresses of the adverts on that page, sorting each advert into a
 * comma-joined city string or the no-address list. packageData then fills three boolean columns
 * per row from the collected ids and the row's own fields. click resolves the selected card's
 * relation record to an advert id, calls the collection service, swaps the card's buttons, then
 * reloads the list and re-triggers buttonap.
 */
package kd.tsc.tsirm.formplugin.web.advert;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.list.BillList;
import kd.bos.list.ListCardView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.tsc.tsirm.business.application.service.IEmpCVApplicationService;
import kd.tsc.tsirm.business.domain.advert.service.AdvertDetailExDataHelper;

/**
 * 招聘看板收藏列表单据插件
 */
public final class FavoriteAdvertCollectList extends HRDataBaseList {

  /**
   * 被该员工收藏的职位id，收藏表中查询出来的
   */
  private List<Long> collectIds;

  /**
   * 工作地信息为空的数据
   */
  private List<Long> noWorkAddrIds;

  /**
   * 职位ID->工作城市名称
   */
  private Map<Long, String> workCity;

  public void beforePackageData(BeforePackageDataEvent args) {
    // 被该 用户收藏的职位id（收藏表中的记录）
    this.collectIds = IEmpCVApplicationService.getInstance().getCollectionAdvert();
    DynamicObjectCollection pageData = args.getPageData();
    // Takes the advert id from every row on this page; these ids become the "in" filter for the
    // single work-address query below, so only this page's adverts are loaded.
    List<Long> advertIds = pageData.stream().map(
            u -> u.getLong("advert.id"))
            .collect(Collectors.toList());

    QFilter qFilter = new QFilter("id", "in", advertIds);
    DynamicObject[] adverts = AdvertDetailExDataHelper.getInstance().getAdvertListByFilter(new QFilter[]{qFilter}, "id,workaddrs");
    for (DynamicObject advert :
            adverts) {
      DynamicObjectCollection workaddrs = advert.getDynamicObjectCollection("workaddrs");
      // An advert with no work-address entries is recorded by id and gets no city string.
      if (workaddrs == null || workaddrs.size() == 0) {
        // Both holder fields are created lazily on first need, so either may still be null after a
        // page where no advert needed it.
        if (this.noWorkAddrIds == null) {
          this.noWorkAddrIds = Lists.newArrayListWithCapacity(16);
        }
        this.noWorkAddrIds.add(advert.getLong("id"));
        continue;
      }
      // Address entries whose fbasedataid is null are skipped, and city names go into a Set so a
      // repeated city appears once; the Set's iteration order, and so the city order, is not
      // fixed.
      Set<String> cities = workaddrs.stream().filter(u -> u.getDynamicObject("fbasedataid") != null).map(u ->
              u.getDynamicObject("fbasedataid").getString("city.name")).collect(Collectors.toSet());
      StringBuilder stringBuilder = new StringBuilder();
      for (String city :
              cities) {
        stringBuilder.append(city).append(",");
      }
      if (this.workCity == null) {
        this.workCity = Maps.newHashMapWithExpectedSize(16);
      }

      // Drops the trailing separator, e.g. cities {A, B} build "A,B," and become "A,B"; if every
      // entry was skipped the text is empty and the advert goes to the no-address list instead.
      String cityName = HRStringUtils.substringBeforeLast(stringBuilder.toString(), ",");
      if (HRStringUtils.isEmpty(cityName)) {
        if (this.noWorkAddrIds == null) {
          this.noWorkAddrIds = Lists.newArrayListWithCapacity(16);
        }
        this.noWorkAddrIds.add(advert.getLong("id"));
      } else {
        this.workCity.put(advert.getLong("id"), cityName);
      }
    }
  }

  /**
   * 是否收藏（收藏表中ID是否存在），学历、工作经验是否填写
   *
   * @param args 事件对象，可以获取绑定 Json 数据前行数据对象
   */
  public void packageData(PackageDataEvent args) {
    // Runs once per cell, so each branch formats only the column named by fieldKey; other columns
    // are left untouched.
    AbstractColumnDesc source = (AbstractColumnDesc) args.getSource();
    String fieldKey = source.getFieldKey();
    DynamicObject dyRow = args.getRowData();
    Long advertId = dyRow.getLong("advert.id");
    if (HRStringUtils.equals(fieldKey, "advert.iscollected")) {
      // A null collectIds, meaning beforePackageData has not run, is treated as nothing collected,
      // so the cell shows false.
      if (this.collectIds != null && this.collectIds.contains(advertId)) {
        args.setFormatValue(true);
      } else {
        args.setFormatValue(false);
      }
    } else if (HRStringUtils.equals(fieldKey, "advert.iseduempty")) {
      if (dyRow.get("advert.education") == null) {
        args.setFormatValue(true);
      } else {
        args.setFormatValue(false);
      }
    } else if (HRStringUtils.equals(fieldKey, "advert.isworkyearempty")) {
      int workexpdown = dyRow.getInt("advert.workexpdown");
      int workexpup = dyRow.getInt("advert.workexpup");
      // Work experience counts as not filled only when both bounds are 0, e.g. down 0 and up 3
      // gives false.
      if (workexpup == 0 && workexpdown == 0) {
        args.setFormatValue(true);
      } else {
        args.setFormatValue(false);
      }
    }
  }

  @Override
  public void registerListener(EventObject e) {
    super.registerListener(e);
    addClickListeners("bar_collect");
    addClickListeners("bar_uncollect");
  }

  @Override
  public void afterBindData(EventObject e) {
    super.afterBindData(e);
  }

  @Override
  public void click(EventObject evt) {
    super.click(evt);
    // The buttons live inside the card view, so their visibility is changed on the view of the
    // card view's first item; the card view must hold at least one item or get(0) fails.
    ListCardView cardview = this.getView().getControl("cardview");
    Control control = (Control) evt.getSource();
    String key = control.getKey();
    IFormView view = cardview.getItems().get(0).getView();
    // The selected row's primary key is a tsirm_useradvertrel id, not an advert id; the next query
    // reads only its advert field to get the advert.
    Long relId = (Long) ((ListView) view).getCurrentSelectedRowInfo().getPrimaryKeyValue();
    HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsirm_useradvertrel");
    DynamicObject advertRel = serviceHelper.queryOriginalOne("advert", relId);
    Long advertId = advertRel.getLong("advert");
    if (HRStringUtils.equals(key, "bar_collect")) {
      // A false result shows the offline tip and leaves both buttons as they were.
      boolean result = IEmpCVApplicationService.getInstance().collectionAdvert(advertId);
      if (result) {
        view.setVisible(Boolean.FALSE, "collect");
        view.setVisible(Boolean.TRUE, "uncollect");
        this.getView().showSuccessNotification(ResManager.loadKDString("收藏成功。请在“我的收藏”中查看。", "FavoriteAdvertCollectList_0", "tsc-tsirm-formplugin", new Object[0]));
      } else {
        this.getView().showTipNotification(ResManager.loadKDString("职位已下线", "FavoriteAdvertCollectList_1", "tsc-tsirm-formplugin", new Object[0]));
      }
    } else if (HRStringUtils.equals(key, "bar_uncollect")) {
      // The result of un-collecting is not checked; the buttons flip and success is shown
      // regardless.
      IEmpCVApplicationService.getInstance().unCollectionAdvert(advertId);
      view.setVisible(Boolean.TRUE, "collect");
      view.setVisible(Boolean.FALSE, "uncollect");
      this.getView().showSuccessNotification(ResManager.loadKDString("取消收藏", "FavoriteAdvertCollectList_2", "tsc-tsirm-formplugin", new Object[0]));

    }
    // Runs after every click that reaches this method, whatever the key: the list reloads, the
    // searchkey custom parameter is removed, and buttonap is clicked only if that control exists
    // on the form.
    BillList billList = this.getControl("billlistap");
    billList.refreshData();
    FormShowParameter formShowParameter = this.getView().getFormShowParameter();
    formShowParameter.getCustomParams().remove("searchkey");
    Button button = this.getControl("buttonap");
    if (button != null) {
      button.click();
    }

  }
}
