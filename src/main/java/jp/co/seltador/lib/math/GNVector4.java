package jp.co.seltador.lib.math;

/**
 * Four-component vector read and written by GNMath.mulMatrix.
 */
public class GNVector4 {

	public float x;
	public float y;
	public float z;
	/**
	 * A point with w of 1 picks up a matrix's translation.
	 */
	public float w;

	public GNVector4() {
	}
}
