/*
 * Maps the string codes of host synchronisation commands to the kind of change each carries,
 * either Events.ADD or Events.DEL, so a caller can decide from a code alone whether records are to
 * be added or removed. The table is filled once, in a static initialiser that runs when the class
 * is first used. Afterwards it is read only through getCommand, the single entry point, and no
 * instance is ever needed.
 */
package com.zalvolia.sfelite.host.data;

import com.zalvolia.sfelite.constants.Events;

import java.util.HashMap;

/**
 * Holds no instance state, and being abstract it cannot be instantiated directly, so every lookup
 * goes through the static method.
 */
public abstract class SynchCommandMap
{
    /**
     * Private and written only in the static block, so its contents are fixed once class
     * initialisation ends. Keys are exact, case-sensitive strings, and a later put for a key
     * already present replaces the earlier value.
     */
    private final static HashMap<String, Events> commands = new HashMap<>();
    
    static{
        commands.put("3J39", Events.ADD);
        commands.put("3J40", Events.DEL);
        
        commands.put("3J22", Events.ADD);
        commands.put("3J23", Events.DEL);
        
        commands.put("3J16", Events.ADD);
        commands.put("3J17", Events.DEL);
        
        // Codes ending in A map to ADD and the same prefix ending in D maps to DEL, e.g. 3J80A
        // gives ADD and 3J80D gives DEL.
        commands.put("3J80A", Events.ADD);
        commands.put("3J80D", Events.DEL);
        
        commands.put("1C02A", Events.ADD);
        commands.put("1C02D", Events.DEL);
        
        commands.put("1C01A", Events.ADD);
        commands.put("1C01D", Events.DEL);
        
        // Here the higher number is the add code and the lower the delete code, the reverse of
        // neighbouring pairs such as 3J22 and 3J23. These two unsuffixed keys are separate from
        // the suffixed 3J94A and 3J95A put further down.
        commands.put("3J95", Events.ADD);
        commands.put("3J94", Events.DEL);
        
        commands.put("3J24", Events.ADD);
        commands.put("3J25", Events.DEL);
        
        commands.put("3J10", Events.ADD);
        commands.put("3J11", Events.DEL);
        
        commands.put("3J32", Events.ADD);
        commands.put("3J33", Events.DEL);
        
        commands.put("3J20", Events.ADD);
        commands.put("3J21", Events.DEL);
        
        commands.put("3J57A", Events.ADD);
        commands.put("3J57D", Events.DEL);
        
        commands.put("3J56A", Events.ADD);
        commands.put("3J56D", Events.DEL);
        
        commands.put("3J71", Events.ADD);
        commands.put("3J72", Events.DEL);
        
        commands.put("3J61", Events.ADD);
        commands.put("3J62", Events.DEL);
        
        commands.put("3J14", Events.ADD);
        commands.put("3J15", Events.DEL);
        
        commands.put("3J42", Events.ADD);
        commands.put("3J43", Events.DEL);
        
        commands.put("3J50", Events.ADD);
        commands.put("3J51", Events.DEL);
        
        commands.put("3J12", Events.ADD);
        commands.put("3J13", Events.DEL);
        
        commands.put("3J36", Events.ADD);
        commands.put("3J37", Events.DEL);
        
        commands.put("3J81A", Events.ADD);
        commands.put("3J81D", Events.DEL);
        
        commands.put("3J82A", Events.ADD);
        commands.put("3J82D", Events.DEL);
        
        commands.put("3J83A", Events.ADD);
        commands.put("3J83D", Events.DEL);
        
        commands.put("SP01A", Events.ADD);
        commands.put("SP01D", Events.DEL);
        
        commands.put("SP05A", Events.ADD);
        commands.put("SP05D", Events.DEL);
        
        commands.put("3J84A", Events.ADD);
        commands.put("3J84D", Events.DEL);
        
        commands.put("3J85A", Events.ADD);
        commands.put("3J85D", Events.DEL);
        
        commands.put("3J87A", Events.ADD);
        commands.put("3J87D", Events.DEL);
        
        commands.put("3J86A", Events.ADD);
        commands.put("3J86D", Events.DEL);
        
        commands.put("3J89A", Events.ADD);
        commands.put("3J89D", Events.DEL);
        
        commands.put("3J88A", Events.ADD);
        commands.put("3J88D", Events.DEL);
        
        commands.put("3J90A", Events.ADD);
        commands.put("3J90D", Events.DEL);
        
        commands.put("3J91A", Events.ADD);
        commands.put("3J91D", Events.DEL);
        
        commands.put("DP01A", Events.ADD);
        commands.put("DP01D", Events.DEL);
        
        commands.put("DP02A", Events.ADD);
        commands.put("DP02D", Events.DEL);
        
        // These keys were already put above with the same events, so putting them again leaves the
        // map unchanged. Because the later put wins, changing the event for one of these codes
        // only takes effect if it is changed here, at its last occurrence.
        commands.put("3J84A", Events.ADD);
        commands.put("3J84D", Events.DEL);
        
        commands.put("3J85A", Events.ADD);
        commands.put("3J85D", Events.DEL);
        
        commands.put("3J86A", Events.ADD);
        commands.put("3J86D", Events.DEL);
        
        commands.put("3J89A", Events.ADD);
        commands.put("3J89D", Events.DEL);
        
        commands.put("3J88A", Events.ADD);
        commands.put("3J88D", Events.DEL);
        
        commands.put("3J98A", Events.ADD);
        commands.put("3J98D", Events.DEL);
        
        commands.put("3J99A", Events.ADD);
        commands.put("3J99D", Events.DEL);
        
        commands.put("3J94A", Events.ADD);
        commands.put("3J94D", Events.DEL);
        
        commands.put("3J95A", Events.ADD);
        commands.put("3J95D", Events.DEL);
        
        commands.put("3J96A", Events.ADD);
        commands.put("3J96D", Events.DEL);
        
        commands.put("3J92A", Events.ADD);
        commands.put("3J92D", Events.DEL);
        
        commands.put("3J9CA", Events.ADD);
        commands.put("3J9CD", Events.DEL);
        
        commands.put("3M05A", Events.ADD);
        commands.put("3M05D", Events.DEL);
        
        commands.put("3M06A", Events.ADD);
        commands.put("3M06D", Events.DEL);
        
        commands.put("3J9DA", Events.ADD);
        commands.put("3J9DD", Events.DEL);
        
        commands.put("BC01A", Events.ADD);
        commands.put("BC01D", Events.DEL);
        
        commands.put("ST01A", Events.ADD);
        commands.put("ST01D", Events.DEL);
        
        commands.put("MN01A", Events.ADD);
        commands.put("MN01D", Events.DEL);
        
        commands.put("MU01A", Events.ADD);
        commands.put("MU01D", Events.DEL);
        
        commands.put("3J9BA", Events.ADD);
        commands.put("3J9BD", Events.DEL);
        
        commands.put("SG01A", Events.ADD);
        commands.put("SG01D", Events.DEL);

        commands.put("FA01A", Events.ADD);
        commands.put("FA01D", Events.DEL);

        commands.put("RE03A", Events.ADD);
        commands.put("RE03D", Events.DEL);

        commands.put("RE02A", Events.ADD);
        commands.put("RE02D", Events.DEL);
        
        commands.put("DMU1A", Events.ADD);
        commands.put("DMU1D", Events.DEL);

        commands.put("SC01A", Events.ADD);
        commands.put("SC01D", Events.DEL);

        commands.put("AI01A", Events.ADD);
        commands.put("AI01D", Events.DEL);

        commands.put("TI01A", Events.ADD);
        commands.put("TI01D", Events.DEL);

        // TI01A and TI01D are put a second time with the same events, so the map still holds one
        // entry for each, with the same values.
        commands.put("TI01A", Events.ADD);
        commands.put("TI01D", Events.DEL);
    }
    
    /**
     * Returns the event for an exact code match, or null when the code is not in the table. A null
     * code also gives null, since no null key is ever put, so callers must handle null before
     * using the result.
     */
    public static Events getCommand(String code){
        return commands.get(code);
    }
}
