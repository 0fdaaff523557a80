/*
 * Checks the text and number forms that DatabaseEncoder stores for each setting value, remote key,
 * temperature unit and IR data, and that parsing a stored form gives back the value.
 */
package com.cynotor.accd.directory

import com.cynotor.accd.commands.AcRemoteKey
import com.cynotor.accd.commands.TemperatureUnit
import com.cynotor.accd.setting.AcMode
import com.cynotor.accd.setting.FanSpeed
import com.cynotor.accd.setting.Power
import com.cynotor.accd.setting.Swing
import org.junit.jupiter.api.Test

import static org.junit.jupiter.api.Assertions.assertThrows

class DatabaseEncoderTest {
    def encoder = new DatabaseEncoder()

    @Test
    void valuesRoundTrip() {
        // Fan speeds are stored as these fixed texts, not by their enum names.
        assert FanSpeed.values().collect { encoder.encodeFanSpeed(it) } == ['FAN LOW', 'FAN MID', 'FAN HI', 'FAN AUTO']
        FanSpeed.values().each { assert encoder.parseFanSpeed(encoder.encodeFanSpeed(it)) == it }
        TemperatureUnit.values().each { assert encoder.parseTemperatureUnit(encoder.encodeTemperatureUnit(it)) == it }
        assert encoder.encodeTemperatureUnit(TemperatureUnit.FAHRENHEIT) == 'F'
        assert encoder.parsePower(encoder.encodePower(Power.OFF)) == Power.OFF
        assert encoder.parseMode(encoder.encodeMode(AcMode.DRY)) == AcMode.DRY
        assert encoder.parseSwing(encoder.encodeSwing(Swing.ON)) == Swing.ON
        assert encoder.parseTemperature('24') == 24
        // POWER has no code; the others map to 1, 2, 13 and 14.
        assert AcRemoteKey.values().collect { encoder.encodeRemoteKey(it) } == [null, 1, 2, 13, 14]
        // IR bytes become uppercase hex, two digits per byte.
        assert encoder.encodeIrData([0x1F, 0xA0] as byte[]) == '1FA0'
        assert encoder.parseIrData('1FA0') == [0x1F, 0xA0] as byte[]
    }

    @Test
    void nullAndUnknownValues() {
        // Null gives null both ways, and an unknown unit text gives null, but an unknown fan text
        // throws.
        assert [encoder.parseFanSpeed(null), encoder.parseMode(null), encoder.encodeFanSpeed(null), encoder.parseTemperatureUnit('K')] == [null] * 4
        assertThrows(IllegalArgumentException) { encoder.parseFanSpeed('FAN TURBO') }
    }
}
