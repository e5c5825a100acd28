/*
 * Event naming the package whose custom settings changed; the package is fixed when the event is
 * built.
 */
package com.privenex.taskkiller.events;

public  class CustomSettingsChangedEvent {
    private String mPackage ="";

    public  CustomSettingsChangedEvent(String package_) {
        mPackage = package_;
    }

    public String getPackage() {
        return mPackage;
    }
}
