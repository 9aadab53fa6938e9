package eg.edu.mans.mustudentportal.utils;

import eg.edu.mans.mustudentportal.database.ApplicationDatabase;

/**
 * Used to read from {@link ApplicationDatabase}.
 */
public class DatabaseValues {

    /**
     * Returns the DAO value as is, with no caching or null handling.
     */
    public static String getStoredValue(ApplicationDatabase appDB) {
        return appDB.getUserDao().getUuid();
    }
}
