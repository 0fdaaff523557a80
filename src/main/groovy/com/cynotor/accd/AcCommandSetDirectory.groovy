package com.cynotor.accd

import com.cynotor.accd.commands.AcCommandSet
import com.cynotor.accd.commands.AcCommandSetId
import com.cynotor.accd.commands.AcCommandType
import com.cynotor.accd.commands.TemperatureUnit
import com.cynotor.accd.directory.CommandSetFilter
import com.cynotor.accd.manufacturers.Manufacturer

import groovy.lang.IntRange

/**
 * An AcCommandSetDirectory holds all {@link AcCommandSet}s. Different {@link AcCommandSet.Origin}s can be handled separately.
 *
 * <p>A command set is either official or unofficial (custom created).
 *
 * Those command sets provide a default to control an AC unit. They build the base for {@link AcCommandDirectory}s.
 *
 * <p>Retrieving {@link AcCommandSet}s might be ambiguous. Knowing an ID is nice, but not enough.
 * Those sets are tied to {@link AcCommandType}s. A GET needs a double ID key.
 *
 */
public interface AcCommandSetDirectory {

    /**
     * get a command set by id,
     * @param commandSetKey
     * @return an AcCommandSet
     * @throws IllegalArgumentException if no command set can be found
     */
    AcCommandSet getCommandSet(AcCommandSetId commandSetKey) throws IllegalArgumentException

    /**
     * get a command set by id type of the command set,
     * @param commandSetId
     * @param commandType
     * @return an AcCommandSet
     * @throws IllegalArgumentException if no command set can be found
     */
    AcCommandSet getCommandSet(int commandSetId, AcCommandType commandType) throws IllegalArgumentException

    /**
     * returns all command set IDs in the directory
     * @return a set of all command set IDs
     */
    Collection<AcCommandSetId> listCommandSetIds()

    /**
     * returns all command set IDs in the directory matching the filter
     * @return a set of all command set IDs
     */
    Collection<AcCommandSetId> listCommandSetIds(CommandSetFilter filter)

    /**
     * creates a new key command set in the directory.
     * numberOfSteps can be null in case the temperatureRange is vacuous.
     * @param temperatureRange
     * @param numberOfSteps
     * @param origin
     * @return the key command.
     * @throws IllegalArgumentException in case the temperatureRange is not vacuous and the numberOfSteps leads
     * to an empty step width or non-integer step width.
     */
    AcCommandSet createKeyCommandSet(TemperatureUnit temperatureUnit, IntRange temperatureRange, Integer numberOfSteps, AcCommandSet.Origin origin)

    /**
     * creates a new Ac-Setting command set in the directory
     * TemperatureUnit should reflect the scale of the representation.
     *
     * @param temperatureUnit
     * @param origin
     * @return the acsetting command set
     */
    AcCommandSet createAcSettingCommandSet(TemperatureUnit temperatureUnit, AcCommandSet.Origin origin, boolean createCubeCommandSet)

    /**
     * Assign this command set to a manufacturer
     *
     * @param commandSet
     * @param manufacturer
     */
    void assignCommandSetToManufacturer(AcCommandSet commandSet, Manufacturer manufacturer)

    /**
     * Change a command sets origin (i.e. official/unofficial)
     *
     * @param commandSet
     * @param origin
     */
    AcCommandSet changeCommandSetOrigin(AcCommandSet commandSet, AcCommandSet.Origin origin)

    /**
     * list the manufacturers a command set is currently mapped to
     * @param commandSetKey
     * @throws IllegalArgumentException in case the commandset could not be found
     */
    Collection<Manufacturer> listManufacturers(AcCommandSetId commandSetKey)

    /**
     * removes a command set from the directory. Manufacturer mappings are to be removed as well.
     *
     * @param commandSet
     */
    void deleteCommandSet(AcCommandSet commandSet)
}
