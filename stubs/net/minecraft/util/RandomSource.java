// Stand-in for Minecraft 1.20.1's RandomSource: only the members this mod calls.
package net.minecraft.util;

import java.util.Random;

/** A seeded random source (java.util.Random's algorithm, as vanilla's LegacyRandomSource). */
public interface RandomSource {
    int m_188503_(int bound);
    long m_188505_();
    double m_188500_();

    static RandomSource m_216335_(long seed) {
        Random r = new Random(seed);
        return new RandomSource() {
            @Override public int m_188503_(int bound) { return r.nextInt(bound); }
            @Override public long m_188505_() { return r.nextLong(); }
            @Override public double m_188500_() { return r.nextDouble(); }
        };
    }
}
