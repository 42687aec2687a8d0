// Stand-in: no registry here serves the Paper API. Only what PollIt calls.
package org.bukkit.event;

public interface Listener {
}
