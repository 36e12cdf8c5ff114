// Stand-in for the host platform: collection checks, handed on to commons-collections.
package kd.bos.orm.util;

public class CollectionUtils extends org.apache.commons.collections.CollectionUtils {
}
