package emp.HellFire.Cmobs;

/** Natural custom mobs on a v1_7_R3 server. */
public class NaturalVersionR3Test extends NaturalVersionBase {

	@Override
	protected String version() {
		// Package name under which the base class finds this version's server classes.
		return "v1_7_R3";
	}
}
