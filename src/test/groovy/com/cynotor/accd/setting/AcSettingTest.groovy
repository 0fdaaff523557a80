/*
 * Checks AcSetting. Its factories set the mode and power, and off has no mode, temperature, fan
 * speed or swing. The with methods return changed copies, equality and hash cover every value
 * including the unit, and toString shows the temperature only for COOL and HEAT.
 */
package com.cynotor.accd.setting

import org.junit.jupiter.api.Test

import static com.cynotor.accd.commands.TemperatureUnit.CELSIUS
import static com.cynotor.accd.commands.TemperatureUnit.FAHRENHEIT

class AcSettingTest {

    @Test
    void factoriesSetPowerAndMode() {
        assert [AcSetting.cool(1, CELSIUS), AcSetting.heat(1, CELSIUS), AcSetting.dry(1, CELSIUS),
                AcSetting.fan(1, CELSIUS), AcSetting.auto(1, CELSIUS)]*.mode == [AcMode.COOL, AcMode.HEAT, AcMode.DRY, AcMode.FAN, AcMode.AUTO]
        def off = AcSetting.off(FAHRENHEIT)
        assert off.power == Power.OFF && off.temperatureUnit == FAHRENHEIT
        // Off includes no mode, temperature, fan speed or swing, only its unit.
        assert !off.includesMode() && !off.includesTemperature() && !off.includesFanSpeed() && !off.includesSwing()
    }

    @Test
    void copiesChangeOneValueAndLeaveTheOriginal() {
        def setting = AcSetting.heat(22, CELSIUS, FanSpeed.LOW)
        // withTemperature and withSwing return new settings with one value changed.
        assert setting.withTemperature(24) == AcSetting.heat(24, CELSIUS, FanSpeed.LOW)
        assert setting.withSwing(Swing.ON) == AcSetting.heat(22, CELSIUS, FanSpeed.LOW, Swing.ON)
        // The copies left the original at 22 and without swing.
        assert setting == AcSetting.heat(22, CELSIUS, FanSpeed.LOW)
        // The unit takes part in equality, so 22 in Celsius and 22 in Fahrenheit differ.
        assert setting != AcSetting.heat(22, FAHRENHEIT, FanSpeed.LOW)
        assert setting.hashCode() == AcSetting.heat(22, CELSIUS, FanSpeed.LOW).hashCode()
    }

    @Test
    void toStringShowsTemperatureForCoolAndHeatOnly() {
        // Values that are not set print as NOT SET. The temperature shows with ° and the unit
        // name.
        assert AcSetting.cool(22, CELSIUS).toString() == 'COOL (22 °CELSIUS), fan: NOT SET, swing: NOT SET'
        assert AcSetting.heat(null, CELSIUS, FanSpeed.HIGH).toString() == 'HEAT (temp NOT SET), fan: HIGH, swing: NOT SET'
        // DRY prints no temperature even though one is set.
        assert AcSetting.dry(22, CELSIUS, null, Swing.OFF).toString() == 'DRY, fan: NOT SET, swing: OFF'
        assert AcSetting.off(CELSIUS).toString() == 'OFF'
    }
}
