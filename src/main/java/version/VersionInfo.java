/*
 * Parses the version JSON object into a code and a name; a missing key or malformed text makes
 * parse throw.
 */
package version;

import org.json.JSONObject;

/** The newest version of the app the comment service knows. */
public final class VersionInfo {

    public final int versionCode;
    public final String versionName;

    public VersionInfo(int versionCode, String versionName) {
        this.versionCode = versionCode;
        this.versionName = versionName;
    }

    public static VersionInfo parse(String json) throws Exception {
        JSONObject object = new JSONObject(json);
        // {"versionCode":42,"versionName":"2.1"} gives code 42, name "2.1" and toString
        // "versionCode=42, versionName=2.1".
        return new VersionInfo(object.getInt("versionCode"), object.getString("versionName"));
    }

    @Override
    public String toString() {
        return "versionCode=" + versionCode + ", versionName=" + versionName;
    }
}
