/*
 * List of recommendation records limited to the logged-in handler, with filter defaults preset
 * when opened from the home page. setFilter adds the handler condition on every load,
 * filterContainerInit reads the isHomeFlag and homeTimeCode custom params to seed the
 * feedback-status and create-time filters, and itemClick either opens the tsirm_dofilterfeedbackir
 * modal with the selected primary keys or closes the parent page. Any save started from this list
 * is cancelled in beforeDoOperation.
 */
package kd.tsc.tsirm.formplugin.web.recommend;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRBaseUtils;
import kd.tsc.tsrbd.business.domain.CommonDomain;
import kd.tsc.tsrbd.common.util.TSCRequestContext;

public final class RecommendListPlugin extends AbstractListPlugin {

    private static final Log LOG = LogFactory.getLog(RecommendListPlugin.class);
    //反馈
    private static final String BTN_FEEDBACK = "btn_feedback";
    /**
     * Field key used both by the common filter column and by the tsirm_recommend query; the value
     * "3" in it is treated as already fed back.
     */
    private static final String FILTERFEEDBACKSTATUS = "filterfeedbackstatus";

    @Override
    public void setFilter(SetFilterEvent e) {
        //根据登陆人返回筛选条件
        long userId = TSCRequestContext.getUserId();
        // Only rows whose filterhandlepeople equals the current user id are listed.
        QFilter filterDataQFilterForCurrentUser = new QFilter("filterhandlepeople", "=", userId);
        e.addCustomQFilter(filterDataQFilterForCurrentUser);
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        //如果是主页我的推荐跳转过来的，要设置筛选项默认值
        Boolean isHomeFlag = (Boolean) this.getView().getFormShowParameter().getCustomParam("isHomeFlag");
        String timeCode = (String) this.getView().getFormShowParameter().getCustomParam("homeTimeCode");
        List<FilterColumn> commonFilterColumnList = args.getCommonFilterColumns();
        commonFilterColumnList.forEach(commonFilterColumn -> {
            //设置反馈状态默认值
            if (FILTERFEEDBACKSTATUS.equals(commonFilterColumn.getFieldName())) {
                // isHomeFlag is a Boolean object, so the null check avoids an unboxing
                // NullPointerException when the list is opened without that parameter; only then
                // are statuses "1" and "2" preselected.
                if (isHomeFlag != null && isHomeFlag) {
                    commonFilterColumn.setDefaultValues(new Object[]{"1", "2"});
                }
            }
            //创建时间根据所选时间设置默认范围
            if ("createtime".equals(commonFilterColumn.getFieldName())) {
                if (timeCode != null) {
                    // "all" clears the create-time default to null, any other code becomes the
                    // default as is, and with no homeTimeCode the column keeps its configured
                    // default.
                    commonFilterColumn.setDefaultValue("all".equals(timeCode) ? null : timeCode);
                }
            }
        });
        super.filterContainerInit(args);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        if ("save".equals(formOperate.getOperateKey())) {
            // Cancelling here stops any save operation from running from the list.
            args.setCancel(true);
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String key = evt.getOperationKey();
        if (BTN_FEEDBACK.equals(evt.getItemKey())) {
            IListView listView = (IListView) this.getView();
            ListSelectedRowCollection listSelectedRows = listView.getSelectedRows();
            // With nothing selected the click only logs an error; no message reaches the user.
            if (listSelectedRows.isEmpty()) {
                LOG.error("listSelectedRows is empty");
                return;
            }
            Object[] pkValues = listSelectedRows.getPrimaryKeyValues();
            //校验反馈状态不能为已反馈
            CommonDomain commonDomain = new CommonDomain("tsirm_recommend");
            QFilter idFilter = new QFilter("id", "in", pkValues);
            QFilter statusFilter = new QFilter(FILTERFEEDBACKSTATUS, "in", "3");
            DynamicObject[] alreadyFeedBack = commonDomain.query("id", new QFilter[]{idFilter, statusFilter});
            // The error appears only when every selected row is already at status "3": 3 selected
            // and 3 matches blocks, while 3 selected and 2 matches still opens the dialog with all
            // 3 keys.
            boolean allAlreadyFeedBack = alreadyFeedBack != null && alreadyFeedBack.length == pkValues.length;
            if (allAlreadyFeedBack) {
                this.getView().showErrorNotification(ResManager.loadKDString("只能对反馈状态为“未反馈”的数据进行反馈。", "RecommendListPlugin_1", "tsc-tsirm-formplugin", new Object[0]));
            } else {
                //反馈窗
                FormShowParameter feedBackForm = new FormShowParameter();
                feedBackForm.setFormId("tsirm_dofilterfeedbackir");
                feedBackForm.getOpenStyle().setShowType(ShowType.Modal);
                // Keys are joined into one comma-separated string, e.g. ids 11 and 12 become
                // "11,12", and passed as the pks custom param.
                feedBackForm.setCustomParam("pks", HRBaseUtils.join(Lists.newArrayList(pkValues), ","));
                this.getView().showForm(feedBackForm);
            }
        } else if ("close".equals(key)) {
            // 关闭父页面
            IFormView parentView = this.getView().getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
            if (parentView != null) {
                parentView.close();
                this.getView().sendFormAction(parentView);
            }
        }
    }
}
