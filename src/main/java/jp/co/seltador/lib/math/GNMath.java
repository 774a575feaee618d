/*
 * Static 4x4 single-precision matrix arithmetic over a flat 16-float array indexed as
 * row*4+column: a row vector times a matrix, a matrix product and an inverse. Each method only
 * reads its arguments and writes into a newly allocated result, so inputs are left unchanged. The
 * conventions agree: transforming a vector by A and then by B gives the same numbers as
 * transforming it once by mul(A, B), so chains compose left to right. getInverse returns null
 * instead of a matrix when the determinant is exactly zero.
 */
package jp.co.seltador.lib.math;

public class GNMath {

	/**
	 * Treats vec as a row vector on the left: output component j is (x, y, z, w) dotted with
	 * column j, i.e. m[j], m[4+j], m[8+j], m[12+j]. With identity elsewhere, m[12] = 5, x = 1 and
	 * w = 1 give ret.x = 1 + 5 = 6, so w scales how much of row 3 is added.
	 */
	public static GNVector4 mulMatrix(final GNVector4 vec, final GNMatrix44 mat) {

		GNVector4 ret = new GNVector4();

		ret.x = vec.x * mat.m[0] + vec.y* mat.m[4] + vec.z* mat.m[8]  + vec.w* mat.m[12];
		ret.y = vec.x * mat.m[1] + vec.y* mat.m[5] + vec.z* mat.m[9]  + vec.w* mat.m[13];
		ret.z = vec.x * mat.m[2] + vec.y* mat.m[6] + vec.z* mat.m[10] + vec.w* mat.m[14];
		ret.w = vec.x * mat.m[3] + vec.y* mat.m[7] + vec.z* mat.m[11] + vec.w* mat.m[15];

		return ret;
	}

	/**
	 * Matrix product with mat1 on the left: entry (r, c) at index 4r+c is row r of mat1 dotted
	 * with column c of mat2, the sum over k of mat1.m[4r+k]*mat2.m[4k+c]. Swapping the arguments
	 * generally gives a different matrix.
	 */
	public static GNMatrix44 mul(final GNMatrix44 mat1, final GNMatrix44 mat2) {

		GNMatrix44 ret = new GNMatrix44();

		ret.m[0] =  mat1.m[0]*mat2.m[0]  + mat1.m[1]*mat2.m[4]  + mat1.m[2]*mat2.m[8]  + mat1.m[3]*mat2.m[12];
		ret.m[1] =  mat1.m[0]*mat2.m[1]  + mat1.m[1]*mat2.m[5]  + mat1.m[2]*mat2.m[9]  + mat1.m[3]*mat2.m[13];
		ret.m[2] =  mat1.m[0]*mat2.m[2]  + mat1.m[1]*mat2.m[6]  + mat1.m[2]*mat2.m[10] + mat1.m[3]*mat2.m[14];
		ret.m[3] =  mat1.m[0]*mat2.m[3]  + mat1.m[1]*mat2.m[7]  + mat1.m[2]*mat2.m[11] + mat1.m[3]*mat2.m[15];
		ret.m[4] =  mat1.m[4]*mat2.m[0]  + mat1.m[5]*mat2.m[4]  + mat1.m[6]*mat2.m[8]  + mat1.m[7]*mat2.m[12];
		ret.m[5] =  mat1.m[4]*mat2.m[1]  + mat1.m[5]*mat2.m[5]  + mat1.m[6]*mat2.m[9]  + mat1.m[7]*mat2.m[13];
		ret.m[6] =  mat1.m[4]*mat2.m[2]  + mat1.m[5]*mat2.m[6]  + mat1.m[6]*mat2.m[10] + mat1.m[7]*mat2.m[14];
		ret.m[7] =  mat1.m[4]*mat2.m[3]  + mat1.m[5]*mat2.m[7]  + mat1.m[6]*mat2.m[11] + mat1.m[7]*mat2.m[15];
		ret.m[8] =  mat1.m[8]*mat2.m[0]  + mat1.m[9]*mat2.m[4]  + mat1.m[10]*mat2.m[8]  + mat1.m[11]*mat2.m[12];
		ret.m[9] =  mat1.m[8]*mat2.m[1]  + mat1.m[9]*mat2.m[5]  + mat1.m[10]*mat2.m[9]  + mat1.m[11]*mat2.m[13];
		ret.m[10] =  mat1.m[8]*mat2.m[2]  + mat1.m[9]*mat2.m[6]  + mat1.m[10]*mat2.m[10] + mat1.m[11]*mat2.m[14];
		ret.m[11] =  mat1.m[8]*mat2.m[3]  + mat1.m[9]*mat2.m[7]  + mat1.m[10]*mat2.m[11] + mat1.m[11]*mat2.m[15];
		ret.m[12] =  mat1.m[12]*mat2.m[0]  + mat1.m[13]*mat2.m[4]  + mat1.m[14]*mat2.m[8]  + mat1.m[15]*mat2.m[12];
		ret.m[13] =  mat1.m[12]*mat2.m[1]  + mat1.m[13]*mat2.m[5]  + mat1.m[14]*mat2.m[9]  + mat1.m[15]*mat2.m[13];
		ret.m[14] =  mat1.m[12]*mat2.m[2]  + mat1.m[13]*mat2.m[6]  + mat1.m[14]*mat2.m[10] + mat1.m[15]*mat2.m[14];
		ret.m[15] =  mat1.m[12]*mat2.m[3]  + mat1.m[13]*mat2.m[7]  + mat1.m[14]*mat2.m[11] + mat1.m[15]*mat2.m[15];

		return ret;
	}

	/**
	 * Inverts by the adjugate method: determinant, then a 3x3 cofactor for every entry, then
	 * division by the determinant. For diag(2,2,2,2) the determinant is 16 and inv.m[0] = 2*2*2 =
	 * 8, so each diagonal entry becomes 8/16 = 0.5.
	 */
	public static GNMatrix44 getInverse(final GNMatrix44 mat) {

		// Full expansion over all 24 permutations: 12 added and 12 subtracted four-factor
		// products, each taking one entry from every row and every column.
		float fdet =
		// terms of even permutations
		mat.m[ 0]*mat.m[ 5]*mat.m[10]*mat.m[15] +
		mat.m[ 0]*mat.m[ 6]*mat.m[11]*mat.m[13] +
		mat.m[ 0]*mat.m[ 7]*mat.m[ 9]*mat.m[14] +
		mat.m[ 1]*mat.m[ 4]*mat.m[11]*mat.m[14] +
		mat.m[ 1]*mat.m[ 6]*mat.m[ 8]*mat.m[15] +
		mat.m[ 1]*mat.m[ 7]*mat.m[10]*mat.m[12] +
		mat.m[ 2]*mat.m[ 4]*mat.m[ 9]*mat.m[15] +
		mat.m[ 2]*mat.m[ 5]*mat.m[11]*mat.m[12] +
		mat.m[ 2]*mat.m[ 7]*mat.m[ 8]*mat.m[13] +
		mat.m[ 3]*mat.m[ 4]*mat.m[10]*mat.m[13] +
		mat.m[ 3]*mat.m[ 5]*mat.m[ 8]*mat.m[14] +
		mat.m[ 3]*mat.m[ 6]*mat.m[ 9]*mat.m[12] -
		// terms of odd permutations
		mat.m[ 0]*mat.m[ 5]*mat.m[11]*mat.m[14] -
		mat.m[ 0]*mat.m[ 6]*mat.m[ 9]*mat.m[15] -
		mat.m[ 0]*mat.m[ 7]*mat.m[10]*mat.m[13] -
		mat.m[ 1]*mat.m[ 4]*mat.m[10]*mat.m[15] -
		mat.m[ 1]*mat.m[ 6]*mat.m[11]*mat.m[12] -
		mat.m[ 1]*mat.m[ 7]*mat.m[ 8]*mat.m[14] -
		mat.m[ 2]*mat.m[ 4]*mat.m[11]*mat.m[13] -
		mat.m[ 2]*mat.m[ 5]*mat.m[ 8]*mat.m[15] -
		mat.m[ 2]*mat.m[ 7]*mat.m[ 9]*mat.m[12] -
		mat.m[ 3]*mat.m[ 4]*mat.m[ 9]*mat.m[14] -
		mat.m[ 3]*mat.m[ 5]*mat.m[10]*mat.m[12] -
		mat.m[ 3]*mat.m[ 6]*mat.m[ 8]*mat.m[13];

		// Only an exact zero is rejected, so callers must check for null; a determinant that is
		// merely tiny passes and the divisions below yield very large entries.
		if(fdet == 0.0f){
			return null;
		}

		GNMatrix44 inv = new GNMatrix44();

		// Cofactors are stored transposed: inv.m[0] uses rows and columns 1..3 of mat, while
		// inv.m[1] uses rows 0, 2, 3 and columns 1..3, the cofactor of m[4] rather than of m[1].
		inv.m[ 0] = mat.m[ 5]*mat.m[10]*mat.m[15] + mat.m[ 6]*mat.m[11]*mat.m[13] + mat.m[ 7]*mat.m[ 9]*mat.m[14]
		        - mat.m[ 5]*mat.m[11]*mat.m[14] - mat.m[ 6]*mat.m[ 9]*mat.m[15] - mat.m[ 7]*mat.m[10]*mat.m[13];
		inv.m[ 1] = mat.m[ 1]*mat.m[11]*mat.m[14] + mat.m[ 2]*mat.m[ 9]*mat.m[15] + mat.m[ 3]*mat.m[10]*mat.m[13]
		        - mat.m[ 1]*mat.m[10]*mat.m[15] - mat.m[ 2]*mat.m[11]*mat.m[13] - mat.m[ 3]*mat.m[ 9]*mat.m[14];
		inv.m[ 2] = mat.m[ 1]*mat.m[ 6]*mat.m[15] + mat.m[ 2]*mat.m[ 7]*mat.m[13] + mat.m[ 3]*mat.m[ 5]*mat.m[14]
		        - mat.m[ 1]*mat.m[ 7]*mat.m[14] - mat.m[ 2]*mat.m[ 5]*mat.m[15] - mat.m[ 3]*mat.m[ 6]*mat.m[13];
		inv.m[ 3] = mat.m[ 1]*mat.m[ 7]*mat.m[10] + mat.m[ 2]*mat.m[ 5]*mat.m[11] + mat.m[ 3]*mat.m[ 6]*mat.m[ 9]
		        - mat.m[ 1]*mat.m[ 6]*mat.m[11] - mat.m[ 2]*mat.m[ 7]*mat.m[ 9] - mat.m[ 3]*mat.m[ 5]*mat.m[10];

		inv.m[ 4] = mat.m[ 4]*mat.m[11]*mat.m[14] + mat.m[ 6]*mat.m[ 8]*mat.m[15] + mat.m[ 7]*mat.m[10]*mat.m[12]
		        - mat.m[ 4]*mat.m[10]*mat.m[15] - mat.m[ 6]*mat.m[11]*mat.m[12] - mat.m[ 7]*mat.m[ 8]*mat.m[14];
		inv.m[ 5] = mat.m[ 0]*mat.m[10]*mat.m[15] + mat.m[ 2]*mat.m[11]*mat.m[12] + mat.m[ 3]*mat.m[ 8]*mat.m[14]
		        - mat.m[ 0]*mat.m[11]*mat.m[14] - mat.m[ 2]*mat.m[ 8]*mat.m[15] - mat.m[ 3]*mat.m[10]*mat.m[12];
		inv.m[ 6] = mat.m[ 0]*mat.m[ 7]*mat.m[14] + mat.m[ 2]*mat.m[ 4]*mat.m[15] + mat.m[ 3]*mat.m[ 6]*mat.m[12]
		        - mat.m[ 0]*mat.m[ 6]*mat.m[15] - mat.m[ 2]*mat.m[ 7]*mat.m[12] - mat.m[ 3]*mat.m[ 4]*mat.m[14];
		inv.m[ 7] = mat.m[ 0]*mat.m[ 6]*mat.m[11] + mat.m[ 2]*mat.m[ 7]*mat.m[ 8] + mat.m[ 3]*mat.m[ 4]*mat.m[10]
		        - mat.m[ 0]*mat.m[ 7]*mat.m[10] - mat.m[ 2]*mat.m[ 4]*mat.m[11] - mat.m[ 3]*mat.m[ 6]*mat.m[ 8];

		inv.m[ 8] = mat.m[ 4]*mat.m[ 9]*mat.m[15] + mat.m[ 5]*mat.m[11]*mat.m[12] + mat.m[ 7]*mat.m[ 8]*mat.m[13]
		        - mat.m[ 4]*mat.m[11]*mat.m[13] - mat.m[ 5]*mat.m[ 8]*mat.m[15] - mat.m[ 7]*mat.m[ 9]*mat.m[12];
		inv.m[ 9] = mat.m[ 0]*mat.m[11]*mat.m[13] + mat.m[ 1]*mat.m[ 8]*mat.m[15] + mat.m[ 3]*mat.m[ 9]*mat.m[12]
		        - mat.m[ 0]*mat.m[ 9]*mat.m[15] - mat.m[ 1]*mat.m[11]*mat.m[12] - mat.m[ 3]*mat.m[ 8]*mat.m[13];
		inv.m[10] = mat.m[ 0]*mat.m[ 5]*mat.m[15] + mat.m[ 1]*mat.m[ 7]*mat.m[12] + mat.m[ 3]*mat.m[ 4]*mat.m[13]
		        - mat.m[ 0]*mat.m[ 7]*mat.m[13] - mat.m[ 1]*mat.m[ 4]*mat.m[15] - mat.m[ 3]*mat.m[ 5]*mat.m[12];
		inv.m[11] = mat.m[ 0]*mat.m[ 7]*mat.m[ 9] + mat.m[ 1]*mat.m[ 4]*mat.m[11] + mat.m[ 3]*mat.m[ 5]*mat.m[ 8]
		        - mat.m[ 0]*mat.m[ 5]*mat.m[11] - mat.m[ 1]*mat.m[ 7]*mat.m[ 8] - mat.m[ 3]*mat.m[ 4]*mat.m[ 9];

		inv.m[12] = mat.m[ 4]*mat.m[10]*mat.m[13] + mat.m[ 5]*mat.m[ 8]*mat.m[14] + mat.m[ 6]*mat.m[ 9]*mat.m[12]
		        - mat.m[ 4]*mat.m[ 9]*mat.m[14] - mat.m[ 5]*mat.m[10]*mat.m[12] - mat.m[ 6]*mat.m[ 8]*mat.m[13];
		inv.m[13] = mat.m[ 0]*mat.m[ 9]*mat.m[14] + mat.m[ 1]*mat.m[10]*mat.m[12] + mat.m[ 2]*mat.m[ 8]*mat.m[13]
		        - mat.m[ 0]*mat.m[10]*mat.m[13] - mat.m[ 1]*mat.m[ 8]*mat.m[14] - mat.m[ 2]*mat.m[ 9]*mat.m[12];
		inv.m[14] = mat.m[ 0]*mat.m[ 6]*mat.m[13] + mat.m[ 1]*mat.m[ 4]*mat.m[14] + mat.m[ 2]*mat.m[ 5]*mat.m[12]
		        - mat.m[ 0]*mat.m[ 5]*mat.m[14] - mat.m[ 1]*mat.m[ 6]*mat.m[12] - mat.m[ 2]*mat.m[ 4]*mat.m[13];
		inv.m[15] = mat.m[ 0]*mat.m[ 5]*mat.m[10] + mat.m[ 1]*mat.m[ 6]*mat.m[ 8] + mat.m[ 2]*mat.m[ 4]*mat.m[ 9]
		        - mat.m[ 0]*mat.m[ 6]*mat.m[ 9] - mat.m[ 1]*mat.m[ 4]*mat.m[10] - mat.m[ 2]*mat.m[ 5]*mat.m[ 8];
		// Dividing the adjugate by the determinant gives the inverse; for the identity both fdet
		// and each diagonal cofactor are 1, so the identity comes back.
		for (int i=0; i<16; i++ )
		{
			inv.m[i] /= fdet;
		}

		return inv;
	}
}
