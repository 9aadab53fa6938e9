package eg.edu.mans.mustudentportal.database.city;

import eg.edu.mans.mustudentportal.database.entity.CitiesEntity;

public interface PortalDao {
    long insert(CitiesEntity cities);

    boolean isFirstLaunched();

    void setFirstLaunch(boolean setFirstLaunched);


    void setUuid(String setUserUuid);

    String getUuid();


    void setSessionToken(String setSessionToken);

    String getSessionToken();


    void setLoggedIn(boolean isLogedIn);

    boolean isLoggedIn();


    void setUserName(String setUserName);

    String getUserName();


    void setImagePath(String setImagePath);

    void setImagePathAvatar(String setImagePath);

    String getImagePath();

    String getAvatarPath();


    void setActive(boolean setActive);

    boolean isActive();


    void setUn(String setUn);

    String getUn();


    void setPw(String setPw);

    String getPw();


    void setUserId(String setUserId);

    String getUserId();


    void setFacultyId(String setFaculty);

    String getFacultyId();


    void setUserStatus(String setUserStatus);

    String getUserStatus();


    void setScopeUuid(String setScopeUuid);

    String getScopeUuid();


    void setYear(String setYear);

    String getYear();


    void setScopeName(String setScopeName);

    String getScopeName();


    void setUserProgram(String setUserProgram);

    String getUserProgram();

    void setLanguage(String setLanguage);

    String getLanguage();


    void setServerUrl(String serverUrl);

    String getServerUrl();


    void setServerName(String serverName);

    String getServerName();


    void setPortalUrl(String portalUrl);

    String getPortalUrl();


    void setLoginType(String loginType);

    String getLoginType();


    void setAppLanguage(String appLanguage);

    String getAppLanguage();


    void setSessionKey(String setSessionKey);

    String getSessionKey();


    void setToken(String setFireBaseToken);

    String getToken();


    void setDisplayName(String setDisplayName);

    String getDisplayName();

}
