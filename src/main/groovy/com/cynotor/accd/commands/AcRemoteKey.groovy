/*
 * The keys of an AC remote that a key command set stores a command for.
 */
package com.cynotor.accd.commands

enum AcRemoteKey {
    POWER, POWER_ON, POWER_OFF, TEMP_UP, TEMP_DOWN
}
