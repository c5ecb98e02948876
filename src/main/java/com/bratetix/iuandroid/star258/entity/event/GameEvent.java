package com.bratetix.iuandroid.star258.entity.event;

/**
 * Asks the room to open a game page.
 */
public class GameEvent {
    /**
     * Passed on as given; the room opens the page at this address.
     */
    private String url;
    private String name;

    public GameEvent(String url, String name) {
        this.url = url;
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }
}
