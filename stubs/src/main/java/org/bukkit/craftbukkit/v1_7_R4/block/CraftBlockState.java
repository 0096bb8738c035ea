// Stand-in for CraftBukkit (the server side of the Bukkit API), written from the plugin's calls.
package org.bukkit.craftbukkit.v1_7_R4.block;

import org.bukkit.block.BlockState;

/** The state of a plain block. */
public class CraftBlockState implements BlockState {
}
