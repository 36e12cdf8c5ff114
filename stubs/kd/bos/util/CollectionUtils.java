// Stand-in for the host platform: collection checks, handed on to commons-collections.
package kd.bos.util;

public class CollectionUtils extends org.apache.commons.collections.CollectionUtils {
}
