/*
 * Lists the candidates picked for an interview arrangement as card entry rows and lets the user
 * remove them one at a time. afterCreateNewData fills the entryentity rows from the AppFileUser
 * list kept on the grandparent view, and afterBindData decides whether the delvectorap control is
 * shown. A click on delvectorap runs deleteOneHeader. It validates the removal, may check the
 * linked group through doDelete and getGroupModel, then drops the candidate from both the entry
 * and the shared list. Removed ids are cached in two places: under DEL_HEADER_IDS on the parent
 * view, and under DEL_APP_FILE_IDS in this view's page cache.
 */
package kd.tsc.tsirm.formplugin.web.intv.arrangeintv;

import com.google.common.collect.Lists;

import java.util.EventObject;
import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.common.entity.intv.AppFileUser;
import kd.tsc.tsirm.common.util.PageCacheUtil;

import org.apache.commons.collections.CollectionUtils;
import org.jetbrains.annotations.NotNull;

/**
 * 选人弹出的面试安排明细表单插件
 *
 */
public final class IntvMultiHeaderMoreListPlugin extends AbstractListPlugin {

    /**
     * Key of the id list kept on the parent view through IntvCommonFun getIds and setIds; each
     * successful deletion appends one appfileid to it.
     */
    public static final String DEL_HEADER_IDS = "delHeaderIds";

    /**
     * Page-cache key on this view for candidates already removed from a group, so that doDelete
     * leaves them out when checking that a group still keeps one member.
     */
    public static final String DEL_APP_FILE_IDS = "del_appFile_ids";

    @Override
    public void registerListener(final EventObject evt) {
        super.registerListener(evt);
        // delvectorap is the per-row delete control; without this registration click is never
        // called for it.
        addClickListeners("delvectorap");
    }

    @Override
    public void click(final EventObject evt) {
        super.click(evt);
        final Control source = (Control) evt.getSource();
        final String key = source.getKey();
        if (key.equals("delvectorap")) {
            deleteOneHeader();
        }
    }

    /**
     * 删除选中的候选人
     */
    private void deleteOneHeader() {
        final CardEntry cardEntry = getControl("entryentity");
        // Only the first selected row is used later, so one click removes at most one candidate.
        final int[] selectRows = cardEntry.getSelectRows();

        // The candidate list lives on the grandparent view, while the deleted ids further down go
        // to the parent view.
        final IFormView mainView = getView().getParentView().getParentView();
        List<AppFileUser> appFileUsers = IntvCommonFun.INSTANCE.getAppFileUsers(mainView);

        final DynamicObject dataEntity = getModel().getDataEntity(true);
        final DynamicObjectCollection entry = dataEntity.getDynamicObjectCollection("entryentity");
        final long appFileId = entry.get(selectRows[0]).getLong("appfileid");

        // 校验不通过时返回true,不可继续删除
        boolean blocked = IntvCommonFun.INSTANCE.deleteHeaderValidator(getView(), mainView, Lists.newArrayList(appFileId));
        if (blocked) {
            return;
        }

        // 如果关联小组,可删除该小组内任意候选人,但是小组内至少需要保留一个候选人
        final String intvOrgFrm = mainView.getModel().getDataEntity().getString("intvorgfrm");
        // The group check runs only when intvorgfrm is "B" and a group page id is cached. A true
        // result from doDelete means a tip was already shown, and nothing is removed.
        if ("B".equals(intvOrgFrm)) {
            String groupPageId = mainView.getPageCache().get("group_form_page_id");
            if (HRStringUtils.isNotEmpty(groupPageId)) {
                if (doDelete(appFileId, groupPageId)) {
                    return;
                }
            }
        }

        // 从候选人列表中移除被删除的候选人
        appFileUsers.removeIf(next -> next.getAppFileId().equals(appFileId));

        // 删除选中的分录行
        getModel().deleteEntryRow("entryentity", selectRows[0]);

        // 根据剩余候选人控制删除按钮的显示
        IntvCommonFun.hideDeleteLabel(appFileUsers, getView(), "entryentity", "delvectorap");

        // 将剩余的候选人保存至缓存
        IntvCommonFun.INSTANCE.setAppFileUser(mainView, appFileUsers);

        // 将被删除人的ID缓存
        final IFormView parentView = getView().getParentView();
        // Reads the current list, appends this appfileid and writes the whole list back to the
        // parent view.
        List<Long> delHeaderIds = IntvCommonFun.INSTANCE.getIds(parentView, DEL_HEADER_IDS);
        delHeaderIds.add(appFileId);
        IntvCommonFun.INSTANCE.setIds(parentView, DEL_HEADER_IDS, delHeaderIds);
    }

    /**
     *
     * @param appFileId 目前选中的数据
     * @param groupPageId 分组缓存pageid
     * @return 是否已提示
     */
    private boolean doDelete(long appFileId, String groupPageId) {

        // Looks up the group form by its cached page id. Only the first entryentity row of that
        // form is read, and each of its subentryentity rows is one group.
        IFormView groupView = getView().getView(groupPageId);
        IDataModel groupModel = groupView.getModel();

        DynamicObject group = groupModel.getDataEntity(true).getDynamicObjectCollection("entryentity").get(0);
        DynamicObjectCollection groupRows = group.getDynamicObjectCollection("subentryentity");

        List<List<Long>> groups = getGroupModel(groupRows);
        // 校验小组至少需要保留一个候选人
        for (List<Long> groupIds : groups) {
            // The deleted-id cache is read again for every group, and cached ids are removed from
            // that group's list before counting. Example: group [11,12,13] with 12 cached becomes
            // [11,13]. Deleting 11 passes and caches 11; deleting 13 after that leaves [13] and is
            // refused.
            Iterator<Long> iterator = groupIds.iterator();
            List<Long> cacheDelIds = PageCacheUtil.INSTANCE.get1(getView(), DEL_APP_FILE_IDS);
            if (CollectionUtils.isNotEmpty(cacheDelIds)) {
                while (iterator.hasNext()) {
                    Long next = iterator.next();
                    if (cacheDelIds.contains(next)) {
                        iterator.remove();
                    }
                }
            }
            if (!groupIds.contains(appFileId)) {
                continue;
            }
            if (groupIds.size() <= 1) {
                // 小组内仅剩该候选人时不可删除
                getView().showTipNotification(ResManager.loadKDString("该候选人为小组内唯一的候选人，不可删除",
                        "IntvMultiHeaderMoreListPlugin_0", "tsc-tsirm-formplugin",
                        new Object[0]));
                return true;
            }
            // 否则需要缓存已删除的候选人
            PageCacheUtil.INSTANCE.add(getView(), DEL_APP_FILE_IDS, appFileId);
            // Stops at the first group holding the id. The method returns false both here and
            // when no group holds it, so deleteOneHeader goes on with the removal.
            break;
        }
        return false;
    }

    @NotNull
    private List<List<Long>> getGroupModel(DynamicObjectCollection groupRows) {
        // Each subentry row yields one list built from the fields groupappresid0 to
        // groupappresid19. Zero values are skipped, so a group holds at most 20 ids and may be
        // empty.
        List<List<Long>> groupModel = Lists.newArrayListWithCapacity(10);
        for (DynamicObject dynamicObject : groupRows) {
            List<Long> oneGroup = Lists.newArrayListWithCapacity(10);
            for (int i = 0; i < 20; i++) {
                long groupAppResId = dynamicObject.getLong("groupappresid" + i);
                if (groupAppResId != 0) {
                    oneGroup.add(groupAppResId);
                }
            }
            groupModel.add(oneGroup);
        }
        return groupModel;
    }

    /**
     * 选人弹出的面试安排明细表单刚创建数据的事件回调
     */
    @Override
    public void afterCreateNewData(final EventObject evt) {
        // Adds one entry row per cached candidate and fills photo, name and appfileid in list
        // order; an empty list leaves the entry empty.
        final IFormView mainView = getView().getParentView().getParentView();

        // 获取要可以安排面试的候选人
        List<AppFileUser> appFileUsers = IntvCommonFun.INSTANCE.getAppFileUsers(mainView);
        int count = appFileUsers.size();
        if (count > 0) {
            getModel().batchCreateNewEntryRow("entryentity", count);
            for (int i = 0; i < count; i++) {
                getModel().setValue("picturefield", appFileUsers.get(i).getPhoto(), i);
                getModel().setValue("name", appFileUsers.get(i).getName(), i);
                getModel().setValue("appfileid", appFileUsers.get(i).getAppFileId(), i);
            }
        }

    }

    @Override
    public void afterBindData(final EventObject e) {
        super.afterBindData(e);
        final IFormView mainView = getView().getParentView().getParentView();
        final int isAddNew = PageCacheUtil.INSTANCE.getIntValue("isAddNew", mainView);
        // An isAddNew value of 1 hides delvectorap in every row. Otherwise visibility is left to
        // hideDeleteLabel with the current candidate list, the same call deleteOneHeader makes
        // after a removal.
        if (isAddNew == 1) {
            IntvCommonFun.INSTANCE.hiddenEntryEle(getView(), "entryentity", new String[]{"delvectorap"});
        } else {
            IntvCommonFun.hideDeleteLabel(IntvCommonFun.INSTANCE.getAppFileUsers(mainView), getView(), "entryentity", "delvectorap");
        }
    }

}
