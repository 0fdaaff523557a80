/*
 * Checks how AC capabilities move between two forms. The first form is a cube per mode, whose rows
 * hold a fan speed, a swing and a span of temperatures. The second is the flat set of supported AC
 * settings, to which power off is always added. The Cartesian product builds the settings of one
 * mode from lists of temperatures, fan speeds and swings. An empty list stands for null in that
 * dimension rather than for no settings.
 */
package com.cynotor.accd.capabilities

import com.cynotor.accd.setting.AcMode
import com.cynotor.accd.setting.AcSetting
import com.cynotor.accd.setting.FanSpeed
import com.cynotor.accd.setting.Swing
import org.junit.jupiter.api.Test

import static com.cynotor.accd.commands.TemperatureUnit.CELSIUS
import static org.junit.jupiter.api.Assertions.assertThrows

class AcCapabilitiesTest {

    @Test
    void cartesianProductFillsEmptyDimensionsWithNull() {
        // Two temperatures times two fan speeds give four settings; the empty swing list leaves
        // swing null in each of them.
        def settings = AcCapabilities.createCartesianProduct(AcMode.HEAT, CELSIUS, [20, 21], [FanSpeed.LOW, FanSpeed.HIGH], [])
        assert settings == [AcSetting.heat(20, CELSIUS, FanSpeed.LOW), AcSetting.heat(20, CELSIUS, FanSpeed.HIGH),
                AcSetting.heat(21, CELSIUS, FanSpeed.LOW), AcSetting.heat(21, CELSIUS, FanSpeed.HIGH)] as Set
        // With every list empty, the product is one FAN setting with null values, not an empty
        // set.
        assert AcCapabilities.createCartesianProduct(AcMode.FAN, CELSIUS, [], [], []) == [AcSetting.fan(null, CELSIUS)] as Set
    }

    @Test
    void cubesAndSettingsConvertBothWays() {
        def cool = AcCapabilityCube.fromRows([AcCapabilityCubeRow.from(FanSpeed.LOW, Swing.ON, [18, 19, 20]),
                                             AcCapabilityCubeRow.from(FanSpeed.HIGH, null, [24])])
        def capabilities = AcCapabilities.createFromCubesAndPowerOff([(AcMode.COOL): cool, (AcMode.FAN): AcCapabilityCube.createEmpty()], CELSIUS)

        // The six settings are 3 from the LOW row (18 to 20), 1 from the HIGH row, 1 null-valued
        // FAN setting from the empty cube, and off.
        assert capabilities.supportedAcSettings.size() == 6
        assert capabilities.supports(AcSetting.off(CELSIUS))
        assert capabilities.supports(AcSetting.cool(19, CELSIUS, FanSpeed.LOW, Swing.ON))
        assert capabilities.supports(AcSetting.cool(24, CELSIUS, FanSpeed.HIGH))
        // 21 lies outside the LOW row's span of 18 to 20.
        assert !capabilities.supports(AcSetting.cool(21, CELSIUS, FanSpeed.LOW, Swing.ON))
        assert capabilities.supportedModes == [AcMode.COOL, AcMode.FAN] as Set
        assert capabilities.getSupportedAcSettings(AcMode.FAN) == [AcSetting.fan(null, CELSIUS)] as Set
        assert capabilities.getSupportedAcSettings(null).isEmpty()

        assert capabilities.cubes == [(AcMode.COOL): cool, (AcMode.FAN): AcCapabilityCube.createEmpty()]
        // Turning the cubes into capabilities and back again gives an equal object.
        assert AcCapabilities.createFromCubesAndPowerOff(capabilities.cubes, CELSIUS) == capabilities
    }

    @Test
    void offOnlyCapabilitiesHaveNoCubes() {
        def capabilities = AcCapabilities.createFromCubesAndPowerOff([:], CELSIUS)
        assert capabilities.supportedAcSettings == [AcSetting.off(CELSIUS)] as Set
        assert capabilities.cubes.isEmpty()
    }

    @Test
    void cubeRowSpansTheTemperaturesAndKeepsGaps() {
        def row = AcCapabilityCubeRow.from(FanSpeed.MIDDLE, null, [21, 18, 19])
        // The span runs from the lowest to the highest given value, so [21, 18, 19] covers 18..21,
        // including 20, which was never listed.
        assert row.temperatures.get() == 18..21
        assert row.fanSpeed.get() == FanSpeed.MIDDLE && !row.swing.isPresent()
        assert AcCapabilityCubeRow.from(null, null, [22]).temperatures.get() == 22..22
        // No temperatures give no span at all.
        assert !AcCapabilityCubeRow.from(null, null, []).temperatures.isPresent()
        // A cube needs at least one row; Groovy's assert fails with an AssertionError.
        assertThrows(AssertionError) { AcCapabilityCube.fromRows([]) }
    }
}
