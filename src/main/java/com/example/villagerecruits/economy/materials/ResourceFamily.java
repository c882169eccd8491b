package com.example.villagerecruits.economy.materials;

/** Bulk building-material families a village stocks, counted in units. */
public enum ResourceFamily { WOOD, STONE, SAND, WOOL }
