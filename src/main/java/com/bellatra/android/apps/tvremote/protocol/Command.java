package com.bellatra.android.apps.tvremote.protocol;

/**
 * An operation over the Anymote protocol that is sent through an
 * {@link ICommandSender}.
 */
public interface Command {

  /**
   * Executes the command using the given sender.
   */
  void execute(ICommandSender sender);
}
