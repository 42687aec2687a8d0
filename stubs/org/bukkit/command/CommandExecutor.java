// Stand-in: no registry here serves the Paper API. Only what PollIt calls.
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
