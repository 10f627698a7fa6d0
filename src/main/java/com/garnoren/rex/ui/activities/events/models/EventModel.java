/*
 * Common type for event screen rows; getType tells each row kind apart.
 */
package com.garnoren.rex.ui.activities.events.models;

public interface EventModel {

    int getType();
}
