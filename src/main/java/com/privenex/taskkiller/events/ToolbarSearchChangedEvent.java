/*
 * Event holding a search query string, fixed when the event is created.
 */
package com.privenex.taskkiller.events;

public class ToolbarSearchChangedEvent {
    private String mQuery ="";

    public ToolbarSearchChangedEvent(String query) {
        mQuery = query;
    }

    public String getQuery() {
        return mQuery;
    }
}
