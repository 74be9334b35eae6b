/*
 * An immutable value for one available update: its package, the remote version code that is
 * compared with the installed one, a display name and a version string.
 */
package update;

public final class UpdateInfo {

    public final String packageName;
    public final long versionCode;
    public final String name;
    public final String version;

    public UpdateInfo(String packageName, long versionCode, String name, String version) {
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.name = name;
        this.version = version;
    }
}
