// Stand-in for the host platform: the full url of a stored image, under the file server's path
// (system property fileserver.url, default /fileserver/); a full url stays as it is.
package kd.hr.hbp.common.util;

public final class HRImageUrlUtil {
    private HRImageUrlUtil() {
    }

    public static String getImageFullUrl(String path) {
        if (path == null || path.isEmpty() || path.startsWith("http")) {
            return path;
        }
        return System.getProperty("fileserver.url", "/fileserver/") + (path.startsWith("/") ? path.substring(1) : path);
    }
}
