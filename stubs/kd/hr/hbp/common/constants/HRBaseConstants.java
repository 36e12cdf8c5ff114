// Stand-in for the host platform: the HR platform's shared constants.
package kd.hr.hbp.common.constants;

public interface HRBaseConstants {
}
