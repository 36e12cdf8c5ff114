// Stand-in for the host platform: an attachment panel; it keeps the attachments bound to it.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.events.UploadListener;

/**
 * bindData keeps the caller's list itself; getAttachmentData returns that same list.
 */
public class AttachmentPanel extends Control {
    private List<Map<String, Object>> attachments = new ArrayList<>();
    private final List<UploadListener> uploadListeners = new ArrayList<>();

    public void bindData(List<Map<String, Object>> attachments) {
        this.attachments = attachments;
    }

    public List<Map<String, Object>> getAttachmentData() {
        return attachments;
    }

    public void addUploadListener(UploadListener listener) {
        uploadListeners.add(listener);
    }

    public List<UploadListener> getUploadListeners() {
        return uploadListeners;
    }
}
