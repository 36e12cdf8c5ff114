/*
 * Runs the batch-interview candidate panel, which holds one header row ("entryentity") with
 * unified settings and a card entry ("subentryentity") with one row per candidate. It keeps that
 * card entry in step with the candidate list cached on the parent view, and lets the user add
 * candidates through a filtered F7 list or delete them. The assign button copies the unified
 * interviewers, time, duration and address into each candidate's embedded "tsirm_argintv_layout"
 * page. Interviewer changes check the limit of 10 interviewers, refresh the common free-time
 * calendar and run conflict checks. The page-cache flags "clickButtonAssignDataFlag" and
 * "is_assign" link assignAction, propertyChanged and beforeBindData.
 */
package kd.tsc.tsirm.formplugin.web.intv;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.control.HRFlexPanelAp;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsirm.business.domain.appfile.service.AppFileListHelper;
import kd.tsc.tsirm.business.domain.intv.service.ArgIntvHelper;
import kd.tsc.tsirm.business.domain.intv.service.calendar.GetAbleInterviewTimeHelper;
import kd.tsc.tsirm.business.domain.intv.service.intvcheck.IntvCheckEntity;
import kd.tsc.tsirm.business.domain.intv.service.intvcheck.IntvCheckHelper;
import kd.tsc.tsirm.business.domain.intv.service.intvcheck.IntvCheckResultEntity;
import kd.tsc.tsirm.business.domain.intv.service.intvmail.IntvVariableInfoHelper;
import kd.tsc.tsirm.common.entity.intv.AppFileUser;
import kd.tsc.tsirm.common.entity.intv.IntvUnifyTimeParam;
import kd.tsc.tsirm.common.entity.intv.ableintvtime.AbleInterviewTimeResultEntity;
import kd.tsc.tsirm.common.enums.TSIRMPreDataEnum;
import kd.tsc.tsirm.common.util.IntvBatchUtil;
import kd.tsc.tsirm.common.util.IntvDateUtil;
import kd.tsc.tsirm.common.util.PageCacheUtil;
import kd.tsc.tsirm.formplugin.web.intv.arrangeintv.IntvCommonFun;
import kd.tsc.tsrbd.common.util.GenerateFormShowParamUtils;
import kd.tsc.tsrbd.common.utils.DateUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;

/**
 * Also serves as the F7 listener for the two address fields, so both of their pickers open in
 * single-select mode.
 */
public final class IntvBatchPersonEdit extends HRDataBaseEdit implements BeforeF7SelectListener {

    public static final Log log = LogFactory.getLog(IntvBatchPersonEdit.class);

    @Override
    public void registerListener(EventObject object) {
        super.registerListener(object);
        // Keys with no case in click, such as addappresap, unifyintvtime and intver, only reach
        // super.click.
        this.addClickListeners("buttonap", "addappresbar", "addappresap", "delimage", "unifyintvtime","intver","close_cale","vep_upcale","open_cale");
        BasedataEdit unifyAddress = getControl("unifyaddressdetail");
        BasedataEdit address = getControl("addressdetail");
        // Either address control may be absent from the layout, so each listener is added only
        // when getControl returns a control.
        if (!Objects.isNull(unifyAddress)) {
            unifyAddress.addBeforeF7SelectListener(this);
        }
        if (!Objects.isNull(address)) {
            address.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        ListShowParameter listShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
        // Each address field holds one basedata value, so multi-selection is turned off on the
        // list that the picker opens.
        listShowParameter.setMultiSelect(false);
    }

    @Override
    public void customEvent(CustomEventArgs args) {
        String eventName = args.getEventName();
        String eventArgs = args.getEventArgs();
        // The calendar custom control sends the interviewers as a JSON string. The helper returns
        // their common available time as a string, which is pushed back to "intv_insert_customap"
        // through its "setIntverIntersectData" method.
        if ("getIntverIntersectData".equals(eventName)) {
            String intverIntersectData = GetAbleInterviewTimeHelper.getAbleInterviewTimeByJsonObjStr(eventArgs);
            IntvCommonFun.INSTANCE.setIntvCustomapData(getView(),"intv_insert_customap","setIntverIntersectData",intverIntersectData);
        }
    }
    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        String name = evt.getProperty().getName();
        // Formats the new unified time with the display format of the tsirm_argintv "intvdatetime"
        // field and caches it on the parent page. Clearing the value returns at once, which also
        // skips the parent change flag set at the end of this method.
        if (name.equals("unifyintvtime")) {
            DynamicObject entryEntity = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity").get(0);
            Date unifyIntvTime = entryEntity.getDate("unifyintvtime");
            if (Objects.isNull(unifyIntvTime)) {
                return;
            }
            String formatUnifyIntvTime = HRInteDateTimeUtil.formatDate("tsirm_argintv", "intvdatetime", unifyIntvTime);
            this.getView().getParentView().getPageCache().put("unifyintvtime", formatUnifyIntvTime);
        }
        // Row 0 of entryentity is the only header row. It holds the unified fields and the
        // candidate card rows, so get(0) assumes that row exists.
        IDataModel model = getModel();
        DynamicObject dataEntity = model.getDataEntity(true);
        DynamicObjectCollection entryEntities = dataEntity.getDynamicObjectCollection("entryentity");
        DynamicObject headerRow = entryEntities.get(0);
        if ("unifyintver".equals(name)) {
            DynamicObjectCollection intvers = headerRow.getDynamicObjectCollection(name);
            // Going over 10 interviewers only shows a notification on the parent. The selection is
            // kept, and the free-time lookup below still runs.
            if (intvers.size() > 10){
                this.getView().getParentView().showErrorNotification(ResManager.loadKDString("最多可选择{0}个面试官。", "IntvBatchPersonEdit_0", "tsc-tsirm-formplugin",  10));
            }
            // This plugin runs in the child view, so the parent's queued notification is sent to
            // the client explicitly.
            this.getView().sendFormAction(this.getView().getParentView());
            // Computes the free time shared by all chosen unified interviewers, starting from the
            // current moment, and serializes it for the calendar control.
            AbleInterviewTimeResultEntity ableInterviewTimeResult = GetAbleInterviewTimeHelper.getAbleInterviewTime(intvers, new Date());
            IntvCommonFun.INSTANCE.setIntvCustomapData(getView(),"intv_insert_customap","setIntverIntersectData",JSON.toJSONString(ableInterviewTimeResult));
        }
        // assignAction keeps this flag in the page cache while it copies values.
        // IntvBatchUtil.isNameAndClick combines the flag with the field name to decide whether the
        // per-candidate handling below runs.
        String clickButtonAssignDataFlag = this.getView().getPageCache().get("clickButtonAssignDataFlag");
        if(IntvBatchUtil.isNameAndClick(name,clickButtonAssignDataFlag)){
            DynamicObjectCollection dynamicObjectCollection = headerRow.getDynamicObjectCollection("subentryentity");
            // For each candidate row, converts the employees picked in "intverhr" into user ids
            // and writes them to "intver" on the same row. idx tracks the row index because the
            // loop is a for-each.
            if (HRStringUtils.equals(name, "intverhr")) {
                int idx = 0;
                for (DynamicObject object : dynamicObjectCollection) {
                    DynamicObjectCollection intverHrs = object.getDynamicObjectCollection("intverhr");
                    // The break stops the loop, so rows after the one that went over the limit
                    // keep their previous "intver" values.
                    if (intverHrs.size() > 10){
                        this.getView().getParentView().showErrorNotification(ResManager.loadKDString("最多可选择{0}个面试官。", "IntvBatchPersonEdit_0", "tsc-tsirm-formplugin",  10));
                        break;
                    }
                    if (!intverHrs.isEmpty()) {
                        // map the selected employees to their user ids
                        List<Long> ids = intverHrs.stream().map(intverHr -> intverHr.getLong("fbasedataid_id")).collect(Collectors.toList());
                        Map<String, List<Long>> idMaps = Maps.newHashMapWithExpectedSize(16);
                        idMaps.put("employee", ids);
                        // The HRPI service returns a map with a "success" flag and "data" keyed
                        // per person, each entry holding a "user" id. When success is false, the
                        // row's "intver" stays unchanged.
                        Map<String, Object> result = (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonService", "getUserIdByPersonInfo", new Object[]{idMaps});
                        if ((Boolean) result.get("success")) {
                            Map<Long, Map<String, Long>> data = (Map<Long, Map<String, Long>>) result.get("data");
                            // The ids follow the iteration order of the returned map, not the
                            // order in which the employees were picked.
                            List<Long> intverIds = data.values().stream().map(stringLongMap -> stringLongMap.get("user")).collect(Collectors.toCollection(()->Lists.newArrayListWithCapacity(10)));
                            model.setValue("intver", intverIds.toArray(), idx);
                        }
                    } else {
                        // An empty employee selection clears the row's interviewers.
                        model.setValue("intver", null, idx);
                    }
                    idx++;
                }
            }

            // After the limit check, the calendar is refreshed only for the first selected card
            // row. For example, with selected rows {2, 0}, row 2's interviewers are used.
            if (name.equals("intver")) {
                for (DynamicObject object : dynamicObjectCollection) {
                    DynamicObjectCollection intvers = object.getDynamicObjectCollection("intver");
                    if (intvers.size() > 10){
                        this.getView().getParentView().showErrorNotification(ResManager.loadKDString("最多可选择{0}个面试官。", "IntvBatchPersonEdit_0", "tsc-tsirm-formplugin",  10));
                        break;
                    }
                }
                CardEntry cardEntry = this.getControl("subentryentity");
                // With no card row selected, the calendar keeps its previous data.
                int[] selectRows = cardEntry.getSelectRows();
                if (selectRows.length > 0){
                    int rowIndex = selectRows[0];
                    DynamicObjectCollection changeIntvers = dynamicObjectCollection.get(rowIndex).getDynamicObjectCollection("intver");
                    AbleInterviewTimeResultEntity ableInterviewTimeResult = GetAbleInterviewTimeHelper.getAbleInterviewTime(changeIntvers, new Date());
                    IntvCommonFun.INSTANCE.setIntvCustomapData(getView(),"intv_insert_customap","setIntverIntersectData",JSON.toJSONString(ableInterviewTimeResult));
                }
            }

            // Every candidate row is checked after either branch, and each failing result shows
            // its own tip on the parent. Several candidates with conflicts therefore produce
            // several tips.
            List<IntvCheckEntity> checkObjects = getCheckObjects(dynamicObjectCollection);
            List<IntvCheckResultEntity> checkRes = IntvCheckHelper.checkIntvObject(checkObjects);
            for (IntvCheckResultEntity checkResult : checkRes) {
                if (!checkResult.isCheckResult()) {
                    this.getView().getParentView().showTipNotification(checkResult.getCheckMessage());
                }
            }
            this.getView().sendFormAction(this.getView().getParentView());
        }
        // A change to any of these unified or per-candidate fields marks the parent
        // arrange-interview page as modified.
        List<String> mainFields = Lists.newArrayList("unifyintver","unifyaddressdetail","unifyinterviewroom","unifyintvtime","unifyduration",
                "halfbegintime","halfendtime","intver", "intvdatetime","groupduration","addressdetail","interviewroom");
        if (mainFields.contains(name)){
            IFormView parentView = this.getView().getParentView();
            // Without a parent view there is no page to mark, so the method ends here.
            if (null == parentView){
                return;
            }
            String entityId = parentView.getEntityId();
            if (HRStringUtils.equals("tsirm_argintv",entityId)){
                // The key joins "tsirm_argintv", "CHANGE" and the parent page id, and its value is
                // "1". The parent model cache is then refreshed and the actions are sent, so the
                // parent sees the change right away.
                parentView.getPageCache().put("tsirm_argintv" + "CHANGE" + parentView.getPageId(),"1");
                parentView.getModel().updateCache();
                getView().sendFormAction(parentView);
            }
        }
    }

    /**
     * Builds one check entity per candidate row in the same order, so each check result matches a
     * row.
     */
    public List<IntvCheckEntity> getCheckObjects(DynamicObjectCollection candateInfos) {
        List<IntvCheckEntity> checkObjs = new ArrayList<>(candateInfos.size());
        for (DynamicObject candateObj : candateInfos) {
            checkObjs.add(convertCandateToCheckObj(candateObj));
        }
        return checkObjs;
    }

    /**
     * A null row still yields an empty entity instead of being skipped, so the list keeps its
     * size.
     */
    private IntvCheckEntity convertCandateToCheckObj(DynamicObject candateDy) {
        IntvCheckEntity checkObj = new IntvCheckEntity();
        if (candateDy != null) {
            checkObj.setObjName(candateDy.getString("username"));
            checkObj.setIntvers(IntvCheckHelper.getIntvers(candateDy.getDynamicObjectCollection("intver")));
            Date intvStartTime = null;
            Date intvEndTime = null;
            DynamicObject addressDetail = candateDy.getDynamicObject("addressdetail");
            if (!Objects.isNull(addressDetail)) {
                String country = addressDetail.getString("country.name");
                String city = addressDetail.getString("city.name");
                String detailaddr = addressDetail.getString("detailaddr.name");
                String room = candateDy.getString("interviewroom");
                // The address text joins country, city, detail address and room, each passed
                // through IntvVariableInfoHelper.handel. A room with no address detail is never
                // included.
                String addressDetailString = IntvVariableInfoHelper.handel(country) + IntvVariableInfoHelper.handel(city) + IntvVariableInfoHelper.handel(detailaddr) + IntvVariableInfoHelper.handel(room);
                checkObj.setIntvAddress(addressDetailString);
            }
            // A start time is set only when both the date and a non-zero "groupduration" are
            // present; otherwise start and end both stay null. The end is the start plus
            // groupduration × IntvDateUtil.TIME_NUM milliseconds.
            if (candateDy.getDate("intvdatetime") != null && candateDy.getInt("groupduration") != 0) {
                intvStartTime = candateDy.getDate("intvdatetime");
                int intvTime = candateDy.getInt("groupduration") * IntvDateUtil.TIME_NUM.intValue();
                intvEndTime = new Date(intvStartTime.getTime() + intvTime);
            }
            checkObj.setIntvStartTime(intvStartTime);
            checkObj.setIntvEndTime(intvEndTime);
        }

        return checkObj;
    }


    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control)evt.getSource();
        String key = source.getKey();
        switch (key) {
            case "buttonap":
                assignAction();
                break;
            case "delimage":
                delAction();
                break;
            case "addappresbar":
                // The page cache entry "appFileParam" may hold nothing.
                // showAddAppFileF7Page then skips the position, stage and status filters.
                Map<String, Object> param = PageCacheUtil.INSTANCE.get(this.getView().getParentView(), "appFileParam");
                showAddAppFileF7Page(param);
                break;
            case "close_cale":
            // Both close keys hide the same calendar panel that "open_cale" shows.
            case "vep_upcale":
                this.getView().setVisible(Boolean.FALSE, new String[]{"intv_intersect_cale"});
                break;
            case "open_cale":
                this.getView().setVisible(Boolean.TRUE, new String[]{"intv_intersect_cale"});
                break;
        }
    }


    private void showAddAppFileF7Page(Map<String, Object> param) {
        ListShowParameter newlistShowParameter = new ListShowParameter();
        newlistShowParameter.setCustomParam("numberKey", "number");
        newlistShowParameter.setCustomParam("nameKey", "stdrsm.name");
        // Opens "tsirm_appfilequerylist" as a multi-select F7 list. The close callback key
        // "addappresbar" sends the chosen rows to closedCallBack.
        ListShowParameter listShowParameter = GenerateFormShowParamUtils.listShowParameterF7SetCustom(newlistShowParameter, "tsirm_appfilequerylist", "hrcs_querylistf7", ResManager.loadKDString("请选择候选人", "IntvBatchPersonEdit_1", "tsc-tsirm-formplugin"), true, false, true);
        listShowParameter.setCloseCallBack(new CloseCallBack(this, "addappresbar"));
        ListFilterParameter selectF7Filter = new ListFilterParameter();
        selectF7Filter.setFilter(AppFileListHelper.getIsInProcessQFilter());
        listShowParameter.setListFilterParameter(selectF7Filter);

        List<QFilter> qFilters = new ArrayList<>();
        // Starts from the ids of the cached candidates and adds each card row's "appresid" not
        // already listed. The "not in" filter therefore hides everyone already on either side.
        List<Long> appFileUsersIds = IntvCommonFun.INSTANCE.getAppFileUsersIds(getView());
        final DynamicObjectCollection appFileCollection = (DynamicObjectCollection) getModel().getValue("subentryentity");
        // exclude candidates already present in the entry
        Optional.ofNullable(appFileCollection)
                .filter(collection -> !collection.isEmpty())
                        .ifPresent(fileCollection->appFileCollection.forEach(appFile -> {
                            if(null == appFile || appFileUsersIds.contains(appFile.getLong("appresid"))){
                                return;
                            }
                            appFileUsersIds.add(appFile.getLong("appresid"));
                        }));
        qFilters.add(new QFilter("id","not in",appFileUsersIds));
        // When "appFileParam" is present, the list is limited to the cached position and
        // recruitment stage ids, with "filestatus" equal to "A".
        if (MapUtils.isNotEmpty(param)) {
            qFilters.add(new QFilter("position.id", "in", Long.parseLong(param.get("position").toString())));
            qFilters.add(new QFilter("recrustg.id", "in", Long.parseLong(param.get("recrustg").toString())));
            qFilters.add(new QFilter("filestatus", "=", "A"));
        }
        listShowParameter.getListFilterParameter().setQFilters(qFilters);
        this.getView().showForm(listShowParameter);
    }


    private void delAction() {
        // The validator returns true to block the deletion, and the method then stops without
        // changing anything.
        boolean blocked = IntvCommonFun.INSTANCE.deleteHeaderValidator(this.getView(),this.getView().getParentView(), Lists.newArrayList());
        if(blocked){
            return;
        }
        CardEntry cardEntry = getControl("subentryentity");
        int[] selectRows = cardEntry.getSelectRows();
        List<AppFileUser> appFileUsers = IntvCommonFun.INSTANCE.getAppFileUsers(getView().getParentView());
        // Reads the candidate id from the first selected card row before that row is deleted.
        // After deletion the same index would point to the next row.
        long appFileId = getModel().getDataEntity(true).getDynamicObjectCollection("entryentity").get(0).getDynamicObjectCollection("subentryentity").get(selectRows[0]).getLong("appresid");
        // Removes the candidate from the parent's cached list by id, so the list and the card
        // entry drop the same person.
        appFileUsers.removeIf(next -> next.getAppFileId().equals(appFileId));
        getModel().deleteEntryRow("subentryentity",selectRows[0]);
        // Updates the delete icon's visibility from the shortened list, then writes the list back
        // to the parent's cache.
        IntvCommonFun.hideDeleteLabel(appFileUsers,this.getView(),"subentryentity","delimage");
        IntvCommonFun.INSTANCE.setAppFileUser(getView().getParentView(), appFileUsers);
        // The page id of the candidate profile panel is cached on the parent under
        // "candidateprofilepanel". That page is refreshed and pushed so it stops showing the
        // removed candidate.
        String candidateProfilePageId = getView().getParentView().getPageCache().get("candidateprofilepanel");
        IFormView view = this.getView().getView(candidateProfilePageId);
        view.updateView();
        this.getView().sendFormAction(view);
    }

    private void assignAction() {
        // The flag lets propertyChanged recognise changes made during assignment and is removed
        // once every candidate page is updated.
        this.getView().getPageCache().put("clickButtonAssignDataFlag", "1");
        DynamicObject entity = getModel().getDataEntity(true).getDynamicObjectCollection("entryentity").get(0);
        List<Long> appfiles = IntvCommonFun.INSTANCE.getAppFileUsersIds(getView().getParentView());
        LocalDateTime preDate = null;
        Date date = entity.getDate("unifyintvtime");
        if (date != null) {
            preDate = DateUtils.getLocalDateTimeByDate(date);
        }
        IntvUnifyTimeParam intvUnifyTimeParam = new IntvUnifyTimeParam(this.getView(), false);
        for (int i = 0; i < appfiles.size(); i++) {
            String row = appfiles.get(i).toString();
            IFormView formView = this.getView().getView("tsirm_argintv_layout" + row);
            // If any candidate's layout page is missing, the method returns at once. The assign
            // flag then stays cached and "is_assign" is never set.
            if(formView == null){
                return;
            }
            // Start times are chained. Each candidate's slot is computed from the previous start
            // plus "unifyduration" minutes, within the half-day begin and end times. For example,
            // if getGroupDate returns 09:00 and unifyduration is 30, the next candidate is
            // computed from 09:30.
            LocalDateTime groupDate = IntvBatchUtil.getGroupDate(preDate, entity.getInt("unifyduration"),entity.getInt("halfbegintime"), entity.getInt("halfendtime"), intvUnifyTimeParam);
            Date groupTrueDate = DateUtils.getDateByLocalDateTime(groupDate);
            IntvBatchUtil.assignData(formView.getModel(), entity, groupTrueDate);
            // A null slot, for example when no unified time was set, leaves preDate as it was for
            // the next candidate.
            if (!Objects.isNull(groupDate)) {
                preDate = groupDate.plusMinutes(entity.getInt("unifyduration"));
            }
            // Refreshes only the fields that assignData writes, then pushes that child page's
            // actions to the client.
            formView.updateView("intver");
            formView.updateView("intvdatetime");
            formView.updateView("groupduration");
            formView.updateView("interviewroom");
            formView.updateView("addressdetail");
            this.getView().sendFormAction(formView);
        }
        // "is_assign" tells beforeBindData to merge the card rows, keeping the assigned values,
        // instead of rebuilding them.
        this.getView().getPageCache().put("is_assign", "1");
        this.getView().getPageCache().remove("clickButtonAssignDataFlag");
        List<AppFileUser> appFileUsers = IntvCommonFun.INSTANCE.getAppFileUsers(getView().getParentView());
        IntvCommonFun.hideDeleteLabel(appFileUsers,this.getView(),"subentryentity","delimage");
    }

    @Override
    public void beforeBindData(EventObject object) {
        super.beforeBindData(object);
        String isAssign = this.getPageCache().get("is_assign");
        IDataModel model = this.getModel();
        assignAndSetValue(isAssign, model);
        // The interview method defaults to KEY_1010 when none is set. Only KEY_1020 hides and
        // disables every location and room field, both unified and per candidate.
        long interviewMethodId = TSIRMPreDataEnum.KEY_1010.getId();
        DynamicObject dataEntity = this.getView().getModel().getDataEntity(true);
        if(dataEntity.getDynamicObject("interviewmethod") != null){
            interviewMethodId = dataEntity.getDynamicObject("interviewmethod").getLong("id");
        }
        if(TSIRMPreDataEnum.KEY_1020.getId().longValue() == interviewMethodId){
            this.getView().setVisible(Boolean.FALSE,  new String[]{"unifyadmindivisionid","unifyinterviewaddress","unifyinterviewroom","admindivision","interviewlocation","interviewroom"});
            this.getView().setEnable(Boolean.FALSE,  new String[]{"unifyadmindivisionid","unifyinterviewaddress","unifyinterviewroom","admindivision","interviewlocation","interviewroom"});
        }
        IntvCommonFun.setSubPageFieldEmptyTip(this.getView());
    }

    @Override
    public void afterBindData(EventObject e) {
        // The delete icon's visibility depends on the cached candidate list, so it is re-evaluated
        // after every binding.
        super.afterBindData(e);
        List<AppFileUser> appFileUsers = IntvCommonFun.INSTANCE.getAppFileUsers(getView().getParentView());
        IntvCommonFun.hideDeleteLabel(appFileUsers,this.getView(),"subentryentity","delimage");
    }

    /**
     * After an assignment, keeps the rows whose username is still in the cache, drops the others
     * and appends cached candidates that have no row yet; otherwise it rebuilds the card entry
     * from scratch. For example, with cache {A(1), B(2), C(3)} and rows {A, D}, D is removed and B
     * and C become rows 1 and 2.
     */
    private void assignAndSetValue(String isAssign, IDataModel model) {
        if (HRStringUtils.isNotEmpty(isAssign)) {
            DynamicObjectCollection dynamicObjectCollection = model.getDataEntity(true).getDynamicObjectCollection("entryentity").get(0).getDynamicObjectCollection("subentryentity");
            List<AppFileUser> appFileUsers = IntvCommonFun.INSTANCE.getAppFileUsers(getView().getParentView());
            List<String> names = appFileUsers.stream().map(AppFileUser::getName).collect(Collectors.toList());
            // Rows are kept or removed by name, while missing candidates are found by id. Two
            // candidates with the same name therefore both keep a matching row.
            dynamicObjectCollection.removeIf(next -> !names.contains(next.getString("username")));
            List<Long> appFileIds = dynamicObjectCollection.stream().map(row -> row.getLong("appresid")).collect(Collectors.toList());
            List<AppFileUser> needAddNewUser = Lists.newArrayList();
            for (AppFileUser appFileUser : appFileUsers) {
                Long appFileId = appFileUser.getAppFileId();
                if (!appFileIds.contains(appFileId)) {
                    needAddNewUser.add(appFileUser);
                }
            }
            if (CollectionUtils.isNotEmpty(needAddNewUser)) {
                int size = needAddNewUser.size();
                // init is the row count after removal, so new values are written at indexes init
                // to init + size − 1.
                int init = dynamicObjectCollection.size();
                for (int i = 0; i < size; i++) {
                    dynamicObjectCollection.addNew();
                    model.setValue("picture", needAddNewUser.get(i).getPhoto(), i + init);
                    model.setValue("username", needAddNewUser.get(i).getName(), i + init);
                    model.setValue("appresid", needAddNewUser.get(i).getAppFileId(), i + init);
                }
            }
        } else {
            model.deleteEntryData("subentryentity");
            List<AppFileUser> appFileUsers = IntvCommonFun.INSTANCE.getAppFileUsers(getView().getParentView());
            setData(this.getModel(), appFileUsers);
        }
    }

    /**
     * Called after deleteEntryData, so the batch-created rows occupy indexes 0 to size − 1, in the
     * cached list's order.
     */
    private void setData(IDataModel model, List<AppFileUser> appFileUserList) {
        if (CollectionUtils.isNotEmpty(appFileUserList)) {
            int size = appFileUserList.size();
            model.batchCreateNewEntryRow("subentryentity", size);
            for (int i = 0; i < size; i++) {
                model.setValue("picture", appFileUserList.get(i).getPhoto(), i);
                model.setValue("username", appFileUserList.get(i).getName(), i);
                model.setValue("appresid", appFileUserList.get(i).getAppFileId(), i);
            }
        }
    }
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        final Object returnData = closedCallBackEvent.getReturnData();
        // Only a list-row selection is handled; a cancelled dialog returns null and does nothing.
        if(Objects.nonNull(returnData)&& returnData instanceof ListSelectedRowCollection){
            final IFormView mainView = this.getView().getParentView();
            final ListSelectedRowCollection retList = (ListSelectedRowCollection) returnData;
            final List<Long> selAppFileId = retList.stream().map(ListSelectedRow::getPrimaryKeyValue)
                    .map(obj -> (Long)obj).collect(Collectors.toList());
            // Merges the chosen candidates into the cached list, skipping ids already present, and
            // writes the list back before refreshing the view.
            final List<AppFileUser> selAppFileUser = ArgIntvHelper.INSTANCE.getAppFileForIntv(selAppFileId);
            final List<AppFileUser> cacheAppFileUser = IntvCommonFun.INSTANCE.getAppFileUsers(mainView);
            final List<Long> cacheIds = cacheAppFileUser.stream().map(AppFileUser::getAppFileId).collect(Collectors.toList());
            for (final AppFileUser appFileUser : selAppFileUser) {
                final Long appFileId = appFileUser.getAppFileId();
                if (!cacheIds.contains(appFileId)) {
                    cacheAppFileUser.add(appFileUser);
                }
            }
            IntvCommonFun.INSTANCE.setAppFileUser(mainView, cacheAppFileUser);
            getView().updateView();
            // A layout panel is created for every selected id, and its page id
            // "tsirm_argintv_layout" + id is the same one that assignAction and the visibility
            // loop below look up.
            for(Long appFileId: selAppFileId) {
                FlexPanelAp areaShowAp = getShowAp("tsirm_argintv_layout" + appFileId.toString());
                Container container = getView().getControl("flexpanelap6");
                List<Map<String, Object>> items = new ArrayList<>();
                items.add(areaShowAp.createControl());
                container.addControls(items);
                showArea(areaShowAp, "tsirm_argintv_layout", "tsirm_argintv_layout" + appFileId.toString(), appFileId.toString());
                getView().updateControlMetadata(areaShowAp.getKey(), areaShowAp.createControl());
            }
            List<Long> appfiles = IntvCommonFun.INSTANCE.getAppFileUsersIds(getView().getParentView());
            // With more than two candidates, the delete icon is shown on each layout page. For
            // example, three candidates show it on all three. With two or fewer, this loop leaves
            // it as it is.
            if(!kd.bos.orm.util.CollectionUtils.isEmpty(appfiles) && appfiles.size()>2){
                for(Long appFileId:appfiles) {
                    IFormView view = getView().getView("tsirm_argintv_layout" + appFileId.toString());
                    view.setVisible(true,new String[]{"delimage"});
                    getView().sendFormAction(view);
                }
            }
        }
    }

    /**
     * Embeds the layout form in the panel's container and passes the candidate id as "appfile".
     * The putAll runs afterwards, so an "appfile" entry in this view's own custom params would
     * replace it.
     */
    private void showArea(FlexPanelAp areaShowAp,String formId, String pageId, String appFileId){
        String targetKey = areaShowAp.getKey();
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId(formId);
        showParameter.setPageId(pageId);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey(targetKey);
        showParameter.getCustomParams().put("appfile",appFileId);
        showParameter.getCustomParams().putAll(this.getView().getFormShowParameter().getCustomParams());
        showParameter.setHasRight(true);
        this.getView().showForm(showParameter);
    }

    /**
     * Builds a column flex panel that stretches its children, grows with factor 1, never shrinks
     * and does not wrap, to host one candidate page.
     */
    private FlexPanelAp getShowAp(String key) {
        return new HRFlexPanelAp.Builder(key)
                .setDirection("column").setAlignItems("stretch").setJustifyContent("flex-start").setWrap(false).setGrow(1).setShrink(0)
                .build();
    }
}
