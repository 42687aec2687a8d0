/*
 * Keeps one two-option poll: each player's vote, the seconds remaining, and a boss bar that shows
 * both. Votes arrive through vote, and PollManager's repeating timer calls tick. Both calls go
 * through refresh, which recounts the votes and rewrites the bar's fill, title and color. After
 * each tick PollManager checks isOver, then tallies getVotes and calls end to hide the bar.
 */
package com.welrilin.pollit;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class Poll {
    private final String question;
    private final String option1;
    private final String option2;
    private final BossBar bossBar;
    /**
     * Keyed by player UUID, so a second vote from the same player replaces the first instead of
     * adding one.
     */
    private final Map<UUID, Integer> votes = new HashMap<>();
    private int secondsLeft;

    public Poll(String question, String option1, String option2, int durationSeconds) {
        this.question = question;
        this.option1 = option1;
        this.option2 = option2;
        this.secondsLeft = durationSeconds;
        // Built after the fields are assigned because buildTitle reads the question, options and
        // secondsLeft; 0.5 is the even split before any vote.
        this.bossBar = BossBar.bossBar(buildTitle(), 0.5f, BossBar.Color.WHITE, BossBar.Overlay.PROGRESS);

        // Only players online now see the bar; players who join later get it through addViewer.
        for (Player player : Bukkit.getOnlinePlayers()) {
            player.showBossBar(bossBar);
        }
    }

    public void addViewer(Player player) {
        player.showBossBar(bossBar);
    }

    public boolean vote(Player player, int option) {
        if (option != 1 && option != 2) {
            return false;
        }
        votes.put(player.getUniqueId(), option);
        refresh();
        return true;
    }

    public void tick() {
        // isOver counts zero or less as finished, so a duration of 0 still ends after the first
        // tick.
        secondsLeft--;
        refresh();
    }

    public boolean isOver() {
        return secondsLeft <= 0;
    }

    public String getQuestion() {
        return question;
    }

    public String getOption1() {
        return option1;
    }

    public String getOption2() {
        return option2;
    }

    public Map<UUID, Integer> getVotes() {
        return votes;
    }

    public void end() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            player.hideBossBar(bossBar);
        }
    }

    private void refresh() {
        int votes1 = countVotes(1);
        int votes2 = countVotes(2);
        int total = votes1 + votes2;

        // The bar is filled from the left by option 1's share of the votes.
        float progress = total == 0 ? 0.5f : (float) votes1 / total;
        // With 3 votes for option 1 and 1 for option 2 the fill is 3/4 = 0.75; with no votes it
        // stays at 0.5 instead of dividing by zero.
        bossBar.progress(clamp(progress));
        bossBar.name(buildTitle());

        // Red when option 1 leads and blue when option 2 leads, the same colors as PollManager's
        // chat buttons; white means a tie, including no votes.
        if (votes1 == votes2) {
            bossBar.color(BossBar.Color.WHITE);
        } else if (votes1 > votes2) {
            bossBar.color(BossBar.Color.RED);
        } else {
            bossBar.color(BossBar.Color.BLUE);
        }
    }

    private float clamp(float value) {
        if (value < 0f) {
            return 0f;
        }
        if (value > 1f) {
            return 1f;
        }
        return value;
    }

    private Component buildTitle() {
        int votes1 = countVotes(1);
        int votes2 = countVotes(2);

        Component title = Component.text(question, NamedTextColor.YELLOW)
                .decorate(TextDecoration.BOLD);

        Component score = Component.text("  " + option1 + " " + votes1 + "  -  " + votes2 + " " + option2,
                NamedTextColor.WHITE);

        Component timer = Component.text("  (" + secondsLeft + "s)", NamedTextColor.GRAY);

        return title.append(score).append(timer);
    }

    /**
     * Scans every stored vote, so refresh pays for two full passes on each vote and tick.
     */
    private int countVotes(int option) {
        int count = 0;
        for (int v : votes.values()) {
            if (v == option) {
                count++;
            }
        }
        return count;
    }
}
