// Stand-in for the host platform: a list shown as cards; each card item belongs to the list's view.
package kd.bos.list;

import java.util.Collections;
import java.util.List;

import kd.bos.form.control.Control;

public class ListCardView extends Control {
    /** The card's item, bound to the list's view. */
    public List<Control> getItems() {
        Control item = new Control();
        item.setKey(key + "_item");
        item.setView(view);
        return Collections.singletonList(item);
    }
}
