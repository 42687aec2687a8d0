/*
 * Runs at most one poll at a time. startPoll ends any current poll, creates a Poll, sends everyone
 * clickable vote buttons and starts a repeating timer that ticks it. When the time runs out, or
 * /poll end or plugin disable calls in, endPoll counts the votes, broadcasts the result and the
 * winner, hides the bar and clears activePoll. The command and join handlers check hasActivePoll
 * before acting.
 */
package com.welrilin.pollit;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class PollManager {
    private final PollIt plugin;
    private Poll activePoll;
    /**
     * Handle of the repeating timer, kept so forceEndPoll can cancel it.
     */
    private BukkitTask task;

    public PollManager(PollIt plugin) {
        this.plugin = plugin;
    }

    public boolean hasActivePoll() {
        return activePoll != null;
    }

    public Poll getActivePoll() {
        return activePoll;
    }

    public void startPoll(String question, String option1, String option2) {
        // Also stops a timer left over from a poll ended with /poll end.
        forceEndPoll();

        // Falls back to 30 seconds when the key is missing from the config.
        int duration = plugin.getConfig().getInt("poll-duration-seconds", 30);
        activePoll = new Poll(question, option1, option2, duration);

        for (Player player : Bukkit.getOnlinePlayers()) {
            sendVoteButtons(player);
        }

        // First run after 20 ticks and then every 20 ticks, so with the default of 30 the poll
        // ends on the 30th run.
        task = new BukkitRunnable() {
            @Override
            public void run() {
                // activePoll is null when the poll was ended by command, so the timer stops itself
                // here.
                if (activePoll == null) {
                    cancel();
                    return;
                }
                activePoll.tick();
                if (activePoll.isOver()) {
                    endPoll();
                    cancel();
                }
            }
        }.runTaskTimer(plugin, 20L, 20L);
    }

    public void sendVoteButtons(Player player) {
        if (activePoll == null) {
            return;
        }

        // Clicking makes the player run "/poll vote 1", which PollCommand turns into a vote; red
        // and blue match the boss bar's lead colors.
        Component option1Button = Component.text("[ " + activePoll.getOption1() + " ]", NamedTextColor.RED)
                .decorate(TextDecoration.BOLD)
                .clickEvent(ClickEvent.runCommand("/poll vote 1"))
                .hoverEvent(HoverEvent.showText(Component.text("Click to vote " + activePoll.getOption1())));

        Component spacer = Component.text("    ");

        Component option2Button = Component.text("[ " + activePoll.getOption2() + " ]", NamedTextColor.BLUE)
                .decorate(TextDecoration.BOLD)
                .clickEvent(ClickEvent.runCommand("/poll vote 2"))
                .hoverEvent(HoverEvent.showText(Component.text("Click to vote " + activePoll.getOption2())));

        Component questionLine = Component.text("POLL: ", NamedTextColor.YELLOW)
                .decorate(TextDecoration.BOLD)
                .append(Component.text(activePoll.getQuestion(), NamedTextColor.WHITE));

        player.sendMessage(questionLine);
        player.sendMessage(option1Button.append(spacer).append(option2Button));
    }

    public void endPoll() {
        if (activePoll == null) {
            return;
        }

        int votes1 = 0;
        int votes2 = 0;
        // Recounted from the vote map: 2 votes for option 1 and 2 for option 2 give "It's a tie!".
        for (int v : activePoll.getVotes().values()) {
            if (v == 1) {
                votes1++;
            } else if (v == 2) {
                votes2++;
            }
        }

        Component result = Component.text("POLL ENDED: ", NamedTextColor.YELLOW).decorate(TextDecoration.BOLD)
                .append(Component.text(activePoll.getQuestion() + "  ", NamedTextColor.WHITE))
                .append(Component.text(activePoll.getOption1() + ": " + votes1, NamedTextColor.RED))
                .append(Component.text("  -  ", NamedTextColor.GRAY))
                .append(Component.text(activePoll.getOption2() + ": " + votes2, NamedTextColor.BLUE));

        Component winner;
        if (votes1 == votes2) {
            winner = Component.text("It's a tie!", NamedTextColor.GRAY);
        } else {
            String winnerName = votes1 > votes2 ? activePoll.getOption1() : activePoll.getOption2();
            winner = Component.text(winnerName + " wins!", NamedTextColor.GREEN).decorate(TextDecoration.BOLD);
        }

        Bukkit.getServer().sendMessage(result);
        Bukkit.getServer().sendMessage(winner);

        // The tally comes first because it reads activePoll; clearing the field afterwards makes
        // hasActivePoll false.
        activePoll.end();
        activePoll = null;
    }

    public void forceEndPoll() {
        // Both steps are guarded, so this does nothing when no poll is running, and startPoll and
        // onDisable can call it at any time.
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (activePoll != null) {
            endPoll();
        }
    }
}
