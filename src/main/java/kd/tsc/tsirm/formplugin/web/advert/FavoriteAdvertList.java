/*
 * Lists the current user's favourite-advert relation records and shows adverts in view mode.
 * setFilter limits rows to the current user and the collection type. afterBindData swaps in an
 * empty-state form when the user has no favourites. beforeShowBill replaces the default bill
 * opening with the advert form in a new tab, and closedCallBack refreshes the list when that tab
 * closes. packageData formats the work-address column as distinct city names, using a workplace
 * cache loaded with each plug-in instance.
 */
package kd.tsc.tsirm.formplugin.web.advert;

import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.tsc.tsirm.business.application.service.IEmpCVApplicationService;
import kd.tsc.tsirm.common.enums.advert.UserAdvertRelTypeEnum;

import org.apache.commons.lang3.ObjectUtils;

/**
 * 招聘看板收藏列表单据插件
 */


public final class FavoriteAdvertList extends HRDataBaseList {


  /**
   * 工作地，id-工作地对象
   */
  private Map<Long, DynamicObject> workAddrMap = Collections.unmodifiableMap(createWorkAddrMap());

  /**
   * Called for each plug-in instance to load every hbss_workplace record (null filter) into an
   * id-keyed map, so workplaces added or changed since show their current city. Address ids
   * missing from it are skipped in packageData.
   */
  private static Map<Long, DynamicObject> createWorkAddrMap() {
    Map<Long, DynamicObject> map = new HashMap<>(16);
    DynamicObject[] workplaceDys = HRBaseServiceHelper.create("hbss_workplace").loadDynamicObjectArray(null);
    // A null or empty result leaves the map empty, so every work-address cell formats as an empty
    // string.
    if (ObjectUtils.isNotEmpty(workplaceDys)) {
      for (DynamicObject workplaceDy :
              workplaceDys) {
        map.put(workplaceDy.getLong("id"), workplaceDy);
      }
    }
    return map;
  }

  @Override
  public void afterBindData(EventObject e) {
    super.afterBindData(e);
    List<Long> collectionAdvert = IEmpCVApplicationService.getInstance().getCollectionAdvert();
    // A null or empty favourites list replaces this form's content with tsirm_favoriteadvertempty;
    // no custom parameters are passed, since the parameter map is null.
    if (collectionAdvert == null || collectionAdvert.size() == 0) {
      final FormShowParameter formShowParameter = this.createFormShowParameter(
              "tsirm_favoriteadvertempty", "favoriteadvertpanel", null);
      this.getView().showForm(formShowParameter);
    }
  }

  @Override
  public void setFilter(SetFilterEvent args) {
    long userId = RequestContext.get().getCurrUserId();
    QFilter userFilter = new QFilter("user", "=", userId);
    QFilter typeFilter = new QFilter("type", "=", UserAdvertRelTypeEnum.COLLECTION.getType());
    // Any incoming channel or advertstatus filters are dropped before the user and type filters
    // are added, so those filters never narrow this list.
    args.getQFilters().removeIf(item -> "channel".equals(item.getProperty()));
    args.getQFilters().removeIf(item -> "advertstatus".equals(item.getProperty()));
    args.getQFilters().add(userFilter);
    args.getQFilters().add(typeFilter);
  }

  public void beforeShowBill(BeforeShowBillFormEvent args) {
    // The selected key is a tsirm_useradvertrel id; it is resolved to the advert id, which becomes
    // the pkId of the view-only advert form.
    Long relId = (Long) ((ListView) this.getView()).getCurrentSelectedRowInfo().getPrimaryKeyValue();
    HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsirm_useradvertrel");
    DynamicObject advertRel = serviceHelper.queryOriginalOne("advert", relId);
    Long advertId = advertRel.getLong("advert");
    BaseShowParameter showParameter = new BaseShowParameter();
    showParameter.setFormId("tsirm_advertopen");
    showParameter.setPkId(advertId);
    showParameter.setBillStatus(BillOperationStatus.VIEW);
    showParameter.setStatus(OperationStatus.VIEW);
    // The callback makes closedCallBack run when the advert tab closes; closedCallBack then
    // refreshes this list with updateView, so changes made in that tab appear here.
    showParameter.setCloseCallBack(new CloseCallBack(this, "FavoriteAdvertList"));
    OpenStyle openStyle = showParameter.getOpenStyle();
    // If the parameter has no open style, the show type is not set.
    Optional.ofNullable(openStyle).ifPresent(x -> x.setShowType(ShowType.MainNewTabPage));
    this.getView().showForm(showParameter);
    // Cancelling stops the list's default bill form from opening as well as the one shown above.
    args.setCancel(true);
  }

  @Override
  public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
    super.closedCallBack(closedCallBackEvent);
    this.getView().updateView();
  }

  /**
   * 创建表单展示参数
   *
   * @param formId       表单id
   * @param openType     目标面板标识
   * @param params       打开参数
   */
  private FormShowParameter createFormShowParameter(String formId, String openType, final Map<String, Object> params) {
    final FormShowParameter showParameter = new FormShowParameter();
    showParameter.setFormId(formId);
    showParameter.getOpenStyle().setShowType(ShowType.InCurrentForm);
    if (params != null && params.size() > 0) {
      params.forEach(showParameter::setCustomParam);
    }
    return showParameter;
  }

  /**
   * 设置工作地显示（市级），相同城市只显示一次，多个城市用;分隔
   *
   * @param e 包装数据事件
   */
  public void packageData(PackageDataEvent e) {
    DynamicObject rowData = e.getRowData();
    ColumnDesc source = (ColumnDesc) e.getSource();
    String fieldKey = source.getFieldKey();
    if ("advert.workaddrs.name".equals(fieldKey)) {
      DynamicObject advert = rowData.getDynamicObject("advert");
      // Rows without a loaded advert show an empty cell instead of failing.
      if (advert == null) {
        e.setFormatValue("");
        return;
      }
      DynamicObjectCollection workAddrColl = advert.getDynamicObjectCollection("workaddrs");
      if (ObjectUtils.isNotEmpty(workAddrColl)) {
        // 不同工作地的城市
        Set<Long> cityIdSet = new HashSet<>(16);
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < workAddrColl.size(); i++) {
          long workAddrId = workAddrColl.get(i).getLong("fbasedataid.id");
          // Skips address ids missing from the cache. A city is added only the first time its city
          // id is seen, keeping the order of first appearance, e.g. W1 (city 10 "X"), W2 (city
          // 10), W3 (city 20 "Y") gives "X;Y".
          if (workAddrMap.get(workAddrId) != null && cityIdSet.add(workAddrMap.get(workAddrId).getLong("city.id"))) {
            // The semicolon goes only between names, so there is no leading or trailing separator.
            if (stringBuilder.length() > 0) {
              stringBuilder.append(";");
            }
            stringBuilder.append(workAddrMap.get(workAddrId).getString("city.name"));
          }
        }
        e.setFormatValue(stringBuilder.toString());
      } else {
        e.setFormatValue("");
      }
    }
  }

}
