/*
 * Shows the current user's saved recruitment adverts as a card list and lets the user save or
 * unsave an advert from a card. Before each page of rows is packaged, it fetches the user's saved
 * advert ids and builds a string of distinct work cities for each advert. packageData then reads
 * that shared state to fill the display-only columns iscollected and workaddrs.city.name, and it
 * works out the education and work-year empty flags from each row itself. A click on either bar
 * button calls the application service, swaps which of the collect and uncollect controls is
 * visible on the card's view, notifies the user and reloads the list.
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
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.list.ListCardView;
import kd.bos.mvc.list.ListView;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.tsc.tsirm.business.application.service.IEmpCVApplicationService;

/**
 * @Description 我的收藏的招聘广告列表
 */
public final class OpenAdvertCollectList extends HRDataBaseList {

    /** 当前用户的收藏 */
    private List<Long> collectIds;

    /** 工作地点为空的招聘广告id */
    private List<Long> noWorkAddrIds;

    /** key：招聘广告id，value：工作所在城市 */
    private Map<Long, String> workCity;


    /**
     * Runs for a page of list data before the per-cell packageData calls, so the fields it fills
     * here are what packageData reads for every row on that page.
     */
    public void beforePackageData(final BeforePackageDataEvent event) {
        //获取收藏的招聘广告
        this.collectIds = IEmpCVApplicationService.getInstance().getCollectionAdvert();
        //收集工作地点所在的城市
        DynamicObjectCollection pageData = event.getPageData();
        for (final DynamicObject data : pageData) {
            DynamicObjectCollection workaddrs = data.getDynamicObjectCollection("workaddrs");
            // An advert with no work address is only recorded by id and gets no entry in workCity,
            // so its city column keeps its unformatted value.
            if (workaddrs == null || workaddrs.size() == 0) {
                if (this.noWorkAddrIds == null) {
                    this.noWorkAddrIds = Lists.newArrayListWithCapacity(16);
                }
                this.noWorkAddrIds.add(data.getLong("id"));
                continue;
            }
            // Collecting into a set drops repeated names: three addresses, two of them in one
            // city, give two city names. The order is the set's iteration order, not the address
            // order.
            Set<String> cities = workaddrs.stream().map(
                    workaddr -> workaddr.getDynamicObject("fbasedataid").getString("city.name")).collect(Collectors.toSet());
            StringBuilder stringBuilder = new StringBuilder();
            for (final String city : cities) {
                stringBuilder.append(city).append(",");
            }
            if (this.workCity == null) {
                this.workCity = Maps.newHashMapWithExpectedSize(16);
            }
            // Strips the trailing comma, so the built text "A,B," is stored as "A,B" against the
            // advert id.
            this.workCity.put(data.getLong("id"), HRStringUtils.substringBeforeLast(stringBuilder.toString(), ","));
        }
    }

    public void packageData(final PackageDataEvent event) {
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) event.getSource();
        String fieldKey = columnDesc.getFieldKey();
        DynamicObject rowData = event.getRowData();
        // The primary key is cast to Long to match the Long ids in collectIds and the keys of
        // workCity.
        Long id = (Long) rowData.getPkValue();
        if (HRStringUtils.equals(fieldKey, "iscollected")) {
            // A null collectIds is treated as no saved adverts, so the row shows false.
            if (this.collectIds != null && this.collectIds.contains(id)) {
                //已收藏
                event.setFormatValue(true);
            } else {
                //未收藏
                event.setFormatValue(false);
            }
        } else if (HRStringUtils.equals(fieldKey, "workaddrs.city.name")) {
            if (this.workCity != null) {
                String city = this.workCity.get(id);
                // A value is set only when the advert has a non-empty city string; otherwise the
                // column keeps its default value.
                if (HRStringUtils.isNotEmpty(city)) {
                    event.setFormatValue(city);
                }
            }
        } else if (HRStringUtils.equals(fieldKey, "iseduempty")) {
            // true means the advert has no education set.
            if (rowData.get("education") == null) {
                event.setFormatValue(true);
            } else {
                event.setFormatValue(false);
            }
        } else if (HRStringUtils.equals(fieldKey, "isworkyearempty")) {
            int workexpdown = rowData.getInt("workexpdown");
            int workexpup = rowData.getInt("workexpup");
            // Only both bounds being zero counts as no work-year requirement; any non-zero bound
            // gives false.
            if (workexpup == 0 && workexpdown == 0) {
                event.setFormatValue(true);
            } else {
                event.setFormatValue(false);
            }
        }
    }

    @Override
    public void registerListener(final EventObject eventObject) {
        super.registerListener(eventObject);
        // Registers only these two bar buttons, and click below branches on them.
        this.addClickListeners("bar_collect", "bar_uncollect");

    }


    @Override
    public void afterBindData(final EventObject eventObject) {
        super.afterBindData(eventObject);

    }

    @Override
    public void click(final EventObject evt) {
        super.click(evt);
        // The first card item's view is taken as the view that holds both the selected row and the
        // collect and uncollect controls.
        ListCardView cardview = this.getView().getControl("cardview");
        //获取点击的控件
        Control sourceControl = (Control) evt.getSource();
        //获取的是点击按钮的标识
        String key = sourceControl.getKey();

        IFormView view = cardview.getItems().get(0).getView();
        // The selected row's primary key is the advert id passed to the service.
        Long advertId = (Long) ((ListView) view).getCurrentSelectedRowInfo().getPrimaryKeyValue();
        if (HRStringUtils.equals(key, "bar_collect")) {   //收藏操作
            boolean result = IEmpCVApplicationService.getInstance().collectionAdvert(advertId);
            // When collectionAdvert returns false, the user is told the position is offline and
            // the card controls are left as they were.
            if (result) {
                view.setVisible(Boolean.FALSE, new String[]{"collect"});
                view.setVisible(Boolean.TRUE, new String[]{"uncollect"});
                this.getView().showSuccessNotification(
                        ResManager.loadKDString("收藏成功。请在“我的收藏”中查看。", "OpenAdvertCollectList_0", "tsc-tsirm-formplugin", new Object[0]));
            } else {
                this.getView().showTipNotification(ResManager.loadKDString("职位已下线", "OpenAdvertCollectList_1", "tsc-tsirm-formplugin", new Object[0]));
            }
        } else if (HRStringUtils.equals(key, "bar_uncollect")) {  //取消收藏操作
            // The result of the unsave call is not checked, so the controls swap back and a
            // success message shows in every case.
            IEmpCVApplicationService.getInstance().unCollectionAdvert(advertId);
            view.setVisible(Boolean.TRUE, new String[]{"collect"});
            view.setVisible(Boolean.FALSE, new String[]{"uncollect"});
            this.getView().showSuccessNotification(
                    ResManager.loadKDString("取消收藏", "OpenAdvertCollectList_2", "tsc-tsirm-formplugin", new Object[0]));
        }
        //重新加载
        IPageCache pageCache = this.getView().getPageCache();
        // Runs after either branch, and also for any other click source. It drops the cached
        // search key and refreshes billlistap so the list is reloaded.
        pageCache.remove("searchkey");
        this.getView().updateView("billlistap");

    }



}
