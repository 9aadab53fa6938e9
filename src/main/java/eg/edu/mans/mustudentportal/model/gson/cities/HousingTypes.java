/*
 * A reply carrying a hasError flag, errMsg and a list of HousingType entries; the list getter
 * returns the field itself.
 */
package eg.edu.mans.mustudentportal.model.gson.cities;

import java.util.List;

public class HousingTypes {
    private boolean hasError;
    private String errMsg;
    private List<HousingType> housingTypes;

    public boolean isHasError() {
        return hasError;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public List<HousingType> getHousingTypes() {
        return housingTypes;
    }
}
