/*
 * Helpers for the interview arrangement forms. The static methods push empty-field placeholder
 * text into control metadata and toggle per-row delete labels on card entries. The instance
 * methods, reached through INSTANCE, keep candidate lists and id lists as JSON strings in a view's
 * page cache. Readers parse with Jackson and return an empty list when the key is absent or empty;
 * writers serialize back under the same key, so a caller reads, edits the list, then writes it
 * back. deleteHeaderValidator reads the grouping result cached by another view to stop removal of
 * a group's only member.
 */
package kd.tsc.tsirm.formplugin.web.intv.arrangeintv;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.IFormView;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.common.entity.intv.AppFileUser;
import kd.tsc.tsirm.common.entity.intv.AppfileUserForGroup;
import kd.tsc.tsirm.common.entity.intv.GroupAppfileUser;

/**
 * @描述 : 面试安排表单一些相关方法
 */
public class IntvCommonFun {

    private static final Log log = LogFactory.getLog(IntvCommonFun.class);

    /**
     * Shared instance with no fields of its own; each method builds its own ObjectMapper, so
     * nothing is held between calls.
     */
    public final static IntvCommonFun INSTANCE =new IntvCommonFun();

    /**
     * 安排面试表单参数
     */
    public final static String PARAM = "intv_appfile";

    /**
     * 设置分组面试主体主表必填字段输入提示
     * @param view 安排面试分组视图
     */
    public static void setFieldEmptyTip(IFormView view) {
        // Each placeholder map is built once and may be passed to several controls below;
        // getEmptyEipInfo wraps the localized text.
        Map<String, Object> inputTip = getEmptyEipInfo(ResManager.loadKDString("请输入", "IntvCommonFun_0",
                "tsc-tsirm-formplugin", new Object[0]));
        Map<String, Object> chooseTip = getEmptyEipInfo(ResManager.loadKDString("请选择", "IntvCommonFun_5",
                "tsc-tsirm-formplugin", new Object[0]));
        Map<String, Object> receptionTip = getEmptyEipInfo(
                ResManager.loadKDString("请输入“接待人邮箱”", "IntvCommonFun_2",
                        "tsc-tsirm-formplugin", new Object[0]));
        Map<String, Object> ccPersonTip = getEmptyEipInfo(
                ResManager.loadKDString("请输入“抄送人邮箱“", "IntvCommonFun_3",
                        "tsc-tsirm-formplugin", new Object[0]));
        // Each key names a header field of the grouping form; updateControlMetadata applies the
        // item/emptytip structure to that control's metadata.
        view.updateControlMetadata("interviewtitle", inputTip);
        view.updateControlMetadata("interviewmethod", chooseTip);
        view.updateControlMetadata("interviewtheme", chooseTip);
        view.updateControlMetadata("interviewevl", chooseTip);
        view.updateControlMetadata("receptionist", receptionTip);
        view.updateControlMetadata("ccperson", ccPersonTip);
    }

    /**
     * 设置单面试主体分录必填字段输入提示
     * @param view 安排面试分组视图
     */
    public static void setSubPageFieldEmptyTip(IFormView view) {
        Map<String, Object> inputTip = getEmptyEipInfo(ResManager.loadKDString("请输入", "IntvCommonFun_0",
                "tsc-tsirm-formplugin", new Object[0]));
        Map<String, Object> chooseTip = getEmptyEipInfo(ResManager.loadKDString("请选择", "IntvCommonFun_5",
                "tsc-tsirm-formplugin", new Object[0]));
        view.updateControlMetadata("unifyintver", chooseTip);
        view.updateControlMetadata("unifyinterviewaddress", inputTip);
        view.updateControlMetadata("unifyinterviewroom", inputTip);
        view.updateControlMetadata("unifyintvtime", inputTip);
        view.updateControlMetadata("unifyduration", chooseTip);
        view.updateControlMetadata("halftime", inputTip);
        view.updateControlMetadata("intver", chooseTip);
        view.updateControlMetadata("interviewlocation", inputTip);
        view.updateControlMetadata("interviewroom", inputTip);
        view.updateControlMetadata("intvtime", inputTip);
        view.updateControlMetadata("intvdatetime", chooseTip);
        view.updateControlMetadata("groupduration", chooseTip);
    }

    /**
     * 设置空输入框提示
     * @param tipInfo 提示内容
     * @return 必填字段输入提示参数
     */
    public static Map<String, Object> getEmptyEipInfo(String  tipInfo) {
        // Builds {item: {emptytip: {zh_CN: tipInfo}}}; for example '请选择' ends up at item →
        // emptytip → zh_CN. Only the zh_CN locale is filled.
        Map<String, Object> fieldMap = Maps.newHashMapWithExpectedSize(1);
        Map<String, Object> itemMap = Maps.newHashMapWithExpectedSize(1);
        Map<String, Object> tipMap = Maps.newHashMapWithExpectedSize(1);
        tipMap.put("zh_CN", tipInfo);
        itemMap.put("emptytip", tipMap);
        fieldMap.put("item", itemMap);
        return fieldMap;
    }

    /**
     * 隐藏删除标记
     */
    public static void hideDeleteLabel(List<AppFileUser> appFileUsers, IFormView view, String entryKey, String delLabelKey){
        int size =  appFileUsers.size();
        CardEntry cardEntry = view.getControl(entryKey);
        // With two or fewer candidates, rows 0 and 1 have their delete label hidden; otherwise
        // every row from 0 to size-1 shows it.
        if (size <= 2) {
            cardEntry.setChildVisible(false,0,delLabelKey);
            cardEntry.setChildVisible(false,1,delLabelKey);
        }else {
            for (int i = 0; i < size; i++) {
                cardEntry.setChildVisible(true, i, delLabelKey);
            }
        }
    }

    public List<AppFileUser> getAppFileUsers(IFormView view){
        ObjectMapper mapper = new ObjectMapper();
        // The cache holds the list written by setAppFileUser under PARAM; an absent or empty value
        // leaves the empty linked list as the result.
        String appFileJson = view.getPageCache().get(PARAM);
        List<AppFileUser> appFileUsers = Lists.newLinkedList();
        if (HRStringUtils.isNotEmpty(appFileJson)){
            try {
                appFileUsers = mapper.readValue(appFileJson, new TypeReference<List<AppFileUser>>() {
                });
            } catch (IOException e) {
                log.error(e);
                // A parse failure is logged and rethrown as KDException carrying the Jackson
                // message, so callers never receive a partial list.
                throw new KDException(e, new ErrorCode("", e.getMessage()));
            }
        }
        return appFileUsers;
    }
    public List<Long> getIds(IFormView view,String key) {
        ObjectMapper mapper = new ObjectMapper();
        // The caller chooses the key; a value such as "[123]", which toString of a one-element
        // Long list produces, parses to a list holding 123.
        String idsJson = view.getPageCache().get(key);
        List<Long> ids = Lists.newLinkedList();
        if (HRStringUtils.isNotEmpty(idsJson)){
            try {
                ids = mapper.readValue(idsJson, new TypeReference<List<Long>>() {});
            } catch (IOException e) {
                log.error(e);
                throw new KDException(e, new ErrorCode("", e.getMessage()));
            }
        }
        return ids;
    }


    public List<Long> getAppFileUsersIds(IFormView view){
        // Projects the cached candidates onto their app file ids, keeping list order.
        return getAppFileUsers(view).stream().map(AppFileUser::getAppFileId).collect(Collectors.toList());
    }
    public void setAppFileUser(IFormView view, List<AppFileUser> appFileUsers) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            // Overwrites the whole cached list; saveChanges then persists the page cache change.
            view.getPageCache().put(PARAM, mapper.writeValueAsString(appFileUsers));
            view.getPageCache().saveChanges();
        } catch (JsonProcessingException e) {
            log.error(e);
            throw new KDException(e, new ErrorCode("", e.getMessage()));
        }
    }

    public void setIds(IFormView view,String key,List<Long> ids) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            // Unlike setAppFileUser, this writes to the page cache without calling saveChanges.
            view.getPageCache().put(key, mapper.writeValueAsString(ids));
        } catch (JsonProcessingException e) {
            log.error(e);
            throw new KDException(e, new ErrorCode("", e.getMessage()));
        }
    }

    /**
     * 获取分组结果集合
     */
    public List<GroupAppfileUser> getGroupAppFileUser(IFormView view){
        ObjectMapper mapper = new ObjectMapper();
        // The grouping result is read from the fixed key groupAppfileUsers of the view passed in,
        // which deleteHeaderValidator supplies as the grouping page rather than the main view.
        String groupJson = view.getPageCache().get("groupAppfileUsers");
        List<GroupAppfileUser> groupAppFileUsers = Lists.newLinkedList();
        if (HRStringUtils.isNotEmpty(groupJson)){
            try {
                groupAppFileUsers = mapper.readValue(groupJson, new TypeReference<List<GroupAppfileUser>>() {
                });
            } catch (IOException e) {
                log.error(e);
                throw new KDException(e, new ErrorCode("", e.getMessage()));
            }
        }
        return groupAppFileUsers;
    }

    /**
     * 删除多候选人时判断该候选人是否只存在一次且为小组内唯一的候选人
     * @param opView 标头oP视图
     * @param mainView 安排面试主体视图
     * @param ids 候选人ID
     */
    public boolean deleteHeaderValidator(IFormView opView,IFormView mainView,List<Long> ids){
        // 应聘记录分组视图
        String groupPageId = mainView.getPageCache().get("group_form_page_id");
        // Without a grouping page id in the main view's cache there are no groups to check, so
        // deletion is allowed.
        if (HRStringUtils.isNotEmpty(groupPageId)) {
            IFormView view = opView.getView(groupPageId);
            List<GroupAppfileUser> groupAppFileUser = getGroupAppFileUser(view);
            for (GroupAppfileUser groupAppfileUser : groupAppFileUser) {
                LinkedList<AppfileUserForGroup> headerList = groupAppfileUser.getAppfileUserForGroup();
                // 该小组中的人员数量只有一个，且为该人员
                if (headerList.size() == 1 && ids.contains(headerList.get(0).getAppFileId())) {
                    // Returning true tells the caller to abort; the notification appears on
                    // opView. For example, a group holding only id 7 blocks ids [7], while a group
                    // holding 7 and 8 does not.
                    opView.showTipNotification(ResManager.loadKDString(
                            "该候选人为小组内唯一的候选人，不可删除", "IntvCommonFun_4",
                            "tsc-tsirm-formplugin", new Object[0]));
                    return true;
                }
            }
        }
        // No group consists solely of one of the given ids.
        return false;
    }

    /**
     * 隐藏分录中的某些元素
     * @param view 视图
     * @param key 分录key
     * @param delEle 隐藏元素key
     * */
    public void hiddenEntryEle(IFormView view,String key,String[] delEle) {
        IDataModel model = view.getModel();
        CardEntry cardEntry = view.getControl(key);
        // The row count comes from the model's entry collection named by key, so the same key must
        // name both the card entry control and its entity collection.
        DynamicObjectCollection dynamicObjectCollection = model.getDataEntity(true).getDynamicObjectCollection(key);
        for (int hideRowIndex=0;hideRowIndex<dynamicObjectCollection.size();hideRowIndex++){
            cardEntry.setChildVisible(false,hideRowIndex,delEle);
        }
    }


    public void setIntvCustomapData(IFormView view,String customapKey,String paramKey,String paramValue) {
        CustomControl customControl = view.getControl(customapKey);
        Map<String,Object> customParam=new HashMap<>();
        // A null or empty value is sent as an empty string, so the custom control always receives
        // the key.
        customParam.put(paramKey,HRStringUtils.isEmpty(paramValue)?"":paramValue);
        customControl.setData(customParam);
        // The control intv_intersect_cale is made visible on every call, whatever value was
        // passed.
        view.setVisible(Boolean.TRUE, "intv_intersect_cale");
    }
}
