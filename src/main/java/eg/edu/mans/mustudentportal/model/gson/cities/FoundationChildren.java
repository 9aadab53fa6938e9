/*
 * Wraps a list of Foundation entries and returns that same list object, not a copy.
 */
package eg.edu.mans.mustudentportal.model.gson.cities;

import java.util.List;

public class FoundationChildren {
    private List<Foundation> foundations;

    public List<Foundation> getFoundations() {
        return foundations;
    }
}
