/*
 * Enumerates the four crop modes: None, Move, Grow and Initial.
 */
package com.jalralin.instashot.crop;

public enum CropMode {
    None,
    Move,
    Grow,
    Initial
}
