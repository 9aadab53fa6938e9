/*
 * One housing type with htID, htName and htCap, all strings returned as stored.
 */
package eg.edu.mans.mustudentportal.model.gson.cities;

public class HousingType {
    private String htID, htName, htCap;

    public String getHtID() {
        return htID;
    }

    public String getHtName() {
        return htName;
    }

    public String getHtCap() {
        return htCap;
    }

}
