/*
 * Empty marker class with no fields; only its type carries meaning.
 */
package com.privenex.taskkiller.events;

public class PagerChanged {
}
