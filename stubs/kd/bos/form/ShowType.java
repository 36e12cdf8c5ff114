// Stand-in for the host platform: where a shown form opens.
package kd.bos.form;

public enum ShowType {
    Modal, MainNewTabPage, NewTabPage, InCurrentForm, InContainer, NonModal, Floating, NewWindow;

    public int getValue() {
        return ordinal();
    }
}
