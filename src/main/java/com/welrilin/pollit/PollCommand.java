/*
 * Handles /poll. A first argument of "vote" or "end" picks that action, and anything else is read
 * as a new poll written as three bracketed parts. Starting and ending are open to operators,
 * holders of pollit.admin and non-player senders, while voting is for players only. Each path
 * passes work to PollManager or the active Poll and replies in chat.
 */
package com.welrilin.pollit;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class PollCommand implements CommandExecutor {
    /**
     * Captures the text inside one pair of square brackets with no brackets nested inside; "[]"
     * matches nothing because at least one character is required.
     */
    private static final Pattern BRACKET_PATTERN = Pattern.compile("\\[([^\\[\\]]+)\\]");

    private final PollManager manager;

    public PollCommand(PollManager manager) {
        this.manager = manager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Every branch returns true, so Bukkit never prints the plugin.yml usage line; usage text
        // is sent here instead.
        if (args.length == 0) {
            sendUsage(sender);
            return true;
        }

        // Lower-cased, so "VOTE" also works; a new poll's first argument starts with "[", so it
        // never equals "vote" or "end".
        String sub = args[0].toLowerCase();
        if (sub.equals("vote")) {
            return handleVote(sender, args);
        }
        if (sub.equals("end")) {
            return handleEnd(sender);
        }
        // Anything else is treated as the start of a poll: [question] [option1] [option2]
        return handleCreate(sender, args);
    }

    private boolean handleCreate(CommandSender sender, String[] args) {
        if (!isAuthorized(sender)) {
            sender.sendMessage(Component.text("Only operators can start a poll.", NamedTextColor.RED));
            return true;
        }

        // Rejoining lets a bracketed part hold spaces: args "[Best", "color?]", "[Red]", "[Blue]"
        // join to "[Best color?] [Red] [Blue]" and give "Best color?", "Red" and "Blue".
        String joined = String.join(" ", args);
        List<String> parts = new ArrayList<>();
        Matcher matcher = BRACKET_PATTERN.matcher(joined);
        while (matcher.find()) {
            parts.add(matcher.group(1).trim());
        }

        if (parts.size() < 3) {
            sendUsage(sender);
            return true;
        }

        // Bracketed groups after the third are ignored.
        manager.startPoll(parts.get(0), parts.get(1), parts.get(2));
        sender.sendMessage(Component.text("Poll started.", NamedTextColor.GREEN));
        return true;
    }

    private boolean handleVote(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(Component.text("Only players can vote.", NamedTextColor.RED));
            return true;
        }
        if (!manager.hasActivePoll()) {
            player.sendMessage(Component.text("There's no active poll right now.", NamedTextColor.RED));
            return true;
        }
        if (args.length < 2) {
            player.sendMessage(Component.text("Usage: /poll vote <1|2>", NamedTextColor.RED));
            return true;
        }

        int option;
        try {
            option = Integer.parseInt(args[1]);
        } catch (NumberFormatException e) {
            player.sendMessage(Component.text("Usage: /poll vote <1|2>", NamedTextColor.RED));
            return true;
        }

        // Poll.vote returns false for any number but 1 or 2, so "3" gets the usage line, while "1"
        // or "2" records or replaces the player's vote.
        if (manager.getActivePoll().vote(player, option)) {
            player.sendMessage(Component.text("Vote cast.", NamedTextColor.GREEN));
        } else {
            player.sendMessage(Component.text("Usage: /poll vote <1|2>", NamedTextColor.RED));
        }
        return true;
    }

    private boolean handleEnd(CommandSender sender) {
        if (!isAuthorized(sender)) {
            sender.sendMessage(Component.text("Only operators can end a poll.", NamedTextColor.RED));
            return true;
        }
        if (!manager.hasActivePoll()) {
            sender.sendMessage(Component.text("There's no active poll right now.", NamedTextColor.RED));
            return true;
        }
        // The timer is not cancelled here; its next run finds no active poll and cancels itself.
        manager.endPoll();
        return true;
    }

    private boolean isAuthorized(CommandSender sender) {
        // Console and command blocks are never refused.
        if (!(sender instanceof Player)) {
            return true;
        }
        return sender.isOp() || sender.hasPermission("pollit.admin");
    }

    private void sendUsage(CommandSender sender) {
        sender.sendMessage(Component.text("Usage: /poll [question] [option1] [option2]", NamedTextColor.YELLOW));
        sender.sendMessage(Component.text("       /poll vote <1|2>", NamedTextColor.YELLOW));
        sender.sendMessage(Component.text("       /poll end", NamedTextColor.YELLOW));
    }
}
