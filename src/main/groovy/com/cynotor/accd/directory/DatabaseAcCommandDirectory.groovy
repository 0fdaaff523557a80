/*
 * Reads and edits air-conditioner command sets and manufacturers held in a relational database.
 * Manufacturer lookups, command-set id listing, origin changes and brand links run here directly
 * through the JDBC helper on the brand, command_set and brand_command tables. Everything that
 * depends on how a set encodes its commands is dispatched by switching on KEY or AC_SETTING to one
 * of two delegate directories built over the same data source. Lookups for any other command type
 * return null, and deletes for one do nothing. changeCommandSetOrigin writes first and then
 * re-reads through getCommandSet, so callers get the stored state back.
 */
package com.cynotor.accd.directory

import com.cynotor.accd.AcCommandDirectory
import com.cynotor.accd.AcCommandSetDirectory
import com.cynotor.accd.AcManufacturerDirectory
import com.cynotor.accd.AcSettingCommandNotFoundInCommandSetException
import com.cynotor.accd.commands.AcCommand
import com.cynotor.accd.commands.AcCommandSet
import com.cynotor.accd.commands.AcCommandSetId
import com.cynotor.accd.commands.AcCommandType
import com.cynotor.accd.commands.AcRemoteKey
import com.cynotor.accd.commands.AcSettingAcCommand
import com.cynotor.accd.commands.KeyAcCommand
import com.cynotor.accd.commands.TemperatureUnit
import com.cynotor.accd.manufacturers.Manufacturer
import com.cynotor.accd.setting.AcMode
import com.cynotor.accd.setting.AcSetting

import groovy.sql.Sql

import javax.sql.DataSource

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Facade that forwards to the proper other data source implementation based on the command type in question.
 */
class DatabaseAcCommandDirectory implements AcCommandDirectory, AcManufacturerDirectory, AcCommandSetDirectory {

	/**
	 * Runs the queries this class issues itself, each inside a closure that receives a Groovy Sql.
	 */
	private final JdbcHelper jdbcHelper
	private final DatabaseAcSettingCommandSetDirectory acSettingCommandSetDirectory
	private final DatabaseKeyCommandSetDirectory keyCommandSetDirectory
	/**
	 * Turns a TemperatureUnit into the value stored in command_set.temperature_unit, used only by
	 * the temperature filter in listCommandSetIds.
	 */
	private DatabaseEncoder encoder

	private static final Logger log = LoggerFactory.getLogger(DatabaseAcCommandDirectory)

	/**
	 * The helper and both delegates share the one DataSource, so every query goes to the same
	 * database.
	 */
	DatabaseAcCommandDirectory(DataSource dataSource) {
		this.jdbcHelper = new JdbcHelper(dataSource)
		this.@acSettingCommandSetDirectory = new DatabaseAcSettingCommandSetDirectory(dataSource)
		this.@keyCommandSetDirectory = new DatabaseKeyCommandSetDirectory(dataSource)
		this.encoder = new DatabaseEncoder()
	}

	//<editor-fold desc="AC manufacturer directory">
	@Override
	Manufacturer getManufacturer(int id) throws IllegalArgumentException {
		// The interpolated id in the GString is bound by Groovy Sql as a query parameter, not
		// pasted into the text.
		return this.jdbcHelper.withSql { Sql sql ->
			def row = sql.firstRow "SELECT id, name FROM brand WHERE id = $id"
			// An unknown id is reported by exception rather than by returning null.
			if (row == null) {
				throw new IllegalArgumentException("no manufacturer for ID $id found")
			}

			new Manufacturer(row['id'], row['name'])
		}
	}

	@Override
	Collection<Manufacturer> listManufacturers() {
		// An empty brand table yields an empty list.
		return this.jdbcHelper.withSql { Sql sql ->
			def rows = sql.rows "SELECT id, name FROM brand"
			rows.collect {
				new Manufacturer(it['id'], it['name'])
			}
		}
	}
	//</editor-fold>

	//<editor-fold desc="AC command directory">
	@Override
	AcCommandSet getCommandSet(int code, AcCommandType commandType) throws IllegalArgumentException {
		// A command type that is neither KEY nor AC_SETTING, including null, falls through to the
		// default and yields null.
		switch (commandType) {
			case AcCommandType.KEY:
				return this.@keyCommandSetDirectory.getCommandSetByCode(code)
			case AcCommandType.AC_SETTING:
				return this.@acSettingCommandSetDirectory.getCommandSetByCode(code)
			default:
				return null
		}
	}

	@Override
	AcCommandSet getCommandSet(AcCommandSetId id) {
		// Splits the id into code and type and reuses the two-argument lookup, so both overloads
		// dispatch the same way.
		return getCommandSet(id.code, id.commandType)
	}

	@Override
	Collection<AcCommandSetId> listCommandSetIds(CommandSetFilter commandSetFilter = new CommandSetFilter()) {
		return this.jdbcHelper.withSql { Sql sql ->
			// create WHERE clauses from attributes
			def query = '''
				SELECT command_set.code AS code, command_set.command_type AS command_type
				FROM command_set
				  LEFT OUTER JOIN brand_command ON brand_command.command_set_code = command_set.code
				                              AND brand_command.command_set_command_type = command_set.command_type'''
			// Each non-empty filter attribute adds one clause, and a null or empty attribute adds
			// none by Groovy truth.
			def whereClauses = []
			if (commandSetFilter.manufacturers) {
				// Manufacturers with ids 3 and 7 produce "brand_command.brand_id IN (3, 7)".
				whereClauses << 'brand_command.brand_id IN (' + commandSetFilter.manufacturers.collect { it.id }.join(', ') + ')'
			}
			if (commandSetFilter.acCommandTypes) {
				// Enum names are quoted so they compare as strings, for example
				// "command_set.command_type IN ('KEY')".
				whereClauses << 'command_set.command_type IN (' + commandSetFilter.acCommandTypes.collect { "'${it.name()}'" }.join(', ') + ')'
			}
			if (commandSetFilter.origins) {
				whereClauses << 'command_set.origin IN (' + commandSetFilter.origins.collect { "'${it.name()}'" }.join(', ') + ')'
			}
			if (commandSetFilter.temperatureUnits) {
				whereClauses << 'command_set.temperature_unit IN (' + commandSetFilter.temperatureUnits.collect { "'${encoder.encodeTemperatureUnit(it)}'" }.join(', ') + ')'
			}

			// add WHERE clauses, if any
			if (!whereClauses.isEmpty()) {
				// Clauses are ANDed, so a set must match every given attribute; with no filter the
				// whole table is listed. Because query is a plain String built by concatenation,
				// the IN lists are written into the SQL text, not bound as parameters.
				query += " WHERE ${whereClauses.join(' AND ')}"
			}

			// all queried columns must either be in an aggregate function or in the GROUP BY clause
			query += ' GROUP BY code, command_type'

			// The outer join gives one row per brand link, so grouping turns a set linked to two
			// brands into a single id. Sets with no brand still appear unless a manufacturer
			// filter is set, since their NULL brand_id fails the IN test.
			def rows = sql.rows(query.toString())
			// valueOf throws IllegalArgumentException if a stored command_type is not an
			// AcCommandType name.
			rows.collect { new AcCommandSetId(code: it['code'] as int, commandType: AcCommandType.valueOf(it['command_type'])) }
		}
	}

	@Override
	AcCommand getOffCommand(AcCommandSet commandSet) {
		switch (commandSet.commandType) {
			// key command sets switch the AC off with the power button
			case AcCommandType.KEY:
				// For KEY sets this returns the same power command as getDefaultOnCommand, since
				// one key toggles both ways.
				return this.@keyCommandSetDirectory.getPowerCommand(commandSet)
			// AC setting command sets have a command for the "OFF" setting
			case AcCommandType.AC_SETTING:
				return this.@acSettingCommandSetDirectory.getOffCommand(commandSet)
			default:
				return null
		}
	}

	@Override
	AcCommand getDefaultOnCommand(AcCommandSet commandSet) {
		switch (commandSet.commandType) {
		// key command sets switch the AC on with the power button
			case AcCommandType.KEY:
				return this.@keyCommandSetDirectory.getPowerCommand(commandSet)
		// AC setting command sets have a command for the default "ON" setting
			case AcCommandType.AC_SETTING:
				return this.@acSettingCommandSetDirectory.getDefaultOnCommand(commandSet)
			default:
				return null
		}
	}

	@Override
	AcCommand getCommandForAcSetting(AcCommandSet commandSet, AcSetting setting) throws AcSettingCommandNotFoundInCommandSetException, IllegalArgumentException {
		// Key sets have no per-setting commands, so only AC_SETTING sets are accepted here.
		if (commandSet.commandType != AcCommandType.AC_SETTING) {
			throw new IllegalArgumentException("finding a command for an AC setting is only valid for ${AcCommandType.AC_SETTING} command sets, but received $commandSet")
		}
		return this.@acSettingCommandSetDirectory.getCommandForSetting(commandSet, setting)
	}

	@Override
	Collection<AcCommand> getCommandTable(AcCommandSet commandSet) {
		switch (commandSet.commandType) {
			case AcCommandType.KEY:
				return this.@keyCommandSetDirectory.getCommandTable(commandSet)
			case AcCommandType.AC_SETTING:
				return this.@acSettingCommandSetDirectory.getCommandTable(commandSet)
			default:
				return null
		}
	}

	@Override
	AcCommandSet createKeyCommandSet(TemperatureUnit temperatureUnit, IntRange temperatureRange, Integer delayBetweenTwoCommandsMillis, AcCommandSet.Origin origin) {
		return this.keyCommandSetDirectory.createKeyCommandSet(temperatureUnit, temperatureRange, delayBetweenTwoCommandsMillis, origin)
	}

	@Override
	KeyAcCommand createOrUpdateKeyAcCommand(AcCommandSet commandSet, AcRemoteKey key, byte... irData) {
		return this.keyCommandSetDirectory.createOrUpdateKeyAcCommand(commandSet, key, irData)
	}

	@Override
	AcCommandSet createAcSettingCommandSet(TemperatureUnit temperatureUnit, AcCommandSet.Origin origin, boolean dedicatedOnActive = false) {
		return this.acSettingCommandSetDirectory.createAcSettingCommandSet(temperatureUnit, origin, dedicatedOnActive)
	}

	@Override
	AcSettingAcCommand createOrUpdateAcSettingAcCommand(AcCommandSet commandSet, AcSetting acSetting, AcRemoteKey key, byte... irData) {
		return this.acSettingCommandSetDirectory.createOrUpdateAcSettingAcCommand(commandSet, acSetting, key, irData)
	}

	@Override
	void deleteAcSettingAcCommands(AcCommandSet commandSet, AcMode mode) {
		this.acSettingCommandSetDirectory.deleteAcSettingAcCommands(commandSet, mode)
	}

	@Override
	AcCommandSet changeCommandSetOrigin(AcCommandSet commandSet, AcCommandSet.Origin origin) {
		// The GString values are bound as parameters; the updated row count is ignored.
		this.jdbcHelper.withSql { Sql sql ->
			def query = """
				UPDATE command_set SET origin = ${origin.name()} WHERE
					code = ${commandSet.id.code} AND
					command_type = ${commandSet.id.commandType.name()}
			"""
			sql.executeUpdate query
		}

		// Re-reads through the delegate, so the result carries the new origin only if a row
		// matched code and type.
		return getCommandSet(commandSet.id)
	}

	@Override
	Collection<Manufacturer> listManufacturers(AcCommandSetId commandSetId) {
		// The result is turned into a Set, so duplicate link rows collapse as far as Manufacturer
		// equality allows.
		return this.jdbcHelper.withSql { Sql sql ->
			def rows = sql.rows """
				SELECT brand.id, brand.name
				FROM brand
				  INNER JOIN brand_command ON brand.id = brand_command.brand_id
				WHERE brand_command.command_set_code = ${commandSetId.code}
				AND brand_command.command_set_command_type = ${commandSetId.commandType.name()}"""

			rows.collect {
				new Manufacturer(it['id'] as Integer, it['name'] as String)
			}
		} as Set
	}

	@Override
	void assignCommandSetToManufacturer(AcCommandSet commandSet, Manufacturer manufacturer) {
		// Adds one brand_command link with a fixed rank of 1; this code does not check for an
		// existing link, so a repeated call depends on the table's constraints.
		this.jdbcHelper.withSql { Sql sql ->
			def query = """
				INSERT INTO brand_command (
					brand_id,
					command_set_code,
					command_set_command_type,
					rank
				) VALUES (
					${manufacturer.id},
					${commandSet.id.code},
					${commandSet.id.commandType.name()},
					1
				)
			"""
			sql.executeInsert query
		}
	}
	//</editor-fold>

	@Override
	void deleteCommandSet(AcCommandSet commandSet) {
		// There is no default branch, so a set of any other command type is left untouched.
		switch (commandSet.commandType) {
			case AcCommandType.KEY:
				this.@keyCommandSetDirectory.deleteKeyCommandSet(commandSet)
				break

			case AcCommandType.AC_SETTING:
				this.@acSettingCommandSetDirectory.deleteAcSettingCommandSet(commandSet)
				break
		}
	}
}
