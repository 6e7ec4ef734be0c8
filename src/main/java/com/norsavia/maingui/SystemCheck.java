package com.norsavia.maingui;

/**
 * Runs on the event dispatch thread before the look and feel is set.
 */
public class SystemCheck                                        // NO_UCD
{
        // Currently performs no checks
        public static void doSystemCheck()
        {
    
        }
}
