// Replacement for the base-data application: renders the subject of an email template.
package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service;

import java.util.Map;

public final class CfgMsgParserBizHelper {
    private CfgMsgParserBizHelper() {
    }

    public static String parseEmailTheme(String theme, Map<String, String> labelVariables, Map<String, Object> params) {
        return new EmailMessageParser().parseMessage(theme, params, labelVariables);
    }
}
