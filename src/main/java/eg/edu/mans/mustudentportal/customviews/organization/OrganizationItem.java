/*
 * Holds one study system's name, type, server address, login type and portal as given to the
 * constructor; OrganizationAdapter labels the row from loginType alone.
 */
package eg.edu.mans.mustudentportal.customviews.organization;

/**
 * One study system (academic year or credit hours) of a university.
 */
public class OrganizationItem {

    private String name;

    private String type;

    private String serverUrl;

    private String loginType;

    private String portal;

    /**
     * Values are stored as given, with no checks.
     */
    public OrganizationItem(String name, String type, String serverUrl, String loginType, String portal) {
        this.name = name;
        this.type = type;
        this.serverUrl = serverUrl;
        this.loginType = loginType;
        this.portal = portal;
    }

    public String getName() {
        return name;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getLoginType() {
        return loginType;
    }

    public String getPortal() {
        return portal;
    }
}
