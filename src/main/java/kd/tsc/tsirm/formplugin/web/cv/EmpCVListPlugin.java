/*
 * Shows the logged-in employee's CV as a summary when applying to a job advert, and runs the
 * apply. On new data it loads the employee's first CV, shows the advert name, the CV owner and the
 * last update time, and caches the CV id in the page cache for later operations. The confirmapp
 * operation first checks that the advert still takes deliveries, then passes cvid, positionId and
 * advertId as option variables. The viewresume operation opens the CV read-only, and after a
 * successful apply the parent view is notified and refreshed.
 */
package kd.tsc.tsirm.formplugin.web.cv;

import java.util.Date;
import java.util.EventObject;
import java.util.Optional;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsirm.business.application.service.IEmpCVApplicationService;
import kd.tsc.tsirm.business.domain.advert.service.AdvertBusinessHelper;
import kd.tsc.tsrbd.business.infrastructure.client.employee.service.IHrpiEmployeeInfoService;

/**
 * <p>human resource(HR)</p>
 *
 * <p>项目插件-简历信息查阅</p>
 */
public final class EmpCVListPlugin extends HRDynamicFormBasePlugin{
    /**
     * 简历-简历更新时间
     */
    public static final String FIELD_RSMUPDATETIME = "rsmupdatetime";
    /**
     * 简历-面试评语
     */
    public static final String FIELD_RSMREMARK = "rsmremark";
    /**
     * 应聘
     */
    public static final String BTN_CONFIRMAPP = "confirmapp";
    /**
     * 标签名
     */
    public static final String FULLNAME = "fullname";
    /**
     * 页面缓存的 cv id
     */
    public static final String CACHEKEY_CVID = "cachekey_cvid";

    /**
     * 注册点击事件
     *
     * @param e
     */
    @Override
    public void registerListener(EventObject e) {
        // Clicks on fullname and vectorap are registered, but click only defers to the base class.
        super.registerListener(e);
        // 工具栏
        addItemClickListeners(new String[]{"toolbarap"});
        // 姓名、向量图
        addClickListeners(new String[]{FULLNAME,"vectorap"});
    }
    /**
     * 初始化界面
     *
     * @param e
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        // The opener passes the advert name as the advertName parameter.
        Label advertNameLabel = this.getControl("advertname");
        String advertName = (String)this.getView().getFormShowParameter().getCustomParam("advertName");
        advertNameLabel.setText(advertName);
        Long empId = IHrpiEmployeeInfoService.getInstance().getEmpId(RequestContext.get().getCurrUserId());
        DynamicObject[] empCVDyArr = IEmpCVApplicationService.getInstance().getEmpCVDyByEmpId(empId);
        // With no CV, setup stops after a notice and no CV id reaches the page cache, so later
        // operations find none.
        if(empCVDyArr.length == 0) {
            this.getView().showTipNotification("empcv is null");
            return;
        }
        DynamicObject empCVDy = empCVDyArr[0];
        Date updateDate = empCVDy.getDate("modifytime");
        // A CV that was never modified has no modifytime, so its createtime is shown instead.
        updateDate = updateDate == null ? empCVDy.getDate("createtime") : updateDate;
        // The CV name fills the {0} placeholder of the localized caption.
        String name = ResManager.loadKDString("{0}的简历", "EmpCVListPlugin_0",
                "tsc-tsirm-formplugin", empCVDy.getString("name"));
        Label fullName = this.getControl(FULLNAME);
        fullName.setText(name);
        this.getModel().setValue(FIELD_RSMUPDATETIME, updateDate);
        // The id is stored as text; beforeDoOperation reads it back for both confirmapp and
        // viewresume.
        this.getView().getPageCache().put(CACHEKEY_CVID, String.valueOf(empCVDy.getLong("id")));
    }

    /**
     * 按钮操作前
     *
     * @param args
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        String cvId = this.getView().getPageCache().get(CACHEKEY_CVID);
        if(BTN_CONFIRMAPP.equals(operateKey)){
            // A cancel here does not return early, so the variables below are still written, but
            // the operation does not run.
            checkAdvertState(args);
            OperateOption option = formOperate.getOption();
            FormShowParameter formShowParameter = this.getView().getFormShowParameter();
            // positionId and advertId must be present in the custom parameters, because toString
            // on a missing one throws.
            String positionId = formShowParameter.getCustomParam("positionId").toString();
            String advertId  = formShowParameter.getCustomParam("advertId").toString();
            option.setVariableValue("cvid", cvId);
            option.setVariableValue("positionId", positionId);
            option.setVariableValue("advertId", advertId);
        }
        if("viewresume".equals(operateKey)){
            // Long.parseLong needs the id cached in afterCreateNewData; without a CV the same
            // notice as on opening is shown. viewresume only opens the page and does not cancel
            // the operation.
            if (cvId == null) {
                this.getView().showTipNotification("empcv is null");
                return;
            }
            openCVDetailPage(Long.parseLong(cvId));
        }
    }

    /**
     * 按钮操作后
     *
     * @param afterDoOperationEventArgs
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        if(BTN_CONFIRMAPP.equals(operateKey) && afterDoOperationEventArgs.getOperationResult().isSuccess()){
            String successTips = ResManager.loadKDString("应聘成功。", "EmpCVListPlugin_5",
                    "tsc-tsirm-formplugin", new Object[0]);
            this.getView().getParentView().showSuccessNotification(successTips);
            this.getView().getParentView().invokeOperation("refresh");
            // sendFormAction delivers the parent's notification and refresh to the client along
            // with this response.
            this.getView().sendFormAction(this.getView().getParentView());
        }
    }

    /**
     * 工具栏按钮点击前
     *
     * @param evt
     */
    public void beforeItemClick(BeforeItemClickEvent evt) {

    }

    /**
     * 检查招聘广告是否可投递。
     */
    private void checkAdvertState(BeforeDoOperationEventArgs args) {
        // advertId must be held as a Long, since it is not converted.
        Long advertId = (Long) this.getView().getFormShowParameter().getCustomParam("advertId");
        // When the advert no longer takes deliveries, the apply is cancelled, the parent is told
        // and refreshed, and this page closes.
        if (!AdvertBusinessHelper.isAdvertCanDelivery(advertId)) {
            args.setCancel(true);
            IFormView parentView = this.getView().getParentView();
            parentView.showTipNotification(ResManager.loadKDString("职位已下线。",
                    "EmpCVListPlugin_1", "tsc-tsirm-formplugin", new Object[0]));
            parentView.invokeOperation("refresh");
            this.getView().close();
        }
    }

    /**
     * 点击事件
     *
     * @param evt
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
    }

    /**
     * 打开简历详细页
     *
     * @param cvId：简历主键
     */
    private void openCVDetailPage(long cvId){
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId("tsirm_employeecv"); // 表单标识
        showParameter.setPkId(cvId); // 数据主键
        showParameter.setStatus(OperationStatus.VIEW); // 页面状态
        // 设置页面打开样式
        OpenStyle openStyle = showParameter.getOpenStyle();
        // The non-modal style is set only when the parameter carries an open style.
        Optional.ofNullable(openStyle).ifPresent(style -> {
            style.setShowType(ShowType.NonModal); // 非模态弹出
        });
        this.getView().showForm(showParameter); // 打开表单
    }
}
