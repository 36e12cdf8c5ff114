/*
 * Narrows the interview evaluation card list to one task when the opener passes intv_task_id.
 * While rows are packaged, any date-time column keyed curtime, matched case-insensitively, shows
 * the current time instead of a stored value.
 */
package kd.tsc.tsirm.formplugin.web.intv;

import java.util.Date;
import java.util.Map;

import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.DateTimeColumnDesc;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;

/**
 * 面试评估辅助卡 筛选清单插件
 */
public final class InterEvalCardFilterListPlugin extends HRCoreBaseBillList {

  /**
   * 设置数据查询条件
   */
  @Override
  public void setFilter(SetFilterEvent event) {
    super.setFilter(event);
    // qfilter 数据查询过滤
    Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
    // 有传递任务id时
    if (customParams.get("intv_task_id") != null) {
      // Without this param no extra filter is added, so the list shows whatever the base filter
      // allows.
      event.getQFilters().add(new QFilter("id", "=", customParams.get("intv_task_id")));
    }
  }

  @Override
  public void packageData(PackageDataEvent event) {
    super.packageData(event);
    Object source = event.getSource();
    if (source instanceof DateTimeColumnDesc) {
      DateTimeColumnDesc columnDesc = (DateTimeColumnDesc) source;
      if (HRStringUtils.equalsIgnoreCase("curtime", columnDesc.getKey())) {
        event.setFormatValue(new Date());
      }
    }
  }
}
