// Stand-in for Forge's dedicated server with an integrated client: runs the mod from typed lines.
package devhost;

import com.example.villagerecruits.VillageRecruitsMod;
import com.laendli.transport.LaendliTransport;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.talhanation.recruits.Main;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Starts the server, the mods and op player "Dev", then runs the lines of standard input (README lists them). */
public final class DevHost {
    private static MinecraftServer server;
    private static ServerLevel level;
    private static ServerPlayer dev;
    private static Container open;

    public static void main(String[] args) throws Exception {
        FMLPaths.loadAbsolutePaths(Path.of("run"));
        server = new MinecraftServer(Path.of(args.length > 0 ? args[0] : "run/world"), 0L);
        level = server.m_129783_();
        level.loadChunksAround(BlockPos.f_121853_, 8);
        FMLJavaModLoadingContext.construct(Main.class);
        FMLJavaModLoadingContext.construct(LaendliTransport.class);
        FMLJavaModLoadingContext.construct(VillageRecruitsMod.class);
        CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();
        // Commands are registered once, and no ServerStartingEvent or ServerStartedEvent is ever
        // posted, unlike a Forge server, which fires those at startup and registers commands again
        // on each data reload.
        post(new RegisterCommandsEvent(commands));
        dev = new ServerPlayer(level, "Dev");
        dev.opLevel = 4;
        dev.m_6034_(0.5, level.m_6924_(Heightmap.Types.MOTION_BLOCKING, 0, 0), 0.5);
        // Dev is put into the level directly, and no PlayerLoggedInEvent is posted, which a Forge
        // server fires when a player joins.
        level.m_7967_(dev);
        Minecraft.m_91087_().f_91074_ = dev;
        System.out.println("[host] Dev joined at " + dev.m_20183_());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        int shown = 0;
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            try {
                if (line.startsWith("/")) {
                    commands.execute(line.substring(1), new CommandSourceStack(level, dev.m_20182_(), dev, dev.opLevel));
                } else if (!line.isBlank()) {
                    run(line.trim().split("\\s+"), line);
                }
            } catch (CommandSyntaxException e) {
                System.out.println("[host] " + e.getMessage());
            } catch (Exception e) {
                System.out.println("[host] " + line + " failed: " + e);
                for (StackTraceElement s : e.getStackTrace()) if (s.getClassName().startsWith("com.example")) System.out.println("    at " + s);
            }
            while (shown < dev.chat.size()) System.out.println(dev.chat.get(shown++));
        }
        post(new ServerStoppingEvent(server));
        server.saveAll();
        post(new ServerStoppedEvent());
        System.out.println("[host] stopped");
    }

    private static void run(String[] a, String line) throws Exception {
        switch (a[0]) {
            case "tick" -> {
                for (int i = Integer.parseInt(a[1]); i > 0; i--) {
                    post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, server));
                    server.tick();
                    post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, server));
                }
            }
            case "tp" -> dev.m_6034_(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]));
            case "setblock" -> level.m_7731_(pos(a), lookup(ForgeRegistries.BLOCKS, a[4]).m_49966_(), 3);
            case "summon" -> {
                Entity e = lookup(ForgeRegistries.ENTITY_TYPES, a[1]).m_20615_(level);
                e.m_6034_(Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]));
                level.m_7967_(e);
                if (a.length > 5) level.m_6188_().m_6546_(e.m_6302_(), team(a[5]));
                System.out.println("[host] " + a[1] + " has entity id " + e.m_19879_());
            }
            case "team" -> level.m_6188_().m_6546_(dev.m_6302_(), team(a[1]));
            case "give" -> dev.m_150109_().m_36054_(new ItemStack(lookup(ForgeRegistries.ITEMS, a[1]), Integer.parseInt(a[2])));
            case "use" -> {
                // Any block whose block entity is a Container opens once the event is not
                // cancelled, while vanilla leaves opening to each block's own use handling.
                if (!post(new PlayerInteractEvent.RightClickBlock(dev, pos(a))) && level.m_7702_(pos(a)) instanceof Container c) {
                    open = c;
                    System.out.println("[host] opened " + ForgeRegistries.BLOCKS.getKey(level.m_8055_(pos(a)).m_60734_()) + " at " + String.join(" ", a[1], a[2], a[3]));
                    for (int i = 0; i < c.m_6643_(); i++) if (!c.m_8020_(i).m_41619_()) System.out.println("[host] slot " + i + ": " + c.m_8020_(i));
                }
            }
            case "take" -> dev.m_150109_().m_36054_(open.m_7407_(Integer.parseInt(a[1]), Integer.parseInt(a[2])));
            case "put" -> put(lookup(ForgeRegistries.ITEMS, a[1]), Integer.parseInt(a[2]));
            case "close" -> {
                post(new PlayerContainerEvent.Close(dev));
                open = null;
            }
            case "interact" -> {
                Entity target = level.m_6815_(Integer.parseInt(a[1]));
                if (target == null) throw new IllegalArgumentException("no entity has id " + a[1]);
                dev.m_20260_(a.length > 2 && a[2].equals("sneak"));
                // Only the Forge event is posted; when it is not cancelled, a real server goes on
                // to let the target entity handle the interaction, which this host never does.
                post(new PlayerInteractEvent.EntityInteract(dev, target));
                dev.m_20260_(false);
            }
            case "die" -> die();
            case "map" -> map(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]), Integer.parseInt(a[4]));
            case "screen" -> {
                BufferedImage img = new BufferedImage(Minecraft.GUI_WIDTH * 2, Minecraft.GUI_HEIGHT * 2, BufferedImage.TYPE_INT_ARGB);
                screen().m_88315_(new GuiGraphics(img, 2), -1, -1, 0f);
                javax.imageio.ImageIO.write(img, "png", new File(a[1]));
                System.out.println("[host] wrote " + a[1] + "; buttons " + screen().m_6702_().stream().map(b -> b.m_6035_().getString()).toList());
            }
            case "click" -> screen().m_6702_().stream().filter(b -> b.f_93623_ && b.m_6035_().getString().equals(line.trim().substring(6)))
                    .findFirst().orElseThrow(() -> new IllegalArgumentException("no active button " + line.trim().substring(6))).m_5691_();
            case "save" -> server.saveAll();
            default -> System.out.println("[host] unknown line: " + line);
        }
    }

    private static boolean post(Event event) {
        return MinecraftForge.EVENT_BUS.post(event);
    }

    private static BlockPos pos(String[] a) {
        return new BlockPos(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
    }

    private static <V> V lookup(IForgeRegistry<V> registry, String id) {
        if (!registry.containsKey(new ResourceLocation(id))) throw new IllegalArgumentException("unknown id " + id);
        return registry.getValue(new ResourceLocation(id));
    }

    private static PlayerTeam team(String name) {
        PlayerTeam t = level.m_6188_().m_83489_(name);
        return t != null ? t : level.m_6188_().m_83492_(name);
    }

    private static Screen screen() {
        Screen s = Minecraft.m_91087_().f_91080_;
        if (s == null) throw new IllegalStateException("no screen is open");
        return s;
    }

    /** Moves up to n of the item from Dev into the open container's first fitting slots; the rest stays. */
    private static void put(Item item, int n) {
        Inventory inv = dev.m_150109_();
        for (int i = 0; i < inv.m_6643_() && n > 0; i++) {
            if (!inv.m_8020_(i).m_150930_(item)) continue;
            ItemStack moving = inv.m_7407_(i, n);
            n -= moving.m_41613_();
            for (int j = 0; j < open.m_6643_() && !moving.m_41619_(); j++) {
                ItemStack cur = open.m_8020_(j);
                int k = cur.m_41619_() ? moving.m_41613_() : ItemStack.m_150942_(cur, moving)
                        ? Math.min(cur.m_41741_() - cur.m_41613_(), moving.m_41613_()) : 0;
                if (cur.m_41619_()) open.m_6836_(j, moving.m_41777_());
                else cur.m_41769_(k);
                moving.m_41774_(k);
            }
            inv.m_36054_(moving);
        }
        open.m_6596_();
    }

    /** The death event, then (without keepInventory) the drops event and the drops on the ground. */
    private static void die() {
        // Only events and drops are imitated: unlike a vanilla death, Dev's health, position and
        // experience stay as they are, no death message is sent, and Dev keeps playing afterwards.
        if (post(new LivingDeathEvent(dev))) return;
        if (!level.m_46469_().m_46207_(GameRules.f_46133_)) {
            List<ItemEntity> drops = new ArrayList<>();
            Inventory inv = dev.m_150109_();
            for (int i = 0; i < inv.m_6643_(); i++) {
                // Every non-empty slot drops at Dev's exact position with no motion, whereas
                // vanilla first destroys items with Curse of Vanishing and throws the rest with
                // random motion.
                if (!inv.m_8020_(i).m_41619_()) drops.add(new ItemEntity(level, dev.m_20185_(), dev.m_20186_(), dev.m_20189_(), inv.m_8020_(i)));
            }
            inv.m_6211_();
            if (!post(new LivingDropsEvent(dev, drops))) drops.forEach(level::m_7967_);
        }
        System.out.println("[host] Dev died");
    }

    /** The top block of each column as one character, north up, then the legend. */
    private static void map(int x1, int z1, int x2, int z2) {
        Map<String, Character> legend = new LinkedHashMap<>();
        for (int z = Math.min(z1, z2); z <= Math.max(z1, z2); z++) {
            StringBuilder row = new StringBuilder();
            for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++) {
                BlockPos top = new BlockPos(x, level.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z) - 1, z);
                String id = ForgeRegistries.BLOCKS.getKey(level.m_8055_(top).m_60734_()).toString();
                row.append(legend.computeIfAbsent(id, k -> {
                    String s = k.substring(k.indexOf(':') + 1);
                    s = s + s.toUpperCase() + "abcdefghijklmnopqrstuvwxyz0123456789";
                    return (char) s.chars().filter(c -> Character.isLetterOrDigit(c) && !legend.containsValue((char) c)).findFirst().orElse('?');
                }));
            }
            System.out.println(row);
        }
        legend.forEach((id, c) -> System.out.println(c + " " + id));
    }
}
