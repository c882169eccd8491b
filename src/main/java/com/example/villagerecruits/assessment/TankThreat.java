package com.example.villagerecruits.assessment;

import com.example.villagerecruits.faction.VillageFaction;

/** How much enemy armour a faction faces, from the latest assessments. */
public final class TankThreat {

    private TankThreat() {}

    /** One line: enemy armour against the faction's own, or why there is nothing to weigh. */
    public static String describe(VillageFaction faction) {
        FactionAssessment own = FactionAssessmentManager.get(faction.id);
        if (own == null) return "tank threat: not assessed yet";
        if (own.enemies.isEmpty()) return "tank threat: none (no enemies)";
        double enemyArmour = 0;
        int armed = 0;
        for (String enemy : own.enemies) {
            FactionAssessment e = FactionAssessmentManager.get(enemy);
            if (e == null || e.tankStrength <= 0) continue;
            enemyArmour += e.tankStrength;
            armed++;
        }
        return String.format("tank threat: enemy armour %.1f from %d of %d enemies, own armour %.1f",
                enemyArmour, armed, own.enemies.size(), own.tankStrength);
    }
}
