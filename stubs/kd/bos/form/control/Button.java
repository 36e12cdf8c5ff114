// Stand-in for the host platform: a button; clicking it from code fires its click listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.EventObject;

public class Button extends Control {
    public void click() {
        new ArrayList<>(getClickListeners()).forEach(l -> l.click(new EventObject(this)));
    }
}
