/*
 * Checks that JdbcHelper closes the connection, statement or Sql it opens once the closure ends,
 * whether it returns or throws. A DataSource made from a map hands out real connections and
 * records each one, so the tests can count and inspect them afterwards.
 */
package com.cynotor.accd.directory

import groovy.sql.Sql
import org.junit.jupiter.api.Test

import javax.sql.DataSource
import java.sql.Connection
import java.sql.PreparedStatement

import static org.junit.jupiter.api.Assertions.assertThrows

class JdbcHelperTest {
    List<Connection> opened = []
    DataSource real = TestDatabase.emptyDatabase()
    /**
     * Each getConnection call opens a real connection, keeps it in opened and returns it.
     */
    JdbcHelper helper = new JdbcHelper([getConnection: { -> opened << real.getConnection(); opened.last() }] as DataSource)

    @Test
    void resourcesAreClosedAfterTheClosureReturns() {
        // The closure's result comes back from withSql. With cacheStatements set, the connection
        // stays open until the Sql is closed.
        assert helper.withSql { Sql sql -> sql.cacheStatements = true; sql.firstRow('SELECT 7 AS n').n } == 7
        PreparedStatement statement = null
        assert helper.withStatement('SELECT 8') { statement = it; it.executeQuery().with { next(); getInt(1) } } == 8
        assert statement.isClosed()
        // One connection per helper call, and each is closed afterwards.
        assert opened.size() == 2 && opened.every { it.isClosed() }
    }

    @Test
    void resourcesAreClosedWhenTheClosureThrows() {
        // cached statements keep the Sql's connection open until the Sql is closed
        assertThrows(IllegalStateException) { helper.withSql { Sql sql -> sql.cacheStatements = true; sql.firstRow('SELECT 1'); throw new IllegalStateException() } }
        assertThrows(IllegalStateException) { helper.withConnection { throw new IllegalStateException() } }
        PreparedStatement statement = null
        assertThrows(IllegalStateException) { helper.withStatement('SELECT 1') { statement = it; throw new IllegalStateException() } }
        assert statement.isClosed()
        // Three failing calls opened three connections, and the throw left none of them open.
        assert opened.size() == 3 && opened.every { it.isClosed() }
    }
}
