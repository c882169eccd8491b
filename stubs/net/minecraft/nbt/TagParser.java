// Stand-in for Minecraft 1.20.1's TagParser: only the members this mod calls.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

/** Reads the SNBT text that Tag.toString() writes. Malformed text throws IllegalArgumentException. */
public class TagParser {
    private final String s;
    private int i;

    private TagParser(String s) { this.s = s; }

    /** parseTag: one compound. */
    public static CompoundTag m_129359_(String text) {
        // Malformed text throws the unchecked IllegalArgumentException in this stub, unlike
        // Minecraft's TagParser, which throws the checked CommandSyntaxException.
        TagParser p = new TagParser(text);
        Tag t = p.value();
        p.skip();
        if (!(t instanceof CompoundTag c) || p.i != p.s.length()) throw p.error("Expected one compound");
        return c;
    }

    private IllegalArgumentException error(String what) { return new IllegalArgumentException(what + " at " + i + ": " + s); }
    private void skip() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }
    private boolean eat(char c) { skip(); if (i < s.length() && s.charAt(i) == c) { i++; return true; } return false; }
    private void expect(char c) { if (!eat(c)) throw error("Expected '" + c + "'"); }

    private Tag value() {
        skip();
        if (eat('{')) {
            CompoundTag c = new CompoundTag();
            if (eat('}')) return c;
            do { String k = word(); expect(':'); c.m_128365_(k, value()); } while (eat(','));
            expect('}');
            return c;
        }
        if (eat('[')) {
            if (s.startsWith("I;", i)) {
                i += 2;
                List<Integer> ints = new ArrayList<>();
                if (!eat(']')) { do ints.add(Integer.parseInt(word())); while (eat(',')); expect(']'); }
                return new IntArrayTag(ints.stream().mapToInt(Integer::intValue).toArray());
            }
            if (s.startsWith("L;", i)) {
                i += 2;
                List<Long> longs = new ArrayList<>();
                if (!eat(']')) { do longs.add(((LongTag) scalar(word())).m_7047_()); while (eat(',')); expect(']'); }
                return new LongArrayTag(longs.stream().mapToLong(Long::longValue).toArray());
            }
            ListTag l = new ListTag();
            if (eat(']')) return l;
            do l.add(value()); while (eat(','));
            expect(']');
            return l;
        }
        boolean quoted = i < s.length() && (s.charAt(i) == '"' || s.charAt(i) == '\'');
        String w = word();
        return quoted ? StringTag.m_129297_(w) : scalar(w);
    }

    /** A quoted string or a bare token. */
    private String word() {
        skip();
        if (i >= s.length()) throw error("Expected value");
        char q = s.charAt(i);
        StringBuilder b = new StringBuilder();
        if (q == '"' || q == '\'') {
            for (i++; i < s.length() && s.charAt(i) != q; i++) b.append(s.charAt(i) == '\\' ? s.charAt(++i) : s.charAt(i));
            if (i++ >= s.length()) throw error("Unterminated string");
            return b.toString();
        }
        while (i < s.length() && "{}[],:".indexOf(s.charAt(i)) < 0 && !Character.isWhitespace(s.charAt(i))) b.append(s.charAt(i++));
        if (b.length() == 0) throw error("Expected value");
        return b.toString();
    }

    /**
     * Only byte, long, int and boolean tokens are read as numbers in this stub, so suffixed
     * shorts, floats and doubles and bare decimals such as 1.5 become string tags, unlike
     * Minecraft, which parses them as numeric tags.
     */
    private static Tag scalar(String w) {
        try {
            char last = Character.toLowerCase(w.charAt(w.length() - 1));
            String n = w.substring(0, w.length() - 1);
            if (last == 'b' && n.matches("[-+]?\\d+")) return ByteTag.m_128266_(Byte.parseByte(n));
            if (last == 'l' && n.matches("[-+]?\\d+")) return LongTag.m_128882_(Long.parseLong(n));
            if (w.matches("[-+]?\\d+")) return IntTag.m_128679_(Integer.parseInt(w));
        } catch (NumberFormatException ignored) {
            // falls through to a string
        }
        if (w.equals("true") || w.equals("false")) return ByteTag.m_128266_((byte) (w.equals("true") ? 1 : 0));
        return StringTag.m_129297_(w);
    }
}
