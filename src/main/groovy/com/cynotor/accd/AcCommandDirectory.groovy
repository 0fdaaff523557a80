/*
 * Defines the contract for reading and editing the commands stored under a command set. It offers
 * lookups for the off command, a default on command and the command matching one AC setting, a
 * listing of all commands, create-or-update writes keyed by remote key or by setting, and a bulk
 * delete by mode. Every method takes the command set first, so an implementation resolves that set
 * before it touches any of its commands. Failures surface as unchecked exceptions: an unknown set
 * gives IllegalArgumentException, and a set of the wrong command type gives IllegalStateException.
 */
package com.cynotor.accd

import com.cynotor.accd.commands.AcCommand
import com.cynotor.accd.commands.AcCommandSet
import com.cynotor.accd.commands.AcRemoteKey
import com.cynotor.accd.commands.AcSettingAcCommand
import com.cynotor.accd.commands.KeyAcCommand
import com.cynotor.accd.setting.AcMode
import com.cynotor.accd.setting.AcSetting

/**
 * An AcCommandDirectory holds all {@link AcCommand}s for a generic {@link AcCommandSet}.
 * It is basically tied to one of the three {@link AcCommandSet} types that exist (see {@link AcCommandType}).
 *
 * <ol>
 *     <li> {@link com.cynotor.accd.commands.KeyAcCommand}</li>
 *     <li> {@link com.cynotor.accd.commands.AcSettingAcCommand}</li>
 *     <li> {@link com.cynotor.accd.commands.RawAcCommand}</li>
 * </ol>
 *
 * <p>With {@link com.cynotor.accd.commands.KeyAcCommand} and {@link com.cynotor.accd.commands.AcSettingAcCommand}
 * we have basically a predefined number of {@link AcRemoteKey}s and combinations of {@link AcSetting}s.
 * It is easy to create/update/delete the existing {@link AcCommand}s.
 */
public interface AcCommandDirectory {

    /**
     * Retrieve the command to turn the device for a commandSet off.
     * @param commandSet
     * @return (Off-)Command to turn the device off
     *
     * @throws IllegalArgumentException in case no such command could be found.
     */
    AcCommand getOffCommand(AcCommandSet commandSet)

    /**
     * Get the default (probably arbitrary) On-Command for a CommandSet.
     *
     * @param commandSet
     * @return The On-Command
     *
     * @throws IllegalArgumentException in case the command set is not supported.
     */
    AcCommand getDefaultOnCommand(AcCommandSet commandSet)

    /**
     * Get the command for a specific AC setting
     *
     * Only available for Command Types:
     *      {@AcCommandType.ACSETTING}
     *
     * <p>Both listed exceptions are unchecked, so the throws clause only documents them.
     * AcSettingCommandNotFoundInCommandSetException extends IllegalStateException, the
     * same type raised when the set is not of the setting type. A caller that must tell a
     * missing setting apart from a wrong set type has to catch the subclass before
     * IllegalStateException. It can then read the failing commandSet and acSetting from
     * the exception's fields.
     *
     * @param commandSet
     * @param acSetting
     * @return The command associated with the {@code acSetting}
     * @throws IllegalArgumentException in case the commandSet is not available in the directory.
     * @throws IllegalStateException in case the commandSet does not match type {@AcCommandType.ACSETTING}
     * @throws AcSettingCommandNotFoundInCommandSetException in case no command was found for {@code acSetting}
     */
    AcCommand getCommandForAcSetting(AcCommandSet commandSet, AcSetting acSetting)
            throws AcSettingCommandNotFoundInCommandSetException, IllegalArgumentException

    /**
     * Get a list of all commands currently active in the set.
     *
     * @param commandSet
     * @return List of {@code AcCommand}
     * @throws IllegalArgumentException  in case the commandSet is not available in the directory.
     */
    Collection<AcCommand> getCommandTable(AcCommandSet commandSet)

    /**
     * create or update an already existing command for an {@link AcRemoteKey} with a remote command.
     *
     * @param commandSet
     * @param key
     * @param remoteCommand
     *
     * @return The newly created command
     * @throws IllegalArgumentException  in case the commandSet is not available in the directory.
     * @throws IllegalStateException in case the commandSet does not match type {@AcCommandType.KEY}
     */
    KeyAcCommand createOrUpdateKeyAcCommand(AcCommandSet commandSet, AcRemoteKey key, byte... remoteCommand)

    /**
     * create or update an already existing command for an {@link AcSetting} with a remote command.
     *
     * @param commandSet
     * @param acSetting
     * @param akey
     * @param remoteCommand
     *
     * @return The newly created command
     * @throws IllegalArgumentException  in case the commandSet is not available in the directory.
     * @throws IllegalStateException in case the commandSet does not match type {@AcCommandType.ACSETTING}
     */
    AcSettingAcCommand createOrUpdateAcSettingAcCommand(AcCommandSet commandSet, AcSetting acSetting, AcRemoteKey akey, byte... remoteCommand)

    /**
     * Delete all AcSettingAcCommands for a specific AcMode.
     *
     * @param commandSet
     * @param ac_mode
     */
    void deleteAcSettingAcCommands(AcCommandSet commandSet, AcMode ac_mode)

}
