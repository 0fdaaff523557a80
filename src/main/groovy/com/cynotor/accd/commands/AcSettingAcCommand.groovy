/*
 * Command carrying an AC setting; its text shows the setting, origin name and IR byte count.
 */
package com.cynotor.accd.commands

import com.cynotor.accd.setting.AcSetting

class AcSettingAcCommand extends AcCommand {
    AcSetting acSetting

    @Override
    String toString() {
        "$acSetting, Origin: ${origin.name()} IR data: ${irData.length} bytes"
    }
}
