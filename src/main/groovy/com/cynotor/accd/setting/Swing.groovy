/*
 * Whether the louvres of an AC setting swing, stored by name.
 */
package com.cynotor.accd.setting

enum Swing {
    ON, OFF
}
