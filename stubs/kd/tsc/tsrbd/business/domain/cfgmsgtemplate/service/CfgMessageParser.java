// Replacement for the base-data application: renders a message template. Each variable written as
// [name] becomes the value given under the variable's id; with "clearEmptyFields" "1" a variable
// without a value is cleared, otherwise it stays as written.
package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service;

import java.util.Map;

public abstract class CfgMessageParser {
    /** labelVariables: each variable's name with its id. */
    public String parseMessage(String template, Map<String, Object> params, Map<String, String> labelVariables) {
        if (template == null) {
            return null;
        }
        String message = template;
        for (Map.Entry<String, String> variable : labelVariables.entrySet()) {
            Object value = params.get(variable.getValue());
            if (value != null || "1".equals(params.get("clearEmptyFields"))) {
                message = message.replace("[" + variable.getKey() + "]", value == null ? "" : value.toString());
            }
        }
        return message;
    }
}
