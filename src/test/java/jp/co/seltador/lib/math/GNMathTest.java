/*
 * Tests GNMath on GNMatrix44 and GNVector4: transforming a point by a matrix, inverting a matrix,
 * multiplying in place, and getting null for a matrix with no inverse. Values are compared element
 * by element within 1e-6.
 */
package jp.co.seltador.lib.math;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class GNMathTest {

    @Test
    public void translationMovesPointAndInverseUndoesIt() {
        GNMatrix44 move = new GNMatrix44();
        move.setIdentity();
        // Translation goes in m[12], m[13] and m[14].
        move.m[12] = 10f;
        move.m[13] = -4f;
        move.m[14] = 2f;
        GNVector4 point = new GNVector4();
        point.x = 1f;
        point.y = 2f;
        point.z = 3f;
        point.w = 1f;

        // Point (1, 2, 3) plus the translation (10, -4, 2) gives (11, -2, 5); w stays 1.
        GNVector4 moved = GNMath.mulMatrix(point, move);
        assertArrayEquals(new float[] {11f, -2f, 5f, 1f},
                new float[] {moved.x, moved.y, moved.z, moved.w}, 1e-6f);

        GNMatrix44 scaleAndMove = new GNMatrix44(move);
        scaleAndMove.m[0] = 2f;
        // Index 6 lies off the diagonal, so the inverse is more than a per-axis reciprocal.
        scaleAndMove.m[6] = 3f;
        GNMatrix44 identity = new GNMatrix44();
        identity.setIdentity();
        assertArrayEquals(identity.m,
                GNMath.mul(scaleAndMove, GNMath.getInverse(scaleAndMove)).m, 1e-6f);

        GNMatrix44 inPlace = new GNMatrix44(scaleAndMove);
        // mul changes inPlace only: scaleAndMove still has 2 at m[0], so the copy did not share
        // its array.
        inPlace.mul(GNMath.getInverse(scaleAndMove));
        assertArrayEquals(identity.m, inPlace.m, 1e-6f);
        assertEquals(2f, scaleAndMove.m[0], 0f);
    }

    @Test
    public void singularMatrixHasNoInverse() {
        GNMatrix44 flat = new GNMatrix44();
        flat.setIdentity();
        // Zeroing one diagonal entry of the identity gives determinant 0, so getInverse returns
        // null.
        flat.m[10] = 0f;
        assertNull(GNMath.getInverse(flat));
    }
}
