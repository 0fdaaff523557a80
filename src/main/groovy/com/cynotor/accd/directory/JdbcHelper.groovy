/*
 * Runs caller closures against resources from one DataSource and closes each resource in a finally
 * block, whether the closure returns or throws. The closure's return value is passed back and its
 * exceptions propagate. withStatement is built on withConnection: the prepared statement is closed
 * inside the connection closure, before the connection itself is closed.
 */
package com.cynotor.accd.directory

import groovy.sql.Sql

import java.sql.Connection
import java.sql.PreparedStatement

import javax.sql.DataSource

class JdbcHelper {
    /**
     * This is the only state; every call draws fresh resources from it, so nothing is held open
     * between calls.
     */
    private DataSource dataSource

    JdbcHelper(DataSource dataSource) {
        this.dataSource = dataSource
    }

    /**
     * Executes code block closure with Sql instance and then closes it.
     * @param closure code block closure with single Sql parameter.
     * @return return value of code block closure.
     */
    def withSql(Closure closure) {
        // Sql is closed in finally, so a closure that throws still releases it.
        def sql = new Sql(dataSource)
        def returnValue

        try {
            returnValue = closure(sql)
        } finally {
            sql.close()
        }

        returnValue
    }

    /**
     * Executes code block closure with Connection instance and then closes the connection to data source.
     * @param closure closure code block closure with single Connection parameter.
     * @return return value of code block closure.
     */
    def withConnection(Closure closure) {
        // Starting at null lets the finally block skip close when getConnection itself throws.
        Connection connection = null
        def returnValue

        try {
            connection = dataSource.getConnection()
            returnValue = closure(connection)
        } finally {
            if (connection != null) {
                connection.close()
            }
        }

        returnValue
    }

    /**
     * Executes code closure with PreparedStatement and then closes it.
     * @param sql sql statement string.
     * @param closure closure code block closure with single PreparedStatement parameter.
     * @return return value of code block closure.
     */
    def withStatement(String sql, Closure closure) {
        // Because of the nesting, the statement closes before withConnection's finally closes the
        // connection.
        withConnection { Connection con ->
            PreparedStatement statement = null
            def returnValue

            try {
                statement = con.prepareStatement(sql)
                returnValue = closure(statement)
            } finally {
                if (statement != null) {
                    statement.close()
                }
            }

            // This value becomes withConnection's return value and therefore withStatement's
            // result.
            returnValue
        }
    }
}
