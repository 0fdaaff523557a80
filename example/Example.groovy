/*
 * The start of accd: a caller's short run through the library against MariaDB. The connection
 * comes from ACCD_DB_URL, ACCD_DB_USER and ACCD_DB_PASSWORD (localhost defaults). It applies
 * schema.sql, fills the brand table as an outside program would, and removes what it made.
 */
import com.cynotor.accd.commands.AcCommandSet
import com.cynotor.accd.commands.AcRemoteKey
import com.cynotor.accd.commands.TemperatureUnit
import com.cynotor.accd.directory.CommandSetFilter
import com.cynotor.accd.directory.DatabaseAcCommandDirectory
import com.cynotor.accd.setting.AcMode
import com.cynotor.accd.setting.AcSetting
import groovy.sql.Sql
import org.mariadb.jdbc.MariaDbDataSource

// The connection settings here match those of TestDatabase, so the example and the tests reach the
// same database unless the environment says otherwise.
def env = System.getenv()
def dataSource = new MariaDbDataSource(env.ACCD_DB_URL ?: 'jdbc:mariadb://localhost:3306/accd')
dataSource.user = env.ACCD_DB_USER ?: 'accd'
dataSource.password = env.ACCD_DB_PASSWORD ?: 'accd'

def sql = new Sql(dataSource)
// Sql.execute runs one statement per call, so schema.sql is cut at every semicolon and each piece
// runs alone; findAll drops the blank piece after the last semicolon. This only works while the
// schema uses semicolons just to end statements.
getClass().getResource('/schema.sql').text.split(';').findAll { it.trim() }.each { sql.execute(it) }
// The ids are fixed so that getManufacturer(1) further down finds Coolmaster and the clean-up at
// the end can delete both rows by id.
[[1, 'Coolmaster'], [2, 'Heatwave']].each { sql.execute('INSERT INTO brand (id, name) VALUES (?, ?)', it) }

def directory = new DatabaseAcCommandDirectory(dataSource)
def unit = TemperatureUnit.CELSIUS
println "manufacturers: ${directory.listManufacturers()}"

// Builds a key set for 18 to 30 °C, waiting 250 ms between commands. The directory tests show that
// its capabilities are off plus one COOL setting for each temperature, 14 settings here.
def keySet = directory.createKeyCommandSet(unit, 18..30, 250, AcCommandSet.Origin.UNOFFICIAL)
println "key command set: $keySet, delay ${keySet.delayBetweenCommandsMillis} ms"
// decodeHex turns the hex text into raw bytes. Storing again for a key that already has a command
// replaces its bytes, and the stored command is returned.
println "stored: ${directory.createOrUpdateKeyAcCommand(keySet, AcRemoteKey.POWER, '20DF10EF'.decodeHex())}"
println "stored: ${directory.createOrUpdateKeyAcCommand(keySet, AcRemoteKey.TEMP_UP, '20DF40BF'.decodeHex())}"
// In a key set, both the off and the default on command resolve to the POWER command stored above.
// Without POWER, getOffCommand throws IllegalArgumentException.
println "off: ${directory.getOffCommand(keySet)}, default on: ${directory.getDefaultOnCommand(keySet)}"
println "key command table: ${directory.getCommandTable(keySet)}"

// An AC-setting set starts with no supported settings, and dedicatedOnActive is false when not
// passed.
def acSet = directory.createAcSettingCommandSet(unit, AcCommandSet.Origin.OFFICIAL)
directory.createOrUpdateAcSettingAcCommand(acSet, AcSetting.cool(22, unit), AcRemoteKey.POWER_ON, 'C1602200'.decodeHex())
directory.createOrUpdateAcSettingAcCommand(acSet, AcSetting.cool(24, unit), AcRemoteKey.TEMP_UP, 'C1602400'.decodeHex())
directory.createOrUpdateAcSettingAcCommand(acSet, AcSetting.heat(20, unit), AcRemoteKey.POWER_ON, 'C1702000'.decodeHex())
directory.createOrUpdateAcSettingAcCommand(acSet, AcSetting.off(unit), AcRemoteKey.POWER_OFF, 'C1000000'.decodeHex())
// The set is read again so that its capabilities include the four settings stored since it was
// created.
acSet = directory.getCommandSet(acSet.id)
println "AC-setting command set: $acSet"
// COOL 24 was stored under TEMP_UP, so the lookup matches by setting, not by the key used.
println "command for COOL 24: ${directory.getCommandForAcSetting(acSet, AcSetting.cool(24, unit))}"
// The default on command comes from the POWER_ON rows. By the ordering the directory test checks
// (HEAT 21 beats HEAT 19 and COOL 30), HEAT 20 is expected here over COOL 22.
println "off: ${directory.getOffCommand(acSet)}, default on: ${directory.getDefaultOnCommand(acSet)}"
println "AC-setting command table: ${directory.getCommandTable(acSet)}"

def brand = directory.getManufacturer(1)
[keySet, acSet].each { directory.assignCommandSetToManufacturer(it, brand) }
// Ids carry the command type, so only links of this AC-setting set count, not those of a key set
// with the same code.
println "manufacturers of ${acSet.id}: ${directory.listManufacturers(acSet.id)}"
// The filter keeps only sets linked to Coolmaster, which is both sets made above.
println "sets of $brand: ${directory.listCommandSetIds(CommandSetFilter.builder().manufacturer(brand).build())}"

println "origin changed: ${directory.changeCommandSetOrigin(keySet, AcCommandSet.Origin.OFFICIAL)}"
// All COOL commands of the set go. The set is read again on the next line so that the table shows
// the deletion.
directory.deleteAcSettingAcCommands(acSet, AcMode.COOL)
println "after deleting COOL: ${directory.getCommandTable(directory.getCommandSet(acSet.id))}"
// Deleting a set also removes its commands and its brand links, which lets the brand rows be
// deleted next.
[keySet, acSet].each { directory.deleteCommandSet(it) }
println "command sets left: ${directory.listCommandSetIds()}"

sql.execute('DELETE FROM brand WHERE id IN (?, ?)', [1, 2])
// the next set id falls back to one past the highest left, so a second run prints the same ids
sql.execute('ALTER TABLE command_set AUTO_INCREMENT = 1')
sql.close()
