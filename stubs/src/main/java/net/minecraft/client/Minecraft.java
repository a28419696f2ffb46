/*
 * Stand-in for Minecraft's Minecraft client class (not the game's code): the game's state that
 * the mod reads, the screen in front of the player, chat lines and the tasks queued for the client
 * thread. The stand-in client (standin.Client) drives it.
 */
package net.minecraft.client;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;

public class Minecraft {
    /** The stand-in window's GUI-scaled size; tall enough to show every row of a long settings list. */
    public static final int GUI_WIDTH = 640;
    public static final int GUI_HEIGHT = 1100;
    private static Minecraft instance;

    public final File gameDirectory;
    public final Options options = new Options();
    public final Font font = new Font();
    public final GameRenderer gameRenderer = new GameRenderer();
    public ClientLevel level;
    public LocalPlayer player;
    public Screen screen;
    private boolean localServer = true;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final List<String> chat = new ArrayList<>();

    public Minecraft(File gameDirectory) {
        this.gameDirectory = gameDirectory;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public boolean isLocalServer() { return localServer; }
    public void setLocalServer(boolean localServer) { this.localServer = localServer; }

    /** As in the game, a singleplayer world pauses while a pausing screen is open. */
    public boolean isPaused() {
        return localServer && screen != null && screen.isPauseScreen();
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs the queued tasks on the calling (client) thread. */
    public void runTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) screen.init(this, GUI_WIDTH, GUI_HEIGHT);
    }

    public synchronized void addChat(String line) {
        chat.add(line);
    }

    /** Chat lines since the last call. */
    public synchronized List<String> takeChat() {
        List<String> lines = new ArrayList<>(chat);
        chat.clear();
        return lines;
    }
}
