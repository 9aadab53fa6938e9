/*
 * Holds a success flag and a list of clinics, each just an ID string and a name string; nothing
 * here assigns the fields, so unset ones read as false or null.
 */
package eg.edu.mans.mustudentportal.model.gson.hospitals;

import java.util.ArrayList;

public class Clinics {

    private boolean success;
    private ArrayList<Clinic> clinics;

    public boolean isSuccess() {
        return success;
    }

    public ArrayList<Clinic> getClinics() {
        return clinics;
    }

    public static class Clinic {

        private String FoundID;
        private String foundName;

        public String getFoundID() {
            return FoundID;
        }

        public String getFoundName() {
            return foundName;
        }
    }
}
