package com.galsaza.model.player;

import java.util.Observable;

/**
 * The player's observable: pages observe it for player events.
 */
public class PlayerModel extends Observable {

    private static final PlayerModel instance = new PlayerModel();

    public static PlayerModel getInstance() {
        return instance;
    }
}
