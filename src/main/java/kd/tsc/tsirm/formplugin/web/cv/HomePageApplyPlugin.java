/*
 * Drives the recruitment home page for the logged-in employee. After binding it makes sure the
 * employee has a CV, creating one from personal information on the first visit. The resume, apply,
 * favorite and more icons each open a tab of the personal center. The search button, or Enter in
 * the search box, opens the advert list with the search text.
 */
package kd.tsc.tsirm.formplugin.web.cv;

import java.util.EventObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Search;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsirm.business.application.service.IEmpCVApplicationService;
import kd.tsc.tsrbd.business.infrastructure.client.employee.service.PersonInfoHelper;
import kd.tsc.tsrbd.business.infrastructure.utils.FormShowUtils;
import kd.tsc.tsrbd.business.infrastructure.utils.PageUtils;

/**
 * <p>human resource(HR)</p>
 *
 * <p>项目插件-公司主页-主页信息</p>
 */
public final class HomePageApplyPlugin extends HRDynamicFormBasePlugin implements SearchEnterListener {
    private static final Log logger = LogFactory.getLog(HomePageApplyPlugin.class);
    private static final String IMG_MYRESUME = "myresume";
    private static final String IMG_APPLY = "apply";
    private static final String IMG_FAVORITE = "favorite";
    private static final String IMG_MORE = "more";
    private static final String BTN_SEARCH = "search";

    /**
     * 在打开表单前
     *
     * @param e
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        // 表单标题
        e.getFormShowParameter().setCaption(ResManager.loadKDString("我要应聘-首页", "HomePageApplyPlugin_0",
                "tsc-tsirm-formplugin", 
                new Object[0]));
    }

    /**
     * 注册事件
     *
     * @param e
     */
    @Override
    public void registerListener(EventObject e) {
        // Enter in the search box and a click on the search button both end in openPage.
        Search search = this.getView().getControl("searchap");
        search.addEnterListener(this);
        // 点击
        this.addClickListeners(IMG_MYRESUME, IMG_APPLY, IMG_FAVORITE, IMG_MORE, BTN_SEARCH);
    }

    /**
     * 在加载完数据后
     *
     * @param eventObject
     */
    @Override
    public void afterBindData(EventObject eventObject) {
        long currUserId = RequestContext.get().getCurrUserId();
        Long empId = PersonInfoHelper.getEmpId(currUserId);
        // An employee id of 0 means no employee belongs to the user; in that case only a notice is
        // shown.
        if(empId != 0) {
            DynamicObject[] empCVDyArr = IEmpCVApplicationService.getInstance().getEmpCVDyByEmpId(empId);
            // A CV is created only when none exists, so later visits reuse the same CV.
            if(empCVDyArr == null || empCVDyArr.length == 0){
                logger.info("setCv empcv is null,need create new");
                // 根据人员信息创建简历
                IEmpCVApplicationService.getInstance().createCVFormPersonInfo(empId);
            }
        }else {
            this.getView().showTipNotification("employee is null");
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control)evt.getSource();
        String key = source.getKey();
        // myresume and more both lead to the tab_resume tab.
        if(IMG_MYRESUME.equals(key) || IMG_MORE.equals(key)){
            // The page id is derived from the tab key, the tsirm app, the personal center form and
            // the root page id, and is then passed with the tab key to showPersonalCenter.
            String pageId =
                    PageUtils.getPageId(
                            "tab_resume",
                            "tsirm",
                            "tsirm_personalcenter",
                            this.getView().getFormShowParameter().getRootPageId());
            FormShowUtils.showPersonalCenter("tab_resume", pageId, null, this.getView());
        }else if(IMG_APPLY.equals(key)){
            String pageId =
                    PageUtils.getPageId(
                            "tabpageap1",
                            "tsirm",
                            "tsirm_personalcenter",
                            this.getView().getFormShowParameter().getRootPageId());
            FormShowUtils.showPersonalCenter("tabpageap1", pageId, null, this.getView());
        }else if(IMG_FAVORITE.equals(key)){
            String pageId =
                    PageUtils.getPageId(
                            "tab_favoriteadvert",
                            "tsirm",
                            "tsirm_personalcenter",
                            this.getView().getFormShowParameter().getRootPageId());
            FormShowUtils.showPersonalCenter("tab_favoriteadvert", pageId, null, this.getView());
        }else if(BTN_SEARCH.equals(key)){
            openPage();
        }
    }

    /**
     * 按搜索关键字打开招聘广告列表页面
     */
    private void openPage(){
        // The search text is read from the searchap control at call time, so Enter and the button
        // use the same value.
        Search control = this.getControl("searchap");
        ListShowParameter lsp = new ListShowParameter();
        lsp.setBillFormId("tsirm_advertopen");
        // The list opens in a new main tab, not inside this page.
        lsp.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // The search text is passed as firstOpenKey; an empty box still opens the list.
        lsp.setCustomParam("firstOpenKey", control.getSearchKey());
        this.getView().showForm(lsp);  // 打开表单

    }

    /**
     * @see SearchEnterListener
     */
    @Override
    public void search(SearchEnterEvent searchEnterEvent) {
        openPage();
    }
}
