// Stand-in for the host platform: the base of plug-ins of a form with a tree on its left; Enter in
// its search box (searchap) reaches search.
package kd.bos.list.plugin;

import java.util.EventObject;

import kd.bos.form.control.Control;
import kd.bos.form.control.Search;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;

public abstract class AbstractTreeListPlugin extends AbstractListPlugin implements SearchEnterListener {
    @Override
    public void registerListener(EventObject e) {
        Control search = getView().getControl("searchap");
        if (search instanceof Search) {
            ((Search) search).addEnterListener(this);
        }
    }

    @Override
    public void search(SearchEnterEvent e) {
    }
}
