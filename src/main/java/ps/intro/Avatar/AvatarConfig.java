package ps.intro.Avatar;

/**
 * The panel settings, read from the string resources: the app's name, the panel URL, the version
 * sent as "group" and the XOR key of the requests.
 */
public class AvatarConfig {

    public String appName;

    public AvatarConfig() {
        appName = Application.getContext().getString(R.string.app_name);
    }

    public String getServerUrl() {
        return Application.getContext().getString(R.string.config_server_url);
    }

    public String getVersion() {
        return Application.getContext().getString(R.string.config_version);
    }

    public String getId() {
        return Application.getContext().getString(R.string.config_id);
    }
}
