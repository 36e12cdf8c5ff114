/*
 * Form plugin for the candidate header strip embedded in the interview arrangement page. It lists
 * candidates cached on the parent (main) view, and lets the user delete one or open a modal that
 * lists more. beforeBindData rebuilds the card entry from the cached list, capped at 20 rows, and
 * decides whether delete labels show. Deleting updates both the cached list and the entry, then
 * removes the candidate's tsirm_argintv_layout control from the parent's flexpanelap6 and pushes
 * the change with sendFormAction. After the modal closes, ids cached under delHeaderIds are
 * removed the same way.
 */
package kd.tsc.tsirm.formplugin.web.intv.arrangeintv;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.tsc.tsirm.common.entity.intv.AppFileUser;
import kd.tsc.tsirm.common.util.PageCacheUtil;
import kd.tsc.tsirm.formplugin.service.ArgIntvFormService;

import org.apache.commons.collections.MapUtils;

public final class IntvMultiHeader extends HRCoreBaseBillEdit {

    /**
     * 查看更多
     */
    public final static String MORE_APP_FILE_HEADER = "more_app_file_header";


    /**
     * 查看更多按钮
     */
    public final static String BTN_MORE_HEADER = "moreheader";

    /**
     * 删除应聘标签按钮
     */
    public final static String BTN_DEL_HEADER = "delvectorap";

    /**
     * 姓名属性名称
     */
    public final static String KEY_PROPERTY_NAME = "name";
    /**
     * 应聘档案ID属性名称
     */
    public final static String KEY_APPFILEID = "appfileid";

    /**
     * 照片属性名称
     */
    public final static String KEY_PICTUREFIELD = "picturefield";
    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // Both the more label and each row's delete label route to click.
        this.addClickListeners(BTN_MORE_HEADER,BTN_DEL_HEADER);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        // Candidate data lives in the parent view's page cache, so the handlers act on that view
        // rather than this one.
        IFormView mainView = this.getView().getParentView();
        switch (key) {
            case BTN_MORE_HEADER:
                showMoreHeader(mainView);
                break;
            case BTN_DEL_HEADER:
                deleteOneHeader(mainView);
                break;
            default:
                break;
        }
    }

    private void deleteOneHeader(IFormView mainView) {
        CardEntry cardEntry = this.getControl("entryentity");
        // Only the first selected row is deleted, even if several are selected.
        int[] selectRows = cardEntry.getSelectRows();
        List<AppFileUser> appFileUsers = IntvCommonFun.INSTANCE.getAppFileUsers(mainView);
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        DynamicObjectCollection entry = dataEntity.getDynamicObjectCollection("entryentity");
        long appFileId = entry.get(selectRows[0]).getLong(KEY_APPFILEID);
        // Validation runs before any change, so a blocked delete leaves the cache, entry and
        // layouts untouched.
        boolean blocked = IntvCommonFun.INSTANCE.deleteHeaderValidator(this.getView(), mainView, Lists.newArrayList(appFileId));
        if (blocked) {
            return;
        }
        assert appFileUsers != null;
        // Removes every cached entry with that id, not just the first.
        appFileUsers.removeIf(next -> {
            return next.getAppFileId().equals(appFileId);
        });
        this.getModel().deleteEntryRow("entryentity", selectRows[0]);
        // getParentView is the same view as mainView, so the trimmed list replaces the one read
        // above.
        IntvCommonFun.INSTANCE.setAppFileUser(this.getView().getParentView(), appFileUsers);
        IPageCache pageCache = mainView.getPageCache();

        ArrayList<Long> appFileIds = Lists.newArrayList(appFileId);

        // The id is stored as its list text; for example, id 123 gives "[123]", which getIds can
        // parse back.
        pageCache.put("groupAppresIds", appFileIds.toString());
        this.getView().updateView();
        // An id of 0 skips layout removal. Otherwise the control named tsirm_argintv_layout plus
        // the id is removed from flexpanelap6 if that panel exists, and sendFormAction sends the
        // parent's pending changes to the client.
        if(appFileId != 0){
            Container container = this.getView().getParentView().getControl("flexpanelap6");
            if (container != null) {
                container.deleteControls(new String[] { "tsirm_argintv_layout" + appFileId });
            }
            this.getView().sendFormAction(this.getView().getParentView());
        }
        // Runs on every path past validation, including when the id is 0.
        ArgIntvFormService.showDelImage(this.getView());
    }

    /**
     * 显示更多候选人页面
     *
     * @param mainView 安排页面主体视图
     */
    private void showMoreHeader(IFormView mainView) {
        // The modal's close callback carries MORE_APP_FILE_HEADER so closedCallBack can tell it
        // apart.
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("tsirm_intvheadsmore");
        OpenStyle openStyle = formShowParameter.getOpenStyle();
        openStyle.setShowType(ShowType.Modal);
        formShowParameter.setCaption(ResManager.loadKDString("候选人", "IntvMultiHeader_0",
                "tsc-tsirm-formplugin", new Object[0]));
        formShowParameter.setCloseCallBack(new CloseCallBack(this,
                MORE_APP_FILE_HEADER));
        this.getView().showForm(formShowParameter);
    }


    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        IDataModel model = this.getModel();
        IFormView mainView = this.getView().getParentView();
        // Existing rows are cleared first, so rebinding never duplicates candidates.
        model.deleteEntryData("entryentity");
        List<AppFileUser> appFileUsers = IntvCommonFun.INSTANCE.getAppFileUsers(mainView);
        long groupAppresId = PageCacheUtil.INSTANCE.getLongValue("groupAppresId", mainView);
        // A candidate whose id matches groupAppresId in the main view's cache is dropped, and the
        // trimmed list is written back only when something was removed.
        boolean removed = appFileUsers.removeIf(next -> next.getAppFileId().equals(groupAppresId));
        if (removed) {
            IntvCommonFun.INSTANCE.setAppFileUser(mainView, appFileUsers);
        }
        // 最多展示20个候选人
        int count = Math.min(appFileUsers.size(), 20);
        // For 25 candidates count is 20, so 20 rows are created while the label below still
        // reports 25.
        if (count>0) {
            // Rows are created in one batch, then filled by index with photo, name and app file
            // id.
            this.getModel().batchCreateNewEntryRow("entryentity",count);
            for (int index = 0; index < count; index++) {
                this.getModel().setValue(KEY_PICTUREFIELD,appFileUsers.get(index).getPhoto(),index);
                this.getModel().setValue(KEY_PROPERTY_NAME,appFileUsers.get(index).getName(),index);
                this.getModel().setValue(KEY_APPFILEID,appFileUsers.get(index).getAppFileId(),index);
            }
        }
        Label lblAppFileSize = this.getControl("moreheader");
        // The count uses the full list size, not the capped row count.
        lblAppFileSize.setText(ResManager.loadKDString("{0}名候选人",
                                           "IntvMultiHeader_1",
                                           "tsc-tsirm-formplugin", new Object[]{appFileUsers.size()}));

        CardEntry cardEntry = this.getControl("entryentity");
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // Without custom params the delete labels keep their form defaults.
        if (MapUtils.isNotEmpty(customParams)) {

            // isAddNew is unboxed to compare with 1; the value 1 hides the delete label on every
            // row.
            Integer isAddNew = (Integer) customParams.get("isAddNew");
            // 新增时隐藏所有删除标记
            if (isAddNew == 1) {
                String[] delEle = {"delvectorap"};
                IntvCommonFun.INSTANCE.hiddenEntryEle(this.getView(), "entryentity", delEle);
            } else { // 候选人不多于两个时不显示删除标记
                // Only rows 0 and 1 are toggled here; with more than two candidates, both show
                // their delete label.
                if (appFileUsers.size() <= 2) {
                    cardEntry.setChildVisible(false,0,BTN_DEL_HEADER);
                    cardEntry.setChildVisible(false,1,BTN_DEL_HEADER);
                }else {
                    cardEntry.setChildVisible(true,0,BTN_DEL_HEADER);
                    cardEntry.setChildVisible(true,1,BTN_DEL_HEADER);
                }
            }
        }
    }
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        // Only the more-candidates modal is handled here; other actions go no further than the
        // base class.
        if (MORE_APP_FILE_HEADER.equals(actionId)) {
            this.getView().updateView();
            // 删除候选人（小组）走这里
            List<Long> delIds = IntvCommonFun.INSTANCE.getIds(this.getView(), "delHeaderIds");
            if (!CollectionUtils.isEmpty(delIds)) {
                // For each id, the matching layout is removed from the parent's flexpanelap6 and
                // the change is sent, one action per id.
                for (Long delId:delIds) {
                    Container container=this.getView().getParentView().getControl("flexpanelap6");
                    if (container != null) {
                        container.deleteControls(new String[] { "tsirm_argintv_layout" + delId });
                    }
                    this.getView().sendFormAction(this.getView().getParentView());
                }
            }
            // The delete image refresh runs even when no ids were cached.
            ArgIntvFormService.showDelImage(this.getView());
        }
    }
}
