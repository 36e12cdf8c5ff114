// Stand-in for the host platform: the outcome of an operation, with the pks it succeeded on.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.operate.interaction.InteractionContext;

/**
 * Starts as a success that shows its message; its pk and error lists and custom-data map have no
 * setters and are filled through their getters.
 */
public class OperationResult {
    private boolean success = true;
    private String message;
    private final List<Object> successPkIds = new ArrayList<>();
    private final List<String> errorOrValidateInfo = new ArrayList<>();
    private String sponsor;
    private boolean showMessage = true;
    private InteractionContext interactionContext;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /** The errors and validation messages the operation reported. */
    public List<String> getAllErrorOrValidateInfo() {
        return errorOrValidateInfo;
    }

    public boolean isShowMessage() {
        return showMessage;
    }

    public void setShowMessage(boolean showMessage) {
        this.showMessage = showMessage;
    }

    public String getSponsor() {
        return sponsor;
    }

    public void setSponsor(String sponsor) {
        this.sponsor = sponsor;
    }

    public InteractionContext getInteractionContext() {
        return interactionContext;
    }

    public void setInteractionContext(InteractionContext interactionContext) {
        this.interactionContext = interactionContext;
    }

    private final java.util.Map<String, String> customData = new java.util.HashMap<>();

    /** Values the operation's service hands back to the form. */
    public java.util.Map<String, String> getCustomData() {
        return customData;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }
}
