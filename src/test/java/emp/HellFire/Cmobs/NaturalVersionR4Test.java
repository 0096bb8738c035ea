package emp.HellFire.Cmobs;

/** Natural custom mobs on a v1_7_R4 server. */
public class NaturalVersionR4Test extends NaturalVersionBase {

	@Override
	protected String version() {
		return "v1_7_R4";
	}
}
