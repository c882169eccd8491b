package com.example.villagerecruits.convoy;

/** What a {@link Convoy} carries. */
public final class ConvoyCargo {

    private ConvoyCargo() {}

    /** One cargo line: a resource key and its units. */
    public record Line(String key, int units) {}
}
