/*
 * Supplies the data an interview arrangement form needs: applicant files and their positions,
 * candidate name, photo and contact details, interview methods, the evaluations of a task and the
 * last address used. Lookups by id go through a shared tsirm_appfile helper or a new
 * HRBaseServiceHelper per entity. The singleton holds no other state.
 */
package kd.tsc.tsirm.business.domain.intv.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.common.entity.intv.AppFileUser;

/**
 * 面试安排：候选人的应聘档案、职位与联系方式，面试方式与上次的面试地点
 */
public final class ArgIntvHelper {

    /**
     * Public and also returned by getInstance; both give the same object.
     */
    public static final ArgIntvHelper INSTANCE = new ArgIntvHelper();

    private final HRBaseServiceHelper appFileHelper = new HRBaseServiceHelper("tsirm_appfile");

    private ArgIntvHelper() {
    }

    public static ArgIntvHelper getInstance() {
        return INSTANCE;
    }

    /**
     * A null id gives null without a query; otherwise one loadOne runs on the named entity.
     */
    public static DynamicObject selectById(Long id, String entityName) {
        return id == null ? null : new HRBaseServiceHelper(entityName).loadOne(id);
    }

    /**
     * 面试任务的面试评价（只带所选字段）
     */
    public static DynamicObjectCollection selectIntvEvlByTaskId(Long intvTaskId, List<String> selectFields) {
        DynamicObjectCollection intvEvls = new DynamicObjectCollection(new DynamicObjectType("tsirm_intvevl"));
        for (DynamicObject intvEvl : new HRBaseServiceHelper("tsirm_intvevl").load(String.join(",", selectFields),
                new QFilter("intvtask", "=", intvTaskId).toArray())) {
            // Drops every value not named in selectFields from the row's value map before adding
            // the row, so callers see only the requested keys.
            intvEvl.getValues().keySet().retainAll(selectFields);
            intvEvls.add(intvEvl);
        }
        return intvEvls;
    }

    /**
     * 面试安排
     */
    public DynamicObject getIntvDataEntiry(long argIntvId) {
        return selectById(argIntvId, "tsirm_argintv");
    }

    public DynamicObject getAppFile(Long appFileId) {
        return appFileHelper.loadOne(appFileId);
    }

    public DynamicObject getAppFileByAppFileId(long appFileId) {
        // Same as getAppFile, but takes a primitive id.
        return getAppFile(appFileId);
    }

    public DynamicObject getPositionByAppFileId(long appFileId) {
        DynamicObject appFile = getAppFile(appFileId);
        // Null when the file does not load.
        return appFile == null ? null : appFile.getDynamicObject("position");
    }

    /**
     * 档案的所选字段（可带别名）
     */
    public DynamicObject[] getAppFileInfo(List<Long> appFileIds, String selectFields) {
        // Runs a query rather than a load, so the rows are flat and field names may carry the
        // aliases given in selectFields.
        return QueryServiceHelper.query("tsirm_appfile", selectFields,
                new QFilter("id", "in", appFileIds).toArray()).toArray(new DynamicObject[0]);
    }

    public List<AppFileUser> getOneAppFileForIntv(Long appFileId) {
        return getAppFileForIntv(Collections.singletonList(appFileId));
    }

    /**
     * 按给出的顺序，候选人的姓名、照片及联系方式（tsirm_percontact，按简历）
     */
    public List<AppFileUser> getAppFileForIntv(List<Long> appFileIds) {
        // One load for all the files, keyed by id, so the loop below can keep the caller's order.
        Map<Long, DynamicObject> appFiles = Arrays.stream(appFileHelper.load("",
                new QFilter("id", "in", appFileIds).toArray()))
                .collect(Collectors.toMap(appFile -> appFile.getLong("id"), Function.identity()));
        HRBaseServiceHelper contactHelper = new HRBaseServiceHelper("tsirm_percontact");
        List<AppFileUser> users = new ArrayList<>(appFileIds.size());
        // Ids whose file does not load are skipped, and a repeated id gives a repeated entry.
        for (Long appFileId : appFileIds) {
            DynamicObject appFile = appFiles.get(appFileId);
            if (appFile == null) {
                continue;
            }
            AppFileUser user = new AppFileUser();
            user.setAppFileId(appFileId);
            user.setName(appFile.getString("employee.name"));
            user.setPhoto(appFile.getString("employee.headsculpture"));
            // One contact query per file, matched on the file's stdrsm id; with no contact row,
            // phone and email stay unset.
            DynamicObject contact = contactHelper.loadOne("phone,peremail",
                    new QFilter("tsirmemployee", "=", appFile.getLong("stdrsm.id")).toArray());
            if (contact != null) {
                user.setPhone(contact.getString("phone"));
                user.setEmail(contact.getString("peremail"));
            }
            users.add(user);
        }
        return users;
    }

    /**
     * 面试方式（预置数据 tsrbd_intvmethod）
     */
    public DynamicObject getIntvMethod(long intvMethodId) {
        return new HRBaseServiceHelper("tsrbd_intvmethod").loadOne(intvMethodId);
    }

    /**
     * 最近一次面试安排所选的面试地点，没有时为 null
     */
    public DynamicObject getPreviousAddressDetail() {
        // Reads every arrangement that has an address and keeps the one with the highest id,
        // treating it as the latest.
        return Arrays.stream(new HRBaseServiceHelper("tsirm_argintv").load("addressdetail",
                new QFilter("addressdetail", "is not null", null).toArray()))
                .max(Comparator.comparingLong(argIntv -> argIntv.getLong("id")))
                .map(argIntv -> argIntv.getDynamicObject("addressdetail")).orElse(null);
    }
}
