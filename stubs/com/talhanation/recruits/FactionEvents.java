// Stand-in for the Recruits mod's com.talhanation.recruits.FactionEvents: only the members this mod calls.
package com.talhanation.recruits;

import com.talhanation.recruits.world.RecruitsDiplomacyManager;

public class FactionEvents {
    /** The server's diplomacy between teams. */
    public static RecruitsDiplomacyManager recruitsDiplomacyManager = new RecruitsDiplomacyManager();
}
