/*
 * Command for one remote key, printed with its origin and IR byte count.
 */
package com.cynotor.accd.commands

class KeyAcCommand extends AcCommand {
    AcRemoteKey key

    @Override
    String toString() {
        return "$key, Origin: ${origin.name()} IR data: ${irData.length} bytes"
    }
}
