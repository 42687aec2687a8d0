// Stand-in: no registry here serves the Paper API. Only what PollIt calls.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

public interface CommandSender extends Audience {
    boolean isOp();

    boolean hasPermission(String permission);
}
