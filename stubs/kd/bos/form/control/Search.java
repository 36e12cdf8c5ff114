// Stand-in for the host platform: a search box; it keeps its text and its Enter listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;

public class Search extends Control {
    private String searchKey;
    private final List<SearchEnterListener> enterListeners = new ArrayList<>();

    public String getSearchKey() {
        return searchKey;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    public void addEnterListener(SearchEnterListener listener) {
        enterListeners.add(listener);
    }

    /** The user types the text and presses Enter. */
    public void enter(String text) {
        searchKey = text;
        new ArrayList<>(enterListeners).forEach(l -> l.search(new SearchEnterEvent(this, text)));
    }
}
