/*
 * Plugin entry point: creates the one PollManager, shares it with the /poll command and the join
 * listener, and ends any running poll on disable.
 */
package com.welrilin.pollit;

import org.bukkit.plugin.java.JavaPlugin;

public final class PollIt extends JavaPlugin {
    private PollManager pollManager;

    @Override
    public void onEnable() {
        // Writes the default config.yml when none exists, so the poll duration can be read from
        // it.
        saveDefaultConfig();

        pollManager = new PollManager(this);

        getCommand("poll").setExecutor(new PollCommand(pollManager));
        getServer().getPluginManager().registerEvents(new PollJoinListener(pollManager), this);
    }

    @Override
    public void onDisable() {
        if (pollManager != null) {
            pollManager.forceEndPoll();
        }
    }
}
