// Stand-in for the map library's Place: a place found by search (id, name, categories, contact, locations).
package com.nokia.maps.common;

public class Place {
    private String pid;
    private String name;
    private String[] categories;
    private Contact contact;
    private Location[] locations;

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCategories(String[] categories) {
        this.categories = categories;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    public Location[] getLocations() {
        return locations;
    }

    public void setLocations(Location[] locations) {
        this.locations = locations;
    }
}
