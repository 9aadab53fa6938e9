/*
 * Plain holder for one settings record: a no-argument constructor and getter and setter pairs that
 * store and return values unchanged, with no validation.
 */
package eg.edu.mans.mustudentportal.database.entity;

/**
 * Row of the settings table (single row, id 1).
 */
public class SettingsEntity {
    private int id;
    private String language;
    /**
     * URLs and names are kept as raw strings; nothing here checks their format or whether they are
     * null.
     */
    private String serverUrl;
    private String serverName;
    private String portalUrl;
    private String loginType;
    /**
     * Defaults to false on a new object, so a record whose flag was never set reads as not logged
     * in.
     */
    private boolean loggedIn;

    public SettingsEntity() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getPortalUrl() {
        return portalUrl;
    }

    public void setPortalUrl(String portalUrl) {
        this.portalUrl = portalUrl;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }
}
