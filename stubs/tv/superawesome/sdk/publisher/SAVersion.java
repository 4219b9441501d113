// Stand-in for the SuperAwesome SDK (an ad network, not rebuilt): its version, behind a private getter.
package tv.superawesome.sdk.publisher;

public class SAVersion {
    private static String getVersion() {
        return "7.2.20";
    }

    public static String getSDKVersion(String pluginName) {
        return getVersion();
    }
}
