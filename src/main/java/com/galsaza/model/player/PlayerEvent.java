/*
 * Immutable event holding just a PlayerEventType, fixed when constructed; it carries no further
 * data.
 */
package com.galsaza.model.player;

/** What PlayerModel tells its observers. */
public class PlayerEvent {
    private final PlayerEventType type;

    public PlayerEvent(PlayerEventType type) {
        this.type = type;
    }

    public PlayerEventType getType() {
        return type;
    }
}
