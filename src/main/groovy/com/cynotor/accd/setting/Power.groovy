/*
 * Whether an AC setting has the unit switched on or off, stored by name.
 */
package com.cynotor.accd.setting

enum Power {
    ON, OFF
}
