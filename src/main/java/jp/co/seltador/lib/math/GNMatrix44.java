/*
 * Mutable 4x4 float matrix that can be copied, reset to identity, or right-multiplied in place.
 */
package jp.co.seltador.lib.math;

public class GNMatrix44 {

	public float m[] = new float[16];

	public GNMatrix44() {
	}

	public GNMatrix44(final GNMatrix44 mat) {
		set(mat);
	}

	public void set(final GNMatrix44 mat) {

		for (int i = 0; i < 16; i++) {
			m[i] = mat.m[i];
		}
	}

	public void setIdentity() {

        for (int i = 0; i < 16; i++) {
            m[i] = 0.0f;
		}

        m[0] = m[5] = m[10] = m[15] = 1.0f;
	}

	/**
	 * The product is built separately first, so m.mul(m) squares m.
	 */
	public void mul(final GNMatrix44 mat) {
		set(GNMath.mul(this, mat));
	}
}
