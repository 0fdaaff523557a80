/*
 * Test helper: the MariaDB DataSource from ACCD_DB_URL, ACCD_DB_USER and ACCD_DB_PASSWORD, with
 * schema.sql applied and every table emptied.
 */
package com.cynotor.accd.directory

import groovy.sql.Sql
import org.mariadb.jdbc.MariaDbDataSource

import javax.sql.DataSource

class TestDatabase {
    static DataSource emptyDatabase() {
        def env = System.getenv()
        def dataSource = new MariaDbDataSource(env.ACCD_DB_URL ?: 'jdbc:mariadb://localhost:3306/accd')
        dataSource.user = env.ACCD_DB_USER ?: 'accd'
        dataSource.password = env.ACCD_DB_PASSWORD ?: 'accd'
        def sql = new Sql(dataSource)
        TestDatabase.getResource('/schema.sql').text.split(';').findAll { it.trim() }.each { sql.execute(it) }
        ['brand', 'command_set', 'brand_command', 'key_command', 'ac_setting_command'].each { sql.execute('TRUNCATE TABLE ' + it) }
        sql.close()
        dataSource
    }
}
