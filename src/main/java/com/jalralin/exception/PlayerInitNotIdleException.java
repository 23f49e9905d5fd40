package com.jalralin.exception;

import com.jalralin.baseutils.LogException;

/**
 * Recorded when the player is not idle at initialisation.
 */
public class PlayerInitNotIdleException extends LogException {
    public PlayerInitNotIdleException(String message) {
        super(message);
    }
}
