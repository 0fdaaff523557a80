/*
 * The operating mode of an AC setting, stored by name.
 */
package com.cynotor.accd.setting

enum AcMode {
    COOL, HEAT, DRY, AUTO, FAN
}
