// Stand-in for the host platform: what to open (form id, page id, parent, custom params, style, callback).
package kd.bos.form;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import com.alibaba.fastjson.JSON;

import kd.bos.bill.OperationStatus;

/**
 * Each new parameter gets a 32-character hex page id from a random UUID with its dashes removed,
 * status ADDNEW and an OpenStyle of its own. setCustomParams merges into the held map instead of
 * replacing it, so keys the argument lacks survive; getCustomParam's unchecked cast fails, if at
 * all, where the caller uses the value as its type.
 */
public class FormShowParameter implements Serializable {
    private String formId;
    private String pageId = UUID.randomUUID().toString().replace("-", "");
    private String parentPageId;
    private String parentFormId;
    private String rootPageId;
    private String checkRightAppId;
    private String caption;
    private String appId;
    private boolean showTitle = true;
    private OperationStatus status = OperationStatus.ADDNEW;
    private OpenStyle openStyle = new OpenStyle();
    private CloseCallBack closeCallBack;
    private Map<String, Object> customParams = new HashMap<>();

    private boolean hasRight;

    public boolean isHasRight() {
        return hasRight;
    }

    /** The opener has already checked the right to open the form. */
    public void setHasRight(boolean hasRight) {
        this.hasRight = hasRight;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getParentPageId() {
        return parentPageId;
    }

    public void setParentPageId(String parentPageId) {
        this.parentPageId = parentPageId;
    }

    public String getParentFormId() {
        return parentFormId;
    }

    public void setParentFormId(String parentFormId) {
        this.parentFormId = parentFormId;
    }

    /** The page id of the main page this page was opened from, or its own for a main page. */
    public String getRootPageId() {
        return rootPageId == null ? pageId : rootPageId;
    }

    public void setRootPageId(String rootPageId) {
        this.rootPageId = rootPageId;
    }

    public String getCheckRightAppId() {
        return checkRightAppId;
    }

    public void setCheckRightAppId(String checkRightAppId) {
        this.checkRightAppId = checkRightAppId;
    }

    /** The parameter as JSON: form, page, status and custom params. */
    public static String toJsonString(FormShowParameter parameter) {
        Map<String, Object> json = new HashMap<>();
        json.put("formId", parameter.formId);
        json.put("pageId", parameter.pageId);
        json.put("status", parameter.status);
        json.put("customParams", parameter.customParams);
        return JSON.toJSONString(json);
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public OperationStatus getStatus() {
        return status;
    }

    public void setStatus(OperationStatus status) {
        this.status = status;
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }

    public CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }

    @SuppressWarnings("unchecked")
    public <T> T getCustomParam(String key) {
        return (T) customParams.get(key);
    }

    /** A parameter without a value does not reach the opened form (it is not carried to the client). */
    public void setCustomParam(String key, Object value) {
        if (value == null) {
            customParams.remove(key);
        } else {
            customParams.put(key, value);
        }
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public void setCustomParams(Map<String, Object> customParams) {
        this.customParams.putAll(customParams);
    }
}
