/*
 * Immutable event carrying one package name, set once through the constructor.
 */
package com.privenex.taskkiller.events;

public class AppSelectionChanged {
    private String mPackage ="";

    public AppSelectionChanged(String package_) {
        mPackage = package_;
    }

    public String getPackage() {
        return mPackage;
    }
}
