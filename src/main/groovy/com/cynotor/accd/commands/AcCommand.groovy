/*
 * Base of the commands a command set holds: the IR data to send and the origin of its set.
 */
package com.cynotor.accd.commands

abstract class AcCommand implements Serializable {
    private static final long serialVersionUID = 1L

    Origin origin
    byte[] irData

    enum Origin {
        OFFICIAL, UNOFFICIAL

        static Origin from(AcCommandSet.Origin origin) {
            valueOf(origin.name())
        }
    }
}
