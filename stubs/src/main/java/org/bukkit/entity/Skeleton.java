// Stand-in for the Bukkit API (server side of the plugin), written from the plugin's calls.
package org.bukkit.entity;

/** A skeleton, normal or wither. */
public interface Skeleton extends LivingEntity {

	void setSkeletonType(SkeletonType type);

	/** The kinds of skeleton, with the ids the server stores. */
	enum SkeletonType {
		NORMAL(0),
		WITHER(1);

		private final int id;

		SkeletonType(int id) {
			this.id = id;
		}

		public int getId() {
			return id;
		}
	}
}
