// Stand-in for the host platform: the answer to a confirm box.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.form.MessageBoxResult;

public class MessageBoxClosedEvent extends EventObject {
    private final String callBackId;
    private final MessageBoxResult result;

    public MessageBoxClosedEvent(Object source, String callBackId, MessageBoxResult result) {
        super(source);
        this.callBackId = callBackId;
        this.result = result;
    }

    public String getCallBackId() {
        return callBackId;
    }

    /** The answer's name, as "Yes" or "No". */
    public String getResultValue() {
        return result == null ? null : result.name();
    }

    public MessageBoxResult getResult() {
        return result;
    }
}
