/*
 * The three kinds of command set; shortName is the prefix an AcCommandSetId prints.
 */
package com.cynotor.accd.commands

enum AcCommandType {
    KEY('K'),
    AC_SETTING('S'),
    RAW('R')

    final String shortName

    AcCommandType(String shortName) {
        this.shortName = shortName
    }
}
