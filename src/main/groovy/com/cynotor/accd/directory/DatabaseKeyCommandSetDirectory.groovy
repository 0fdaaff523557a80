/*
 * Loads and stores key-based air-conditioner command sets and their per-key IR commands in the
 * command_set and key_command tables, through JdbcHelper.withSql and DatabaseEncoder.
 * getCommandSetByCode turns one command_set row into capabilities: an off setting plus one COOL
 * setting per temperature in the stored range. The create and update methods write first and then
 * read back through getCommandSetByCode or loadCommandRows, so their results show what the
 * database now holds. Single-key lookups run through loadCommandRows, then pickCommand, then from.
 */
package com.cynotor.accd.directory

import com.cynotor.accd.capabilities.AcCapabilities
import com.cynotor.accd.commands.AcCommand
import com.cynotor.accd.commands.AcCommandSet
import com.cynotor.accd.commands.AcCommandType
import com.cynotor.accd.commands.AcRemoteKey
import com.cynotor.accd.commands.KeyAcCommand
import com.cynotor.accd.commands.TemperatureUnit
import com.cynotor.accd.setting.AcMode
import com.cynotor.accd.setting.AcSetting
import groovy.sql.GroovyRowResult
import groovy.sql.Sql

import javax.sql.DataSource

class DatabaseKeyCommandSetDirectory {

	private final JdbcHelper jdbcHelper
	private DatabaseEncoder encoder = new DatabaseEncoder()

	DatabaseKeyCommandSetDirectory(final DataSource dataSource) {
		this.jdbcHelper = new JdbcHelper(dataSource)
	}

	AcCommandSet getCommandSetByCode(final int code) {

		final builder = AcCapabilities.builder()
		TemperatureUnit tempUnit = null
		// These locals are assigned inside the withSql closure and read after it, because the
		// closure's return value is not used.
		Integer delayBetweenCommands = null
		AcCommandSet.Origin origin = null
		Boolean dedicatedOnActive = false

		jdbcHelper.withSql {Sql sql ->
			final row = sql.firstRow(
				"""
				SELECT
					temperature_min,
					temperature_max,
					temperature_unit,
					delay_between_commands_millis,
					origin,
					dedicated_on_active
				FROM command_set WHERE
					code = ${code} AND
					command_type = ${AcCommandType.KEY.name()}
			"""
			)

			// A missing row fails fast, so no command set is built with null unit, delay or
			// origin.
			if (row == null) {
				throw new IllegalArgumentException("no key command set for code $code found")
			}

			// Temperatures are stored as strings and decoded by the encoder.
			final Integer minTemp = encoder.parseTemperature(row['temperature_min'] as String)
			final Integer maxTemp = encoder.parseTemperature(row['temperature_max'] as String)
			tempUnit = encoder.parseTemperatureUnit(row['temperature_unit'] as String)
			delayBetweenCommands = row['delay_between_commands_millis'] as Integer
			dedicatedOnActive = row['dedicated_on_active'] as boolean
			builder.withTempUnit(tempUnit)

			// The off setting is added before the cooling settings.
			builder.addAcSettings([AcSetting.off(tempUnit)])

			// IntRange is inclusive, so a stored range of 18 to 30 gives 13 COOL settings, with
			// empty lists for the last two arguments.
			final allSettings = AcCapabilities.createCartesianProduct(
				AcMode.COOL, tempUnit, new IntRange(minTemp, maxTemp), [], []
			)
			builder.addAcSettings(allSettings)

			// Enum valueOf throws if the stored origin text matches no constant.
			origin = AcCommandSet.Origin.valueOf(row['origin'] as String)
		}

		AcCommandSet.createKeyCommandSet(code, builder.build(), delayBetweenCommands, origin, dedicatedOnActive)
	}

	KeyAcCommand getPowerCommand(final AcCommandSet commandSet) {
		final commandRows = loadCommandRows(commandSet, AcRemoteKey.POWER)
		pickCommand(commandSet, AcRemoteKey.POWER, commandRows)
	}

	Collection<KeyAcCommand> getCommandTable(final AcCommandSet commandSet) {
		// Loads every key of the set, and the Set removes duplicates as KeyAcCommand equality
		// defines them.
		loadCommandRows(commandSet).collect {from(it, commandSet.origin)} as Set
	}

	AcCommandSet createKeyCommandSet(final TemperatureUnit temperatureUnit, final IntRange temperatureRange,
									 final Integer delayBetweenTwoCommandsMillis, final AcCommandSet.Origin origin) {
		def code = null
		jdbcHelper.withSql {Sql sql ->
			def tempUnit = encoder.encodeTemperatureUnit(temperatureUnit)
			def query = """
				INSERT INTO command_set (
					command_type,
					temperature_min,
					temperature_max,
					temperature_unit,
					delay_between_commands_millis,
					origin
				) VALUES (
					${AcCommandType.KEY.name()},
					${temperatureRange.fromInt},
					${temperatureRange.toInt},
					$tempUnit,
					$delayBetweenTwoCommandsMillis,
					${origin.name()}
				)
			"""
			// executeInsert returns the generated keys, and the first column of the first row
			// becomes the new command set's code.
			code = sql.executeInsert(query).first().first() as int
		}
		// Reads the row back so defaults filled in by the database show up in the result.
		getCommandSetByCode(code)
	}

	KeyAcCommand createOrUpdateKeyAcCommand(final AcCommandSet commandSet,
											final AcRemoteKey key,
											final byte... irData) {
		jdbcHelper.withSql {Sql sql ->
			def encodedIrData = encoder.encodeIrData(irData)
			// REPLACE INTO either inserts the key's IR data or overwrites the stored data, which
			// makes this method create-or-update.
			def query = """
				REPLACE INTO key_command (
					code,
					key_name,
					ir_data
				) VALUES (
					${commandSet.id.code},
					${key.name()},
					$encodedIrData
				)
			"""
			sql.executeInsert(query)
		}

		final commandRows = loadCommandRows(commandSet, key)
		pickCommand(commandSet, key, commandRows)
	}

	void deleteKeyCommandSet(final AcCommandSet commandSet) {
		// Groovy asserts are always enabled, so a non-KEY set raises an error before anything is
		// deleted.
		assert commandSet.commandType == AcCommandType.KEY
		jdbcHelper.withSql {Sql sql ->
			def deleteCommands = "DELETE FROM key_command WHERE code = ${commandSet.id.code};"

			def deleteBrandCommand = """
				DELETE FROM brand_command WHERE
					command_set_code = ${commandSet.id.code} AND
					command_set_command_type = ${commandSet.id.commandType.name()};"""

			def deleteCommandSet = """
				DELETE FROM command_set WHERE
					code = ${commandSet.id.code} AND
					command_type = ${commandSet.id.commandType.name()};
			"""

			// Rows that refer to the code are deleted before the command_set row itself.
			sql.execute(deleteCommands)
			sql.execute(deleteBrandCommand)
			sql.execute(deleteCommandSet)
		}
	}

	/**
	 * With no key given, the query returns every command of the set.
	 */
	private List<GroovyRowResult> loadCommandRows(final AcCommandSet commandSet, final AcRemoteKey key = null) {
		jdbcHelper.withSql {Sql sql ->
			def query = "SELECT ir_data, key_name FROM key_command WHERE code = ${commandSet.id.code}"
			if (key) {
				// Adding one GString to another keeps the values as bound parameters rather than
				// spliced text.
				query += " AND key_name = ${key.name()}"
			}

			sql.rows(query)
		}
	}

	private KeyAcCommand pickCommand(final AcCommandSet commandSet, final AcRemoteKey key,
									 final List<GroovyRowResult> commandRows) {

		// The matching row is found by key name, and a key with no stored row raises an error
		// instead of returning null.
		final commandRow = commandRows.find {it['key_name'] == key.name()}
		if (commandRow == null) {
			throw new IllegalArgumentException("no command for command set $commandSet and ${key.name()} key found")
		}

		from(commandRow, commandSet.origin)
	}

	private KeyAcCommand from(final GroovyRowResult commandRow, final AcCommandSet.Origin origin) {
		final AcRemoteKey key = AcRemoteKey.valueOf(commandRow['key_name'] as String)
		final byte[] irData = encoder.parseIrData(commandRow['ir_data'] as String)
		// The command-set origin is turned into a command origin with AcCommand.Origin.from.
		new KeyAcCommand(key: key, origin: AcCommand.Origin.from(origin), irData: irData)
	}
}
