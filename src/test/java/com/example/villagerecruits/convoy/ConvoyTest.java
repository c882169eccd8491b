/*
 * Checks Convoy's geometry and timing: the minimum ETA, progress along the start-to-end line with
 * clamping, the abstract clock fraction, points on the line, and the order of the member list.
 */
package com.example.villagerecruits.convoy;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;

class ConvoyTest {
    @Test
    void progressClockLineAndMembers() {
        Convoy c = new Convoy(UUID.randomUUID(), "a", "b", Convoy.Purpose.RESUPPLY,
                new BlockPos(0, 64, 0), new BlockPos(100, 74, 0), 0L, 2000L, 5);
        assertEquals(20, c.etaTicks);                        // at least 20
        assertEquals(0.0, c.progress());
        c.pos = new BlockPos(50, 69, 0);
        // 50,69,0 is the midpoint of 0,64,0 and 100,74,0.
        assertEquals(0.5, c.progress(), 1e-9);
        c.pos = new BlockPos(-50, 64, 0);                    // behind the start: clamped
        assertEquals(0.0, c.progress());
        c.abstractTicks = 5;
        // 5 of 20 ticks gives 0.25; 40 overshoots and is capped at 1.0.
        assertEquals(0.25, c.clockFraction());
        c.abstractTicks = 40;
        assertEquals(1.0, c.clockFraction());
        assertEquals(new BlockPos(25, 67, 0), c.lineAt(0.25)); // 66.5 rounds up
        assertEquals(List.of(), c.allMembers());
        UUID courier = UUID.randomUUID(), escort = UUID.randomUUID();
        c.escortIds.add(escort);
        c.courierId = courier;
        // The courier comes first, then the escorts.
        assertEquals(List.of(courier, escort), c.allMembers());
    }
}
