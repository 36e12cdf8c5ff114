// Stand-in for the host platform: hears a look-up (F7) selection made.
package kd.bos.form.field.events;

public interface AfterF7SelectListener {
    void afterF7Select(AfterF7SelectEvent evt);
}
