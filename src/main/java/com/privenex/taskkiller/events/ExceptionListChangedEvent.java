/*
 * Event for an exception-list change; the no-argument constructor leaves the package as an empty
 * string.
 */
package com.privenex.taskkiller.events;

public class ExceptionListChangedEvent {
    private String mPackage ="";

    public ExceptionListChangedEvent() {
    }
    public ExceptionListChangedEvent(String package_) {
        mPackage = package_;
    }

    public String getPackage() {
        return mPackage;
    }
}
