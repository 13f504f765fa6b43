/*
 * The three submission points. SharedPreferencesUtil writes the constant's name into its saved
 * line.
 */
package com.midevio.master.contacts;

/**
 * The moment at which the game submits role data.
 */
public enum JSMasterGameAction {
    CREATE_ROLE, ENTER_SERVER, LEVEL_UP
}
