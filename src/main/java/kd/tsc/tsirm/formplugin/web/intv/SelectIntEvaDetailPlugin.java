/*
 * Lists evaluation forms from tsrbd_intvevlqunr in a tree and previews the chosen one read-only in
 * the panel_intvevl container. initialize builds the tree from the custom parameters createorg,
 * recruittypid and recruscene. The parent view's page cache supplies two values: "defaultid" picks
 * the node to focus, and "opendefaultid" picks a form to preview at once. Each preview stores its
 * form id under "defaultid" in this view's page cache, and Confirm hands that value back to the
 * parent. The built tree is also kept as JSON in this page cache, and search passes that cache to
 * TscTreeUtils.searchTalentTree.
 */
package kd.tsc.tsirm.formplugin.web.intv;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.common.utils.TscTreeUtils;

/**
 * 显示评价表详情
 */
public final class SelectIntEvaDetailPlugin extends AbstractTreeListPlugin implements TreeNodeClickListener, ClickListener{

    private static final String AP_TREEVIEW = "treeview";
    private static final String PANEL_INTVEVL = "panel_intvevl";
    private static final String PANEL_DEFINTVEVL = "panel_defintvevl";
    private static final String AP_IMGDEF = "imgdef";
    private static final String BTN_CONFIRM = "btn_confirm";
    private static final String BTN_CANCEL = "btn_cancel";
    /**
     * Image shown in the placeholder panel panel_defintvevl while no form is previewed.
     */
    private static final String DEFAULT_IMAGE_URL = "/images/pc/emotion/rcgyy_xzmsb_280_160.png";
    public static final String POSITION_RECRUSCENE = "recruscene";
    public static final String KEY_LABELAP1 = "labelap1";

    @Override
    public void initialize() {
        super.initialize();
        TreeView treeView = this.getView().getControl(AP_TREEVIEW);
        //评价表类型
        String evlType = (String)this.getView().getFormShowParameter().getCustomParam("evltype");
        // An empty or "1" evltype builds the tree of type-1 forms; any other value, such as "2",
        // builds the type-2 tree, which has stricter filters and its own label text.
        if (StringUtils.isEmpty(evlType) || evlType.equals("1")) {
            createTalentTree(treeView);
        } else {
            createTalentTreeType2(treeView);
        }
    }


    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        TreeView tplTree = this.getView().getControl(AP_TREEVIEW);
        //树节点点击事件监听
        tplTree.addTreeNodeClickListener(this);
        Button confirmBtn = this.getView().getControl(BTN_CONFIRM);
        confirmBtn.addClickListener(this);
        Button cancelBtn = this.getView().getControl(BTN_CANCEL);
        cancelBtn.addClickListener(this);
    }

    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        // A non-null "opendefaultid" previews that form at once and stores it as "defaultid", so
        // Confirm returns it even if no node is clicked. Otherwise only the placeholder panel and
        // its image are shown.
        String defaultId = this.getView().getParentView().getPageCache().get("opendefaultid");
        if(defaultId!=null) {
            openInterviewPage(defaultId);
            this.getView().getPageCache().put("defaultid", defaultId);
            this.getView().setVisible(Boolean.FALSE, new String[]{PANEL_DEFINTVEVL});
            this.getView().setVisible(Boolean.TRUE, new String[]{PANEL_INTVEVL});
        }else {
            //visible/invisible
            this.getView().setVisible(Boolean.TRUE, new String[]{PANEL_DEFINTVEVL});
            this.getView().setVisible(Boolean.FALSE, new String[]{PANEL_INTVEVL});
            Image image = this.getView().getControl(AP_IMGDEF);
            image.setUrl(DEFAULT_IMAGE_URL);
        }
    }

    @Override
    public void search(SearchEnterEvent event) {
        super.search(event);
        String searchText = event.getText();
        IFormView view = this.getView();
        IPageCache pageCache = this.getPageCache();
        TscTreeUtils.searchTalentTree(searchText,view,pageCache, null);
    }

    @Override
    public void treeNodeClick(TreeNodeEvent evt) {
        TreeNodeClickListener.super.treeNodeClick(evt);
        // Whatever node is clicked becomes the preview and the value Confirm returns; the last
        // click wins.
        String nodeId = evt.getNodeId().toString();
        this.getView().setVisible(Boolean.FALSE, new String[]{PANEL_DEFINTVEVL});
        this.getView().setVisible(Boolean.TRUE, new String[]{PANEL_INTVEVL});
        Image image = this.getView().getControl(AP_IMGDEF);
        image.setUrl(DEFAULT_IMAGE_URL);
        //打开面试评价表
        openInterviewPage(nodeId);
        this.getView().getPageCache().put("defaultid", nodeId);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control)evt.getSource();
        String key = source.getKey();
        // 确定按钮事件
        if (BTN_CONFIRM.equals(key)) {
            Map<String, Object> returnData = new HashMap<>(1);
            // Reads "defaultid" from this view's cache, not the parent's, so the value is null
            // when nothing has been previewed yet.
            returnData.put("defaultid", this.getView().getPageCache().get("defaultid"));
            this.getView().returnDataToParent(returnData);
            this.getView().close();
        } else if (BTN_CANCEL.equals(key)) { //取消按钮事件
            this.getView().close();
        }
    }

    private void createTalentTree(TreeView treeView){
        // The id to focus comes from the parent's cache. It is removed once the tree is built, so
        // it applies to a single opening only.
        String defaultId = this.getView().getParentView().getPageCache().get("defaultid");
        String orgId = (String)this.getView().getFormShowParameter().getCustomParam("createorg");
        String recruitTypId = (String)this.getView().getFormShowParameter().getCustomParam("recruittypid");
        String recSceneId = (String)this.getView().getFormShowParameter().getCustomParam("recruscene");

        //创建树形结构对象
        TreeNode root = TscTreeUtils.renderRoot();
        root.setIsOpened(true);
        TreeNode defaultNode = null;
        //授权使用的组织
        QFilter orgFilter = BaseDataServiceHelper.getBaseDataFilter("tsrbd_intvevlqunr", orgId!=null?Long.valueOf(orgId):null);
        if(orgFilter==null){
            this.getView().showErrorNotification(ResManager.loadKDString("评价表基础资料未配置基础数据管控策略，请联系管理员。", "SelectIntEvaDetailPlugin_0", "tsc-tsirm-formplugin", new Object[0]));
            this.getView().getParentView().getPageCache().put("opendefaultid", null);
            return ;
        }
        // Every optional condition is ANDed onto orgFilter, so each supplied parameter narrows the
        // result.
        if(recruitTypId!=null) {//招聘类型
            QFilter recruitTypeFilter = new QFilter("group", "=", Long.parseLong(recruitTypId));
            orgFilter.and(recruitTypeFilter);
        }
        // A scene id of "0" counts as no scene. With a real scene, forms tied to that scene or to
        // no scene at all both match. For example, scene 5 matches forms for scene 5 plus the
        // unscoped forms.
        if(recSceneId!=null&&Long.parseLong(recSceneId)!=0){//招聘场景
            QFilter recSceneFilter = new QFilter("recruscene.fbasedataid_id", "=", Long.parseLong(recSceneId));
            recSceneFilter.or(new QFilter("recruscene.fbasedataid_id", "is null", null));
            orgFilter.and(recSceneFilter);
        }
        // Type "1" and enabled status are always required here, whatever the other parameters are.
        QFilter evlTypeFilter = new QFilter("evltype", "=", "1");//面试评价表类型
        orgFilter.and(evlTypeFilter);
        QFilter enableFilter = new QFilter("enable", "=", "1");//状态启用
        orgFilter.and(enableFilter);
        HRBaseServiceHelper intEvaPool =  new HRBaseServiceHelper("tsrbd_intvevlqunr");
        String selectProperties = "id,number,name,recruscene";
        // Rows come newest id first, with number as a tiebreaker, and each row becomes a child of
        // the single root.
        DynamicObject[] objects = intEvaPool.query(selectProperties, new QFilter[]{orgFilter}, " id desc,number");
        for (DynamicObject evlForm : objects) {
            TreeNode treeNode = TscTreeUtils.getTreeNode(evlForm,root.getId());
            root.addChild(treeNode);
            // Ids are compared as strings against the cached defaultId.
            if(evlForm.get("id").toString().equals(defaultId)){
                defaultNode = treeNode;
            }
        }

        treeView.addNode(root);
        if(defaultId!=null){
            treeView.focusNode(defaultNode);
            this.getView().getParentView().getPageCache().remove("defaultid");
        }
        // The whole tree is stored as JSON under the tree control's key. This is the tree that
        // search works on.
        getPageCache().put(treeView.getKey(), SerializationUtils.toJsonString(root));
    }

    private void createTalentTreeType2(TreeView treeView) {
        // Unlike createTalentTree, this builds only type-2 forms and requires both the recruit
        // type and the scene. A scene of "0" gets no special case here, and rows are sorted by
        // number alone.
        String defaultId = this.getView().getParentView().getPageCache().get("defaultid");
        //招聘组织ID
        String orgId = (String)this.getView().getFormShowParameter().getCustomParam("createorg");
        //招聘类型ID
        String recruitTypId = (String)this.getView().getFormShowParameter().getCustomParam("recruittypid");
        //招聘场景ID
        String recSceneId = (String)this.getView().getFormShowParameter().getCustomParam("recruscene");

        Label labelap1 = (Label) getControl(KEY_LABELAP1);
        labelap1.setText(ResManager.loadKDString("请选择资格审查表进行预览", "SelectIntEvaDetailPlugin_1", "tsc-tsirm-formplugin", new Object[0]));

        //创建树形结构对象
        TreeNode root = TscTreeUtils.renderRoot();
        root.setIsOpened(true);
        TreeNode defaultNode = null;
        //授权使用的组织
        QFilter orgFilter = BaseDataServiceHelper.getBaseDataFilter("tsrbd_intvevlqunr", orgId!=null?Long.valueOf(orgId):null);
        if(orgFilter==null){
            this.getView().showErrorNotification(ResManager.loadKDString("评价表基础资料未配置基础数据管控策略，请联系管理员。", "SelectIntEvaDetailPlugin_0", "tsc-tsirm-formplugin", new Object[0]));
            // On failure this clears the parent's "opendefaultid" rather than any other key.
            this.getView().getParentView().getPageCache().put("opendefaultid", null);
            return ;
        }

        QFilter filter;
        // If either parameter is missing, the always-false condition 1 != 1 is used, so the query
        // returns no rows and the tree shows only its root.
        if(StringUtils.isEmpty(recruitTypId) || StringUtils.isEmpty(recSceneId)) {
            filter = new QFilter("1", "!=", 1);
        } else {
            //招聘类型
            QFilter recruitTypeFilter = new QFilter("group", "=", Long.parseLong(recruitTypId));
            orgFilter.and(recruitTypeFilter);
            //招聘场景
            QFilter recSceneFilter = new QFilter("recruscene.fbasedataid_id", "=", Long.parseLong(recSceneId));
            recSceneFilter.or(new QFilter("recruscene.fbasedataid_id", "is null", null));
            orgFilter.and(recSceneFilter);
            QFilter evlTypeFilter = new QFilter("evltype", "=", "2");//资格审查表类型
            orgFilter.and(evlTypeFilter);
            QFilter enableFilter = new QFilter("enable", "=", "1");//状态启用
            orgFilter.and(enableFilter);
            filter = orgFilter;
        }

        HRBaseServiceHelper intEvaPool =  new HRBaseServiceHelper("tsrbd_intvevlqunr");
        String selectProperties = "id,number,name,recruscene";
        DynamicObject[] objects = intEvaPool.query(selectProperties, new QFilter[]{filter}, "number");
        for (DynamicObject evlForm : objects) {
            TreeNode treeNode = TscTreeUtils.getTreeNode(evlForm,root.getId());
            root.addChild(treeNode);
            if(evlForm.get("id").toString().equals(defaultId)){
                defaultNode = treeNode;
            }
        }

        treeView.addNode(root);
        if(defaultId!=null){
            treeView.focusNode(defaultNode);
            this.getView().getParentView().getPageCache().remove("defaultid");
        }
        getPageCache().put(treeView.getKey(), SerializationUtils.toJsonString(root));
    }

    private void openInterviewPage(String nodeId) {
        // Opens tsirm_intvevl_argintv_ly inside PANEL_INTVEVL in VIEW status. It passes the form
        // id as evlFormId and sourceType "select", so the embedded page knows it is a read-only
        // preview.
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId("tsirm_intvevl_argintv_ly");
        showParameter.setCustomParam("evlFormId", nodeId);
        showParameter.setCustomParam("sourceType", "select");
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey(PANEL_INTVEVL);
        showParameter.setStatus(OperationStatus.VIEW);
        this.getView().showForm(showParameter);
    }
}
