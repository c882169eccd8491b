package com.example.villagerecruits.convoy;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;

/**
 * A supply convoy travelling between two villages: a courier carrying cargo,
 * escorted by a few soldiers, heading toward the destination.
 */
public final class Convoy {

    /** Why this convoy exists. */
    public enum Purpose { RESUPPLY, ALLY_SUPPORT }

    /** Lifecycle state. */
    public enum State { TRAVELLING, ARRIVED, LOST }

    public final UUID id;
    /** Sending village's faction id. */
    public final String ownerFactionId;
    /** Destination village's faction id. */
    public final String destFactionId;
    public final Purpose purpose;

    /** Dispatch and destination positions. */
    public final BlockPos origin;
    public final BlockPos destination;
    /** Cargo carried by the convoy. */
    public final List<ConvoyCargo.Line> cargo = new ArrayList<>();

    /** The lead member carrying the cargo. */
    public UUID courierId;
    public transient long adoptFailedSince;
    /** Escort member ids. */
    public final List<UUID> escortIds = new ArrayList<>();

    /** Current ground position. */
    public BlockPos pos;

    public State state = State.TRAVELLING;
    public final long startedAt;
    /** Deadline tick. */
    public final long deadline;
    /** Expected travel time in ticks (at least 20). */
    public final int etaTicks;
    /** Ticks advanced on the abstract clock. */
    public int abstractTicks;
    public UUID escortPlayer; // null = no active player escort

    // Raid mechanic
    public int raidersKilledByEscort; // kills attributed to the escorting player during the run
    public long lastRaidCheck;        // tick of the last raid check

    /** Tick after which the convoy is forgotten. */
    public long forgetAt;

    // ---- movement simulation bookkeeping (transient) ----
    /** Last position used to measure progress for stall detection. */
    public transient BlockPos progressAt;
    /** Tick since which no progress was made. */
    public transient long progressSince;
    /** Current waypoint the caravan is walking toward. */
    public transient BlockPos leg;
    /** Reroutes attempted on the current leg. */
    public transient int legTries;
    /** Position + tick for stall detection. */
    public transient BlockPos stuckAt;
    public transient long stuckSince;
    /** Distance to the destination when stalling began. */
    public transient int stuckDestDist;
    public transient long fightingTicks;

    public Convoy(UUID id, String ownerFactionId, String destFactionId, Purpose purpose,
                  BlockPos origin, BlockPos destination, long startedAt, long deadline, int etaTicks) {
        this.id = id;
        this.ownerFactionId = ownerFactionId;
        this.destFactionId = destFactionId;
        this.purpose = purpose;
        this.origin = origin;
        this.destination = destination;
        // The convoy starts at its origin, so progress() reads 0 at dispatch.
        this.pos = origin;
        this.startedAt = startedAt;
        this.deadline = deadline;
        // The ETA is floored at 20 ticks, so for any convoy built here clockFraction() never
        // divides by zero or by a tiny value.
        this.etaTicks = Math.max(20, etaTicks);
    }

    public boolean travelling() { return state == State.TRAVELLING; }

    /** All member ids (courier + escorts). */
    public List<UUID> allMembers() {
        // The courier comes first when present. A null courier is left out, so the list may hold
        // only escorts.
        List<UUID> out = new ArrayList<>(escortIds.size() + 1);
        if (courierId != null) out.add(courierId);
        out.addAll(escortIds);
        return out;
    }

    /** Fraction travelled along the origin→destination segment, clamped to [0,1]. */
    public double progress() {
        double total = Math.sqrt(origin.m_123331_(destination));
        // Origin and destination less than one block apart count as already arrived, which avoids
        // dividing by a near-zero length.
        if (total < 1.0) return 1.0;
        double left = Math.sqrt(pos.m_123331_(destination));
        // Progress is measured by distance left, not along the path. Example: total 100, left 30
        // gives 0.7. A detour farther out than the origin would go negative, hence the clamp.
        return Math.max(0.0, Math.min(1.0, 1.0 - left / total));
    }

    /** Fraction of the abstract ETA elapsed. */
    public double clockFraction() {
        if (etaTicks <= 0) return 1.0;
        // Example: 50 abstract ticks of a 200-tick ETA gives 0.25. It is capped at 1 once the
        // clock passes the ETA.
        return Math.min(1.0, (double) abstractTicks / etaTicks);
    }

    /** Straight-line ground point a fraction of the way from origin to destination. */
    public BlockPos lineAt(double t) {
        double x = origin.m_123341_() + (destination.m_123341_() - origin.m_123341_()) * t;
        double z = origin.m_123343_() + (destination.m_123343_() - origin.m_123343_()) * t;
        double y = origin.m_123342_() + (destination.m_123342_() - origin.m_123342_()) * t;
        // Each axis is rounded to the nearest block. t is not clamped, so values outside [0,1]
        // extrapolate past the endpoints.
        return new BlockPos((int) Math.round(x), (int) Math.round(y), (int) Math.round(z));
    }
}
