// Stand-in: no registry here serves the Paper API. Only what PollIt calls.
package org.bukkit.entity;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
    private final String name;
    private final UUID uuid = UUID.randomUUID();
    private final boolean op;
    private final Set<String> permissions;
    private final PrintStream out;
    /** The boss bars this player sees now, for the console's bar command. */
    public final List<BossBar> bars = new ArrayList<>();

    public Player(String name, boolean op, Set<String> permissions, PrintStream out) {
        this.name = name;
        this.op = op;
        this.permissions = permissions;
        this.out = out;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    @Override
    public boolean hasPermission(String permission) {
        // Only the names given at join count here, whereas Bukkit also grants an operator every
        // permission whose default is op.
        return permissions.contains(permission);
    }

    @Override
    public void sendMessage(Component message) {
        out.println("[" + name + "] " + Server.plain(message));
    }

    @Override
    public void showBossBar(BossBar bar) {
        bars.add(bar);
        out.println("[" + name + "] bar shown: " + Server.plain(bar.name()));
    }

    @Override
    public void hideBossBar(BossBar bar) {
        bars.remove(bar);
        out.println("[" + name + "] bar hidden: " + Server.plain(bar.name()));
    }
}
