/*
 * Spawns four recruits around a faction with two centres, runs the server for 1200 ticks, then
 * calls onServerTick once with an END-phase event. It checks which recruits end up on the
 * faction's team, in f.recruits, and in the group at the main centre. recruit() spawns through the
 * "recruits:recruit" registry entry, so the recruits mod has to be constructed first.
 */
package com.example.villagerecruits.events;

import static org.junit.jupiter.api.Assertions.*;

import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.npcgroups.VillageNPCGroupManager;
import com.talhanation.recruits.Main;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The server tick runs the auto-fixer, which adopts free recruits near a centre. */
class RecruitVillageEventsTest {
    @TempDir Path dir;
    ServerLevel level;

    AbstractRecruitEntity recruit(int x, int z, boolean owned) {
        var r = (AbstractRecruitEntity) ForgeRegistries.ENTITY_TYPES.getValue(
                new ResourceLocation("recruits", "recruit")).m_20615_(level);
        r.m_6034_(x, 64, z);
        r.setIsOwned(owned);
        level.m_7967_(r);
        return r;
    }

    @Test
    void autoFixerAdoptsFreeRecruitsNearTheCentre() throws Exception {
        // The mod is constructed only when ModList does not already list it, so it is not
        // constructed twice in the same JVM.
        if (!ModList.get().isLoaded("recruits")) FMLJavaModLoadingContext.construct(Main.class);
        MinecraftServer server = new MinecraftServer(dir, 0L);
        level = server.m_129783_();
        level.loadChunksAround(BlockPos.f_121853_, 8);
        VillageFactionManager.FACTIONS.clear();
        VillageNPCGroupManager.GROUPS.clear();
        VillageFaction f = new VillageFaction("oakvale", new BlockPos(0, 64, 0));
        VillageFactionManager.FACTIONS.put(f.id, f);
        // The team is created under the faction id; the assertions below look the recruits' team
        // up by that name.
        level.m_6188_().m_83492_(f.id);
        f.additionalCenters.add(new BlockPos(100, 64, -100));        // every centre is fixed in the same pass
        // free and owned stand a few blocks from the main centre, second stands near the
        // additional centre, and far is near neither. Only the unowned recruits near a centre are
        // expected to be adopted.
        AbstractRecruitEntity free = recruit(5, 5, false), owned = recruit(6, 6, true), far = recruit(100, 100, false),
                second = recruit(105, -95, false);
        // 1200 server ticks make the game time 1200, which lastAutoFix is expected to equal after
        // the manual tick.
        for (int i = 0; i < 1200; i++) server.tick();

        new RecruitVillageEvents().onServerTick(new TickEvent.ServerTickEvent(TickEvent.Phase.END, server));

        assertEquals(1200, f.lastAutoFix);
        assertEquals("oakvale", level.m_6188_().m_83500_(free.m_6302_()).m_5758_());
        assertNull(level.m_6188_().m_83500_(owned.m_6302_()));
        assertNull(level.m_6188_().m_83500_(far.m_6302_()));
        assertEquals("oakvale", level.m_6188_().m_83500_(second.m_6302_()).m_5758_());
        // Both adopted recruits join f.recruits, but only free joins the group found within 1
        // block of f.center, because second was adopted at the other centre.
        assertEquals(java.util.Set.of(free.m_20148_(), second.m_20148_()), f.recruits);
        assertEquals(java.util.Set.of(free.m_20148_()),
                VillageNPCGroupManager.findVillageGroupNear(level, "oakvale", f.center, 1).members);
    }
}
