/*
 * Handles the candidate interview task list: it sets the page caption, shows "-" in an empty
 * evaluation-status cell, and replaces the default hyperlink behaviour with its own navigation. A
 * link click is cancelled, the key of the list's current row is read, and showForm picks a target
 * from the clicked column. The candidate name opens the candidate form through the arrangement
 * record behind the row. The title or number opens the interview detail form keyed by that same
 * row id. Both open in a new main tab.
 */
package kd.tsc.tsirm.formplugin.web.intv;

import java.util.Optional;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.FormShowParameter;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.list.IListView;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.tsc.tsirm.business.domain.intv.service.util.TsrbsHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 面试-候选人面试任务列表插件
 * 点击 候选人姓名 跳转到候选人信息，点击 面试标题 或 编号 跳转到面试详情
 *
 */
public final class AppFileTaskBillList extends HRDataBaseList {
    @Override
    public void preOpenForm(PreOpenFormEventArgs event) {
        super.preOpenForm(event);
        // The caption is loaded through ResManager so it follows the user's language, and it
        // replaces any caption the show parameter already carried.
        FormShowParameter formShowParameter = event.getFormShowParameter();
        formShowParameter.setCaption(ResManager.loadKDString("面试", "AppFileTaskBillList_0", "tsc-tsirm-formplugin",
            new Object[] {}));
    }

    public void packageData(PackageDataEvent evt) {
        // packageData runs once per cell being formatted; only the intvevlstatus column is
        // changed, and every other column keeps the platform's formatting.
        AbstractColumnDesc columnDesc = (AbstractColumnDesc)evt.getSource();
        String fieldKey = columnDesc.getFieldKey();
        /*
          面试评价状态列为空时，显示 “-”
         */
        if ("intvevlstatus".equals(fieldKey)) {
            String intvEvlStatus = evt.getRowData().getString("intvevlstatus");
            // Null and empty string both display "-"; any other value is shown unchanged.
            evt.setFormatValue(StringUtils.isEmpty(intvEvlStatus) ? "-" : intvEvlStatus);
        }
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // Cancelling stops the platform's own link handling, so only the form chosen in showForm
        // opens.
        args.setCancel(true);
        String fieldName = args.getFieldName();
        Long primaryKey = this.getPrimaryKey();
        this.showForm(fieldName, primaryKey);
    }

    private Long getPrimaryKey() {
        IListView listView = (IListView)this.getView();
        ListSelectedRow selectedRow = listView.getCurrentSelectedRowInfo();
        // The cast needs a Long primary key; any other key type throws ClassCastException.
        return (Long)selectedRow.getPrimaryKeyValue();
    }

    private void showForm(String column, Long primaryKey) {
        FormShowParameter showParameter;

        // Column keys other than the three handled here return early, so the click does nothing at
        // all.
        if ("appfile_employee_name".equals(column)) {
            // 候选人姓名，跳转到候选人信息
            showParameter = new BillShowParameter();
            showParameter.setFormId("tsirm_appfile");
            // The row id is looked up as a tsirm_argintv record, and the candidate id comes from
            // that record's appfile reference. If the lookup returns null, the callback is skipped
            // and the form opens with only its form id set.
            Optional.ofNullable(TsrbsHelper.selectById(primaryKey, "tsirm_argintv")).ifPresent(argIntv -> {
                // caption
                showParameter.setCaption(
                    ResManager.loadKDString("候选人-{0}", "AppFileTaskBillList_1", "tsc-tsirm-formplugin", new Object[] {argIntv.getString("appfile.employee.name")}));
                // primaryKey
                ((BillShowParameter)showParameter).setPkId(argIntv.getLong("appfile.id"));
                // status
                showParameter.setStatus(OperationStatus.EDIT);
            });
        } else if ("interviewtitle".equals(column) || "number".equals(column)) {
            // 面试标题 或 编号，跳转到面试详情页面
            showParameter = new BillShowParameter();
            // The detail form gets the row id twice, as the arg_intv_id custom parameter and as
            // its primary key.
            showParameter.setFormId("tsirm_argintv_detail_ly");
            // custom param
            showParameter.setCustomParam("arg_intv_id", primaryKey);
            // status
            showParameter.setStatus(OperationStatus.VIEW);
            ((BillShowParameter)showParameter).setPkId(primaryKey);
        } else {
            return;
        }

        // open style
        OpenStyle openStyle = showParameter.getOpenStyle();
        // The open style is null-checked; when present it is switched to a new main tab for both
        // targets.
        Optional.ofNullable(openStyle).ifPresent(style -> style.setShowType(ShowType.MainNewTabPage));

        this.getView().showForm(showParameter);
    }
}
