// Stand-in for Minecraft 1.20.1's FriendlyByteBuf: only the members this mod calls.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** A growable byte buffer with a write and a read index, in network byte order (as netty's ByteBuf). */
public class FriendlyByteBuf {
    private byte[] data = new byte[64];
    private int w, r;

    public FriendlyByteBuf() {}

    public int readableBytes() { return w - r; }

    public FriendlyByteBuf writeByte(int b) {
        if (w == data.length) data = Arrays.copyOf(data, data.length * 2);
        data[w++] = (byte) b;
        return this;
    }
    public byte readByte() {
        if (r >= w) throw new IndexOutOfBoundsException("No bytes left to read");
        return data[r++];
    }
    public FriendlyByteBuf writeBoolean(boolean b) { return writeByte(b ? 1 : 0); }
    public boolean readBoolean() { return readByte() != 0; }
    public FriendlyByteBuf writeInt(int v) { for (int s = 24; s >= 0; s -= 8) writeByte(v >> s); return this; }
    public int readInt() { int v = 0; for (int k = 0; k < 4; k++) v = v << 8 | readByte() & 0xFF; return v; }

    /** writeVarInt: 7 bits a byte, low first. */
    public FriendlyByteBuf m_130130_(int v) {
        while ((v & ~0x7F) != 0) { writeByte(v & 0x7F | 0x80); v >>>= 7; }
        return writeByte(v);
    }
    /** readVarInt */
    public int m_130242_() {
        int v = 0, shift = 0;
        byte b;
        do {
            if (shift >= 35) throw new RuntimeException("VarInt too big");
            b = readByte();
            v |= (b & 0x7F) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        return v;
    }
    /** writeUtf: the UTF-8 length as a VarInt, then the bytes. */
    public FriendlyByteBuf m_130070_(String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        m_130130_(b.length);
        for (byte x : b) writeByte(x);
        return this;
    }
    /** readUtf */
    public String m_130277_() {
        int n = m_130242_();
        if (n < 0 || n > readableBytes()) throw new IndexOutOfBoundsException("String length " + n + " exceeds the buffer");
        String s = new String(data, r, n, StandardCharsets.UTF_8);
        r += n;
        return s;
    }
}
