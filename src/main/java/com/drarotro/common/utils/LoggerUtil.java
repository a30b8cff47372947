/*
 * Writes one fixed block of multi-line text to the error log through a logger kept for this class;
 * the class holds no other state and the method takes no input, so every call produces the same
 * output.
 */
package com.drarotro.common.utils;

import play.Logger;

public class LoggerUtil {

	/**
	 * Logger named after LoggerUtil, so whether the block is shown and where it goes follow the
	 * log settings for that name, not those of the caller.
	 */
	private static final Logger.ALogger	logger	= Logger.of( LoggerUtil.class );

	/**
	 * Static and without parameters; callers need no instance and get nothing back, the log entry
	 * being the only effect.
	 */
	public static void printAngryBee ()
	{
		// A single error call carrying the whole concatenated string makes the block one log
		// entry, so its rows stay together even when other threads log at the same time, and the
		// error level keeps it visible where info or debug output is filtered out. Each row ends
		// with a newline so the rows stack vertically; the first row is shorter than the rest and
		// the last is blank.
		logger.error(
				"                                                                             \n"+
				"                                                                                          \n"+
				"                `:+yhdmmmmdyo/.                                                           \n"+
				"             `+hMMMMMMMMMMMMMMMms-                                                        \n"+
				"           `sNMMMMMMMMMMMMMMMMMMMMh-                                                      \n"+
				"          /NMMMMMMMMMMMMMMMMMMMMMMMMs`                                                    \n"+
				"         oMMMMMMMMMMMMMMMMMMMMMMMMMMMd`                                                   \n"+
				"        /MMMMMMMMMMMMMMMMMMMMMMMMMMMMMh                                                   \n"+
				"        mMMMMMMMMMMMMMMMMMMMMMMMMMMMMMM:                                                  \n"+
				"       -MMMMohMMMMMMMMMMMMMMMMMMMmodMMMs                                                  \n"+
				"       :MMMN  -dMMMMMMMMMMMMMMMN+  oMMMy                                   `..`           \n"+
				"       .MMMM.   +mMMMMMMMMMMMMs`   dMMMo           hMMN+    `yNMMm`   -ohNMMMMMMNho.      \n"+
				"        hMMMh    +MMMMMMMMMMMM`   /MMMN.           mMMMs   -mMMMd.  .dMMMMmhyhdMMMMMy`    \n"+
				"        .NMMMy   -NMMMMydMMMMd   /NMMM+           +mMMMs  oMMMN+   -NMMMh-      +MMMMh    \n"+
				"`:`      .mMMMm/   -/:`  -//-  .yMMMM+       `:`  smMMMs`hMMMh.    mMMMd         +MMMM:   \n"+
				" +Mms/.   `yMMMMmo-         .+hMMMMm-    ./ymM/    mMMMdNMMM+     .MMMM+         `MMMMo   \n"+
				"  +N//shy+- -yMMMMMMmhyyyhdNMMMMMd/  -+ydy//N/    omMMMdNMMMy`    -MMMM/          MMMMo   \n"+
				"   +N.  `:ohho/oyNMMMMMMMMMMMNdo::ohho:`  .N/      mMMMs.mMMMm.   `MMMMo         -MMMM/   \n"+
				"    +N.      -+yddMMMMMMMMMMMNydy+-      .N+       mMMMs `yMMMN/   hMMMN.       `dMMMm    \n"+
				"     +N-       .NMMMMMMMMMMMMMM+        .N+        mMMMs   +MMMMy` .mMMMNs:-..:sNMMMm.    \n"+
				"      +N.      sMMMMMMMMMMMMMMMN       .N+         mMMMs    -NMMMm. `oNMMMMMMMMMMMm+      \n"+
				"       +dhhhyhymMMMMMMMMMMMMMMMMhhhhhyyd+          /ooo-     `+ooo.    -/osyyyso/.        \n"+
				"               -MMMMMMMMMMMMMMMs                                                          \n"+
				"                :NMMMMMMMMMMMMs                                                           \n"+
				"                 `+dMMMMMMMNy-                                                            \n"+
				"                    `dMMMM+                                                               \n"+
				"                     .MMMh                                                                \n"+
				"                      +MN.                                                                \n"+
				"                       d/                                                                 \n"+
				"                       `                                                                  \n"+
				"                                                                                          \n"
		);
	}
}
