/*
 * Mirrors Foundation for regions: an id, a name and a chCount, set only through the constructor
 * and read back by getters.
 */
package eg.edu.mans.mustudentportal.model.gson.cities;

public class Region {
    private String regionID, regionName;
    private int chCount;

    /**
     * Stores the arguments exactly as given, with no checks.
     */
    public Region(String regionID, String regionName, int chCount) {
        this.regionID = regionID;
        this.regionName = regionName;
        this.chCount = chCount;
    }

    public String getRegionID() {
        return regionID;
    }

    public String getRegionName() {
        return regionName;
    }

    public int getChCount() {
        return chCount;
    }
}
