// Replacement for the base-data application: renders the text of a short message template.
package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service;

public class SmsMessageParser extends CfgMessageParser {
}
