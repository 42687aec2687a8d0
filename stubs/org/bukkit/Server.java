// Stand-in for the Paper server, which no registry here serves. It does the host's part only:
// loads the plug-in named by plugin.yml, runs 20 ticks a second and takes console lines.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.audience.ForwardingAudience;
import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public class Server implements ForwardingAudience {
    private final File baseFolder;
    private final PrintStream out;
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final List<BukkitTask> tasks = new ArrayList<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public boolean isOp() {
            return true;
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public void sendMessage(Component message) {
            out.println("[console] " + plain(message));
        }
    };
    private JavaPlugin plugin;
    private long currentTick;

    public Server(File baseFolder, PrintStream out) {
        this.baseFolder = baseFolder;
        this.out = out;
        Bukkit.server = this;
    }

    /** Reads plugin.yml from the classpath, creates its main class and enables it. */
    @SuppressWarnings("unchecked")
    public void load() throws ReflectiveOperationException {
        // Only the one plug-in whose plugin.yml is on the classpath is loaded, whereas Paper loads
        // every plug-in jar in its plugins folder.
        Map<String, Object> description = new Yaml().load(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
        for (String name : ((Map<String, Object>) description.get("commands")).keySet()) {
            commands.put(name, new PluginCommand());
        }
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, new File(baseFolder, "plugins/" + description.get("name")), commands);
        out.println("Enabling " + description.get("name") + " v" + description.get("version"));
        plugin.onEnable();
    }

    public Collection<Player> getOnlinePlayers() {
        return players.values();
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitTask schedule(Runnable runnable, long delay, long period) {
        BukkitTask task = new BukkitTask(runnable, currentTick + delay, period);
        tasks.add(task);
        return task;
    }

    /** A broadcast reaches every online player and the console. */
    @Override
    public Iterable<? extends Audience> audiences() {
        List<Audience> all = new ArrayList<>(players.values());
        all.add(console);
        return all;
    }

    /** Advances one tick, running each task that is due. */
    public void tick() {
        currentTick++;
        for (BukkitTask task : new ArrayList<>(tasks)) {
            if (!task.isCancelled() && task.nextTick <= currentTick) {
                // An exception from a task leaves tick here and skips the remaining tasks, whereas
                // Bukkit's scheduler logs it and goes on.
                task.runnable.run();
                task.nextTick += task.period;
            }
        }
        tasks.removeIf(BukkitTask::isCancelled);
    }

    /**
     * Runs one console line: a command as the console, or join NAME [op] [PERMISSION...],
     * as NAME COMMAND, bar NAME, stop. Returns false once the server has stopped.
     */
    public boolean command(String line) throws ReflectiveOperationException {
        String[] words = line.split(" ", 3);
        if (words[0].equals("stop")) {
            // Only onDisable runs, so any task the plug-in leaves uncancelled stays scheduled,
            // whereas Bukkit cancels a disabled plug-in's tasks.
            plugin.onDisable();
            return false;
        }
        // join, as and bar are console words of this stub only, not Paper commands; any other line
        // goes to the plug-in's commands as the console.
        if (!words[0].matches("join|as|bar")) {
            dispatch(console, line);
            return true;
        }
        if (words[0].equals("join") && words.length > 1) {
            List<String> all = Arrays.asList(line.split(" "));
            Set<String> permissions = new HashSet<>(all.subList(2, all.size()));
            Player player = new Player(words[1], permissions.remove("op"), permissions, out);
            players.put(words[1], player);
            out.println(words[1] + " joined the game");
            pluginManager.callEvent(new PlayerJoinEvent(player));
            return true;
        }
        Player player = players.get(words.length > 1 ? words[1] : "");
        if (player == null) {
            out.println("No such player online.");
        } else if (words[0].equals("as")) {
            dispatch(player, words.length > 2 ? words[2] : "");
        } else {
            for (BossBar bar : player.bars) {
                out.println("[bar " + words[1] + "] " + plain(bar.name()) + " | " + bar.progress() + " | " + bar.color());
            }
        }
        return true;
    }

    /** Splits a command line on single spaces into label and args, as Bukkit does. */
    private void dispatch(CommandSender sender, String line) {
        String[] words = (line.startsWith("/") ? line.substring(1) : line).split(" ");
        PluginCommand command = commands.get(words[0]);
        if (command == null) {
            out.println("Unknown command: " + words[0]);
            return;
        }
        command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** Plain text of a message, with the commands its parts run when clicked. */
    public static String plain(Component message) {
        List<String> clicks = new ArrayList<>();
        collectClicks(message, clicks);
        String text = PlainTextComponentSerializer.plainText().serialize(message);
        return clicks.isEmpty() ? text : text + "  (click: " + String.join(" | ", clicks) + ")";
    }

    private static void collectClicks(Component component, List<String> clicks) {
        if (component.clickEvent() != null) {
            clicks.add(component.clickEvent().value());
        }
        component.children().forEach(child -> collectClicks(child, clicks));
    }

    /** Starts in the working directory and reads console lines from standard input. */
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), System.out);
        server.load();
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (Exception e) {
                // End of input all the same.
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        // One thread runs both commands and ticks, as a real server's main thread does.
        long nextTick = System.nanoTime() + 50_000_000L;
        while (true) {
            String line = lines.poll(Math.max(0, nextTick - System.nanoTime()), TimeUnit.NANOSECONDS);
            if (line == null) {
                server.tick();
                nextTick += 50_000_000L;
            } else if (!line.isBlank() && !server.command(line.trim())) {
                return;
            }
        }
    }
}
