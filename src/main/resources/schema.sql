-- The tables that accd reads and writes, for MariaDB. The brand table is filled from outside.
CREATE TABLE IF NOT EXISTS brand (
    id INT NOT NULL PRIMARY KEY,
    name VARCHAR(255) NOT NULL
);

CREATE TABLE IF NOT EXISTS command_set (
    code INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    command_type VARCHAR(20) NOT NULL,
    temperature_min INT NULL,
    temperature_max INT NULL,
    temperature_unit CHAR(1) NULL,
    delay_between_commands_millis INT NULL,
    origin VARCHAR(20) NOT NULL,
    dedicated_on_active BOOLEAN NOT NULL DEFAULT FALSE
);

CREATE TABLE IF NOT EXISTS brand_command (
    brand_id INT NOT NULL,
    command_set_code INT NOT NULL,
    command_set_command_type VARCHAR(20) NOT NULL,
    rank INT NOT NULL
);

CREATE TABLE IF NOT EXISTS key_command (
    code INT NOT NULL,
    key_name VARCHAR(20) NOT NULL,
    ir_data TEXT NOT NULL,
    PRIMARY KEY (code, key_name)
);

CREATE TABLE IF NOT EXISTS ac_setting_command (
    code INT NOT NULL,
    power VARCHAR(10) NOT NULL,
    mode VARCHAR(10) NULL,
    temperature INT NULL,
    fan_speed VARCHAR(10) NULL,
    swing VARCHAR(10) NULL,
    key_id INT NULL,
    ir_data TEXT NOT NULL
);
