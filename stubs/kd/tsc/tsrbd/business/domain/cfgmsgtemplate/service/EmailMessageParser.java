// Replacement for the base-data application: renders the subject and body of an email template.
package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service;

public class EmailMessageParser extends CfgMessageParser {
}
