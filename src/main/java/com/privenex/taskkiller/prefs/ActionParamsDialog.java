/*
 * Synchronized list of dismiss listeners: addListener skips duplicates, and
 * notifyOnDismissListenerListeners passes the same dialog to each listener's onDismiss in the
 * order they were added.
 */
package com.privenex.taskkiller.prefs;

import android.content.DialogInterface;

import java.util.ArrayList;

public class ActionParamsDialog {

    private ArrayList<Listener> mListeners = new ArrayList<Listener>();

    public synchronized void clearListeners(){
        mListeners.clear();
    }
    public synchronized int count(){
        return mListeners.size();
    }
    public synchronized void addListener(Listener listener){
        // contains compares with equals, so adding the same listener twice leaves one entry,
        // notified once.
        if(!mListeners.contains(listener))
            mListeners.add(listener);
    }
    public synchronized void removeListener(Listener listener){
        mListeners.remove(listener);
    }

    /**
     * Loops over a copy, so a listener may add or remove listeners while it is notified.
     */
    public synchronized void notifyOnDismissListenerListeners(DialogInterface dialog){
        for (Listener listener:new ArrayList<>(mListeners)) {
            listener.onDismiss(dialog);
        }
    }

    /**
     * Base class with an empty onDismiss, so a subclass overrides only what it needs.
     */
    public static class Listener {
        public void onDismiss(DialogInterface dialog){

        }
    }

}
