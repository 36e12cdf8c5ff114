/*
 * Builds prompt inputs and side-bar launch requests for AI-generated position job descriptions. A
 * single shared instance holds two lookup maps that init fills before getTitleValue reads them,
 * and getParamDesc turns a position data entity into three display strings keyed posname, edulevel
 * and expyear. showAssistant checks a tsirm app parameter for the position's creating org. Only
 * when that parameter reads "1" does it ask the "ai" service to open its side bar on the root
 * page, start the configured process and pass this view's page id, which
 * PositionAiAssistantParamService later uses to find the page again. customEventParam shapes the
 * reply envelope for a custom control.
 */
package kd.tsc.tsirm.formplugin.web.position.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.position.service.PositionDataHelper;
import kd.tsc.tsrbd.business.domain.config.service.DicConfigHelper;
import kd.tsc.tsrbd.common.util.AppConfigUtil;

public class PositionJdService {
    private static final Log LOG = LogFactory.getLog(PositionJdService.class);
    /**
     * Only instance, since the constructor is private; every caller shares the two maps below
     * through getInstance.
     */
    private static final PositionJdService POSITION_JD_INPUT_SERVICE = new PositionJdService();

    /**
     * Field key to localized label text, filled by init; one entry uses the composite work-years
     * key.
     */
    private final Map<String, String> COLUMN_KEY_DESC = new ConcurrentHashMap<>(8);
    /**
     * Field key to the boolean column that marks whether that requirement is limited, set for
     * education and work years only.
     */
    private final Map<String, String> COLUMN_EXT_KEY = new ConcurrentHashMap<>(2);
    /**
     * Two field names joined by ";"; getTitleValue splits them to read the lower and upper bounds
     * separately.
     */
    private static final String WORK_YEAR = "workexpdown;workexpup";
    private static final String NUM = "recruitnum";
    private static final String REC_CATEGORY = "reccategory";
    private static final String REC_SCENE = "recruscene";
    private static final String EDUCATION = "education";
    private static final String ADMIN_ORGS_DPT = "adminorgsdpt";
    private static final String WORK_ADDRS = "workaddrs";
    private static final String FBASEDATAID = "fbasedataid";
    public static final String GENERATE_EVENT = "generate";
    private static final String CHANGE_PAGE_STATUS = "changePageStatus";

    private static final String GPT_CONTROL_JD = "gptjd";

    private static final String POSITION_JD_PARAM_KEY = "positionfield";

    private static final long GPT_TASK_ID = 2107961849625463808L;

    /**
     * Puts the same entries on every call, so repeated calls leave the maps unchanged; it must run
     * before getTitleValue, which reads COLUMN_EXT_KEY for education and work years.
     */
    private void init() {
        COLUMN_KEY_DESC.put(REC_CATEGORY, ResManager.loadKDString("招聘类型：", "PositionJdInputService_4", "tsc-tsirm-formplugin"));
        COLUMN_KEY_DESC.put(REC_SCENE, ResManager.loadKDString("招聘场景：", "PositionJdInputService_5", "tsc-tsirm-formplugin"));
        COLUMN_KEY_DESC.put("name", ResManager.loadKDString("招聘职位名称：", "PositionJdInputService_6", "tsc-tsirm-formplugin"));
        COLUMN_KEY_DESC.put(NUM, ResManager.loadKDString("招聘人数：", "PositionJdInputService_7", "tsc-tsirm-formplugin"));
        COLUMN_KEY_DESC.put(ADMIN_ORGS_DPT, ResManager.loadKDString("用人组织：", "PositionJdInputService_8", "tsc-tsirm-formplugin"));
        COLUMN_KEY_DESC.put(WORK_ADDRS, ResManager.loadKDString("工作地：", "PositionJdInputService_9", "tsc-tsirm-formplugin"));
        COLUMN_KEY_DESC.put(EDUCATION, ResManager.loadKDString("学历要求：", "PositionJdInputService_10", "tsc-tsirm-formplugin"));
        COLUMN_KEY_DESC.put(WORK_YEAR, ResManager.loadKDString("工作年限要求：", "PositionJdInputService_11", "tsc-tsirm-formplugin"));
        COLUMN_EXT_KEY.put(EDUCATION, "isedulimit");
        COLUMN_EXT_KEY.put(WORK_YEAR, "isworkexplimit");
    }

    private PositionJdService() {
    }

    public static PositionJdService getInstance() {
        return POSITION_JD_INPUT_SERVICE;
    }

    public boolean isPositionJdOpen() {
        long orgId = RequestContext.get().getOrgId();
        return this.isPositionJdOpen(orgId);
    }

    /**
     * A missing parameter means off, and only a value whose string form is exactly "1" means on:
     * the number 1 or the text "1" is on, while "0" or true is off.
     */
    public boolean isPositionJdOpen(long orgId) {
        Object configValue = AppConfigUtil.getTsirmAppParam(POSITION_JD_PARAM_KEY, orgId);
        if(configValue == null) {
            return false;
        }

        return "1".equals(String.valueOf(configValue));
    }

    public Map<String, String> getParamDesc(DynamicObject dynamicObject) {
        // Runs init first so the extension keys used for education and work years are present; any
        // field the entity lacks comes back as "".
        this.init();
        Map<String, String> param = Maps.newHashMapWithExpectedSize(16);
        String posname = getTitleValue(dynamicObject, "name");
        String edulevel = getTitleValue(dynamicObject, EDUCATION);
        String expyear = getTitleValue(dynamicObject, WORK_YEAR);
        param.put("posname", posname);
        param.put("edulevel", edulevel);
        param.put("expyear", expyear);

        return param;
    }

    private String getTitleValue(final DynamicObject dynamicObject, final String key) {
        String titleValue = "";
        // For a plain key such as "name", split yields one element equal to the key, and the
        // length check skips the second part.
        String[] splitKeys = key.split(";");
        // The entity counts as having the field if it has the whole key or, for the composite key,
        // either of its two parts; otherwise the result is "".
        boolean containKey = dynamicObject.containsProperty(key) || dynamicObject.containsProperty(splitKeys[0])
                || (splitKeys.length > 1 && dynamicObject.containsProperty(splitKeys[1]));
        if(!containKey){
            return titleValue;
        }
        switch (key) {
            case WORK_YEAR: {
                String[] column = key.split(";");
                // Both bounds and the "isworkexplimit" flag are passed to
                // PositionDataHelper.workexpTras, which produces the text.
                long workExpDown = dynamicObject.getLong(column[0]);
                long workExpUp = dynamicObject.getLong(column[1]);
                boolean workExpLimit = dynamicObject.getBoolean(COLUMN_EXT_KEY.get(key));
                titleValue = PositionDataHelper.workexpTras(workExpDown, workExpUp, workExpLimit);
                break;
            }
            // "0".endsWith(s) is true only for "0" and "", so a count of 0 or an empty value gives
            // ""; a count of 5 fills the localized pattern with "5".
            case NUM: {
                titleValue = "0".endsWith(dynamicObject.getString(key))
                        ? ""
                        : ResManager.loadKDString("{0}人", "PositionJdInputService_2", "tsc-tsirm-formplugin",
                        dynamicObject.getString(key));
                break;
            }
            // Category and scene are base-data references: their localized name is used, or ""
            // when the reference is unset.
            case REC_CATEGORY:
            case REC_SCENE: {
                DynamicObject baseDataObject = dynamicObject.getDynamicObject(key);
                titleValue = null == baseDataObject ? "" : baseDataObject.getLocaleString("name").getLocaleValue();
                break;
            }
            // With no education chosen, the "isedulimit" flag and the null reference go to
            // PositionDataHelper.eduTras; with one chosen, its localized name is used directly.
            case EDUCATION: {
                DynamicObject baseDataObject = dynamicObject.getDynamicObject(key);
                if(null == baseDataObject && HRStringUtils.isNotEmpty(COLUMN_EXT_KEY.get(key))) {
                    String extKey = COLUMN_EXT_KEY.get(key);
                    boolean educationLimit = dynamicObject.getBoolean(extKey);
                    titleValue = PositionDataHelper.eduTras(baseDataObject, educationLimit);
                } else {
                    titleValue = null == baseDataObject ? "" : baseDataObject.getLocaleString("name").getLocaleValue();
                }
                break;
            }
            // Multi-select fields: each row's fbasedataid name is followed by ";", so places A and
            // B give "A;B;" and an empty collection gives "".
            case ADMIN_ORGS_DPT:
            case WORK_ADDRS: {
                DynamicObjectCollection collection = dynamicObject.getDynamicObjectCollection(key);
                StringBuilder name = new StringBuilder();
                collection.forEach(dy -> name.append(dy.getDynamicObject(FBASEDATAID).getLocaleString("name").getLocaleValue()).append(";"));
                titleValue = name.toString();
                break;
            }
            // Plain fields such as "name" use their string value and fall back to the extension
            // column's string when blank and an extension key exists.
            default:
                titleValue = dynamicObject.getString(key);
                if(HRStringUtils.isBlank(titleValue) && !HRStringUtils.isBlank(COLUMN_EXT_KEY.get(key))) {
                    titleValue = dynamicObject.getString(COLUMN_EXT_KEY.get(key));
                }
                break;
        }
        return titleValue;
    }

    /**
     * Fixed code 200 and success true, stamped with the current millis; "result" is left out when
     * resultObject is null, while "type" and "pageStatus" are always put, even as null.
     */
    public Map<String, Object> customEventParam(String eventName, String type, JSONObject resultObject, String pageStatus) {
        Map<String, Object> result = Maps.newHashMapWithExpectedSize(8);
        result.put("code", 200);
        result.put("success", true);
        result.put("eventName", eventName);
        result.put("times", System.currentTimeMillis());

        Map<String, Object> dataMap = Maps.newHashMapWithExpectedSize(2);
        if(null != resultObject) {
            dataMap.put("result", resultObject);
        }
        dataMap.put("type", type);
        dataMap.put("pageStatus", pageStatus);
        result.put("data", dataMap);
        return result;
    }

    /**
     * Both public entry points take the same path through showAssistant.
     */
    public void getCustomEventParamFromPage(IFormView view) {
        this.showAssistant(view);
    }

    public void showAssistantByButton(IFormView view) {
        this.showAssistant(view);
    }

    private void showAssistant(IFormView view) {
        // The switch is checked for the org that created the position, not the request's org; when
        // it is off, nothing opens and only an error is logged.
        long createOrgId = view.getModel().getDataEntity().getLong("createorg.id");
        if(!this.isPositionJdOpen(createOrgId)) {
            LOG.error("showAssistant fail by position jd config is closed for orgId={}", createOrgId);
            return;
        }

        // The side bar attaches to the root page, while startParams carries this view's own page
        // id.
        String rootPageId = view.getFormShowParameter().getRootPageId();
        openAssistant(rootPageId, view);
    }

    private static void openAssistant(String rootPageId, IFormView view) {
        // Side-bar options: switch and lock the side panel, start the process id from
        // DicConfigHelper with user input "start"; the map is sent as JSON with the root page id
        // to GaiService.sideBarInit.
        Map<String, Object> map = new HashMap<>(16);
        map.put("switchSide", true);
        map.put("lockSide", true);
        map.put("startProcessId", DicConfigHelper.getInstance().getPositionJdTask());
        Map<String, String> gaiInitConfig = new HashMap<>();
        gaiInitConfig.put("pageId", view.getPageId());
        map.put("startParams", gaiInitConfig);
        map.put("userInput", "start");
        DispatchServiceHelper.invokeBizService("ai", "gai", "GaiService",
                "sideBarInit", new Object[]{rootPageId, JSON.toJSONString(map)});
    }

    /**
     * Only custom events from the "gptjd" control open the assistant; all other keys are ignored.
     */
    public void customEvent(CustomEventArgs e, IFormView view) {
        String key = e.getKey();
        if (!GPT_CONTROL_JD.equals(key)) {
            return;
        }

        getCustomEventParamFromPage(view);
    }

}
