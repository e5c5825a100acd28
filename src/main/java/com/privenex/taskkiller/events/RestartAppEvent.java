/*
 * Marker event with no data; only its type carries meaning.
 */
package com.privenex.taskkiller.events;

public  class RestartAppEvent {
    
    public  RestartAppEvent() {}
}
