/*
 * A stored command set: its id, the capabilities it has commands for, its origin, the delay
 * between two commands of a key set and whether a dedicated on command is active. The two
 * factories build the id of the matching command type.
 */
package com.cynotor.accd.commands

import com.cynotor.accd.capabilities.AcCapabilities

class AcCommandSet implements Serializable {
    private static final long serialVersionUID = 1L

    /**
     * A command set is either official or unofficial (custom created).
     */
    enum Origin {
        OFFICIAL, UNOFFICIAL
    }

    AcCommandSetId id
    AcCapabilities capabilities
    Origin origin
    Integer delayBetweenCommandsMillis
    Boolean dedicatedOnActive

    AcCommandType getCommandType() {
        id.commandType
    }

    static AcCommandSet createKeyCommandSet(int code, AcCapabilities capabilities, Integer delayBetweenCommandsMillis,
                                            Origin origin, Boolean dedicatedOnActive) {
        new AcCommandSet(id: AcCommandSetId.key(code), capabilities: capabilities,
                delayBetweenCommandsMillis: delayBetweenCommandsMillis, origin: origin, dedicatedOnActive: dedicatedOnActive)
    }

    static AcCommandSet createAcSettingCommandSet(int code, AcCapabilities capabilities, Origin origin, Boolean dedicatedOnActive) {
        new AcCommandSet(id: AcCommandSetId.acSetting(code), capabilities: capabilities,
                origin: origin, dedicatedOnActive: dedicatedOnActive)
    }

    @Override
    String toString() {
        "$id (${origin}): $capabilities"
    }
}
