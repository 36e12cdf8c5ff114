// Stand-in for the host platform: app metadata; an app here is known by its id alone.
package kd.bos.entity;

public final class AppMetadataCache {
    private AppMetadataCache() {
    }

    public static AppInfo getAppInfo(String appId) {
        return new AppInfo(appId);
    }
}
