package com.privenex.taskkiller.permission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Kept at runtime so the annotated method can be found by reflection after a grant with the
 * matching request code.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AfterPermissionGranted {

    /**
     * Request code for permission.
     *
     * @return int representing request code for permission.
     */
    int value();

}
