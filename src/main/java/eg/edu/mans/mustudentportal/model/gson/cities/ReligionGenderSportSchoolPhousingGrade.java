/*
 * A plain id/name pair, baID and baName, each returned as stored.
 */
package eg.edu.mans.mustudentportal.model.gson.cities;

public class ReligionGenderSportSchoolPhousingGrade {
    private String baID, baName;

    public String getBaID() {
        return baID;
    }

    public String getBaName() {
        return baName;
    }
}
