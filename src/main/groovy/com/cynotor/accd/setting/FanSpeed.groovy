/*
 * The fan speed of an AC setting; DatabaseEncoder maps each to its stored text.
 */
package com.cynotor.accd.setting

enum FanSpeed {
    LOW, MIDDLE, HIGH, AUTO
}
