/*
 * Holds a lookup reply: a hasError flag, errMsg and eleven further fields (univs, religions,
 * gender, address, gover, sportActivities, schoolSections, previousHousing, nationalities, grades,
 * housingTypes). Each of these is kept as a single string rather than a parsed list.
 */
package eg.edu.mans.mustudentportal.model.gson.cities;

public class CitiesData {
    /**
     * Read through isHasError. Nothing here assigns it, so it is false unless set.
     */
    private boolean hasError;

    private String errMsg, univs, religions, gender, address, gover, sportActivities, schoolSections, previousHousing, nationalities, grades, housingTypes;

    public boolean isHasError() {
        return hasError;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public String getUnivs() {
        return univs;
    }

    public String getReligions() {
        return religions;
    }

    public String getGender() {
        return gender;
    }

    public String getAddress() {
        return address;
    }

    public String getGover() {
        return gover;
    }

    public String getSportActivities() {
        return sportActivities;
    }

    public String getSchoolSections() {
        return schoolSections;
    }

    public String getPreviousHousing() {
        return previousHousing;
    }

    public String getNationalities() {
        return nationalities;
    }

    public String getGrades() {
        return grades;
    }

    public String getHousingTypes() {
        return housingTypes;
    }
}
