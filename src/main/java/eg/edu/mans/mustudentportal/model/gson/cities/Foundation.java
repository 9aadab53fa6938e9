/*
 * Holds a foundation id, name and chCount, set only through the constructor and then read back
 * through getters.
 */
package eg.edu.mans.mustudentportal.model.gson.cities;

public class Foundation {
    private String foundID, foundName;
    private int chCount;

    /**
     * Stores the arguments as given, without checks, so a zero or negative chCount is kept as is.
     */
    public Foundation(String foundID, String foundName, int chCount) {
        this.foundID = foundID;
        this.foundName = foundName;
        this.chCount = chCount;
    }

    public String getFoundID() {
        return foundID;
    }

    public String getFoundName() {
        return foundName;
    }

    public int getChCount() {
        return chCount;
    }
}
