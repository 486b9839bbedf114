// Stand-in for the map library's Place: a place found by search. Of what the app sets (id, name, categories,
// contact, locations), the id and the locations are read back.
package com.nokia.maps.common;

public class Place {
    private String pid;
    private Location[] locations;

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setName(String name) {
    }

    public void setCategories(String[] categories) {
    }

    public void setContact(Contact contact) {
    }

    public Location[] getLocations() {
        return locations;
    }

    public void setLocations(Location[] locations) {
        this.locations = locations;
    }
}
