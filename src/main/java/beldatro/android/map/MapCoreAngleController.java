/*
 * Tracks the map rotation angle and keeps two 4x4 OpenGL matrices: one rotating about the z axis
 * by that angle and one by its negative. convertRotatedPixel applies either matrix to a 2D point.
 */
package beldatro.android.map;

class MapCoreAngleController {
	boolean isRotate = false;
	float mapDegrees;
	float[] mapCoreRotateMatrix = null;
	float[] mapCoreReverseMatrix = null;

	MapCoreAngleController() {
		mapCoreRotateMatrix = new float[16];
		android.opengl.Matrix.setIdentityM(mapCoreRotateMatrix, 0);

		mapCoreReverseMatrix = new float[16];
		android.opengl.Matrix.setIdentityM(mapCoreReverseMatrix, 0);
	}

	float getAngle() {
		return mapDegrees;
	}

	boolean isRotate() {
		return isRotate;
	}

	void setAngle(float degrees) {
		this.mapDegrees = degrees;
		isRotate = true;

		mapCoreRotateMatrix = new float[16];
		android.opengl.Matrix.setIdentityM(mapCoreRotateMatrix, 0);
		// Rotation is about the z axis, so for 90 degrees the point (1, 0) maps to (0, 1), and the
		// reverse matrix maps it to (0, -1).
		android.opengl.Matrix.rotateM(mapCoreRotateMatrix, 0, mapDegrees, 0.0f, 0.0f, 1.0f);

		mapCoreReverseMatrix = new float[16];
		android.opengl.Matrix.setIdentityM(mapCoreReverseMatrix, 0);
		android.opengl.Matrix.rotateM(mapCoreReverseMatrix, 0, -mapDegrees, 0.0f, 0.0f, 1.0f);

		// Only exactly 0, 360 or -360 reset to identity with isRotate false. An angle such as 720
		// keeps isRotate true.
		if (mapDegrees == 0 || Math.abs(mapDegrees) == 360) {
			mapDegrees = 0;
			isRotate = false;

			mapCoreRotateMatrix = new float[16];
			android.opengl.Matrix.setIdentityM(mapCoreRotateMatrix, 0);
			mapCoreReverseMatrix = new float[16];
			android.opengl.Matrix.setIdentityM(mapCoreReverseMatrix, 0);
		}
	}

	Pixel convertRotatedPixel(float x, float y, boolean isReverse) {
		// The point is padded to a homogeneous vector with z 0 and w 1, and only x and y are read
		// back.
		float[] sourceValues = { x, y, 0, 1 };
		float[] resultValues = new float[4];

		if (isReverse) {
			android.opengl.Matrix.multiplyMV(resultValues, 0, this.mapCoreReverseMatrix, 0, sourceValues, 0);
		} else {
			android.opengl.Matrix.multiplyMV(resultValues, 0, this.mapCoreRotateMatrix, 0, sourceValues, 0);
		}

		return new Pixel(resultValues[0], resultValues[1]);
	}
}
