/*
 * Drives the candidate application detail form. Before opening, it sets the page caption from the
 * employee name. After data binding, it fills display fields from related resume records, shows
 * the flow-lock hint, colours the status badge, expands the header, shows or hides tabs and
 * bottom-bar buttons based on file status and lock status, and shows resume highlight and concern
 * tags when an org parameter enables them. Clicks toggle the header, open the linked position in a
 * new main tab, or open the current lock record in a modal view.
 */
package kd.tsc.tsirm.formplugin.web.appfile;

import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.TabPage;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsirm.business.domain.appfile.service.AppFileResManagerHelper;
import kd.tsc.tsirm.business.domain.appfile.service.IAppFileFlowLockDomainService;
import kd.tsc.tsirm.common.enums.AppFileFlowLockStatusEnum;
import kd.tsc.tsirm.common.enums.AppFileStatusEnum;
import kd.tsc.tsirm.formplugin.web.recommend.InterviewerService;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbd.common.util.AppConfigUtil;
import kd.tsc.tsrbd.common.util.PageUtils;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 候选人（申请）表单插件
 */
public final class AppFileFormPlugin extends HRDataBaseEdit {
    /**
     * Control keys that must match the form's identifiers. click() switches on these exact
     * strings, so a key that no longer matches falls through to the default branch and does
     * nothing.
     */
    private static final String BTN_OPEN = "btn_open";
    private static final String BTN_CLOSE = "btn_close";
    private static final String FLEX_HEAD = "flex_head";
    private static final String FLEX_CLOSE = "flex_close";
    private static final String FLEX_OPEN = "flex_open";
    private static final String TAB_EXAM_WRITTEN = "tabexamwritten";
    private static final String TAB_EVAL_INFO = "tabevalinfo";
    private static final String TAB_FILTER = "tabfilter";
    private static final String TAB_HIRE = "tabhire";
    private static final String TAB_OTHER_APP_FILE = "tabotherapp";
    private static final String PER_CONTACT = "percontact";
    private static final String PER_EDU_EXP = "pereduexp";
    private static final String ADVERT = "advert";
    private static final String HEAD_SCULPTURE = "headsculpture";
    private static final String POSITION_NAME = "positionname";
    private static final String FLEX_FILE_STATUS = "flexfilestatus";
    private static final String SELF_LOCK_FLEX_PANEL_AP = "selflockflexpanelap";
    private static final String SELF_LOCK_VECTOR = "selflockvector";
    private static final String ANOTHER_LOCK_FLEX_PANEL_AP = "anotherlockflexpanelap";
    private static final String ANOTHER_LOCK_VECTOR = "anotherlockvector";
    //底部操作菜单按钮标识
    private static final String BAR_TRANSFER_POSITION = "bar_transferposition";
    private static final String BAR_CHANGE_STAGE = "bar_changestage";
    private static final String BAR_ELIMINATE = "bar_eliminate";
    private static final String BAR_RECOVER = "bar_recover";
    private static final String BAR_FILTER = "bar_filter";
    private static final String BAR_REG_MARK = "bar_regmark";
    private static final String BAR_HIRE_APPROVAL = "bar_hireapproval";
    private static final String BAR_SEND_MSG = "bar_sendmsg";
    private static final String BAR_ARRANGE_INTERVIEW = "bar_arrangeaninterview";
    private static final String BAR_ARCHIVE = "bar_archive";
    private static final String BAR_LOCK = "bar_lock";
    private static final String BAR_UNLOCK = "bar_unlock";
    //简历轻标签
    private static final String RESUME_LIGHT_CONCERN_CUSTOM_KEY = "resumesummary";
    private static final String AI_HIGHLIGHT_FLEX = "aihighlightflex";

    //候选人状态背景、颜色映射表
    private static final Map<String, String> APP_FILE_STATUS_COLOR_MAP=Collections.unmodifiableMap(createAppFileStatusColorMap());

    //初始化候选人状态颜色映射表
    private static Map<String, String> createAppFileStatusColorMap(){
        Map<String, String> map = new HashMap<>(2);
        map.put(AppFileStatusEnum.IN_PROCESS.getValue(), "#276FF5,#FFFFFF");
        map.put(AppFileStatusEnum.TBEMP.getValue(), "#276FF5,#FFFFFF");
        map.put(AppFileStatusEnum.OUT.getValue(), "#666666,#FFFFFF");
        map.put(AppFileStatusEnum.INVALID.getValue(), "#1BA854,#FFFFFF");
        map.put(AppFileStatusEnum.EMPED.getValue(), "#276FF5,#FFFFFF");
        map.put(AppFileStatusEnum.ENDEMP.getValue(), "#666666,#FFFFFF");
        map.put(AppFileStatusEnum.EXPIRED.getValue(), "#666666,#FFFFFF");
        return map;
    }


    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        // The cast assumes the form is opened with a BaseShowParameter. Its pk id is used to load
        // the application record only to read employee.name for the caption.
        BaseShowParameter showParameter = (BaseShowParameter) args.getFormShowParameter();
        Object pkId = showParameter.getPkId();
        DynamicObject appFile = ServiceHelperCache.getHrBaseServiceHelper("tsirm_appfile").loadOne(pkId);
        // 设置页签
        showParameter.setCaption(String.format(
            ResManager.loadKDString("候选人-%s",
                "AppFileFormPlugin_1",
                "tsc-tsirm-formplugin",
                new Object[]{appFile.getString("employee.name")})));
    }


    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        // Only the unlock bar item is registered for item clicks here. All four lock-hint keys
        // (both panels and both icons) are registered so that clicking anywhere on either hint
        // reaches the same branch in click().
        addItemClickListeners(BAR_UNLOCK);
        addClickListeners(BTN_OPEN,BTN_CLOSE,POSITION_NAME,SELF_LOCK_FLEX_PANEL_AP,ANOTHER_LOCK_FLEX_PANEL_AP,SELF_LOCK_VECTOR,ANOTHER_LOCK_VECTOR);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        IFormView formView = this.getView();
        DynamicObject appFile=this.getModel().getDataEntity();
        // Read before the switch for every click, but used only by the lock-hint branch.
        long employeeId=appFile.getLong("employee.id");
        switch (key) {
            case BTN_OPEN:
                //点击展开按钮，展开表头区域，设置FLEX_HEAD可见，关闭按钮所在容器可见
                this.openOrCloseHeadFlex(true);
                break;
            case BTN_CLOSE:
                //点击关闭按钮，收起表头区域，设置FLEX_HEAD不可见，展开按钮所在容器可见
                this.openOrCloseHeadFlex(false);
                break;
            case POSITION_NAME:
                //点击职位名称，跳转到职位信息详情页面
                DynamicObject position = appFile.getDynamicObject("position");
                // The position reference may be empty when the position record is gone, so the
                // user gets a tip instead of a form.
                if(!HRObjectUtils.isEmpty(position)){
                    long positionId=position.getLong("id");
                    BaseShowParameter baseShowParameter = new BaseShowParameter();
                    //主标签页显示
                    baseShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                    baseShowParameter.setFormId("tsirm_position");
                    baseShowParameter.setStatus(OperationStatus.VIEW);
                    baseShowParameter.setPkId(positionId);
                    // PageUtils derives the page id from the position id and this view's root page
                    // id, which ties the new tab to that position within the current root page.
                    String pageId = PageUtils.getPageId(String.valueOf(positionId), "tsirm",
                            "tsirm_positionir_view", formView.getFormShowParameter().getRootPageId());
                    baseShowParameter.setPageId(pageId);
                    formView.showForm(baseShowParameter);
                }else{
                    //职位不存在时，提示用户职位已被删除
                    formView.showTipNotification(
                            ResManager.loadKDString(
                                    "职位信息不存在或已被删除，请联系管理员。",
                                    "AppFileFormPlugin_2",
                                    "tsc-tsirm-business", new Object[0])
                    );
                }
                break;
            case SELF_LOCK_FLEX_PANEL_AP:
            case SELF_LOCK_VECTOR:
            case ANOTHER_LOCK_FLEX_PANEL_AP:
            case ANOTHER_LOCK_VECTOR:
                //点击锁提示信息，弹出流程锁定信息弹窗
                DynamicObject flowLockInfo=IAppFileFlowLockDomainService.getInstance().getFlowLockByEmployeeId(employeeId,"id");
                if(HRObjectUtils.isEmpty(flowLockInfo)){
                    //如果候选人已经不存在锁定记录，就显示提示
                    String notify = ResManager.loadKDString("数据已发生变化，请刷新页面重试。", "AppFileFormPlugin_0", "tsc-tsirm-formplugin", new Object[0]);
                    formView.showTipNotification(notify);
                }else{
                    //如果候选人还存在锁定记录，就弹出锁定详情
                    BaseShowParameter showParameter = new BaseShowParameter();
                    showParameter.setFormId("tsirm_appfileflowlock");
                    showParameter.setPkId(flowLockInfo.getLong("id"));
                    // Opened modally in view status, so the lock details can only be read from
                    // here.
                    showParameter.getOpenStyle().setShowType(ShowType.Modal);
                    showParameter.setStatus(OperationStatus.VIEW);
                    formView.showForm(showParameter);
                }
                break;
            default:
                break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        IDataModel dataModel=this.getModel();
        DynamicObject appFile=dataModel.getDataEntity();
        //获取候选人流程锁定状态
        AppFileFlowLockStatusEnum flowLockStatusEnum = IAppFileFlowLockDomainService.getInstance().getFlowLockStatusByAppFile(appFile);
        String flowLockStatus = flowLockStatusEnum.getStatus();
        //获取候选人状态
        String fileStatus = appFile.getString("filestatus");
        //初始化数据
        initData();
        //根据候选人流程锁定状态设置候选人流程锁定提示信息
        setLockLabelVisible(flowLockStatus);
        //设置候选人状态背景、颜色
        setFileStatusStyle();
        //设置表头区域默认展开
        this.openOrCloseHeadFlex(true);
        //设置标签页可见性
        setTabPageVisible();
        //设置底部操作按钮可见性
        setButtonVisible(flowLockStatus, fileStatus);
        //显示简历亮点和关注标签
        showResumeLightAndConcern(appFile);
    }



    //初始化数据
    private void initData(){
        IFormView formView=this.getView();
        IDataModel dataModel=this.getModel();
        DynamicObject appFile=dataModel.getDataEntity();
        // The resume id is the key for the contact and education lookups: both entities are
        // filtered on their tsirmemployee field equal to this id.
        long stdRsmId=appFile.getLong("stdrsm.id");
        QFilter stdRsmFilter=new QFilter("tsirmemployee","=",stdRsmId);
        HRBaseServiceHelper perContactHelper= ServiceHelperCache.getHrBaseServiceHelper("tsirm_percontact");
        DynamicObject perContact= perContactHelper.loadDynamicObject(stdRsmFilter);
        if(!HRObjectUtils.isEmpty(perContact)){
            // Set only when a contact record exists; otherwise the field keeps whatever value it
            // already had.
            dataModel.setValue(PER_CONTACT,perContact.getLong("id"));
        }
        HRBaseServiceHelper perEduExpHelper= ServiceHelperCache.getHrBaseServiceHelper("tsirm_pereduexp");
        // Only the id is loaded, and only the record flagged ishighestdegree = "1" qualifies.
        DynamicObject perEduExp= perEduExpHelper.loadOne("id", new QFilter[]{stdRsmFilter,new QFilter("ishighestdegree", "=", "1")});
        if(!HRObjectUtils.isEmpty(perEduExp)){
            dataModel.setValue(PER_EDU_EXP,perEduExp.getLong("id"));
        }
        // Set without an emptiness check, unlike the contact and education fields.
        dataModel.setValue(ADVERT,appFile.getLong("delivery.advert.id"));
        Label positionNameLabel = formView.getControl(POSITION_NAME);
        positionNameLabel.setText(appFile.getString("position.name"));
        String headsculpture=appFile.getString("stdrsm.headsculpture");
        // The image URL is set only when a head-sculpture path exists; otherwise the control keeps
        // its default image.
        if(!HRStringUtils.isEmpty(headsculpture)){
            Image image = formView.getControl(HEAD_SCULPTURE);
            image.setUrl(HRImageUrlUtil.getImageFullUrl(headsculpture));
        }
    }

    private void setTabPageVisible(){
        IFormView  formView=this.getView();
        IDataModel  dataModel=this.getModel();
        DynamicObject appFile=dataModel.getDataEntity();
        Object appFilePkId=appFile.getPkValue();
        // One filter on this application's pk is shared by four existence checks. Each tab is
        // shown only when at least one exam, evaluation, recommendation or hire-approval record
        // references this application.
        QFilter appFileFilter=new QFilter("appfile","=",appFilePkId);
        HRBaseServiceHelper examHelper= ServiceHelperCache.getHrBaseServiceHelper("tsirm_exam");
        HRBaseServiceHelper interviewEvalHelper= ServiceHelperCache.getHrBaseServiceHelper("tsirm_intvevl");
        HRBaseServiceHelper recommendHelper= ServiceHelperCache.getHrBaseServiceHelper("tsirm_recommend");
        HRBaseServiceHelper hireApprovalHelper= ServiceHelperCache.getHrBaseServiceHelper("tsirm_hireapproval");
        HRBaseServiceHelper appFileHelper= ServiceHelperCache.getHrBaseServiceHelper("tsirm_appfile");
        formView.setVisible(examHelper.isExists(appFileFilter),TAB_EXAM_WRITTEN);
        formView.setVisible(interviewEvalHelper.isExists(appFileFilter),TAB_EVAL_INFO);
        formView.setVisible(recommendHelper.isExists(appFileFilter),TAB_FILTER);
        formView.setVisible(hireApprovalHelper.isExists(appFileFilter),TAB_HIRE);
        long employeeId=appFile.getLong("employee.id");
        // Finds the same employee's other applications by excluding this record's id. The full
        // records are loaded only to count them.
        DynamicObject[] otherAppFiles=appFileHelper.load(new QFilter[]{new QFilter("employee","=",employeeId),new QFilter("id","!=",appFilePkId)});
        int otherAppCount=otherAppFiles.length;
        if(otherAppCount==0){
            formView.setVisible(false,TAB_OTHER_APP_FILE);
        }else{
            formView.setVisible(true,TAB_OTHER_APP_FILE);
            TabPage otherAppTabPage=formView.getControl(TAB_OTHER_APP_FILE);
            String otherCount;
            //数量达到100时显示99+
            if(otherAppCount>=100){
                otherCount="99+";
            }else{
                otherCount=String.valueOf(otherAppCount);
            }
            // The tab text comes from a template supplied by AppFileResManagerHelper, filled with
            // the count string. Locale.ROOT keeps the formatting independent of the user's locale.
            otherAppTabPage.setText(new LocaleString(String.format(Locale.ROOT,AppFileResManagerHelper.getOtherAppFileDesc(),otherCount)));
            ListShowParameter otherAppList=new ListShowParameter();
            otherAppList.setFormId("tsirm_appfileotherlist");
            otherAppList.setBillFormId("tsirm_appfile");
            otherAppList.getOpenStyle().setShowType(ShowType.InContainer);
            otherAppList.getOpenStyle().setTargetKey(TAB_OTHER_APP_FILE);
            otherAppList.setCustomParam("appfile",String.valueOf(appFilePkId));
            otherAppList.getListFilterParameter().getQFilters().add(new QFilter("employee","=",employeeId));
            formView.showForm(otherAppList);
        }

    }

    //设置候选人状态背景、颜色
    private void setFileStatusStyle(){
        IFormView formView=this.getView();
        IDataModel dataModel=this.getModel();
        DynamicObject appFile=dataModel.getDataEntity();
        String appFileStatus=appFile.getString("filestatus");
        String backAndForeColor=APP_FILE_STATUS_COLOR_MAP.get(appFileStatus);
        String[] split = backAndForeColor.split(",");
        Map<String, Object> backColorMap = Maps.newHashMapWithExpectedSize(2);
        backColorMap.put("bc", split[0]);
        // Background and foreground are sent as two separate metadata updates to the same status
        // container.
        formView.updateControlMetadata(FLEX_FILE_STATUS, backColorMap);
        Map<String, Object> foreColorMap = Maps.newHashMapWithExpectedSize(2);
        foreColorMap.put("fc", split[1]);
        formView.updateControlMetadata(FLEX_FILE_STATUS, foreColorMap);
    }

    //设置表头region展开或者收起
    //isOpen为true就展开，false就收起
    private void openOrCloseHeadFlex(boolean isOpen){
        IFormView formView= this.getView();
        // The header area and the container holding the collapse button are shown together. The
        // expand button's container always gets the opposite visibility, so exactly one toggle is
        // visible at a time.
        formView.setVisible(isOpen,FLEX_CLOSE,FLEX_HEAD);
        formView.setVisible(!isOpen, FLEX_OPEN);
    }

    //设置候选人流程锁定提示信息
    //若候选人流程被本人锁定，则显示蓝色锁及提示
    //若被他人锁定，则显示灰色锁及提示
    //若未锁定，则不显示锁提示
    private void setLockLabelVisible(String flowLockStatus){
        IFormView formView=this.getView();
        //判断是否为被他人锁定
        boolean otherLock=HRStringUtils.equals(flowLockStatus,AppFileFlowLockStatusEnum.GRAY_LOCK.getStatus());
        formView.setVisible(otherLock,ANOTHER_LOCK_FLEX_PANEL_AP);
        //判断是否为被本人锁定
        boolean selfLock=HRStringUtils.equals(flowLockStatus,AppFileFlowLockStatusEnum.BLUE_LOCK.getStatus());
        formView.setVisible(selfLock,SELF_LOCK_FLEX_PANEL_AP);
    }

    //设置底部操作按钮可见性
    private void setButtonVisible(String flowLockStatus,String fileStatus){
        // Example trace: with an IN_PROCESS status and a GRAY_LOCK, only the eliminate button
        // stays visible. Transfer, change-stage, filter and the other process buttons are hidden
        // by the lock; lock and unlock are hidden because the status is neither UNLOCK nor
        // BLUE_LOCK; recover and archive are hidden by the file status.
        IFormView  formView=this.getView();

        //调岗按钮仅在在招或淘汰状态且非他人锁定时可见
        boolean transferStatusVisible=HRStringUtils.equals(fileStatus,AppFileStatusEnum.IN_PROCESS.getValue())||
                HRStringUtils.equals(fileStatus,AppFileStatusEnum.OUT.getValue());
        // Shared lock condition for transfer, change stage, the process buttons and archive.
        // Eliminate and recover ignore the lock entirely.
        boolean notOtherLock=!HRStringUtils.equals(flowLockStatus,AppFileFlowLockStatusEnum.GRAY_LOCK.getStatus());
        // transferStatusVisible holds only the file-status part of the rule; the lock
        // part is applied here through notOtherLock.
        formView.setVisible(transferStatusVisible&&notOtherLock,BAR_TRANSFER_POSITION);

        //变更阶段按钮仅在在招和待入职状态且非他人锁定时可见
        boolean changeStageStatusVisible=HRStringUtils.equals(fileStatus,AppFileStatusEnum.IN_PROCESS.getValue())||
                HRStringUtils.equals(fileStatus,AppFileStatusEnum.TBEMP.getValue());
        formView.setVisible(changeStageStatusVisible&&notOtherLock,BAR_CHANGE_STAGE);

        //淘汰按钮仅在在招状态下可以操作
        formView.setVisible(HRStringUtils.equals(fileStatus,AppFileStatusEnum.IN_PROCESS.getValue()),BAR_ELIMINATE);

        //恢复按钮仅在淘汰状态下可以操作
        formView.setVisible(HRStringUtils.equals(fileStatus,AppFileStatusEnum.OUT.getValue()),BAR_RECOVER);

        //锁按钮仅在在招、待入职和在职且未锁定时可以操作
        formView.setVisible((HRStringUtils.equals(fileStatus,AppFileStatusEnum.IN_PROCESS.getValue())||HRStringUtils.equals(fileStatus,AppFileStatusEnum.TBEMP.getValue())||HRStringUtils.equals(fileStatus,AppFileStatusEnum.EMPED.getValue()))
                &&HRStringUtils.equals(flowLockStatus, AppFileFlowLockStatusEnum.UNLOCK.getStatus()),BAR_LOCK);

        boolean selfLockUnlockVisible=HRStringUtils.equals(flowLockStatus,AppFileFlowLockStatusEnum.BLUE_LOCK.getStatus());
        //本人锁定时，解锁按钮可见
        formView.setVisible(selfLockUnlockVisible,BAR_UNLOCK);

        //在招时按钮可以操作
        boolean inProcessButtonVisible=HRStringUtils.equals(fileStatus,AppFileStatusEnum.IN_PROCESS.getValue());
        //非他人锁定时按钮可以操作
        formView.setVisible(notOtherLock&&inProcessButtonVisible,BAR_FILTER,BAR_SEND_MSG,BAR_REG_MARK,BAR_ARRANGE_INTERVIEW,BAR_HIRE_APPROVAL);

        //当候选人流程没有被他人锁定并且候选人状态为待入职时，归档按钮可见
        formView.setVisible((HRStringUtils.equals(fileStatus,AppFileStatusEnum.TBEMP.getValue())&&notOtherLock),BAR_ARCHIVE);
    }

    /**
     * 根据招聘参数决定是否显示简历亮点和关注标签
     *
     * @param appFile 候选人信息
     */
    private void showResumeLightAndConcern(DynamicObject appFile) {
        //关注标签
        String concern;
        //关注标签数据来源
        String concernDataSource;
        DynamicObjectCollection concernLabelCollection;
        //亮点标签
        String light;
        //亮点标签数据来源
        String lightDataSource;
        //获取候选人所属创建组织
        long orgId = appFile.getLong("createorg.id");
        // 获取简历亮点、关注是否开通的参数
        Object assessFieldVal = AppConfigUtil.getTsirmAppParam("assessfield", orgId);
        // String.valueOf turns a missing parameter into "null", so only a value whose text is "1"
        // (a string or a number) enables the tags.
        boolean resumeAiOpen = "1".equals(String.valueOf(assessFieldVal));
        //不开通直接不显示
        if(!resumeAiOpen){
            this.getView().setVisible(false, AI_HIGHLIGHT_FLEX);
            // Returning here also skips the InterviewerService call, so no tag content is rendered
            // while the feature is off.
            return;
        }
        // 判断该字段是否存在，如果存在则获取对应的字段值
        light = appFile.containsProperty("talenthighlight_tag") ? appFile.getString("talenthighlight_tag") : null;
        concern = appFile.containsProperty("talentconcern_tag") ? appFile.getString("talentconcern_tag") : null;
        lightDataSource = appFile.containsProperty("talenthighlightlabel") ? "talenthighlightlabel" : null;
        concernDataSource = appFile.containsProperty("talentconcernlabel") ? "talentconcernlabel" : null;
        DynamicObjectCollection lightLabelCollection = lightDataSource != null ? appFile.getDynamicObjectCollection(lightDataSource) : null;
        concernLabelCollection = concernDataSource != null ? appFile.getDynamicObjectCollection(concernDataSource) : null;
        //简历亮点、关注只要不为空就显示，为空不显示
        boolean lightOrConcernNotEmpty = HRStringUtils.isNotEmpty(light) || HRStringUtils.isNotEmpty(concern) || !CollectionUtils.isEmpty(lightLabelCollection) || !CollectionUtils.isEmpty(concernLabelCollection);
        this.getView().setVisible(resumeAiOpen && lightOrConcernNotEmpty, AI_HIGHLIGHT_FLEX);
        // 展示简历亮点和关注标签
        InterviewerService.getInstance().showResumeConcernAndLight(this.getView(), RESUME_LIGHT_CONCERN_CUSTOM_KEY, concern, concernLabelCollection, light, lightLabelCollection);
    }
}
