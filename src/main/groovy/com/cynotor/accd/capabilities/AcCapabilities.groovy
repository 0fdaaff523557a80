/*
 * Holds the AC settings a device supports, together with its temperature unit, and converts
 * between that flat set and per-mode capability cubes. Instances are filled through the nested
 * Builder, either directly or through createFromCubesAndPowerOff. That method expands cube rows
 * into power-on settings and adds a power-off setting. getCubes regroups the flat set back into
 * cubes. supports and both getSupportedAcSettings methods answer from the same set, and equality
 * compares only the unit and the set.
 */
package com.cynotor.accd.capabilities

import com.cynotor.accd.commands.TemperatureUnit
import com.cynotor.accd.setting.AcMode
import com.cynotor.accd.setting.AcSetting
import com.cynotor.accd.setting.FanSpeed
import com.cynotor.accd.setting.Power
import com.cynotor.accd.setting.Swing
import groovy.transform.EqualsAndHashCode

/**
 * All the supported AC settings of an AC device, indexed by {@link AcMode}.
 */
@EqualsAndHashCode(includes = ['temperatureUnit', 'supportedAcSettings'], includeFields = true)
final class AcCapabilities implements Serializable {

    private static final long serialVersionUID = 1L

    /**
     * Inclusive at both ends, so it spans the 17 values 15 to 31.
     */
    public static final IntRange TEMPERATURE_IN_CELSIUS_RANGE = new IntRange(15, 31)

    private TemperatureUnit temperatureUnit
    /**
     * A Set, so a setting added more than once through the builder is stored once, as decided by
     * AcSetting equality.
     */
    private Set<AcSetting> supportedAcSettings = [] as Set

    // instances are created through the builder
    private AcCapabilities() {
    }

    /**
     * Returns a new {@link Builder} to create a new {@link AcCapabilities}.
     *
     * @return a builder
     */
    static Builder builder() {
        new Builder()
    }

    /**
     * Creates an cartesian product of setting values.
     * <p>
     * Setting values which are not provided (empty collections) will be replaced with null.
     *
     * @param mode
     * @param temperatureUnit
     * @param temperatures empty for [null] (i.e. not applicable)
     * @param fanSpeeds empty for [null] (i.e. not applicable)
     * @param swings empty for [null] (i.e. not applicable)
     * @return a shiny new Set of {@link AcSetting}s
     */
    static Set<AcSetting> createCartesianProduct(AcMode mode, TemperatureUnit temperatureUnit,
                                                 Collection<Integer> temperatures,
                                                 Collection<FanSpeed> fanSpeeds,
                                                 Collection<Swing> swings) {
        assert mode != null
        assert temperatureUnit != null
        assert temperatures != null
        assert fanSpeeds != null
        assert swings != null

        // An empty dimension is replaced by a single null so the nested loops still run once for
        // it; otherwise the product would be empty. For example, temperatures [20, 21] with empty
        // fan speeds and swings gives two settings, both with null fan speed and null swing.
        if (temperatures.isEmpty()) {
            temperatures = [null]
        }
        if (fanSpeeds.isEmpty()) {
            fanSpeeds = [null]
        }
        if (swings.isEmpty()) {
            swings = [null]
        }

        // Every produced setting has power ON, and without duplicates the result holds
        // temperatures × fan speeds × swings entries.
        final Set<AcSetting> acSettings = [] as Set
        temperatures.each { Integer temperature ->
            fanSpeeds.each { FanSpeed fanSpeed ->
                swings.each { Swing swing ->
                    acSettings << new AcSetting(
                            power: Power.ON,
                            mode: mode,
                            temperature: temperature,
                            temperatureUnit: temperatureUnit,
                            fanSpeed: fanSpeed,
                            swing: swing
                    )
                }
            }
        }
        acSettings
    }

    /**
     * Creates {@link AcCapabilities} from cubes. The cubes will be augmented with
     * a supported power off command.
     *
     * @param cubes the cubes
     * @param unit the temperature unit
     * @return the created capabilities
     */
    static AcCapabilities createFromCubesAndPowerOff(Map<AcMode, AcCapabilityCube> cubes, TemperatureUnit unit) {
        def builder = builder()
        builder.withTempUnit(unit)
        // The power-off setting is added before any cube is read, so the result contains it even
        // when the cubes map is empty.
        builder.addAcSettings([AcSetting.off(unit)])
        cubes.each { AcMode mode, AcCapabilityCube cube ->
            cube.rows.each {
                // A row without temperatures still yields one setting, with a null temperature.
                final def temperatures = it.temperatures.isPresent() ? it.temperatures.get() : [null]
                final def settings = temperatures.collect { Integer temperature ->
                    new AcSetting(
                            power: Power.ON,
                            mode: mode,
                            temperature: temperature,
                            temperatureUnit: unit,
                            fanSpeed: it.fanSpeed.orNull(),
                            swing: it.swing.orNull()
                    )
                }
                builder.addAcSettings(settings)
            }
        }
        builder.build()
    }

    /**
     * Returns the supported cubes (per {@link AcMode}) which are each defined by the
     * fan speeds, swings and temperatures in the cubes.
     * <p>
     * Only settings with power on are taken into account. Every fan-swing combination
     * that occurs becomes a cube row holding its temperatures (without null).
     *
     * @return The capability cubes, indexed by {@link AcMode}.
     */
    Map<AcMode, AcCapabilityCube> getCubes() {
        // The two-closure groupBy builds a nested map from power to mode to settings, and only the
        // ON branch is kept. It is null when no setting has power ON, for example when only the
        // power-off setting was added.
        final Map onCommandsPerMode = supportedAcSettings.groupBy({ it.power }, { it.mode })[Power.ON]
        if (onCommandsPerMode == null) {
            return [:]
        }

        final Map cubes = onCommandsPerMode.collectEntries { AcMode mode, Collection<AcSetting> acSettings ->
            final Set fanSpeeds = acSettings*.fanSpeed as Set
            final Set swings = acSettings*.swing as Set

            // combinations pairs every fan speed with every swing, and findAll keeps only the
            // pairs that occur. For fans {A, B} and swings {X, Y} where only A/X and B/Y exist,
            // the mode gets two rows, not four.
            final Collection rows = GroovyCollections.combinations([fanSpeeds, swings])
                    .findAll { List combinations ->
                        final FanSpeed fanSpeed = combinations[0]
                        final Swing swing = combinations[1]

                        acSettings.any({
                            (it.fanSpeed == fanSpeed && it.swing == swing)
                        })
                    }.collect { List combinations ->
                        final FanSpeed fanSpeed = combinations[0]
                        final Swing swing = combinations[1]

                        final def temperatures = acSettings.findAll({
                            (it.fanSpeed == fanSpeed && it.swing == swing)
                        })*.temperature
                        // List.remove(Object) drops the first null temperature, so a row built
                        // from a setting without a temperature gets no null entry for it.
                        temperatures.remove(null)

                        AcCapabilityCubeRow.from(fanSpeed, swing, temperatures)
                    }

            [(mode): new AcCapabilityCube(rows: rows)]
        }
        cubes
    }

    /**
     * Returns all the supported {@link AcMode}s.
     *
     */
    Set<AcMode> getSupportedModes() {
        // Derived from getCubes, so only modes with at least one power-on setting appear; the
        // power-off setting's mode does not count.
        cubes.keySet()
    }

    Set<AcSetting> getSupportedAcSettings() {
        // Returns the set held by this instance, so changes made by callers change these
        // capabilities.
        supportedAcSettings
    }

    /**
     * Slices all the supported {@link AcSetting}s for the given mode.
     *
     * @param mode the mode
     * @return a filtered Set of {@link AcSetting}s
     */
    Set<AcSetting> getSupportedAcSettings(AcMode mode) {
        // The power check leaves out the power-off setting even when its mode matches.
        supportedAcSettings.findAll { it.mode == mode && it.power == Power.ON }
    }

    TemperatureUnit getTemperatureUnit() {
        temperatureUnit
    }

    /**
     * Checks whether the remote supports the given AC setting.
     *
     * @param acSetting an {@link AcSetting}
     * @return whether the search setting is supported
     */
    boolean supports(AcSetting acSetting) {
        // An exact Set lookup, so every field, including power and temperature unit, must equal a
        // stored setting.
        supportedAcSettings.contains(acSetting)
    }

    @Override
    String toString() {
        // The cubes are computed once and reused for every mode; each mode from supportedModes has
        // an entry because both come from getCubes.
        def cubes = getCubes()
        (["temp unit: \u02da${temperatureUnit}"] + supportedModes.collect { AcMode mode ->
            "${mode}: ${cubes[mode].rows.size()} cube rows"
        }).join(', ')
    }

    /**
     * Builder for {@link AcCapabilities}.
     */
    static class Builder {
        /**
         * Each builder fills this single instance, and build returns that same object.
         */
        AcCapabilities capabilities = new AcCapabilities()

        /**
         * Sets the {@link TemperatureUnit} for the {@link AcCapabilities}.
         *
         * @param temperatureUnit a temperature unit
         * @return the builder for method chaining
         */
        Builder withTempUnit(TemperatureUnit temperatureUnit) {
            // Setting the unit is not enforced before build, so a builder that never calls this
            // leaves the unit null.
            assert temperatureUnit != null

            capabilities.temperatureUnit = temperatureUnit
            this
        }

        /**
         * Adds supported {@link AcSetting}s.
         *
         * @param acSettings the supported {@link AcSetting}s
         * @return the builder for method chaining
         */
        Builder addAcSettings(Collection<AcSetting> acSettings) {
            // Added into the Set, so duplicates collapse and earlier settings are kept.
            this.capabilities.supportedAcSettings.addAll(acSettings)
            this
        }

        /**
         * Builds the object and returns it.
         *
         * @return the built {@link AcCapabilities}
         */
        AcCapabilities build() {
            capabilities
        }
    }
}
