package com.vellavex.snapp_android_baseapp.models;

/**
 * Base of the search filters. Each is identified by an id, which is also its storage key, and has
 * a display name. save() persists the current value and reset() clears it.
 */
public abstract class Filter {
    private String id;
    private String name;

    public Filter(String identifier, String filterName) {
        this.id = identifier;
        this.name = filterName;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public abstract void save();

    public abstract void reset();
}
