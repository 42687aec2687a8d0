/*
 * Gives each joining player the active poll's boss bar and vote buttons, because otherwise both
 * reach only players online when the poll started.
 */
package com.welrilin.pollit;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class PollJoinListener implements Listener {
    private final PollManager manager;

    public PollJoinListener(PollManager manager) {
        this.manager = manager;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        if (manager.hasActivePoll()) {
            manager.getActivePoll().addViewer(event.getPlayer());
            manager.sendVoteButtons(event.getPlayer());
        }
    }
}
