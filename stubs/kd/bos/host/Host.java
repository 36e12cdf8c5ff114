// Stand-in for the host platform: opens a form as the platform does, firing its plug-ins' events
// in the platform's order.
package kd.bos.host;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.EventObject;
import java.util.Objects;

import kd.bos.bill.BillShowParameter;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;

public final class Host {
    private Host() {
    }

    /**
     * A page its parent already shows under the parameter's page id is shown again as it is, unless it
     * is embedded (InContainer): the new parameter then replaces it. Else
     * initialize, registerListener, preOpenForm (a cancel stops the open: the view is returned closed, with the
     * cancel message among its notices), then the data (new or loaded) and the binding events.
     */
    @SuppressWarnings("unchecked")
    public static <T extends FormView> T open(FormShowParameter parameter) {
        IFormView shown = SessionManager.getCurrent().getView(parameter.getPageId());
        if (shown != null && Objects.equals(shown.getFormShowParameter().getParentPageId(), parameter.getParentPageId())) {
            if (parameter.getOpenStyle().getShowType() != ShowType.InContainer) {
                return (T) shown;
            }
            SessionManager.getCurrent().remove(parameter.getPageId());
        }
        if (parameter.getFormId() != null && !(parameter instanceof BillShowParameter) && FormMeta.of(parameter.getFormId()).isBill()) {
            parameter = copy(parameter, new BillShowParameter());
        }
        FormView view = parameter instanceof ListShowParameter ? new ListView() : new FormView();
        String metaId = parameter.getFormId();
        if (parameter instanceof ListShowParameter && (metaId == null || "bos_list".equals(metaId))) {
            metaId = ((ListShowParameter) parameter).getBillFormId() + "_list";
        }
        view.init(parameter, FormMeta.of(metaId));
        SessionManager.getCurrent().put(view);
        view.fire(p -> p.initialize());
        view.fire(p -> p.registerListener(new EventObject(view)));
        PreOpenFormEventArgs preOpen = new PreOpenFormEventArgs(parameter);
        view.fire(p -> p.preOpenForm(preOpen));
        if (preOpen.isCancel()) {
            if (preOpen.getCancelMessage() != null) {
                view.showErrorNotification(preOpen.getCancelMessage());
            }
            view.closed = true;
            SessionManager.getCurrent().remove(view.getPageId());
            return (T) view;
        }
        view.loadData();
        view.bindData();
        return (T) view;
    }

    /** A bill form gets a bill parameter: everything the given one carries (id, status, params, style, ...). */
    private static FormShowParameter copy(FormShowParameter from, FormShowParameter to) {
        for (Class<?> type = from.getClass(); type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    try {
                        field.set(to, field.get(from));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return to;
    }
}
