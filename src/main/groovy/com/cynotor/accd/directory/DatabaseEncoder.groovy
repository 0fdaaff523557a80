/*
 * Converts between the raw values an external database stores and the application's enum, integer
 * and byte-array forms, with one parse method (database to internal) and one encode method
 * (internal to database) for each kind of setting. Power, mode and swing go through the enum
 * constant names. Fan speeds, temperature units and remote key IDs go through the static lookup
 * maps below. Encoding for those maps searches the entries for the matching value. The class holds
 * no instance state, so one instance can serve any number of callers.
 */
package com.cynotor.accd.directory

import com.google.common.io.BaseEncoding
import com.cynotor.accd.commands.AcRemoteKey
import com.cynotor.accd.commands.TemperatureUnit
import com.cynotor.accd.setting.AcMode
import com.cynotor.accd.setting.FanSpeed
import com.cynotor.accd.setting.Power
import com.cynotor.accd.setting.Swing

/**
 * Parsing da/in internal form from/to an external database data.
 */
class DatabaseEncoder {
    /**
     * Hexadecimal text with two characters per byte; for example, bytes 0x1F 0xA0 encode as
     * "1FA0".
     */
    private static final BaseEncoding IR_DATA_ENCODING = BaseEncoding.base16()
    private static final Map<String, TemperatureUnit> DB_TEMPERATURE_UNIT = [ 'C': TemperatureUnit.CELSIUS, 'F': TemperatureUnit.FAHRENHEIT ]
    private static final Map<String, FanSpeed> DB_FAN_SPEEDS = [
            'FAN LOW': FanSpeed.LOW,
            'FAN MID': FanSpeed.MIDDLE,
            'FAN HI': FanSpeed.HIGH,
            'FAN AUTO': FanSpeed.AUTO
    ]
    /**
     * Only these four keys have database IDs, so encodeRemoteKey returns null for any other key;
     * for example, TEMP_UP gives 13.
     */
    private static final Map<Integer, AcRemoteKey> DB_KEY_ID = [
            1 : AcRemoteKey.POWER_ON,
            2 : AcRemoteKey.POWER_OFF,
            13 : AcRemoteKey.TEMP_UP,
            14 : AcRemoteKey.TEMP_DOWN
    ]

    DatabaseEncoder() {
    }

    Power parsePower(String power) {
        // valueOf needs an exact, case-sensitive constant name and throws IllegalArgumentException
        // for any other non-null string.
        power == null ? null : Power.valueOf(power)
    }

    String encodePower(Power power) {
        return power?.name()
    }


    AcMode parseMode(String dbMode) {
        dbMode == null ? null : AcMode.valueOf(dbMode)
    }

    String encodeMode(AcMode acMode) {
        acMode?.name()
    }


    FanSpeed parseFanSpeed(String dbFanSpeed) {
        if (dbFanSpeed == null) {
            return null
        }

        def fanSpeed = DB_FAN_SPEEDS[dbFanSpeed]
        // A found enum constant is truthy in Groovy, so only a missing map entry falls through to
        // the exception.
        if (fanSpeed) {
            return fanSpeed
        }

        // Unknown fan speeds fail loudly, while parseTemperatureUnit returns null for unknown
        // input.
        throw new IllegalArgumentException("could not parse fan speed ${dbFanSpeed}")
    }

    String encodeFanSpeed(FanSpeed fanSpeed) {
        // Reverse lookup scans the map; for example, MIDDLE gives 'FAN MID', and null gives null
        // because no map value is null.
        DB_FAN_SPEEDS.entrySet().find {it.value == fanSpeed}?.key
    }


    Swing parseSwing(String dbSwing) {
        dbSwing == null ? null : Swing.valueOf(dbSwing)
    }

    String encodeSwing(Swing swing) {
        swing?.name()
    }


    /**
     * Groovy coercion turns "24" into 24 and null into null, and non-numeric text throws
     * NumberFormatException.
     */
    Integer parseTemperature(String temperature) { temperature as Integer }

    Integer encodeTemperature(Integer temperature) { temperature }


    /**
     * Any string other than 'C' or 'F', including null, yields null instead of throwing.
     */
    TemperatureUnit parseTemperatureUnit(String dbTempUnit) { DB_TEMPERATURE_UNIT[dbTempUnit] }

    String encodeTemperatureUnit(TemperatureUnit temperatureUnit) {
        DB_TEMPERATURE_UNIT.entrySet().find { it.value == temperatureUnit }?.key
    }


    byte[] parseIrData(String dbIrData) { IR_DATA_ENCODING.decode(dbIrData) }

    String encodeIrData(byte... irData) { IR_DATA_ENCODING.encode(irData) }


    Integer encodeRemoteKey(AcRemoteKey key) {
        DB_KEY_ID.entrySet().find { it.value == key }?.key
    }
}
