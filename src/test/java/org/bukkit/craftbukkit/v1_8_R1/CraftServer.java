// Stand-in for CraftBukkit (a server of another version), for the version check test.
package org.bukkit.craftbukkit.v1_8_R1;

import java.io.File;

/** A server of another version than 1.7: its class lives in a v1_8_R1 package. */
public class CraftServer extends org.bukkit.craftbukkit.v1_7_R4.CraftServer {

	/**
	 * Only the package name differs from the 1.7 server it extends.
	 */
	public CraftServer(File folder) {
		super(folder);
	}
}
