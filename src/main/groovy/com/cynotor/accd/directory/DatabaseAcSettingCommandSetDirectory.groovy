/*
 * Reads and writes air-conditioner setting command sets and their per-setting infrared commands in
 * a SQL database. A command set row in command_set holds the temperature unit, origin and
 * on-active flag, and its commands live in ac_setting_command under the same code. Lookups load
 * matching rows with loadCommandRows, narrow them in memory with filterCommandRows, and let
 * pickCommand choose one row by key priority before decoding its IR data. Each write goes through
 * a JdbcHelper closure and is then read back through the same lookup path, so callers receive
 * decoded commands.
 */
package com.cynotor.accd.directory

import com.cynotor.accd.AcSettingCommandNotFoundInCommandSetException
import com.cynotor.accd.capabilities.AcCapabilities
import com.cynotor.accd.commands.AcCommand
import com.cynotor.accd.commands.AcCommandSet
import com.cynotor.accd.commands.AcCommandType
import com.cynotor.accd.commands.AcRemoteKey
import com.cynotor.accd.commands.AcSettingAcCommand
import com.cynotor.accd.commands.TemperatureUnit
import com.cynotor.accd.setting.AcMode
import com.cynotor.accd.setting.AcSetting
import com.cynotor.accd.setting.Power

import groovy.sql.GroovyRowResult
import groovy.sql.Sql

import javax.sql.DataSource

import org.slf4j.Logger
import org.slf4j.LoggerFactory

public class DatabaseAcSettingCommandSetDirectory {

	private final JdbcHelper jdbcHelper
	private DatabaseEncoder encoder

	private static final Logger log = LoggerFactory.getLogger(DatabaseAcSettingCommandSetDirectory)

	public DatabaseAcSettingCommandSetDirectory(DataSource dataSource) {

		jdbcHelper = new JdbcHelper(dataSource)

		encoder = new DatabaseEncoder()
	}

	/**
	 * The temperature unit comes from the command set rather than the row, because
	 * ac_setting_command rows carry no unit column.
	 */
	private AcSetting createAcSetting(def row, TemperatureUnit temperatureUnit) {

		return new AcSetting(
			power: encoder.parsePower(row['power'] as String),
			mode: encoder.parseMode(row['mode'] as String),
			temperatureUnit: temperatureUnit,
			temperature: encoder.parseTemperature(row['temperature'] as String),
			fanSpeed: encoder.parseFanSpeed(row['fan_speed'] as String),
			swing: encoder.parseSwing(row['swing'] as String)
		)
	}

	/**
	 * Capabilities are built only from DISTINCT setting columns, ignoring key_id, so a setting
	 * recorded under several keys counts once; origin and dedicatedOnActive sit outside the
	 * closure because it assigns them.
	 */
	public AcCommandSet getCommandSetByCode(final int code) {

		def builder = AcCapabilities.builder()
		AcCommandSet.Origin origin = null
		Boolean dedicatedOnActive = false

		jdbcHelper.withSql { Sql sql ->

			// get command set details
			def csRow = sql.firstRow("SELECT temperature_unit, origin, dedicated_on_active FROM command_set WHERE code = ${code} AND command_type = ${AcCommandType.AC_SETTING.name()}")

			// A missing set, or one of another command type, fails here before any capabilities
			// are built.
			if (csRow == null) {
				throw new IllegalArgumentException("no ac setting command set for code ${code} found")
			}

			origin = AcCommandSet.Origin.valueOf(csRow['origin'] as String)
			dedicatedOnActive = (csRow['dedicated_on_active'] as boolean)

			def tempUnit = encoder.parseTemperatureUnit(csRow['temperature_unit'] as String)

			builder.withTempUnit(tempUnit)

			def settings = []

			sql.eachRow("SELECT DISTINCT power, mode, temperature, fan_speed, swing FROM ac_setting_command WHERE code = ${code}") {

				settings << createAcSetting(it, tempUnit)
			}

			builder.addAcSettings(settings)
		}

		return AcCommandSet.createAcSettingCommandSet(code, builder.build(), origin, dedicatedOnActive)
	}

	public AcSettingAcCommand getOffCommand(final AcCommandSet commandSet) {

		def off = AcSetting.off(commandSet.capabilities.temperatureUnit)

		def commandRows = loadCommandRows(commandSet, off)

		return pickCommand(commandSet, off, commandRows)
	}

	/**
	 * Only rows with key ID 1 are candidates; if none exist this throws rather than falling back
	 * to other keys.
	 */
	public AcSettingAcCommand getDefaultOnCommand(final AcCommandSet commandSet) {

		def commandRows = loadCommandRows(commandSet, null, 1)

		if (commandRows.isEmpty()) {
			throw new RuntimeException("command set ${commandSet} has no command with key ID 1")
		}

		// Rows sort by the mode's position in this list, then by temperature, and the last row
		// wins, so a mode later in the list beats an earlier one at any temperature; for example,
		// HEAT 20 beats COOL 30, and an unlisted mode ranks -1.
		def modeComp = { commandRow -> ['COOL', 'HEAT', 'DRY', 'AUTO', 'FAN'].indexOf(commandRow['mode']) }
		def tempComp = { commandRow -> commandRow['temperature'] as Integer }

		def orderBy = new OrderBy([modeComp, tempComp])

		def command = commandRows.sort(false, orderBy).last()

		return new AcSettingAcCommand(
			acSetting: createAcSetting(command, commandSet.capabilities.temperatureUnit),
			origin: AcCommand.Origin.from(commandSet.origin),
			irData: encoder.parseIrData(command['ir_data'] as String)
		)
	}

	public AcSettingAcCommand getCommandForSetting(final AcCommandSet commandSet, final AcSetting setting) {

		return pickCommand(commandSet, setting, loadCommandRows(commandSet, setting))
	}

	/**
	 * Rows are loaded once and shared across every supported setting; any supported setting
	 * without a row makes pickCommand throw, and results go into a Set, so equal commands
	 * collapse.
	 */
	public Collection<AcSettingAcCommand> getCommandTable(final AcCommandSet commandSet) {

		def commandRows = this.loadCommandRows(commandSet)

		Set commandTable = commandSet.capabilities.supportedAcSettings.collect { AcSetting acSetting ->

			pickCommand(commandSet, acSetting, commandRows)
		}

		return commandTable
	}
		
	public AcCommandSet createAcSettingCommandSet(final TemperatureUnit temperatureUnit, final AcCommandSet.Origin origin, final boolean dedicatedOnActive) {

		def code = null

		jdbcHelper.withSql { Sql sql ->
			
			def tempUnit = encoder.encodeTemperatureUnit(temperatureUnit)
			
			def query = """
				INSERT INTO command_set (
					command_type,
					temperature_unit,
					origin, 
					dedicated_on_active
				) VALUES (
					${AcCommandType.AC_SETTING.name()},
					${tempUnit},
					${origin.name()},
					${dedicatedOnActive}
				)
			"""
			
			// executeInsert returns the generated keys, and the first column of the first key row
			// is taken as the new code; the set is then re-read and has no settings until commands
			// are added.
			code = (sql.executeInsert(query).first().first() as int)
		}
		
		return this.getCommandSetByCode(code)
	}

	/**
	 * Replaces the command for one exact setting and key: the delete matches every column in
	 * mapping, including null ones, and then a single row is inserted.
	 */
	public AcSettingAcCommand createOrUpdateAcSettingAcCommand(final AcCommandSet commandSet, final AcSetting acSetting, final AcRemoteKey key, final byte... irData) {

		// The setting must use the set's unit, because only the temperature number is stored.
		assert acSetting.temperatureUnit == commandSet.capabilities.temperatureUnit

		jdbcHelper.withSql { Sql sql ->
			
			def mapping = [:]
			mapping['code'] = commandSet.id.code
			mapping['power'] = encoder.encodePower(acSetting.power)
			mapping['mode'] = encoder.encodeMode(acSetting.mode)
			mapping['fan_speed'] = encoder.encodeFanSpeed(acSetting.fanSpeed)
			mapping['swing'] = encoder.encodeSwing(acSetting.swing)
			mapping['temperature'] = encoder.encodeTemperature(acSetting.temperature)
			mapping['key_id'] = encoder.encodeRemoteKey(key)

			def encodedIrData = encoder.encodeIrData(irData)

			def deleteQuery = (
				"DELETE FROM ac_setting_command WHERE "
				+ mapping.collect { mapKey, val -> whereEqualsClause(mapKey, val) }.join(" AND ")
				+ ";"
			)

			def insertQuery = """
				INSERT INTO ac_setting_command (
					code,
					power,
					mode,
					fan_speed,
					swing,
					temperature,
					key_id,
					ir_data
				) VALUES (
					${mapping['code']},
					${mapping['power']},
					${mapping['mode']},
					${mapping['fan_speed']},
					${mapping['swing']},
					${mapping['temperature']},
					${mapping['key_id']},
					${encodedIrData}
				);
			"""
			
			// Deleting first keeps one row per setting-and-key combination when this is called
			// again for the same inputs.
			sql.execute(deleteQuery)
			sql.executeInsert(insertQuery)
		}

		// read back created command row and return result
		def commandRows = this.loadCommandRows(commandSet, acSetting)

		return this.pickCommand(commandSet, acSetting, commandRows)
	}

	/**
	 * Null becomes IS NULL because "= NULL" matches no row in SQL; numbers are left unquoted and
	 * everything else is quoted, so power 'ON' gives power = 'ON'.
	 */
	private String whereEqualsClause(String property, def value) {

		if (value == null)
			return property + " IS NULL"

		if (value instanceof Number)
			return property + " = " + value

		return property + " = '${value}'"
	}

	/**
	 * Removes every command of the set in the given mode, whatever its power, temperature, fan
	 * speed, swing or key.
	 */
	public void deleteAcSettingAcCommands(final AcCommandSet commandSet, final AcMode acMode) {

		assert commandSet.commandType == AcCommandType.AC_SETTING

		jdbcHelper.withSql { Sql sql ->

			sql.execute("DELETE FROM ac_setting_command WHERE code = ${commandSet.id.code} AND mode = ${encoder.encodeMode(acMode)};")
		}
	}

	public void deleteAcSettingCommandSet(final AcCommandSet commandSet) {
		
		assert commandSet.commandType == AcCommandType.AC_SETTING
		
		jdbcHelper.withSql { Sql sql ->
			
			def deleteCommands = "DELETE FROM ac_setting_command WHERE code = ${commandSet.id.code};"
			
			def deleteBrandCommand = """
				DELETE FROM brand_command WHERE
					command_set_code = ${commandSet.id.code} AND
					command_set_command_type = ${commandSet.id.commandType.name()};"""
			
			def deleteCommandSet = """
				DELETE FROM command_set WHERE
					code = ${commandSet.id.code} AND
					command_type = ${commandSet.id.commandType.name()};
			"""
				
			// The set's commands and brand links are removed before the command_set row itself, so
			// no remaining rows refer to the deleted code.
			sql.execute(deleteCommands)
			sql.execute(deleteBrandCommand)
			sql.execute(deleteCommandSet)
		}
	}

	/**
	 * Picks a single AcCommand for the AcSetting from the given rows.
	 * @param commandSet
	 * @param acSetting
	 * @param commandRows non-empty list of command rows
	 * @return AcCommand
	 */
	private AcSettingAcCommand pickCommand(final AcCommandSet commandSet, final AcSetting acSetting, List<GroovyRowResult> commandRows) {

		// Filtering repeats the SQL conditions in memory so that the unfiltered rows from
		// getCommandTable can be narrowed per setting.
		commandRows = filterCommandRows(commandRows, acSetting)
		
		def command

		if (commandRows.size() == 1) {

			command = commandRows.first()

		} else {

			if (commandRows.size() == 0) {
				throw new AcSettingCommandNotFoundInCommandSetException(
					"no command rows for AC setting " + acSetting + " of command set " + commandSet,
					commandSet, acSetting
				)
			}

			// Key IDs map to priority groups: none is 0, keys 1 and 2 are 1, keys 3 to 7 are 2,
			// and keys 8 to 14 are 3; for key IDs [1, 8, null] the priorities are [1, 3, 0], so
			// the row with key 8 is picked.
			def keyIdPriorityGroups = [
				(null):0,
				1:1, 2:1,
				3:2, 4:2, 5:2, 6:2, 7:2,
				8:3, 9:3, 10:3, 11:3, 12:3, 13:3, 14:3
			]

			def keyIdComp = { commandRow -> keyIdPriorityGroups.get(commandRow['key_id'] as Integer) }

			def orderBy = new OrderBy(keyIdComp)

			// The sort is non-mutating and ascending by group, so last() takes the highest group;
			// among rows in the same group, the one later in query order wins.
			command = commandRows.sort(false, orderBy).last()
		}

		byte[] irData = encoder.parseIrData(command['ir_data'] as String)

		return new AcSettingAcCommand(
			acSetting: acSetting, 
			origin: AcCommand.Origin.from(commandSet.origin),
			irData: irData
		)
	}

	/**
	 * The default parameters allow calls with the set only, which returns all rows; with a
	 * setting, which narrows by setting; or with a setting and key ID.
	 */
	private List<GroovyRowResult> loadCommandRows(final AcCommandSet commandSet, final AcSetting acSetting = null, final Integer keyId = null) {
		
		return jdbcHelper.withSql { Sql sql ->

			def conditions = []

			if (acSetting != null) {
			
				// An OFF setting matches on power alone, since mode and the other columns do not
				// distinguish off commands.
				if (acSetting.power == Power.OFF) {
					conditions << "power = 'OFF'"
				} else {
					conditions << "power = 'ON'"
					
					String mode = encoder.encodeMode(acSetting.mode)
					
					conditions << "mode = '" + mode + "'"
	
					// Temperature, fan speed and swing are constrained only when the setting
					// includes them, so a setting without a fan speed matches rows with any fan
					// speed.
					if (acSetting.includesTemperature()) {
						conditions << "temperature = " + acSetting.temperature
					}
	
					if (acSetting.includesFanSpeed()) {
						String fanSpeed = encoder.encodeFanSpeed(acSetting.fanSpeed)
						conditions << "fan_speed = '" + fanSpeed + "'"
					}
	
					if (acSetting.includesSwing()) {
						String swing = encoder.encodeSwing(acSetting.swing)
						conditions << "swing = '" + swing + "'"
					}
				}
			}

			if (keyId != null) {
				conditions << "key_id = " + keyId
			}

			String query = "SELECT code, power, mode, temperature, fan_speed, swing, key_id, ir_data FROM ac_setting_command WHERE code = ${commandSet.id.code}"

			if (!conditions.isEmpty()) {
				query += " AND " + conditions.join(" AND ")
			}

			return sql.rows(query)
		}
	}

	/**
	 * Keeps rows whose stored encoded values equal the setting's encoded values, using the same
	 * OFF shortcut and optional columns as loadCommandRows.
	 */
	private List<GroovyRowResult> filterCommandRows(List<GroovyRowResult> commandRows, AcSetting acSetting) {

		return commandRows.findAll {

			GroovyRowResult row ->

			if (acSetting.power == Power.OFF) {

				return row['power'] == 'OFF'
			}

			boolean ret = true

			ret &= row['power'] == 'ON'
			ret &= row['mode'] == encoder.encodeMode(acSetting.mode)

			if (acSetting.includesTemperature()) {
				// Temperature is compared as a raw value rather than encoded, matching how
				// loadCommandRows writes it into the query.
				ret &= row['temperature'] == acSetting.temperature
			}

			if (acSetting.includesFanSpeed()) {
				ret &= row['fan_speed'] == encoder.encodeFanSpeed(acSetting.fanSpeed)
			}

			if (acSetting.includesSwing()) {
				ret &= row['swing'] == encoder.encodeSwing(acSetting.swing)
			}

			return ret
		}
	}
}
