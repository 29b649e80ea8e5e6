/*
 * Names the three player engine choices.
 */
package com.hello.petplayer;

public enum PlayerType {
    MEDIA_PLAYER,EXO_PLAYER,IJK_PLAYER;
}
