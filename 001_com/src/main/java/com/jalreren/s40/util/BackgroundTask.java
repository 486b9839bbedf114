package com.jalreren.s40.util;

/**
 * A task for the TaskScheduler that carries the name, category and owner used to describe its
 * failure.
 */
public abstract class BackgroundTask implements Task {

    private final String name;
    private final String category;
    private final Object owner;

    /**
     * All three are kept as given; none is checked for null.
     */
    protected BackgroundTask(String name, String category, Object owner) {
        this.name = name;
        this.category = category;
        this.owner = owner;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public String getDetails() {
        // A null owner gives the text "null", so the details are never null.
        return String.valueOf(owner);
    }
}
