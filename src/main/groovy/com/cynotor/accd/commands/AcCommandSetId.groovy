/*
 * Identifies a command set by a command type paired with an integer code, with one factory for KEY
 * and one for AC_SETTING. Equality and the hash both use those two fields, so instances work as
 * map or set keys.
 */
package com.cynotor.accd.commands

class AcCommandSetId implements Serializable {
    private static final long serialVersionUID = 1L
    AcCommandType commandType
    int code

    static AcCommandSetId key(int code) {
        return new AcCommandSetId(code: code, commandType: AcCommandType.KEY)
    }

    static AcCommandSetId acSetting(int code) {
        return new AcCommandSetId(code: code, commandType: AcCommandType.AC_SETTING)
    }

    @Override
    boolean equals(Object o) {
        if (this.is(o)) {
            return true
        }
        if (getClass() != o?.class) {
            return false
        }
        AcCommandSetId that = (AcCommandSetId) o
        if (code != that.code) {
            return false
        }
        if (commandType != that.commandType) {
            return false
        }
        return true
    }

    @Override
    int hashCode() {
        // Two instances with the same type and code always get the same hash.
        return 31 * commandType.hashCode() + code
    }

    @Override
    String toString() {
        return "${commandType.shortName}-${code}"
    }
}
