/*
 * Event for a target-app list change; the no-argument constructor keeps the empty package.
 */
package com.privenex.taskkiller.events;

public class TargetAppListChangedEvent {
    private String mPackage ="";

    public TargetAppListChangedEvent() {
    }
    public TargetAppListChangedEvent(String package_) {
        mPackage = package_;
    }

    public String getPackage() {
        return mPackage;
    }
}
