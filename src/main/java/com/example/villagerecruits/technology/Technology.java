package com.example.villagerecruits.technology;

/** A technology a village faction can research. */
public enum Technology {
    BATTLE_TANKS
}
