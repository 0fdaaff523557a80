/*
 * Runs the database directory against MariaDB, with the tables emptied before each test and brands
 * 1 and 2 inserted. Sets are created through the directory, commands are stored into them, and the
 * sets are read back to check capabilities, lookups, filters, brand links and deletion. Some
 * checks go to the tables through sql directly, to see what a delete left behind.
 */
package com.cynotor.accd.directory

import com.cynotor.accd.AcSettingCommandNotFoundInCommandSetException
import com.cynotor.accd.commands.AcCommandSet
import com.cynotor.accd.commands.AcCommandSetId
import com.cynotor.accd.commands.AcCommandType
import com.cynotor.accd.commands.AcRemoteKey
import com.cynotor.accd.manufacturers.Manufacturer
import com.cynotor.accd.setting.AcMode
import com.cynotor.accd.setting.AcSetting
import com.cynotor.accd.setting.FanSpeed
import com.cynotor.accd.setting.Swing
import groovy.sql.Sql
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

import static com.cynotor.accd.commands.AcCommandSet.Origin.OFFICIAL
import static com.cynotor.accd.commands.AcCommandSet.Origin.UNOFFICIAL
import static com.cynotor.accd.commands.TemperatureUnit.CELSIUS
import static com.cynotor.accd.commands.TemperatureUnit.FAHRENHEIT
import static org.junit.jupiter.api.Assertions.assertThrows

class DatabaseAcCommandDirectoryTest {
    Sql sql
    DatabaseAcCommandDirectory directory

    @BeforeEach
    void setUp() {
        def dataSource = TestDatabase.emptyDatabase()
        sql = new Sql(dataSource)
        // Each test expects exactly these two brands, with these ids, as its starting data.
        sql.execute('INSERT INTO brand (id, name) VALUES (?, ?), (?, ?)', [1, 'Alpha', 2, 'Beta'])
        directory = new DatabaseAcCommandDirectory(dataSource)
    }

    /**
     * Runs once after all tests so that no test rows stay in the shared database.
     */
    @AfterAll
    static void leaveTheTablesEmpty() {
        TestDatabase.emptyDatabase()
    }

    AcCommandSet acSettingSet() {
        directory.createAcSettingCommandSet(CELSIUS, OFFICIAL)
    }

    @Test
    void manufacturersAreListedAndFoundById() {
        // Manufacturers print as name(id) and are listed in the order Alpha, Beta.
        assert directory.listManufacturers()*.toString() == ['Alpha(1)', 'Beta(2)']
        assert directory.getManufacturer(2).name == 'Beta'
        assert !directory.getManufacturer(2).equals(null)
        assertThrows(IllegalArgumentException) { directory.getManufacturer(3) }
    }

    @Test
    void keyCommandSetHasOffAndOneCoolSettingPerTemperature() {
        // Three Fahrenheit temperatures give off plus three COOL settings.
        def set = directory.createKeyCommandSet(FAHRENHEIT, 60..62, 300, UNOFFICIAL)
        assert set.commandType == AcCommandType.KEY
        assert set.delayBetweenCommandsMillis == 300 && set.origin == UNOFFICIAL
        assert set.capabilities.supportedAcSettings == [AcSetting.off(FAHRENHEIT), AcSetting.cool(60, FAHRENHEIT),
                AcSetting.cool(61, FAHRENHEIT), AcSetting.cool(62, FAHRENHEIT)] as Set
    }

    @Test
    void acSettingCommandSetKeepsDedicatedOnActive() {
        def set = directory.createAcSettingCommandSet(FAHRENHEIT, UNOFFICIAL, true)
        assert set.commandType == AcCommandType.AC_SETTING
        assert set.dedicatedOnActive && set.origin == UNOFFICIAL
        assert set.capabilities.temperatureUnit == FAHRENHEIT && set.capabilities.supportedAcSettings.isEmpty()
        // The two-argument form leaves dedicatedOnActive false.
        assert !acSettingSet().dedicatedOnActive
    }

    @Test
    void commandSetIsFoundByIdOrByCodeAndType() {
        def set = directory.createKeyCommandSet(CELSIUS, 18..20, 100, OFFICIAL)
        assert directory.getCommandSet(set.id).toString() == set.toString()
        assert !set.id.equals(null)
        // Looking up by code and type returns the same set as looking up by id.
        assert directory.getCommandSet(set.id.code, AcCommandType.KEY).capabilities == set.capabilities
        // the code of a key set is no AC-setting set
        assertThrows(IllegalArgumentException) { directory.getCommandSet(AcCommandSetId.acSetting(set.id.code)) }
        // Only one set exists, so the next code is not found and the lookup throws.
        assertThrows(IllegalArgumentException) { directory.getCommandSet(set.id.code + 1, AcCommandType.KEY) }
    }

    @Test
    void commandSetIdsAreNarrowedByEveryFilterField() {
        def keySet = directory.createKeyCommandSet(CELSIUS, 18..20, 100, OFFICIAL)
        def fahrenheitSet = directory.createKeyCommandSet(FAHRENHEIT, 60..70, 100, OFFICIAL)
        def acSet = directory.createAcSettingCommandSet(CELSIUS, UNOFFICIAL)
        def alpha = new Manufacturer(1, 'Alpha')
        directory.assignCommandSetToManufacturer(keySet, alpha)
        directory.assignCommandSetToManufacturer(acSet, alpha)
        directory.assignCommandSetToManufacturer(acSet, new Manufacturer(2, 'Beta'))

        // Compared as sets, because the order of listed ids is not checked.
        def ids = { CommandSetFilter.Builder builder -> directory.listCommandSetIds(builder.build()) as Set }
        assert directory.listCommandSetIds() as Set == [keySet.id, fahrenheitSet.id, acSet.id] as Set
        // Alpha is linked to the key set and the AC-setting set, not to the Fahrenheit set.
        assert ids(CommandSetFilter.builder().manufacturer(alpha)) == [keySet.id, acSet.id] as Set
        assert ids(CommandSetFilter.builder().acCommandType(AcCommandType.KEY)) == [keySet.id, fahrenheitSet.id] as Set
        assert ids(CommandSetFilter.builder().origin(UNOFFICIAL)) == [acSet.id] as Set
        assert ids(CommandSetFilter.builder().temperatureUnit(FAHRENHEIT)) == [fahrenheitSet.id] as Set
        // Filter fields combine: Alpha's sets of type AC_SETTING leave only acSet.
        assert ids(CommandSetFilter.builder().manufacturer(alpha).acCommandType(AcCommandType.AC_SETTING)) == [acSet.id] as Set
    }

    @Test
    void setIsLinkedToManufacturers() {
        def set = acSettingSet()
        directory.assignCommandSetToManufacturer(set, directory.getManufacturer(2))
        assert directory.listManufacturers(set.id)*.name == ['Beta']
        // The same code under the KEY type names a different set, which has no links.
        assert directory.listManufacturers(AcCommandSetId.key(set.id.code)).isEmpty()
    }

    @Test
    void changedOriginIsStored() {
        def set = directory.createKeyCommandSet(CELSIUS, 18..20, 100, UNOFFICIAL)
        // The returned set already carries the new origin, and reading it again shows the change
        // was stored.
        assert directory.changeCommandSetOrigin(set, OFFICIAL).origin == OFFICIAL
        assert directory.getCommandSet(set.id).origin == OFFICIAL
    }

    @Test
    void deletingSetsRemovesTheirCommandsAndBrandLinks() {
        def keySet = directory.createKeyCommandSet(CELSIUS, 18..20, 100, OFFICIAL)
        def acSet = acSettingSet()
        directory.createOrUpdateKeyAcCommand(keySet, AcRemoteKey.POWER, 1 as byte)
        directory.createOrUpdateAcSettingAcCommand(acSet, AcSetting.off(CELSIUS), AcRemoteKey.POWER_OFF, 2 as byte)
        def other = acSettingSet()
        directory.createOrUpdateAcSettingAcCommand(other, AcSetting.off(CELSIUS), AcRemoteKey.POWER_OFF, 3 as byte)
        [keySet, acSet, other].each { directory.assignCommandSetToManufacturer(it, directory.getManufacturer(1)) }

        directory.deleteCommandSet(keySet)
        directory.deleteCommandSet(acSet)

        // Only the untouched set survives. The next lines check that its command and its brand
        // link were kept, while the rows of the deleted sets are gone.
        assert directory.listCommandSetIds() == [other.id]
        assert sql.firstRow('SELECT COUNT(*) AS n FROM key_command').n == 0
        assert sql.rows('SELECT code FROM ac_setting_command')*.code == [other.id.code]
        assert sql.rows('SELECT command_set_code FROM brand_command')*.command_set_code == [other.id.code]
        assertThrows(IllegalArgumentException) { directory.getCommandSet(keySet.id) }
    }

    @Test
    void keyCommandsAreStoredOverwrittenAndReadByKey() {
        def set = directory.createKeyCommandSet(CELSIUS, 18..20, 100, OFFICIAL)
        // A key set without a POWER command has no off command.
        assertThrows(IllegalArgumentException) { directory.getOffCommand(set) }

        directory.createOrUpdateKeyAcCommand(set, AcRemoteKey.POWER, [1, 2] as byte[])
        // The second write replaces [1, 2], so [3, 4] is what every read below sees.
        def power = directory.createOrUpdateKeyAcCommand(set, AcRemoteKey.POWER, [3, 4] as byte[])
        directory.createOrUpdateKeyAcCommand(set, AcRemoteKey.TEMP_UP, [5] as byte[])

        assert power.key == AcRemoteKey.POWER && power.irData == [3, 4] as byte[]
        // A key set serves POWER as both its off and its default on command.
        assert directory.getOffCommand(set).irData == [3, 4] as byte[]
        assert directory.getDefaultOnCommand(set).irData == [3, 4] as byte[]
        assert directory.getCommandTable(set).collectEntries { [it.key, it.irData as List] } ==
                [(AcRemoteKey.POWER): [3, 4], (AcRemoteKey.TEMP_UP): [5]]
    }

    @Test
    void acSettingCommandsAreStoredAndTabled() {
        def set = acSettingSet()
        def setting = AcSetting.cool(22, CELSIUS, FanSpeed.HIGH, Swing.ON)
        directory.createOrUpdateAcSettingAcCommand(set, setting, AcRemoteKey.POWER_ON, [1] as byte[])
        def stored = directory.createOrUpdateAcSettingAcCommand(set, setting, AcRemoteKey.POWER_ON, [2] as byte[])
        directory.createOrUpdateAcSettingAcCommand(set, AcSetting.off(CELSIUS), AcRemoteKey.POWER_OFF, [9] as byte[])
        // Read again so that capabilities and the off lookup see the stored commands.
        set = directory.getCommandSet(set.id)

        assert stored.acSetting == setting && stored.irData == [2] as byte[]
        assert directory.getOffCommand(set).irData == [9] as byte[]
        // Commands use their own Origin enum, built from the set's origin by name, so the two are
        // compared by name().
        assert directory.getCommandForAcSetting(set, setting).origin.name() == 'OFFICIAL'
        assert directory.getCommandTable(set).collectEntries { [it.acSetting, it.irData as List] } ==
                [(setting): [2], (AcSetting.off(CELSIUS)): [9]]
    }

    @Test
    void commandForSettingIsPickedByKeyPriority() {
        def set = acSettingSet()
        def setting = AcSetting.heat(25, CELSIUS)
        directory.createOrUpdateAcSettingAcCommand(set, setting, AcRemoteKey.POWER, [1] as byte[])
        directory.createOrUpdateAcSettingAcCommand(set, setting, AcRemoteKey.TEMP_DOWN, [14] as byte[])
        directory.createOrUpdateAcSettingAcCommand(set, setting, AcRemoteKey.POWER_ON, [2] as byte[])
        // TEMP_DOWN wins over POWER_ON and POWER; DatabaseEncoderTest shows their stored codes as
        // 14, 1 and null.
        assert directory.getCommandForAcSetting(set, setting).irData == [14] as byte[]
        // a setting without fan speed or swing matches a row that has them
        directory.createOrUpdateAcSettingAcCommand(set, AcSetting.dry(20, CELSIUS, FanSpeed.LOW, Swing.OFF), null, [3] as byte[])
        assert directory.getCommandForAcSetting(set, AcSetting.dry(20, CELSIUS)).irData == [3] as byte[]
    }

    @Test
    void commandForSettingFailsForMissingSettingOrKeySet() {
        def set = acSettingSet()
        directory.createOrUpdateAcSettingAcCommand(set, AcSetting.cool(22, CELSIUS), AcRemoteKey.POWER_ON, [1] as byte[])
        def missing = AcSetting.cool(23, CELSIUS)
        def e = assertThrows(AcSettingCommandNotFoundInCommandSetException) { directory.getCommandForAcSetting(set, missing) }
        // The exception carries the setting that was asked for and the set it was missing from.
        assert e.acSetting == missing && e.commandSet == set
        // For an AC-setting set, a missing off command throws this exception rather than
        // IllegalArgumentException.
        assertThrows(AcSettingCommandNotFoundInCommandSetException) { directory.getOffCommand(set) }

        def keySet = directory.createKeyCommandSet(CELSIUS, 18..20, 100, OFFICIAL)
        // Setting lookups are refused for key sets.
        assertThrows(IllegalArgumentException) { directory.getCommandForAcSetting(keySet, AcSetting.cool(22, CELSIUS)) }
    }

    @Test
    void defaultOnCommandIsKeyOneOrderedByModeThenTemperature() {
        def set = acSettingSet()
        // With no commands stored, there is no default on command.
        assertThrows(RuntimeException) { directory.getDefaultOnCommand(set) }
        directory.createOrUpdateAcSettingAcCommand(set, AcSetting.cool(30, CELSIUS), AcRemoteKey.POWER_ON, [1] as byte[])
        directory.createOrUpdateAcSettingAcCommand(set, AcSetting.heat(19, CELSIUS), AcRemoteKey.POWER_ON, [2] as byte[])
        directory.createOrUpdateAcSettingAcCommand(set, AcSetting.heat(21, CELSIUS), AcRemoteKey.POWER_ON, [3] as byte[])
        // Stored under TEMP_UP, so this FAN command is not a default on candidate.
        directory.createOrUpdateAcSettingAcCommand(set, AcSetting.fan(20, CELSIUS), AcRemoteKey.TEMP_UP, [4] as byte[])
        def on = directory.getDefaultOnCommand(set)
        // HEAT beats COOL 30, and 21 beats 19 within HEAT.
        assert on.acSetting == AcSetting.heat(21, CELSIUS) && on.irData == [3] as byte[]
    }

    @Test
    void commandsOfOneModeAreDeleted() {
        def set = acSettingSet()
        directory.createOrUpdateAcSettingAcCommand(set, AcSetting.cool(22, CELSIUS), AcRemoteKey.POWER_ON, [1] as byte[])
        // The delete matches by mode alone, so a COOL row with a fan speed and no key goes too.
        directory.createOrUpdateAcSettingAcCommand(set, AcSetting.cool(24, CELSIUS, FanSpeed.AUTO), null, [2] as byte[])
        directory.createOrUpdateAcSettingAcCommand(set, AcSetting.heat(22, CELSIUS), AcRemoteKey.POWER_ON, [3] as byte[])
        directory.deleteAcSettingAcCommands(set, AcMode.COOL)
        assert directory.getCommandSet(set.id).capabilities.supportedAcSettings == [AcSetting.heat(22, CELSIUS)] as Set
    }
}
