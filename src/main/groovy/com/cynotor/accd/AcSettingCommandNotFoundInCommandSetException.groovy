/*
 * Signals that a command set has no command for an AC setting, keeping both as final fields so a
 * handler can report which lookup failed.
 */
package com.cynotor.accd

import com.cynotor.accd.commands.AcCommandSet
import com.cynotor.accd.setting.AcSetting

class AcSettingCommandNotFoundInCommandSetException extends IllegalStateException {

    final AcCommandSet commandSet
    final AcSetting acSetting

    AcSettingCommandNotFoundInCommandSetException(String errorMessage, AcCommandSet commandSet, AcSetting acSetting) {
        super(errorMessage)
        this.commandSet = commandSet
        this.acSetting = acSetting
    }
}
