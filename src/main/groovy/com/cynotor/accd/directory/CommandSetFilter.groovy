/*
 * Holds the manufacturers, command types, origins and temperature units that a command set search
 * is narrowed by, and fills them through a fluent builder. Each builder call adds values to one of
 * the four sets and returns the builder, so calls chain. The build method then returns the filter
 * those calls filled.
 */
package com.cynotor.accd.directory

import com.cynotor.accd.commands.AcCommandSet
import com.cynotor.accd.commands.AcCommandType
import com.cynotor.accd.commands.TemperatureUnit
import com.cynotor.accd.manufacturers.Manufacturer
import groovy.transform.PackageScope

class CommandSetFilter {
    /**
     * These are hash sets, so adding a value twice keeps one copy, and each starts empty.
     */
    Collection<Manufacturer> manufacturers = new HashSet<>()
    Collection<AcCommandType> acCommandTypes = new HashSet<>()
    Collection<AcCommandSet.Origin> origins = new HashSet<>()
    Collection<TemperatureUnit> temperatureUnits = new HashSet<>()

    static Builder builder() {
        return new Builder()
    }

    @PackageScope
    static final class Builder {
        /**
         * One filter per builder: build hands out this same object, so calls made after build
         * still change it.
         */
        private CommandSetFilter filter = new CommandSetFilter()

        CommandSetFilter build() {
            return filter
        }

        /**
         * The varargs form turns the array into a list and reuses the collection overload.
         */
        Builder manufacturer(Manufacturer... manufacturers) {
            return manufacturer(manufacturers.toList())
        }

        Builder manufacturer(Collection<Manufacturer> manufacturers) {
            filter.manufacturers.addAll(manufacturers)
            return this
        }

        Builder acCommandType(AcCommandType... acCommandTypes) {
            return acCommandType(acCommandTypes.toList())
        }

        Builder acCommandType(Collection<AcCommandType> acCommandTypes) {
            filter.acCommandTypes.addAll(acCommandTypes)
            return this
        }

        Builder origin(AcCommandSet.Origin... origins) {
            return origin(origins.toList())
        }

        Builder origin(Collection<AcCommandSet.Origin> origins) {
            filter.origins.addAll(origins)
            return this
        }

        Builder temperatureUnit(TemperatureUnit... temperatureUnits) {
            return temperatureUnit(temperatureUnits.toList())
        }

        Builder temperatureUnit(Collection<TemperatureUnit> temperatureUnits) {
            filter.temperatureUnits.addAll(temperatureUnits)
            return this
        }
    }
}
