/*
 * Builds endpoint URLs from the server and portal addresses stored in the settings DAO of the app
 * database. Most service URLs are the server URL plus a query prefix chosen by login type,
 * followed by a function name. The restaurants URL hangs off the portal URL, while news and grade
 * URLs are fixed. Every method reads settings afresh, so a changed server, portal or login type
 * takes effect on the next call.
 */
package eg.edu.mans.mustudentportal.utils;

import eg.edu.mans.mustudentportal.database.ApplicationDatabase;

/**
 * Holds server-side URLs or base path to be used in network operations.
 */
public class ServerUrls {

    /**
     * Drops the last character, expecting a trailing slash: a stored "host/api/" becomes
     * "host/api". An empty stored value makes substring throw.
     */
    public static String getServerBaseUrl(ApplicationDatabase appDB) {
        String rawUrl = appDB.getSettingsDao().getServerUrl();
        return rawUrl.substring(0, rawUrl.length() - 1);
    }

    public static String getWebBaseUrl(ApplicationDatabase appDB) {
        String rawUrl = appDB.getSettingsDao().getPortalUrl();
        return rawUrl.substring(0, rawUrl.length() - 1);
    }

    /**
     * Keeps the trailing slash. For example, with login type academic, a server URL "host/" yields
     * "host/MobileService?fn=", and the caller then appends a function name such as "Login".
     */
    private static String getServicePrefix(ApplicationDatabase appDB) {
        String prefix = appDB.getSettingsDao().getServerUrl();
        // A login type other than academic or credit gets no prefix, so the function name is
        // appended straight to the server URL.
        if (appDB.getSettingsDao().getLoginType().equals("academic")) {
            prefix += "MobileService?fn=";
        } else if (appDB.getSettingsDao().getLoginType().equals("credit")) {
            prefix += "mobileApp?index=";
        }
        return prefix;
    }


    /* -- Login Urls -- */

    public static String getLoginUrl(ApplicationDatabase appDB) {
        return getServicePrefix(appDB) + "Login";
    }

    public static String getAuthUrl(ApplicationDatabase appDB) {
        return getServicePrefix(appDB) + "stuAuth";
    }

    public static String getCreateAccountUrl(ApplicationDatabase appDB) {
        return getServicePrefix(appDB) + "CreatePortalAccount";
    }


    public static String getPersonalDataUrl(ApplicationDatabase appDB) {
        return getServicePrefix(appDB) + "GetStudentPersonalData";
    }

    public static String getStudentInfoUrl(ApplicationDatabase appDB) {
        return getServicePrefix(appDB) + "stuPersonalData";
    }

    public static String getFeesUrl(ApplicationDatabase appDB) {
        return getServicePrefix(appDB) + "stuFees";
    }

    public static String getProgressUrl(ApplicationDatabase appDB) {
        return getServicePrefix(appDB) + "stuProgress";
    }

    public static String getCourseScheduleUrl(ApplicationDatabase appDB) {
        return getServicePrefix(appDB) + "GetCourseSchedule";
    }

    public static String getStudyTimetableUrl(ApplicationDatabase appDB) {
        return getServicePrefix(appDB) + "stuStudyTimeTable";
    }

    public static String getGoogleIdUrl(ApplicationDatabase appDB) {
        return getServicePrefix(appDB) + "StudentsGoogleID";
    }

    public static String getRegisterDeviceUrl(ApplicationDatabase appDB) {
        return getServicePrefix(appDB) + "registerDevice";
    }

    /**
     * Appended to the raw portal URL, which must therefore end in a slash, unlike the trimmed
     * value getWebBaseUrl returns.
     */
    public static String getRestaurantsUrl(ApplicationDatabase appDB) {
        return appDB.getSettingsDao().getPortalUrl() + "External/WebService/GetRestaurants";
    }


    /* -- Fees Urls -- */

    public static String getFeesDataUrl(ApplicationDatabase appDB) {
        return getServicePrefix(appDB) + "GetFeesData";
    }


    /* -- Inbox Urls -- */

    public static String getInboxUrl(ApplicationDatabase appDB) {
        return getServicePrefix(appDB) + "studentInbox";
    }

    public static String getReadMessageUrl(ApplicationDatabase appDB) {
        return getServicePrefix(appDB) + "studentReadMsg";
    }


    /* -- News Feed Urls -- */

    public static String getNewsFeedUrl(ApplicationDatabase appDB) {
        // Only the exact language value "en" selects the English feed; any other value gets the
        // default path.
        if (appDB.getSettingsDao().getLanguage().equals("en")) {
            return "https://www.university.example/en/news?format=feed&type=rss";
        }
        return "https://www.university.example/news?format=feed&type=rss";
    }


    /* -- Grades Urls -- */

    public static String getGradesUrl(ApplicationDatabase appDB) {
        // Ignores appDB and returns the same fixed address as getGradesWebUrl.
        return "https://portal.university.example/webservice/courses_grades";
    }

    public static String getGradesWebUrl(ApplicationDatabase appDB) {
        return "https://portal.university.example/webservice/courses_grades";
    }

}
