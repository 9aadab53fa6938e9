/*
 * Declares storage for app settings. insert writes a whole SettingsEntity, then single-column
 * setters and getters update or read the language, the login flag and the server fields.
 * SettingsDaoImpl applies all of these to the row with id 1 only.
 */
package eg.edu.mans.mustudentportal.database.city;

import eg.edu.mans.mustudentportal.database.entity.SettingsEntity;

public interface SettingsDao {

    /**
     * SettingsDaoImpl returns the new row id, or -1 when INSERT OR IGNORE skips the row.
     */
    long insert(SettingsEntity settings);

    // ==================== USER PREFERENCES ====================
    
    // Language preference
    void setLanguage(String language);

    String getLanguage();

    // Login status
    void setLoggedIn(boolean isLoggedIn);

    boolean isLoggedIn();

    // ==================== SERVER CONFIGURATION ====================
    
    // Server URL
    void setServerUrl(String serverUrl);

    String getServerUrl();

    // Server name
    void setServerName(String serverName);

    String getServerName();

    // Portal URL
    void setPortalUrl(String portalUrl);

    String getPortalUrl();

    // Login type
    void setLoginType(String loginType);

    String getLoginType();
}
