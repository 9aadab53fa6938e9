/*
 * Pairs a university name, shown on its header row, with the study systems OrganizationAdapter
 * lists under it when it is opened.
 */
package eg.edu.mans.mustudentportal.customviews.organization;

import java.util.List;

/**
 * A university with its study systems.
 */
public class OrganizationGroup {

    private String name;

    private List<OrganizationItem> items;

    public OrganizationGroup(String name, List<OrganizationItem> items) {
        this.name = name;
        this.items = items;
    }

    public String getName() {
        return name;
    }

    public List<OrganizationItem> getItems() {
        return items;
    }
}
