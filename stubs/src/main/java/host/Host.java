// Stand-in for the game that loads the mod: the host example. It finds the @Mod classes and the
// annotation data by reading class files, runs the lifecycle, starts the integrated server, logs
// the player in, then takes one input event a line.
package host;

import com.gtnewhorizon.gtnhmixins.ILateMixinLoader;
import com.gtnewhorizon.gtnhmixins.LateMixin;
import com.mojang.authlib.GameProfile;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.Loader;
import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.ModContainer;
import cpw.mods.fml.common.discovery.ASMDataTable;
import cpw.mods.fml.common.event.FMLEvent;
import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.common.event.FMLPostInitializationEvent;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import cpw.mods.fml.common.event.FMLServerStartedEvent;
import cpw.mods.fml.common.event.FMLServerStartingEvent;
import cpw.mods.fml.common.event.FMLServerStoppingEvent;
import cpw.mods.fml.common.eventhandler.Event;
import cpw.mods.fml.common.gameevent.InputEvent;
import cpw.mods.fml.common.gameevent.PlayerEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.common.network.FMLNetworkEvent;
import cpw.mods.fml.relauncher.Side;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import javax.swing.JDialog;
import javax.swing.JFileChooser;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ChunkProviderClient;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.client.entity.EntityClientPlayerMP;
import net.minecraft.client.entity.EntityOtherPlayerMP;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.GuiSelectWorld;
import net.minecraft.client.gui.GuiTextField;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ChatComponentText;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.gen.ChunkProviderServer;
import net.minecraftforge.client.ClientCommandHandler;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.common.MinecraftForge;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.Config;

public class Host {
    /** Every line the host printed, for tests to read. */
    public static final List<String> OUTPUT = Collections.synchronizedList(new ArrayList<>());

    private final File gameDir;
    private final ASMDataTable asmData = new ASMDataTable();
    private final List<Object> mods = new ArrayList<>();
    private MinecraftServer server;
    /** What the last HUD frame drew. */
    private List<FontRenderer.Drawn> hudStrings = List.of();
    private List<Tessellator.Drawn> hudQuads = List.of();
    /** The chunks on each side of spawn that the server loads at start and sends a player logging in. */
    private static final int VIEW_CHUNKS = 10;
    private boolean serverWithoutMod;
    /** The input lines queued or running on the game's thread (the host example's). */
    private final AtomicInteger pendingLines = new AtomicInteger();
    /** Queued after the last line; compared by identity, so no input line is taken for it. */
    private static final String END_OF_INPUT = new String("end of input");

    public Host(File gameDir) {
        this.gameDir = gameDir;
        Minecraft.func_71410_x().field_71412_D = gameDir;
        Loader.instance().setConfigDir(new File(gameDir, "config"));
    }

    public static void print(String line) {
        OUTPUT.add(line);
        System.out.println(line);
    }

    /**
     * The game's main, started by the LaunchWrapper stand-in ({@code net.minecraft.launchwrapper.Launch},
     * with the tweakers FMLTweaker and the mixin library's MixinTweaker): arguments [GAME_DIR [PLAYER]];
     * options for the tweakers ({@code --mixin CONFIG}) are passed on here too and skipped. With the
     * system property {@code host.serverWithoutMod=true} the server runs without the mod.
     */
    public static void main(String[] launchArgs) throws Exception {
        List<String> args = new ArrayList<>();
        for (int i = 0; i < launchArgs.length; i++) {
            if (launchArgs[i].startsWith("--")) {
                i++;
            } else {
                args.add(launchArgs[i]);
            }
        }
        Host host = new Host(new File(args.size() > 0 ? args.get(0) : "run"));
        host.setServerWithoutMod(Boolean.getBoolean("host.serverWithoutMod"));
        host.start(args.size() > 1 ? args.get(1) : "Player");
        // The lines are read on a thread of their own and run here, in order. A line whose action
        // opens a file chooser (a modal Swing dialog) blocks this thread until the chooser is
        // answered, so the reading thread answers a "file" line itself: see answerFileChooser.
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> host.readInput(lines), "Host input");
        reader.setDaemon(true);
        reader.start();
        String line;
        while ((line = lines.take()) != END_OF_INPUT) {
            try {
                if (!host.input(line)) {
                    return;
                }
            } catch (RuntimeException e) {
                // The game would stop with a crash report; the example prints it and goes on.
                print("Error on '" + line + "': " + e);
            } finally {
                host.pendingLines.decrementAndGet();
            }
        }
        host.input("quit");
    }

    /** Reads standard input for main: answers each "file" line, queues the other lines. */
    private void readInput(BlockingQueue<String> lines) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                if (line.trim().split(" ", 2)[0].equals("file")) {
                    answerFileChooser(line.trim().substring("file".length()).trim());
                } else {
                    pendingLines.incrementAndGet();
                    lines.put(line);
                }
            }
        } catch (IOException | InterruptedException e) {
            print("Input failed: " + e);
        }
        lines.add(END_OF_INPUT);
    }

    /**
     * Answers the file chooser that an input line has opened, once the lines before have run up
     * to it: chooses the file at the path (from the working folder), or cancels for none. With
     * no chooser open by the time they have all run, there is nothing to answer.
     */
    private void answerFileChooser(String path) {
        JFileChooser chooser;
        while ((chooser = showingFileChooser()) == null) {
            if (pendingLines.get() == 0) {
                print("No file chooser open");
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        JFileChooser answered = chooser;
        File file = new File(path).getAbsoluteFile();
        print(path.isEmpty() ? "File chooser cancelled" : "File chosen: " + file);
        try {
            EventQueue.invokeAndWait(() -> {
                if (path.isEmpty()) {
                    answered.cancelSelection();
                } else {
                    answered.setSelectedFile(file);
                    answered.approveSelection();
                }
            });
        } catch (ReflectiveOperationException | InterruptedException e) {
            print("File chooser not answered: " + e);
        }
    }

    private static JFileChooser showingFileChooser() {
        for (Window window : Window.getWindows()) {
            if (window.isShowing() && window instanceof JDialog dialog) {
                for (Component component : dialog.getContentPane().getComponents()) {
                    if (component instanceof JFileChooser chooser) {
                        return chooser;
                    }
                }
            }
        }
        return null;
    }

    /** Loads the mods, starts the integrated server and logs the player in. */
    public void start(String playerName) throws Exception {
        scanClasses();
        Set<String> modIds = new HashSet<>();
        for (ASMDataTable.ASMData data : asmData.getAll(Mod.class.getName())) {
            modIds.add((String) data.getAnnotationInfo().get("modid"));
        }
        addLateMixins(modIds);
        for (ASMDataTable.ASMData data : asmData.getAll(Mod.class.getName())) {
            Class<?> modClass = Class.forName(data.getClassName());
            Mod mod = modClass.getAnnotation(Mod.class);
            File source = new File(modClass.getProtectionDomain().getCodeSource().getLocation().toURI());
            Loader.instance().getModList().add(new Container(mod, source));
            // Only the constructor runs; FML also fills the mod's @Mod.Instance and @SidedProxy
            // fields.
            mods.add(modClass.getDeclaredConstructor().newInstance());
            print("Loaded mod " + mod.modid() + " " + mod.version());
        }
        // FML also fires FMLConstructionEvent before these and FMLLoadCompleteEvent after; the
        // host fires neither.
        fire(new FMLPreInitializationEvent(asmData));
        fire(new FMLInitializationEvent());
        fire(new FMLPostInitializationEvent());
        startServer();
        server.func_71224_l(playerName);
        login(playerName);
    }

    /**
     * The GTNH mixin loader's late phase, once the mods are known: each {@code @LateMixin} loader
     * names its mixin config and selects its mixins by the loaded mods; the selection becomes the
     * config's mixin list. The mixin library takes in a config added after it has applied mixins
     * only when it selects again, which the loader asks of it through its internals.
     */
    private void addLateMixins(Set<String> modIds) throws ReflectiveOperationException {
        for (ASMDataTable.ASMData data : asmData.getAll(LateMixin.class.getName())) {
            ILateMixinLoader loader = (ILateMixinLoader) Class.forName(data.getClassName()).getDeclaredConstructor().newInstance();
            List<String> mixins = loader.getMixins(modIds);
            Mixins.addConfiguration(loader.getMixinConfig());
            for (Config config : Mixins.getConfigs()) {
                if (config.getName().equals(loader.getMixinConfig())) {
                    Field mixinClasses = config.getConfig().getClass().getDeclaredField("mixinClasses");
                    mixinClasses.setAccessible(true);
                    mixinClasses.set(config.getConfig(), new ArrayList<>(mixins));
                }
            }
            print("Late mixins of " + loader.getMixinConfig() + ": " + mixins);
        }
        Object transformer = MixinEnvironment.getCurrentEnvironment().getActiveTransformer();
        Field processorField = transformer.getClass().getDeclaredField("processor");
        processorField.setAccessible(true);
        Object processor = processorField.get(transformer);
        Method select = processor.getClass().getDeclaredMethod("select", MixinEnvironment.class);
        select.setAccessible(true);
        synchronized (processor) {
            select.invoke(processor, MixinEnvironment.getCurrentEnvironment());
        }
    }

    /**
     * A server without the mod (as a server the client reaches over the network may be): its
     * lifecycle, player and tick events reach none of the mod's handlers, nor does the mod's
     * channel, and the client's connection is a remote one. Set before the server starts.
     */
    public void setServerWithoutMod(boolean serverWithoutMod) {
        this.serverWithoutMod = serverWithoutMod;
    }

    public void startServer() {
        File worldDir = new File(gameDir, "saves/World");
        worldDir.mkdirs();
        server = new MinecraftServer(worldDir);
        ChunkProviderServer chunks = (ChunkProviderServer) server.func_71218_a(0).func_72863_F();
        for (int x = -VIEW_CHUNKS; x <= VIEW_CHUNKS; x++) {
            for (int z = -VIEW_CHUNKS; z <= VIEW_CHUNKS; z++) {
                chunks.func_73158_c(x, z);
            }
        }
        server.setWithoutMods(serverWithoutMod);
        if (!serverWithoutMod) {
            // FMLServerAboutToStartEvent, which FML fires before these, is never fired here.
            fire(new FMLServerStartingEvent(server));
            fire(new FMLServerStartedEvent());
        }
        print("Server started in " + worldDir.getPath() + (serverWithoutMod ? ", without the mod" : ""));
    }

    public void stopServer() {
        if (!serverWithoutMod) {
            // FMLServerStoppedEvent, which FML fires after the server stops, is never fired here.
            fire(new FMLServerStoppingEvent());
        }
        pump();
        server.func_71218_a(0).field_72988_C.func_75744_a();
        MinecraftServer.clearInstance();
        server = null;
        print("Server stopped");
    }

    public MinecraftServer server() {
        return server;
    }

    /** Handles one input line; false after quit. */
    public boolean input(String line) {
        String[] words = line.trim().split(" ", 2);
        String rest = words.length > 1 ? words[1] : "";
        Minecraft mc = Minecraft.func_71410_x();
        switch (words[0]) {
            case "" -> {
            }
            case "chat" -> chat(rest);
            case "tick" -> tick(rest.isEmpty() ? 1 : Integer.parseInt(rest));
            case "key" -> key(rest);
            case "click" -> click(rest);
            case "type" -> type(rest);
            case "screen" -> printScreen();
            case "file" -> answerFileChooser(rest);
            case "hud" -> printHud();
            case "join" -> join(rest);
            case "as" -> {
                logout();
                EntityPlayerMP other = server.func_71203_ab().func_152612_a(rest);
                if (other != null) {
                    leave(other);
                }
                login(rest);
            }
            case "op" -> {
                server.func_71203_ab().func_152603_m().add(profile(rest));
                print("Made " + rest + " a server operator");
            }
            case "menu" -> {
                logout();
                stopServer();
                mc.func_147108_a(new GuiSelectWorld());
            }
            case "quit" -> {
                logout();
                if (server != null) {
                    stopServer();
                }
                return false;
            }
            default -> print("Unknown input: " + line);
        }
        pump();
        drawScreen();
        return true;
    }

    /** Typed characters of the keys that type one (US layout, no Shift); others type none. */
    private static final Map<Integer, Character> KEY_CHARS = new LinkedHashMap<>();

    static {
        for (char c = 'a'; c <= 'z'; c++) {
            KEY_CHARS.put(Keyboard.getKeyIndex(String.valueOf(Character.toUpperCase(c))), c);
        }
        for (char c = '0'; c <= '9'; c++) {
            KEY_CHARS.put(Keyboard.getKeyIndex(String.valueOf(c)), c);
        }
        String names = "MINUS=-,EQUALS==,LBRACKET=[,RBRACKET=],SEMICOLON=;,APOSTROPHE=',GRAVE=`,BACKSLASH=\\,"
                + "PERIOD=.,SLASH=/,SPACE= ,TAB=\t,BACK=\b,RETURN=\r,ESCAPE=\u001b";
        for (String pair : names.split(",")) {
            KEY_CHARS.put(Keyboard.getKeyIndex(pair.substring(0, pair.indexOf('='))), pair.charAt(pair.indexOf('=') + 1));
        }
        KEY_CHARS.put(Keyboard.KEY_COMMA, ',');
    }

    /**
     * Presses and releases the named LWJGL key. With a screen open the screen handles the key
     * events; in game the key bindings see them (and the key input event fires) as the game does,
     * then a client tick runs.
     */
    private void key(String name) {
        int code = Keyboard.getKeyIndex(name.trim().toUpperCase());
        if (code == Keyboard.KEY_NONE) {
            print("Unknown key: " + name);
            return;
        }
        char typed = KEY_CHARS.getOrDefault(code, (char) Keyboard.CHAR_NONE);
        Keyboard.addEvent(code, typed, true);
        Keyboard.addEvent(code, (char) Keyboard.CHAR_NONE, false);
        Minecraft mc = Minecraft.func_71410_x();
        if (mc.field_71462_r != null) {
            mc.field_71462_r.func_146269_k();
            return;
        }
        while (Keyboard.next()) {
            int eventKey = Keyboard.getEventKey();
            boolean pressed = Keyboard.getEventKeyState();
            KeyBinding.func_74510_a(eventKey, pressed);
            if (pressed) {
                KeyBinding.func_74507_a(eventKey);
            }
            FMLCommonHandler.instance().bus().post(new InputEvent.KeyInputEvent());
        }
        tick(1);
    }

    /** A click (press and release) at GUI coordinates on the open screen; button 0 (left) by default. */
    private void click(String args) {
        Minecraft mc = Minecraft.func_71410_x();
        GuiScreen screen = mc.field_71462_r;
        if (screen == null) {
            print("No screen open");
            return;
        }
        String[] parts = args.trim().split("\\s+");
        int x = Integer.parseInt(parts[0]);
        int y = Integer.parseInt(parts[1]);
        int button = parts.length > 2 ? Integer.parseInt(parts[2]) : 0;
        // The window pixel (y up from the bottom) that the screen turns back into this GUI point.
        int rawX = x * mc.field_71443_c / screen.field_146294_l;
        int rawY = (screen.field_146295_m - y - 1) * mc.field_71440_d / screen.field_146295_m;
        Mouse.addEvent(-1, false, rawX, rawY, 0);
        Mouse.addEvent(button, true, rawX, rawY, 0);
        Mouse.addEvent(button, false, rawX, rawY, 0);
        screen.func_146269_k();
    }

    /** Types the text into the open screen, a key press and release for each character. */
    private void type(String text) {
        GuiScreen screen = Minecraft.func_71410_x().field_71462_r;
        if (screen == null) {
            print("No screen open");
            return;
        }
        for (char c : text.toCharArray()) {
            int code = KEY_CHARS.entrySet().stream().filter(e -> e.getValue() == Character.toLowerCase(c))
                    .map(Map.Entry::getKey).findFirst().orElse(Keyboard.KEY_NONE);
            Keyboard.addEvent(code, c, true);
            Keyboard.addEvent(code, (char) Keyboard.CHAR_NONE, false);
        }
        screen.func_146269_k();
    }

    /**
     * A frame: in a world the world pass (its render event fires) and the HUD (the in-game overlay
     * render event fires) are drawn, then the open screen at the mouse position; each records the
     * strings and textured quads it draws, the world pass and the HUD together.
     */
    private void drawScreen() {
        Minecraft mc = Minecraft.func_71410_x();
        if (mc.field_71441_e != null) {
            mc.field_71466_p.clearDrawn();
            Tessellator.field_78398_a.clearDrawn();
            mc.field_71460_t.renderWorld(0.0F);
            RenderGameOverlayEvent parent = new RenderGameOverlayEvent(0.0F, new ScaledResolution(mc, mc.field_71443_c, mc.field_71440_d));
            // Only the Post event for ALL fires; Forge's HUD also fires Pre events and a Post for
            // each element.
            MinecraftForge.EVENT_BUS.post(new RenderGameOverlayEvent.Post(parent, RenderGameOverlayEvent.ElementType.ALL));
            hudStrings = mc.field_71466_p.drawnStrings();
            hudQuads = Tessellator.field_78398_a.drawnQuads();
        }
        GuiScreen screen = mc.field_71462_r;
        if (screen == null) {
            return;
        }
        mc.field_71466_p.clearDrawn();
        Tessellator.field_78398_a.clearDrawn();
        int mouseX = Mouse.getX() * screen.field_146294_l / mc.field_71443_c;
        int mouseY = screen.field_146295_m - Mouse.getY() * screen.field_146295_m / mc.field_71440_d - 1;
        screen.func_73863_a(mouseX, mouseY, 0.0F);
    }

    /** Prints the open screen: its class, buttons, text fields and the strings drawn in the last frame. */
    private void printScreen() {
        Minecraft mc = Minecraft.func_71410_x();
        GuiScreen screen = mc.field_71462_r;
        if (screen == null) {
            print("screen: none");
            return;
        }
        print("screen: " + screen.getClass().getName() + " " + screen.field_146294_l + "x" + screen.field_146295_m);
        for (GuiButton button : screen.buttons()) {
            print("  button " + button.field_146127_k + " \"" + button.field_146126_j + "\" at " + button.field_146128_h + ","
                    + button.field_146129_i + " size " + button.field_146120_f + "x" + button.field_146121_g
                    + (button.field_146124_l ? "" : " disabled") + (button.field_146125_m ? "" : " hidden"));
        }
        for (Class<?> type = screen.getClass(); type != GuiScreen.class && type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (GuiTextField.class.isAssignableFrom(field.getType()) && !Modifier.isStatic(field.getModifiers())) {
                    try {
                        field.setAccessible(true);
                        GuiTextField textField = (GuiTextField) field.get(screen);
                        if (textField != null) {
                            print("  field " + field.getName() + " \"" + textField.func_146179_b() + "\" at "
                                    + textField.field_146209_f + "," + textField.field_146210_g
                                    + (textField.func_146206_l() ? " focused" : ""));
                        }
                    } catch (ReflectiveOperationException | RuntimeException e) {
                        print("  field " + field.getName() + " unreadable: " + e);
                    }
                }
            }
        }
        printDrawn(mc.field_71466_p.drawnStrings(), Tessellator.field_78398_a.drawnQuads());
    }

    /** Prints what the last HUD frame drew: its strings, then its textured quads. */
    private void printHud() {
        print("hud:");
        printDrawn(hudStrings, hudQuads);
    }

    private static void printDrawn(List<FontRenderer.Drawn> strings, List<Tessellator.Drawn> quads) {
        for (FontRenderer.Drawn drawn : strings) {
            print("  text \"" + drawn.text() + "\" at " + drawn.x() + "," + drawn.y());
        }
        for (Tessellator.Drawn drawn : quads) {
            print("  texture " + drawn.texture() + " at " + drawn.x() + "," + drawn.y() + " size " + drawn.width() + "x" + drawn.height());
        }
    }

    public static GameProfile profile(String name) {
        return new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }

    private void chat(String text) {
        Minecraft mc = Minecraft.func_71410_x();
        if (!text.startsWith("/")) {
            for (EntityPlayerMP player : server.func_71203_ab().field_72404_b) {
                player.func_145747_a(new ChatComponentText("<" + mc.connection.func_70005_c_() + "> " + text));
            }
            return;
        }
        String name = text.substring(1).split(" ")[0];
        if (ClientCommandHandler.instance.func_71555_a().containsKey(name)) {
            ClientCommandHandler.instance.func_71556_a(mc.field_71439_g, text);
        } else if (server.func_71187_D().func_71555_a().containsKey(name)) {
            server.func_71187_D().func_71556_a(mc.connection, text);
        } else {
            mc.field_71439_g.func_145747_a(new ChatComponentText("Unknown command. Try /help for a list of commands"));
        }
    }

    private void tick(int count) {
        for (int i = 0; i < count; i++) {
            GuiScreen screen = Minecraft.func_71410_x().field_71462_r;
            if (screen != null) {
                screen.func_73876_c();
            }
            for (TickEvent.Phase phase : TickEvent.Phase.values()) {
                FMLCommonHandler.instance().bus().post(new TickEvent.ClientTickEvent(phase));
                postOnServer(new TickEvent.ServerTickEvent(phase));
                if (server != null) {
                    for (WorldServer world : server.field_71305_c) {
                        postOnServer(new TickEvent.WorldTickEvent(Side.SERVER, phase, world));
                    }
                }
            }
            pump();
        }
    }

    /** The client connects to the integrated server as this player. */
    private void login(String name) {
        Minecraft mc = Minecraft.func_71410_x();
        EntityPlayerMP player = new EntityPlayerMP(server, profile(name));
        mc.field_71439_g = new EntityClientPlayerMP(player.func_146103_bH());
        mc.connection = player;
        mc.field_71441_e = new WorldClient(0);
        ChunkProviderServer serverChunks = (ChunkProviderServer) server.func_71218_a(0).func_72863_F();
        sendChunks(serverChunks, (ChunkProviderClient) mc.field_71441_e.func_72863_F());
        sendMobs(server.func_71218_a(0), mc.field_71441_e);
        // The player stands at spawn (block 0, 0) on the surface: its feet at the height map's y.
        for (Entity entity : new Entity[] {player, mc.field_71439_g}) {
            entity.field_70165_t = 0.5;
            entity.field_70163_u = serverChunks.func_73154_d(0, 0).func_76611_b(0, 0);
            entity.field_70161_v = 0.5;
        }
        mc.field_71441_e.field_73010_i.add(mc.field_71439_g);
        for (EntityPlayerMP other : server.func_71203_ab().field_72404_b) {
            showToClient(other);
        }
        FMLCommonHandler.instance().bus().post(new FMLNetworkEvent.ClientConnectedToServerEvent(!serverWithoutMod));
        server.func_71203_ab().field_72404_b.add(player);
        postOnServer(new PlayerEvent.PlayerLoggedInEvent(player));
        print(name + " joined the game");
        pump();
    }

    /** What the server sends the client logging in at spawn: copies of the chunks in view. */
    private static void sendChunks(ChunkProviderServer serverChunks, ChunkProviderClient clientChunks) {
        for (Chunk chunk : serverChunks.field_73245_g) {
            if (Math.abs(chunk.field_76635_g) <= VIEW_CHUNKS && Math.abs(chunk.field_76647_h) <= VIEW_CHUNKS) {
                clientChunks.func_73158_c(chunk.field_76635_g, chunk.field_76647_h).fillFrom(chunk);
            }
        }
    }

    /** What the server sends the client logging in: a copy of each mob, of its kind, at its place and heading. */
    private static void sendMobs(World serverWorld, WorldClient clientWorld) {
        for (Entity mob : serverWorld.field_72996_f) {
            try {
                Entity copy = mob.getClass().getConstructor(World.class).newInstance(clientWorld);
                copy.field_70165_t = mob.field_70165_t;
                copy.field_70163_u = mob.field_70163_u;
                copy.field_70161_v = mob.field_70161_v;
                copy.field_70177_z = mob.field_70177_z;
                clientWorld.field_72996_f.add(copy);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot copy " + mob, e);
            }
        }
    }

    private void logout() {
        Minecraft mc = Minecraft.func_71410_x();
        if (mc.connection == null) {
            return;
        }
        EntityPlayerMP player = mc.connection;
        FMLCommonHandler.instance().bus().post(new FMLNetworkEvent.ClientDisconnectionFromServerEvent());
        mc.connection = null;
        mc.field_71439_g = null;
        mc.field_71441_e = null;
        leave(player);
    }

    /** Another player, with no client here, comes online: the integrated server is opened to LAN for them. */
    private void join(String name) {
        server.openToLan();
        EntityPlayerMP player = new EntityPlayerMP(server, profile(name));
        server.func_71203_ab().field_72404_b.add(player);
        showToClient(player);
        postOnServer(new PlayerEvent.PlayerLoggedInEvent(player));
        print(name + " joined the game");
    }

    /** The client's world gets its own copy of another player, where the server has them. */
    private static void showToClient(EntityPlayerMP player) {
        WorldClient world = Minecraft.func_71410_x().field_71441_e;
        if (world != null) {
            EntityOtherPlayerMP copy = new EntityOtherPlayerMP(world, player.func_146103_bH());
            copy.field_70165_t = player.field_70165_t;
            copy.field_70163_u = player.field_70163_u;
            copy.field_70161_v = player.field_70161_v;
            world.field_73010_i.add(copy);
        }
    }

    private void leave(EntityPlayerMP player) {
        server.func_71203_ab().field_72404_b.remove(player);
        WorldClient world = Minecraft.func_71410_x().field_71441_e;
        if (world != null) {
            world.field_73010_i.removeIf(p -> p.func_110124_au().equals(player.func_110124_au()));
        }
        postOnServer(new PlayerEvent.PlayerLoggedOutEvent(player));
        print(player.func_70005_c_() + " left the game");
        pump();
    }

    /** Posts a server-side event; a server without the mod has none of the mod's handlers to hear it. */
    private void postOnServer(Event event) {
        if (!serverWithoutMod) {
            FMLCommonHandler.instance().bus().post(event);
        }
    }

    /** Runs the client's and the server's queued tasks until none is left. */
    public void pump() {
        boolean ran;
        do {
            ran = Minecraft.func_71410_x().runTasks();
            if (server != null) {
                ran |= server.runTasks();
            }
        } while (ran);
    }

    private void fire(FMLEvent event) {
        for (Object mod : mods) {
            // Public methods only, inherited ones included; FML takes the mod class's own declared
            // @EventHandler methods of any access, with one FMLEvent parameter.
            for (Method method : mod.getClass().getMethods()) {
                if (method.isAnnotationPresent(Mod.EventHandler.class)
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(mod, event);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException("Mod event handler failed: " + method, e);
                    }
                }
            }
        }
    }

    /** Reads the class-level annotations of every class in the class path's folders. */
    private void scanClasses() throws IOException {
        for (URL root : Collections.list(Thread.currentThread().getContextClassLoader().getResources(""))) {
            if (!"file".equals(root.getProtocol())) {
                continue;
            }
            Path dir = Paths.get(root.getPath());
            try (Stream<Path> files = Files.walk(dir)) {
                for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                    try (InputStream in = Files.newInputStream(file)) {
                        readAnnotations(new ClassReader(in));
                    }
                }
            }
        }
    }

    private void readAnnotations(ClassReader reader) {
        String className = reader.getClassName().replace('/', '.');
        // Only class-level annotations with plain values are kept: enum and array values are
        // dropped, and FML also records field and method annotations.
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                Map<String, Object> values = new LinkedHashMap<>();
                asmData.addASMData(Type.getType(descriptor).getClassName(), className, values);
                return new AnnotationVisitor(Opcodes.ASM9) {
                    @Override
                    public void visit(String name, Object value) {
                        values.put(name, value);
                    }
                };
            }
        }, ClassReader.SKIP_CODE);
    }

    private record Container(Mod mod, File source) implements ModContainer {
        @Override
        public String getModId() {
            return mod.modid();
        }

        @Override
        public String getName() {
            return mod.name();
        }

        @Override
        public String getVersion() {
            return mod.version();
        }

        @Override
        public File getSource() {
            return source;
        }
    }
}
