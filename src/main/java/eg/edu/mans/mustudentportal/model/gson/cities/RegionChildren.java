/*
 * Wraps a list of Region entries and returns that same list object.
 */
package eg.edu.mans.mustudentportal.model.gson.cities;

import java.util.List;

public class RegionChildren {
    private List<Region> regions;

    public List<Region> getRegions() {
        return regions;
    }
}
