// Stand-in for Minecraft 1.20.1's Registry: only the members this mod calls.
package net.minecraft.core;

/** A registry: its entries, iterable in registration order. */
@FunctionalInterface
public interface Registry<T> extends Iterable<T> {
}
