/*
 * Event for a running-apps list change; the no-argument constructor leaves the package as an empty
 * string.
 */
package com.privenex.taskkiller.events;

public class RunningAppsListChangedEvent {
    private String mPackage ="";

    public RunningAppsListChangedEvent() {
    }
    public RunningAppsListChangedEvent(String package_) {
        mPackage = package_;
    }

    public String getPackage() {
        return mPackage;
    }
}
