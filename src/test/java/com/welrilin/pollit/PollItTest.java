/*
 * Runs the plug-in end to end through the stub server. `run` creates the server on its first call,
 * loads the plug-in into a fresh temporary folder and feeds it console lines. `tick` advances the
 * clock, which runs at 20 ticks a second. Both clear the shared `printed` buffer first, so each
 * returns only the output of its own lines or ticks. Because loading waits for the first `run`, a
 * test can write a config file before the plug-in starts.
 */
package com.welrilin.pollit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Drives PollIt through the stand-in server from stubs/, as a server's users do. */
class PollItTest {
    /**
     * The reply the console expects for a bare or malformed poll command: one prefixed line for
     * each usage form.
     */
    private static final String USAGE = "[console] Usage: /poll [question] [option1] [option2]\n"
            + "[console]        /poll vote <1|2>\n[console]        /poll end\n";

    @TempDir
    File base;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private Server server;

    /** Runs console lines, starting the server on the first call, and returns what they printed. */
    private String run(String... lines) throws Exception {
        if (server == null) {
            server = new Server(base, new PrintStream(printed, true));
            server.load();
        }
        // Cleared before the lines run, so the result leaves out the enable message and the output
        // of earlier calls.
        printed.reset();
        for (String line : lines) {
            server.command(line);
        }
        return printed.toString();
    }

    private String tick(int count) {
        printed.reset();
        for (int i = 0; i < count; i++) {
            server.tick();
        }
        return printed.toString();
    }

    private String startPoll() throws Exception {
        return run("join Alice", "join Bob", "poll [Pizza tonight?] [Yes] [No]");
    }

    @Test
    void enableWritesTheBundledConfigAndRegistersPoll() throws Exception {
        // A bare poll from the console prints usage, which shows the command got an executor
        // during enable.
        assertEquals(USAGE, run("poll"));
        assertEquals("# How long a poll runs before it ends by itself.\npoll-duration-seconds: 30\n",
                Files.readString(new File(base, "plugins/PollIt/config.yml").toPath()));
    }

    @Test
    void startShowsQuestionButtonsAndBarToEveryone() throws Exception {
        String out = startPoll();
        for (String name : new String[] {"Alice", "Bob"}) {
            assertTrue(out.contains("[" + name + "] bar shown: Pizza tonight?  Yes 0  -  0 No  (30s)\n"), out);
            assertTrue(out.contains("[" + name + "] POLL: Pizza tonight?\n"
                    + "[" + name + "] [ Yes ]    [ No ]  (click: /poll vote 1 | /poll vote 2)\n"), out);
        }
        assertTrue(out.endsWith("[console] Poll started.\n"));
        // With no votes yet, the bar sits at the midpoint, 0.5, and is white.
        assertEquals("[bar Alice] Pizza tonight?  Yes 0  -  0 No  (30s) | 0.5 | WHITE\n", run("bar Alice"));
    }

    @Test
    void votesFillTheBarWithOptionOnesShare() throws Exception {
        startPoll();
        run("join Carol", "join Dave");
        assertEquals("[Alice] Vote cast.\n", run("as Alice /poll vote 1"));
        // These lines have no leading slash; dispatch strips a slash only when one is present, so
        // both forms reach the same command.
        run("as Bob poll vote 1", "as Carol poll vote 1", "as Dave poll vote 2");
        // Three of four votes go to option one, giving progress 3/4 = 0.75, and the bar turns red
        // while option one leads.
        assertEquals("[bar Alice] Pizza tonight?  Yes 3  -  1 No  (30s) | 0.75 | RED\n", run("bar Alice"));
    }

    @Test
    void endAnnouncesTheWinnerAndHidesTheBar() throws Exception {
        startPoll();
        String out = run("as Alice poll vote 2", "poll end");
        for (String who : new String[] {"Alice", "Bob", "console"}) {
            assertTrue(out.contains("[" + who + "] POLL ENDED: Pizza tonight?  Yes: 0  -  No: 1\n"), out);
            assertTrue(out.contains("[" + who + "] No wins!\n"), out);
        }
        assertTrue(out.contains("[Bob] bar hidden:"));
        assertEquals("", run("bar Bob"));
        assertEquals("[console] There's no active poll right now.\n", run("poll end"));
    }

    @Test
    void timerCountsDownEverySecondAndEndsThePoll() throws Exception {
        startPoll();
        // At 20 ticks a second, 19 ticks are short of one second, so the countdown still reads
        // 30s; the 20th tick drops it to 29s.
        tick(19);
        assertTrue(run("bar Alice").contains("(30s)"));
        tick(1);
        assertTrue(run("bar Alice").contains("(29s)"));
        // So far 20 + 579 = 599 ticks have run, one short of 30 s × 20 = 600, so the poll is still
        // running and the next tick ends it.
        assertFalse(tick(579).contains("POLL ENDED"));
        assertTrue(tick(1).contains("[console] POLL ENDED: Pizza tonight?"));
        // Further ticks print nothing once the poll has ended, and Alice has no bar left.
        assertEquals("", tick(100) + run("bar Alice"));
    }

    @Test
    void lateJoinerGetsBarAndButtonsOnlyWhileAPollRuns() throws Exception {
        assertEquals("Carol joined the game\n", run("join Carol"));
        startPoll();
        String out = run("join Dave");
        assertTrue(out.contains("[Dave] bar shown: Pizza tonight?"));
        assertTrue(out.contains("[Dave] [ Yes ]    [ No ]  (click: /poll vote 1 | /poll vote 2)"));
    }

    @Test
    void stopEndsTheRunningPoll() throws Exception {
        startPoll();
        run("as Alice poll vote 1");
        // This calls the server directly rather than through run, so printed still holds the vote
        // output; false means the server has stopped.
        assertFalse(server.command("stop"));
        assertTrue(printed.toString().contains("[console] Yes wins!\n[Alice] bar hidden:"), printed.toString());
        assertFalse(tick(600).contains("POLL"));
    }

    @Test
    void onlyOperatorsAndAdminsStartAndEndPolls() throws Exception {
        // The extra word gives Pat the pollit.admin permission without op, while the word op makes
        // Oscar an operator.
        run("join Bob", "join Pat pollit.admin", "join Oscar op");
        assertEquals("[Bob] Only operators can start a poll.\n", run("as Bob poll [a] [b] [c]"));
        assertTrue(run("as Pat poll [a] [b] [c]").endsWith("[Pat] Poll started.\n"));
        assertEquals("[Bob] Only operators can end a poll.\n", run("as Bob poll end"));
        assertTrue(run("as Oscar poll end").contains("POLL ENDED"));
    }

    @Test
    void badCommandsGiveTheirMessages() throws Exception {
        assertEquals(USAGE, run("poll [a] [b] c"));
        run("join Alice");
        assertEquals("[Alice] There's no active poll right now.\n", run("as Alice poll vote 1"));
        run("poll [a] [b] [c]");
        assertEquals("[console] Only players can vote.\n", run("poll vote 1"));
        // A missing, non-numeric or out-of-range choice each gives the vote usage.
        for (String arg : new String[] {"", " yes", " 3"}) {
            assertEquals("[Alice] Usage: /poll vote <1|2>\n", run("as Alice poll vote" + arg));
        }
        assertTrue(run("bar Alice").contains("a  b 0  -  0 c"));
    }

    @Test
    void repeatVoteMovesAndATieIsWhite() throws Exception {
        startPoll();
        run("as Alice poll vote 1", "as Alice poll vote 2");
        // Alice's second vote moves her vote instead of adding one: 0 of 1 votes for option one
        // gives 0.0 and a blue bar.
        assertEquals("[bar Alice] Pizza tonight?  Yes 0  -  1 No  (30s) | 0.0 | BLUE\n", run("bar Alice"));
        run("as Bob poll vote 1");
        // One vote each is a tie, so progress is 1/2 = 0.5 and the bar is white.
        assertEquals("[bar Alice] Pizza tonight?  Yes 1  -  1 No  (30s) | 0.5 | WHITE\n", run("bar Alice"));
        assertTrue(run("poll end").contains("[console] It's a tie!\n"));
    }

    @Test
    void newPollEndsTheRunningOneAndRestartsTheTimer() throws Exception {
        startPoll();
        tick(10);
        String out = run("poll [Tea?] [Hot] [Iced]");
        assertTrue(out.contains("[console] POLL ENDED: Pizza tonight?  Yes: 0  -  No: 0\n"), out);
        // The (?s) flag lets .* span lines, so this checks that the tie line comes before the
        // start message that ends the output.
        assertTrue(out.matches("(?s).*\\[console\\] It's a tie!\n.*\\[console\\] Poll started\\.\n"), out);
        assertEquals("[bar Alice] Tea?  Hot 0  -  0 Iced  (30s) | 0.5 | WHITE\n", run("bar Alice"));
        // The timer restarts with the new poll: the 10 earlier ticks don't count, so the new poll
        // ends 600 ticks after it starts.
        assertFalse(tick(599).contains("POLL ENDED"));
        assertTrue(tick(1).contains("POLL ENDED: Tea?"));
    }

    @Test
    void editedDurationIsKeptAndHonoured() throws Exception {
        File config = new File(base, "plugins/PollIt/config.yml");
        config.getParentFile().mkdirs();
        // The file is written before the first run, so the plug-in finds it when it loads.
        Files.writeString(config.toPath(), "poll-duration-seconds: 2\n");
        startPoll();
        // Saving the default config leaves an existing file as it is.
        assertEquals("poll-duration-seconds: 2\n", Files.readString(config.toPath()));
        // A 2-second poll lasts 2 × 20 = 40 ticks, so 39 ticks leave it running and the 40th ends
        // it.
        assertFalse(tick(39).contains("POLL ENDED"));
        assertTrue(tick(1).contains("POLL ENDED"));
    }
}
