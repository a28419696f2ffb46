/*
 * The stand-in client (not the game): it does the host's part for the mod and reads a player's
 * actions from standard input. It reads the mod from META-INF/neoforge.mods.toml, constructs its
 * @Mod class with a mod bus and a client ModContainer, loads its configs, joins the fixed world of
 * World and then runs one action a line (see README.md). The mod's mixins are applied by
 * MixinAgent, which the start command passes to java.
 */
package standin;

import com.electronwill.nightconfig.core.Config;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import net.irisshaders.iris.Iris;
import net.irisshaders.iris.shaderpack.materialmap.NamespacedId;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.locale.Language;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.material.FogType;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

public final class Client {
    /** Frames are at least half a second apart, the longest step DepthState eases in one frame. */
    private static final long FRAME_NANOS = 500_000_000L;
    /**
     * Fixed base fog colours, whereas the game works out the fog colour from biome, sky and time
     * of day before posting ComputeFogColor.
     */
    private static final float[] WATER_FOG = {0.2F, 0.4F, 0.8F};
    private static final float[] AIR_FOG = {0.7F, 0.8F, 1.0F};

    private final Minecraft minecraft;
    private final Path configDirectory;
    private final Path shaderpacks;
    private final ModContainer container;
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final CommandSourceStack source = new CommandSourceStack();
    private String dimension = "minecraft:overworld";
    private long lastFrame;

    private Client(Minecraft minecraft, Path gameDirectory, ModContainer container) {
        this.minecraft = minecraft;
        this.configDirectory = gameDirectory.resolve("config");
        this.shaderpacks = gameDirectory.resolve("shaderpacks");
        this.container = container;
    }

    public static void main(String[] arguments) throws Exception {
        Client client = start(Path.of(arguments.length > 0 ? arguments[0] : "run"));
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        System.out.println("Fading Depths stand-in client. Actions: /<command>, goto x y z, effect <name|none>, frame,"
                + " config, screen, type <label> <text>, click <label>, close, connect, singleplayer,"
                + " dimension <id>, shaders <pack|off>, uniforms");
        for (String line; (line = input.readLine()) != null; ) {
            if (!line.isBlank()) client.handle(line.strip(), System.out);
        }
    }

    public static Client start(Path gameDirectory) throws Exception {
        Files.createDirectories(gameDirectory.resolve("config"));
        Files.createDirectories(gameDirectory.resolve("shaderpacks"));
        Minecraft minecraft = new Minecraft(gameDirectory.toFile());
        URL metadata = ClassLoader.getSystemResource("META-INF/neoforge.mods.toml");
        List<Config> entries = MixinAgent.modsToml(metadata).get("mods");
        String modId = entries.get(0).get("modId");
        ModList.of(List.of("minecraft", "neoforge", "iris", modId));
        Language.loadFrom(List.of("minecraft", modId));

        IEventBus modBus = BusBuilder.builder().build();
        ModContainer container = new ModContainer(modId, modBus);
        // Only a constructor taking (IEventBus, ModContainer) is tried; FML also accepts mod
        // constructors taking fewer of these arguments, in other orders, or a Dist.
        modClass(metadata, modId).getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
        Client client = new Client(minecraft, gameDirectory, container);
        // Only CLIENT configs load at start; FML also loads COMMON configs while mods load.
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.CLIENT, client.configDirectory);
        minecraft.player = new LocalPlayer();
        minecraft.player.setPos(0.5, 70.0, 0.5);
        client.join(true);
        NeoForge.EVENT_BUS.post(new RegisterClientCommandsEvent(client.dispatcher));
        return client;
    }

    /** Finds the class annotated @Mod(modId) beside the metadata, reading class files without loading them. */
    private static Class<?> modClass(URL metadata, String modId) throws Exception {
        URI uri = metadata.toURI();
        Path root = uri.getScheme().equals("jar")
                ? FileSystems.newFileSystem(uri, Map.of()).getPath("/") : Path.of(uri).getParent().getParent();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(path -> path.toString().endsWith(".class"))::iterator) {
                ClassNode node = new ClassNode();
                new ClassReader(Files.readAllBytes(file)).accept(node, ClassReader.SKIP_CODE);
                List<AnnotationNode> annotations = node.visibleAnnotations == null ? List.of() : node.visibleAnnotations;
                for (AnnotationNode annotation : annotations) {
                    if (annotation.desc.equals("Lnet/neoforged/fml/common/Mod;") && modId.equals(annotation.values.get(1))) {
                        return Class.forName(node.name.replace('/', '.'));
                    }
                }
            }
        }
        throw new IllegalStateException("No @Mod class for " + modId);
    }

    /** Runs one action, then the tasks handed to the client thread, then prints new chat lines. */
    public void handle(String line, PrintStream out) {
        try {
            if (line.startsWith("/")) {
                try {
                    dispatcher.execute(line.substring(1), source);
                } catch (CommandSyntaxException exception) {
                    minecraft.addChat("[red] " + exception.getMessage());
                }
            } else {
                action(line, out);
            }
        } catch (Exception exception) {
            out.println("Failed: " + exception);
        }
        ForkJoinPool.commonPool().awaitQuiescence(60, TimeUnit.SECONDS);
        minecraft.runTasks();
        for (String chat : minecraft.takeChat()) out.println("[chat] " + chat);
    }

    private void action(String line, PrintStream out) throws Exception {
        String[] words = line.split(" ", 2);
        String rest = words.length > 1 ? words[1].strip() : "";
        switch (words[0]) {
            case "goto" -> {
                String[] xyz = rest.split(" +");
                minecraft.player.setPos(Double.parseDouble(xyz[0]), Double.parseDouble(xyz[1]) - minecraft.player.getEyeHeight(),
                        Double.parseDouble(xyz[2]));
                out.println("Eyes at " + minecraft.player.getEyePosition(1.0F));
            }
            case "effect" -> {
                minecraft.player.removeAllEffects();
                if (rest.equals("night_vision")) minecraft.player.addEffect(MobEffects.NIGHT_VISION);
                else if (rest.equals("conduit_power")) minecraft.player.addEffect(MobEffects.CONDUIT_POWER);
                out.println("Effect: " + rest);
            }
            case "frame" -> frame(out);
            case "config" -> {
                IConfigScreenFactory factory = container.getCustomExtension(IConfigScreenFactory.class).orElseThrow();
                minecraft.setScreen(factory.createScreen(container, minecraft.screen));
                printScreen(out);
            }
            case "screen" -> printScreen(out);
            case "type", "click" -> {
                Row row = findRow(rest, words[0].equals("type"));
                if (row == null) out.println("No such " + (words[0].equals("type") ? "text box" : "button") + ": " + rest);
                else if (!row.widget().active) out.println(row.label() + " is inactive");
                else if (row.widget() instanceof EditBox text) text.setValue(rest.substring(row.label().length()).strip());
                else ((Button) row.widget()).onPress();
                if (words[0].equals("click")) printTitle(out);
            }
            case "close" -> {
                if (minecraft.screen != null) minecraft.screen.onClose();
                printTitle(out);
            }
            case "connect", "singleplayer" -> {
                join(words[0].equals("singleplayer"));
                out.println(words[0].equals("connect") ? "Joined a remote server" : "Joined a singleplayer world");
            }
            case "dimension" -> {
                dimension = rest;
                minecraft.level = World.level(dimension, minecraft.options.getEffectiveRenderDistance());
                Iris.setCurrentDimension(NamespacedId.parse(dimension));
                out.println("Dimension " + dimension);
            }
            case "shaders" -> {
                Iris.loadShaderpack(shaderpacks, rest.equals("off") ? null : rest);
                out.println(rest.equals("off") ? "Shaders off" : "Shader pack " + rest + " in use");
            }
            case "uniforms" -> {
                new TreeMap<>(Iris.getRegisteredFloatUniforms()).forEach((name, value) -> {
                    if (name.startsWith("fd")) out.printf(Locale.ROOT, "%s = %.4f%n", name, value.getAsFloat());
                });
            }
            default -> out.println("Unknown action: " + line);
        }
    }

    /** Leaving a world unloads its server config; joining one loads it again. */
    private void join(boolean singleplayer) {
        if (minecraft.level != null) ConfigTracker.INSTANCE.unloadConfigs(ModConfig.Type.SERVER);
        minecraft.setLocalServer(singleplayer);
        minecraft.level = World.level(dimension, minecraft.options.getEffectiveRenderDistance());
        Iris.setCurrentDimension(NamespacedId.parse(dimension));
        // SERVER configs are read from the same config folder for both kinds of join; the game
        // takes them from the world's serverconfig folder in singleplayer and from the server over
        // the network when connected.
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.SERVER, configDirectory);
    }

    private void frame(PrintStream out) throws InterruptedException {
        long wait = lastFrame + FRAME_NANOS - System.nanoTime();
        if (lastFrame != 0L && wait > 0L) Thread.sleep(wait / 1_000_000L + 1L);
        lastFrame = System.nanoTime();
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Pre());
        Camera camera = minecraft.gameRenderer.getMainCamera();
        // The partial tick is fixed at 1.0 here, while the game passes the fraction of the tick
        // elapsed at this frame.
        camera.setup(minecraft.level, minecraft.player, false, false, 1.0F);
        minecraft.gameRenderer.lightTexture().updateLightTexture(1.0F);
        NativeImage pixels = minecraft.gameRenderer.lightTexture().pixels();
        out.println("lightmap block0/sky15 " + rgb(pixels.getPixelRGBA(0, 15)) + "  block15/sky0 " + rgb(pixels.getPixelRGBA(15, 0))
                + "  block15/sky15 " + rgb(pixels.getPixelRGBA(15, 15)));
        FogType fluid = camera.getFluidInCamera();
        float[] base = fluid == FogType.WATER ? WATER_FOG : AIR_FOG;
        ViewportEvent.ComputeFogColor color = NeoForge.EVENT_BUS.post(
                new ViewportEvent.ComputeFogColor(camera, 1.0F, base[0], base[1], base[2]));
        // Water fog ends at a fixed 96 blocks; vanilla shortens it by the player's water vision
        // and in biomes with closer water fog.
        float far = fluid == FogType.WATER ? 96.0F : minecraft.options.getEffectiveRenderDistance() * 16.0F;
        ViewportEvent.RenderFog fog = NeoForge.EVENT_BUS.post(
                new ViewportEvent.RenderFog(fluid, camera, 1.0F, fluid == FogType.WATER ? -8.0F : far * 0.75F, far));
        out.printf(Locale.ROOT, "fog %s colour %.4f %.4f %.4f far plane %.1f%n", fluid, color.getRed(), color.getGreen(),
                color.getBlue(), fog.isCanceled() ? fog.getFarPlaneDistance() : far);
    }

    private static String rgb(int abgr) {
        return String.format("#%02X%02X%02X", abgr & 0xFF, abgr >> 8 & 0xFF, abgr >> 16 & 0xFF);
    }

    private record Row(String label, int color, AbstractWidget widget) {}

    /** The open screen as drawn: each label with the widget drawn beside it on the same row. */
    private List<Row> rows() {
        List<Row> rows = new ArrayList<>();
        if (minecraft.screen == null) return rows;
        GuiGraphics graphics = new GuiGraphics();
        minecraft.screen.render(graphics, 0, 0, 1.0F);
        List<Object> drawn = graphics.drawn();
        for (int index = 0; index < drawn.size(); index++) {
            if (drawn.get(index) instanceof GuiGraphics.Text text) {
                if (index + 1 < drawn.size() && drawn.get(index + 1) instanceof GuiGraphics.Widget beside
                        && Math.abs(beside.y() - text.y()) <= 4) {
                    rows.add(new Row(text.text(), text.color(), beside.widget()));
                    index++;
                } else {
                    rows.add(new Row(text.text(), text.color(), null));
                }
            } else if (drawn.get(index) instanceof GuiGraphics.Widget widget) {
                rows.add(new Row(widget.widget().getMessage().getString(), 0xFFFFFF, widget.widget()));
            }
        }
        return rows;
    }

    private Row findRow(String text, boolean textBox) {
        Row found = null;
        for (Row row : rows()) {
            if (row.widget() == null || row.widget() instanceof EditBox != textBox) continue;
            boolean matches = textBox ? text.startsWith(row.label() + " ") || text.equals(row.label()) : text.equals(row.label());
            if (matches && (found == null || row.label().length() > found.label().length())) found = row;
        }
        return found;
    }

    private void printTitle(PrintStream out) {
        out.println(minecraft.screen == null ? "No screen open" : "Screen: " + minecraft.screen.getTitle().getString());
    }

    private void printScreen(PrintStream out) {
        printTitle(out);
        if (minecraft.screen == null) return;
        for (Row row : rows()) {
            String widget = row.widget() == null ? ""
                    : row.widget() instanceof EditBox text ? "  [text box \"" + text.getValue() + "\"]"
                    : "  [button \"" + row.widget().getMessage().getString() + "\"]";
            out.println("  " + row.label() + String.format(" #%06X", row.color()) + widget
                    + (row.widget() != null && !row.widget().active ? " inactive" : ""));
        }
    }
}
