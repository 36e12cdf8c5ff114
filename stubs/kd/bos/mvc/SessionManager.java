// Stand-in for the host platform: the open views of the session, by page id.
package kd.bos.mvc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.IFormView;

public class SessionManager {
    private static final SessionManager CURRENT = new SessionManager();
    private final Map<String, IFormView> views = new HashMap<>();

    public static SessionManager getCurrent() {
        return CURRENT;
    }

    public IFormView getView(String pageId) {
        return pageId == null ? null : views.get(pageId);
    }

    public IFormView getViewNoPlugin(String pageId) {
        return getView(pageId);
    }

    /** The open views opened from the page of that id. */
    public List<IFormView> getChildViews(String pageId) {
        List<IFormView> children = new ArrayList<>();
        for (IFormView view : views.values()) {
            if (pageId.equals(view.getFormShowParameter().getParentPageId())) {
                children.add(view);
            }
        }
        return children;
    }

    public void put(IFormView view) {
        views.put(view.getPageId(), view);
    }

    public void remove(String pageId) {
        views.remove(pageId);
    }
}
