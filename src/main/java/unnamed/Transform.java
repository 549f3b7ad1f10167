/*
 * A single 4x4 transform edited in place; each change notifies the owning MatrixStack so its
 * composed matrix is recomputed on the next read.
 */
package unnamed;

import android.opengl.Matrix;

public class Transform {
    private MatrixStack owner;

    private float[] matrix = new float[16];
    private float[] scratch = new float[16];

    public Transform(MatrixStack owner) {
        this.owner = owner;
        Matrix.setIdentityM(matrix, 0);
    }

    /* Self-operations */
    public void reset() {
        Matrix.setIdentityM(matrix, 0);
        owner.markDirty();
    }

    public void scale(float x, float y, float z) {
        // scaleM, rotateM and translateM right-multiply, so the new operation acts on a vertex
        // before what the matrix already holds.
        Matrix.scaleM(matrix, 0, x, y, z);
        owner.markDirty();
    }

    public void rotate(float angle, float x, float y, float z) {
        Matrix.rotateM(matrix, 0, angle, x, y, z);
        owner.markDirty();
    }

    public void translate(float x, float y, float z) {
        Matrix.translateM(matrix, 0, x, y, z);
        owner.markDirty();
    }

    public void multiply(float[] otherMatrix) {
        // Left-multiplies instead, so otherMatrix acts after the existing transform.
        Matrix.multiplyMM(scratch, 0, otherMatrix, 0, matrix, 0);
        System.arraycopy(scratch, 0, matrix, 0, 16);
        owner.markDirty();
    }

    /* Setters */
    public void setMatrix(float[] matrix) {
        System.arraycopy(matrix, 0, this.matrix, 0, 16);
        owner.markDirty();
    }
    /* Getters */
    public float[] getMatrix() {
        // Returns the live array; changes made through it do not call markDirty.
        return matrix;
    }


}
