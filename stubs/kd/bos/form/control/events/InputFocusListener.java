// Stand-in for the host platform: hears a control taking the input focus.
package kd.bos.form.control.events;

public interface InputFocusListener {
    void inputFocus(FireFocusEvent fireFocusEvent);
}
