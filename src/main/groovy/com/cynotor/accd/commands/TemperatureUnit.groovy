/*
 * The scale that the temperatures of a command set and its settings are given in.
 */
package com.cynotor.accd.commands

enum TemperatureUnit {
    CELSIUS, FAHRENHEIT
}
