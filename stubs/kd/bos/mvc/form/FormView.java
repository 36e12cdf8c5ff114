// Stand-in for the host platform: an opened form. It fires the plug-ins' events and records
// everything the plug-ins ask it to show, so a run or test can read it; the user's actions are the
// public methods below the interface's.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FieldTip;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.container.Tab;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.PageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.host.DataStore;
import kd.bos.host.FormMeta;
import kd.bos.host.Host;
import kd.bos.host.Operations;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;

public class FormView implements IFormView {
    protected FormShowParameter parameter;
    protected FormMeta meta;
    protected AbstractFormDataModel model;
    protected final List<IFormPlugin> plugins = new ArrayList<>();
    private final IPageCache pageCache = new PageCache();
    private final Map<String, Control> controls = new HashMap<>();

    /** What the plug-ins asked to show: notices are "tip: ...", "error: ...", "success: ...", "message: ...". */
    public final List<String> notices = new ArrayList<>();
    public final List<FormShowParameter> shownForms = new ArrayList<>();
    public final Map<String, Boolean> visible = new LinkedHashMap<>();
    public final Map<String, Boolean> enabled = new LinkedHashMap<>();
    public final List<String> updatedKeys = new ArrayList<>();
    public final List<OperationResult> operationResults = new ArrayList<>();
    /** The operations invoked on this view, with their options. */
    public final List<FormOperate> operations = new ArrayList<>();
    public final List<FieldTip> fieldTips = new ArrayList<>();
    public final Map<String, Map<String, Object>> controlMetadata = new HashMap<>();
    public final List<IFormView> sentViews = new ArrayList<>();
    public String confirmMessage;
    public ConfirmCallBackListener confirmListener;
    public Object returnedData;
    public boolean closed;

    public void init(FormShowParameter parameter, FormMeta meta) {
        this.parameter = parameter;
        this.meta = meta;
        this.model = new FormDataModel(meta);
        for (IFormPlugin plugin : meta.createPlugins()) {
            plugin.setView(this);
            plugins.add(plugin);
            if (plugin instanceof kd.bos.entity.datamodel.IDataModelChangeListener) {
                model.addDataModelChangeListener((kd.bos.entity.datamodel.IDataModelChangeListener) plugin);
            }
        }
    }

    /** Loads the record the show parameter names (a missing one leaves the page empty), or creates new data, firing the matching event. */
    public void loadData() {
        Object pk = parameter instanceof BaseShowParameter ? ((BaseShowParameter) parameter).getPkId() : null;
        pk = pk == null && model.getDataEntity().getLong("id") != 0L ? model.getDataEntity().getPkValue() : pk;
        if (pk != null) {
            List<DynamicObject> found = DataStore.load(meta.getEntity(), new QFilter("id", "=", pk).toArray(), null);
            if (!found.isEmpty()) {
                model.setDataEntity(found.get(0));
                fire(p -> p.afterLoadData(new EventObject(this)));
            }
        } else {
            fire(p -> p.createNewData(new kd.bos.entity.datamodel.events.BizDataEventArgs(this)));
            model.createNewData();
            fire(p -> p.afterCreateNewData(new EventObject(this)));
        }
    }

    /** beforeBindData, then afterBindData. */
    public void bindData() {
        fire(p -> p.beforeBindData(new EventObject(this)));
        fire(p -> p.afterBindData(new EventObject(this)));
    }

    public void fire(Consumer<IFormPlugin> event) {
        new ArrayList<>(plugins).forEach(event);
    }

    public List<IFormPlugin> getPlugins() {
        return plugins;
    }

    public String getPageId() {
        return parameter.getPageId();
    }

    public String getEntityId() {
        return meta.getEntity();
    }

    @SuppressWarnings("unchecked")
    public <T extends FormShowParameter> T getFormShowParameter() {
        return (T) parameter;
    }

    public IDataModel getModel() {
        return model;
    }

    public IPageCache getPageCache() {
        return pageCache;
    }

    /**
     * The control of that key: of the class the form's metadata gives; for a key it does not hold,
     * the one a plug-in creates in onGetControl, else a plain control.
     */
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        Control control = controls.get(key);
        if (control == null) {
            OnGetControlArgs args = new OnGetControlArgs(this, key);
            if (!meta.hasControl(key)) {
                fire(p -> p.onGetControl(args));
            }
            control = args.getControl() != null ? args.getControl() : meta.createControl(key);
            control.setKey(key);
            control.setView(this);
            controls.put(key, control);
        }
        return (T) control;
    }

    public IFormView getParentView() {
        return SessionManager.getCurrent().getView(parameter.getParentPageId());
    }

    /** The main page this page was opened from, or this page itself. */
    public IFormView getMainView() {
        IFormView root = SessionManager.getCurrent().getView(parameter.getRootPageId());
        return root == null ? this : root;
    }

    public IFormView getViewNoPlugin(String pageId) {
        return SessionManager.getCurrent().getViewNoPlugin(pageId);
    }

    public IFormView getView(String pageId) {
        return SessionManager.getCurrent().getView(pageId);
    }

    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            this.visible.put(key, visible);
        }
    }

    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            this.enabled.put(key, enable);
        }
    }

    public void setStatus(OperationStatus status) {
        parameter.setStatus(status);
    }

    /** Binds the model to the form again: beforeBindData, then afterBindData. */
    public void updateView() {
        updatedKeys.add("");
        bindData();
    }

    public void updateView(String key) {
        updatedKeys.add(key);
    }

    public void showForm(FormShowParameter child) {
        child.setParentPageId(getPageId());
        child.setParentFormId(parameter.getFormId());
        child.setRootPageId(parameter.getRootPageId());
        shownForms.add(child);
        if (child.getOpenStyle().getShowType() == ShowType.InContainer) {
            Host.open(child);
        }
    }

    public void showMessage(String message) {
        notices.add("message: " + message);
    }

    public void showTipNotification(String message) {
        notices.add("tip: " + message);
    }

    public void showErrorNotification(String message) {
        notices.add("error: " + message);
    }

    public void showSuccessNotification(String message) {
        notices.add("success: " + message);
    }

    public void showSuccessNotification(String message, int millis) {
        showSuccessNotification(message);
    }

    /** An operation's name, as the form's metadata gives it, else its key. */
    public String getOperationName(String operateKey) {
        return meta.getOperationNames().getOrDefault(operateKey, operateKey);
    }

    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        confirmMessage = message;
        confirmListener = listener;
    }

    /** A box with no callback. */
    public void showConfirm(String message, MessageBoxOptions options) {
        showConfirm(message, options, null);
    }

    /** The form's root panel: it holds the controls the form's metadata declares. */
    public Container getRootControl() {
        Container root = new Container();
        meta.getControlKeys().forEach(key -> root.getItems().add(getControl(key)));
        return root;
    }

    public void showOperationResult(OperationResult result) {
        operationResults.add(result);
    }

    public OperationResult invokeOperation(String operateKey) {
        return invokeOperation(operateKey, OperateOption.create());
    }

    /** Fires beforeDoOperation (a cancel stops it), performs the operation, then fires afterDoOperation. */
    public OperationResult invokeOperation(String operateKey, OperateOption option) {
        FormOperate operate = new FormOperate(operateKey, option, this);
        operations.add(operate);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        fire(p -> p.beforeDoOperation(before));
        OperationResult result = new OperationResult();
        if (before.isCancel()) {
            result.setSuccess(false);
            return result;
        }
        perform(operateKey, result, operate.getOption());
        fire(p -> p.afterDoOperation(new AfterDoOperationEventArgs(operate, result)));
        return result;
    }

    /**
     * By the operation's type: the data operations, and those that set fields of the record, save
     * or delete the form's record; refresh reloads it; other types change nothing. The operation
     * plug-ins of the form's entity hear the operation's key.
     */
    protected void perform(String operateKey, OperationResult result, OperateOption option) {
        DynamicObject data = model.getDataEntity();
        String type = meta.getOperationType(operateKey);
        if ("refresh".equals(type)) {
            loadData();
            bindData();
        } else if ("delete".equals(type)) {
            DataStore.delete(meta.getEntity(), new QFilter("id", "=", data.getPkValue()).toArray());
            result.getSuccessPkIds().add(data.getPkValue());
        } else if (Operations.isDataOperation(type) || !meta.getSetValues(type).isEmpty()) {
            meta.getSetValues(type).forEach(data::set);
            Operations.apply(type, data, result);
            model.setDataChanged(false);
        } else if ("close".equals(type)) {
            close();
        }
        if (!"refresh".equals(type) && !"delete".equals(type)) {
            Operations.runPlugIns(operateKey, new DynamicObject[]{data}, result, option);
        }
    }

    public void showFieldTip(FieldTip fieldTip) {
        fieldTips.add(fieldTip);
    }

    /** The control's metadata takes these values beside those it holds. */
    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        controlMetadata.computeIfAbsent(key, k -> new HashMap<>()).putAll(metadata);
    }

    /** The show parameter is this view's own object, so it is always current. */
    public void cacheFormShowParameter() {
        pageCache.put(FormShowParameter.class.getSimpleName(), FormShowParameter.toJsonString(parameter));
    }

    public void sendFormAction(IFormView view) {
        sentViews.add(view);
    }

    public void returnDataToParent(Object data) {
        returnedData = data;
    }

    /** The client's side: a rich text editor's insertText adds the text at its end (the stand-in keeps no cursor). */
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> type) {
        IClientViewProxy proxy = (key, methodName, args) -> {
            Control control = getControl(key);
            if ("insertText".equals(methodName) && control instanceof RichTextEditor) {
                RichTextEditor editor = (RichTextEditor) control;
                editor.setText((editor.getText() == null ? "" : editor.getText()) + args[0]);
            }
        };
        return type == IClientViewProxy.class ? (T) proxy : null;
    }

    /**
     * Closes the form; the parent's plug-in named in the close callback hears it with the returned
     * data, or, for a callback that names none (a bill opened by a list), every plug-in of the parent
     * (of the class the callback names, if it names one).
     */
    public void close() {
        BeforeClosedEvent before = new BeforeClosedEvent(this);
        fire(p -> p.beforeClosed(before));
        if (before.isCancel()) {
            return;
        }
        closed = true;
        SessionManager.getCurrent().remove(getPageId());
        CloseCallBack callBack = parameter.getCloseCallBack();
        if (callBack == null) {
            return;
        }
        ClosedCallBackEvent event = new ClosedCallBackEvent(this, callBack.getActionId(), returnedData);
        FormView parent = (FormView) getParentView();
        if (callBack.getPlugin() != null) {
            callBack.getPlugin().closedCallBack(event);
        } else if (parent != null) {
            parent.fire(p -> {
                if (callBack.getClassName() == null || callBack.getClassName().equals(p.getClass().getName())) {
                    p.closedCallBack(event);
                }
            });
        }
    }

    // The user's actions.

    /** The user clicks a control: its click listeners hear it. */
    public void click(String key) {
        Control control = getControl(key);
        new ArrayList<>(control.getClickListeners()).forEach(l -> l.click(new EventObject(control)));
    }

    /**
     * The user clicks an item of a toolbar: the plug-ins and the toolbar's other listeners hear
     * beforeItemClick (a cancel stops it), then itemClick.
     */
    public void itemClick(String toolbarKey, String itemKey, String operationKey) {
        Control toolbar = getControl(toolbarKey);
        Set<ItemClickListener> listeners = new LinkedHashSet<>();
        plugins.stream().filter(p -> p instanceof ItemClickListener).forEach(p -> listeners.add((ItemClickListener) p));
        listeners.addAll(toolbar.getItemClickListeners());
        BeforeItemClickEvent before = new BeforeItemClickEvent(toolbar, itemKey, operationKey);
        listeners.forEach(l -> l.beforeItemClick(before));
        if (!before.isCancel()) {
            listeners.forEach(l -> l.itemClick(new ItemClickEvent(toolbar, itemKey, operationKey)));
        }
    }

    /**
     * The user answers the confirm box shown last: its listener's plug-in hears it, every plug-in for
     * a listener naming none, no one for a box without a listener.
     */
    public void answerConfirm(MessageBoxResult result) {
        ConfirmCallBackListener listener = confirmListener;
        confirmListener = null;
        if (listener == null) {
            return;
        }
        MessageBoxClosedEvent event = new MessageBoxClosedEvent(this, listener.getCallBackId(), result);
        if (listener.getPlugin() != null) {
            listener.getPlugin().confirmCallBack(event);
        } else {
            fire(p -> p.confirmCallBack(event));
        }
    }

    /** The user selects a tab: its tab select listeners hear it. */
    public void selectTab(String tabContainerKey, String tabKey) {
        Tab tab = getControl(tabContainerKey);
        tab.activeTab(tabKey);
        new ArrayList<>(tab.getTabSelectListeners()).forEach(l -> l.tabSelected(new TabSelectEvent(tab, tabKey)));
    }

    /**
     * The user opens the look-up (F7) of a reference field: its listeners may narrow the list's
     * filters; unless one cancels, the look-up list is shown.
     */
    public void f7Select(String fieldKey) {
        BasedataEdit edit = getControl(fieldKey);
        ListShowParameter lookUp = new ListShowParameter();
        lookUp.setBillFormId(meta.getRefs().getOrDefault(fieldKey, meta.getMulRefs().get(fieldKey)));
        lookUp.getOpenStyle().setShowType(ShowType.Modal);
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(edit, new DynamicProperty(fieldKey), lookUp);
        new ArrayList<>(edit.getBeforeF7SelectListeners()).forEach(l -> l.beforeF7Select(event));
        if (!event.isCancel()) {
            lookUp.getListFilterParameter().getQFilters().addAll(event.getCustomQFilters());
            showForm(lookUp);
        }
    }

    /** The user picks these records in a field's look-up: the field takes them, then afterF7Select. */
    public void f7Selected(String fieldKey, Object... ids) {
        BasedataEdit edit = getControl(fieldKey);
        model.setValue(fieldKey, meta.getMulRefs().containsKey(fieldKey) ? ids : ids[0]);
        new ArrayList<>(edit.getAfterF7SelectListeners()).forEach(l -> l.afterF7Select(new AfterF7SelectEvent(edit)));
    }

    public void customEvent(String key, String eventName, String eventArgs) {
        fire(p -> p.customEvent(new CustomEventArgs(getControl(key), key, eventName, eventArgs)));
    }

    /** The user closes the form. */
    public void userClose() {
        close();
    }
}
