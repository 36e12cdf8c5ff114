// Stand-in for the host platform: a rich text editor; it keeps its text and fires no focus events.
package kd.bos.form.control;

public class RichTextEditor extends Control {
    private String text;

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public boolean isFireFocus() {
        return false;
    }
}
