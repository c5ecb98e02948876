/*
 * Marker event with no fields; only its type carries meaning.
 */
package com.bratetix.iuandroid.star258.entity.event;

public class RoomCalculUnreadEvent {

    public RoomCalculUnreadEvent() {
    }
}
