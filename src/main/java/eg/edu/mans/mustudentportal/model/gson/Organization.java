/*
 * Lists universities, each with a Name, AcademyYear, CreditHour and Portal string. Callers reach
 * the list and each Universities entry only through getters.
 */
package eg.edu.mans.mustudentportal.model.gson;

import java.util.ArrayList;

public class Organization {
    private ArrayList<Universities> Universities;

    public ArrayList<Universities> getUniversities() {
        return Universities;
    }

    public class Universities {
        private String Name, AcademyYear, CreditHour, Portal;

        public String getName() { return Name; }

        public String getAcademyYear() { return AcademyYear; }

        public String getCreditHour() { return CreditHour; }

        public String getPortal() { return Portal; }

    }

}
