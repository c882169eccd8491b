package com.example.villagerecruits.structures.production;

import com.example.villagerecruits.data.VillageFactionSaveData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * The production sites of the villages (one per production building), kept in
 * the world folder. Readers without a level see the sites of the last world loaded.
 */
public final class VillageProductionManager {

    private VillageProductionManager() {}

    /** A production building: its footprint, owner and deposit chest. */
    public static final class Site {
        /** Build position: the footprint's middle column, one above the floor. */
        public final BlockPos anchor;
        /** The village centre the site belongs to. */
        public final BlockPos center;
        public final String factionId;
        public final ProductionSubtype subtype;
        public final String structureKey;
        /** Footprint as built (x, z) and wall height. */
        public final int width, depth, height;
        /** Where the building's chest stands, or null. */
        public final BlockPos deposit;
        /** Guard posts declared for the site. */
        public final List<BlockPos> guardPosts = new ArrayList<>();

        public Site(BlockPos anchor, BlockPos center, String factionId, String structureKey,
                    int width, int depth, int height, BlockPos deposit) {
            this.anchor = anchor;
            this.center = center;
            this.factionId = factionId;
            this.subtype = ProductionSubtype.ofKey(structureKey);
            this.structureKey = structureKey;
            this.width = width;
            this.depth = depth;
            this.height = height;
            this.deposit = deposit;
        }

        /** True if {@code pos} is inside the building, floor to roof. */
        boolean contains(BlockPos pos) {
            int x0 = anchor.m_123341_() - width / 2, z0 = anchor.m_123343_() - depth / 2;
            int y = pos.m_123342_() - anchor.m_123342_();
            return pos.m_123341_() >= x0 && pos.m_123341_() < x0 + width
                    && pos.m_123343_() >= z0 && pos.m_123343_() < z0 + depth
                    && y >= -1 && y < height;
        }
    }

    private static Data current;

    private static List<Site> sites() {
        return current == null ? new ArrayList<>() : current.sites;
    }

    public static List<Site> allSites() {
        return sites();
    }

    public static List<Site> sitesOf(String factionId) {
        List<Site> out = new ArrayList<>();
        for (Site s : sites()) if (s.factionId != null && s.factionId.equals(factionId)) out.add(s);
        return out;
    }

    /** Deposit chests of the sites whose centre is in the chunk of {@code center}. */
    public static List<BlockPos> depositChestsOf(BlockPos center) {
        List<BlockPos> out = new ArrayList<>();
        if (center == null) return out;
        for (Site s : sites()) if (s.deposit != null && sameChunk(s.center, center)) out.add(s.deposit);
        return out;
    }

    public static boolean isInsideProductionFootprint(BlockPos pos) {
        if (pos == null) return false;
        for (Site s : sites()) if (s.contains(pos)) return true;
        return false;
    }

    /** Records a site, replacing one standing on the same column. */
    public static void register(ServerLevel level, Site site) {
        Data d = Data.get(level);
        d.sites.removeIf(s -> s.anchor.m_123341_() == site.anchor.m_123341_()
                && s.anchor.m_123343_() == site.anchor.m_123343_());
        d.sites.add(site);
        d.m_77762_();
    }

    public static void markDirtyExternal(ServerLevel level) {
        Data.get(level).m_77762_();
    }

    /** Drops the sites of the village whose centre is in the chunk of {@code center}. */
    public static void removeSitesInChunk(ServerLevel level, BlockPos center) {
        Data d = Data.get(level);
        if (d.sites.removeIf(s -> sameChunk(s.center, center))) d.m_77762_();
    }

    private static boolean sameChunk(BlockPos a, BlockPos b) {
        return a != null && b != null && (a.m_123341_() >> 4) == (b.m_123341_() >> 4)
                && (a.m_123343_() >> 4) == (b.m_123343_() >> 4);
    }

    /** The sites of a world, stored on the overworld. */
    public static class Data extends SavedData {

        public static final String DATA_NAME = "village_production";

        final List<Site> sites = new ArrayList<>();

        public Data() {
            current = this;
        }

        public static Data load(CompoundTag tag) {
            Data data = new Data();
            ListTag list = tag.m_128437_("Sites", 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag st = list.m_128728_(i);
                Site s = new Site(VillageFactionSaveData.readPos(st.m_128469_("anchor")), VillageFactionSaveData.readPos(st.m_128469_("center")),
                        st.m_128441_("faction") ? st.m_128461_("faction") : null, st.m_128461_("key"),
                        st.m_128451_("w"), st.m_128451_("d"), st.m_128451_("h"),
                        st.m_128441_("deposit") ? VillageFactionSaveData.readPos(st.m_128469_("deposit")) : null);
                ListTag posts = st.m_128437_("posts", 10);
                for (int p = 0; p < posts.size(); p++) s.guardPosts.add(VillageFactionSaveData.readPos(posts.m_128728_(p)));
                data.sites.add(s);
            }
            return data;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            ListTag list = new ListTag();
            for (Site s : sites) {
                CompoundTag st = new CompoundTag();
                st.m_128365_("anchor", VillageFactionSaveData.writePos(s.anchor));
                st.m_128365_("center", VillageFactionSaveData.writePos(s.center));
                if (s.factionId != null) st.m_128359_("faction", s.factionId);
                st.m_128359_("key", s.structureKey);
                st.m_128405_("w", s.width);
                st.m_128405_("d", s.depth);
                st.m_128405_("h", s.height);
                if (s.deposit != null) st.m_128365_("deposit", VillageFactionSaveData.writePos(s.deposit));
                ListTag posts = new ListTag();
                for (BlockPos p : s.guardPosts) posts.add(VillageFactionSaveData.writePos(p));
                st.m_128365_("posts", posts);
                list.add(st);
            }
            tag.m_128365_("Sites", list);
            return tag;
        }

        public static Data get(ServerLevel level) {
            ServerLevel ow = level.m_7654_().m_129783_();
            return (ow != null ? ow : level).m_8895_().m_164861_(Data::load, Data::new, DATA_NAME);
        }
    }
}
