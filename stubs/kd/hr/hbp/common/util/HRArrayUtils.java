// Stand-in for the host platform: array checks, handed on to commons-lang3.
package kd.hr.hbp.common.util;

import org.apache.commons.lang3.ArrayUtils;

public class HRArrayUtils extends ArrayUtils {
}
