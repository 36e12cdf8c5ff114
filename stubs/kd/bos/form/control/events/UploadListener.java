// Stand-in for the host platform: hears an attachment panel's uploads and removals.
package kd.bos.form.control.events;

public interface UploadListener {
    default void beforeUpload(BeforeUploadEvent evt) {
    }

    default void afterRemove(UploadEvent evt) {
    }

    default void afterUpload(UploadEvent evt) {
    }
}
