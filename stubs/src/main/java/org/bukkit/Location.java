// Stand-in for the Bukkit API (server side of the plugin), written from the plugin's calls.
package org.bukkit;

import org.bukkit.block.Block;

/** A point in a world, with a facing (yaw and pitch, in degrees). */
public class Location implements Cloneable {

	private World world;
	private double x;
	private double y;
	private double z;
	private float yaw;
	private float pitch;

	public Location(World world, double x, double y, double z) {
		this(world, x, y, z, 0.0F, 0.0F);
	}

	public Location(World world, double x, double y, double z, float yaw, float pitch) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
		this.yaw = yaw;
		this.pitch = pitch;
	}

	public World getWorld() {
		return world;
	}

	/** The block at this location. */
	public Block getBlock() {
		return world.getBlockAt(this);
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getZ() {
		return z;
	}

	/** The x of the block this location is in (rounded down). */
	public int getBlockX() {
		return floor(x);
	}

	public int getBlockY() {
		return floor(y);
	}

	public int getBlockZ() {
		return floor(z);
	}

	public float getYaw() {
		return yaw;
	}

	public void setYaw(float yaw) {
		this.yaw = yaw;
	}

	public float getPitch() {
		return pitch;
	}

	public void setPitch(float pitch) {
		this.pitch = pitch;
	}

	/** Moves this location by the amounts and returns it (not a copy). */
	public Location add(double dx, double dy, double dz) {
		x += dx;
		y += dy;
		z += dz;
		return this;
	}

	/** Moves this location back by the amounts and returns it (not a copy). */
	public Location subtract(double dx, double dy, double dz) {
		x -= dx;
		y -= dy;
		z -= dz;
		return this;
	}

	/** The straight-line distance to the other location, which must be in the same world. */
	public double distance(Location o) {
		if (o == null || o.world != world) {
			throw new IllegalArgumentException("Cannot measure the distance to a location in another world");
		}
		double dx = x - o.x;
		double dy = y - o.y;
		double dz = z - o.z;
		return Math.sqrt(dx * dx + dy * dy + dz * dz);
	}

	@Override
	public Location clone() {
		try {
			return (Location) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Location)) {
			return false;
		}
		Location o = (Location) obj;
		return world == o.world
				&& Double.compare(x, o.x) == 0 && Double.compare(y, o.y) == 0 && Double.compare(z, o.z) == 0
				&& Float.compare(yaw, o.yaw) == 0 && Float.compare(pitch, o.pitch) == 0;
	}

	@Override
	public int hashCode() {
		int h = world == null ? 0 : world.hashCode();
		h = 31 * h + Double.valueOf(x).hashCode();
		h = 31 * h + Double.valueOf(y).hashCode();
		h = 31 * h + Double.valueOf(z).hashCode();
		h = 31 * h + Float.floatToIntBits(yaw);
		h = 31 * h + Float.floatToIntBits(pitch);
		return h;
	}

	private static int floor(double d) {
		return (int) Math.floor(d);
	}
}
