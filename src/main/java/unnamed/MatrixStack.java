/*
 * Composes an ordered list of Transform objects into one 4x4 matrix, cached until a Transform it
 * owns changes. Each Transform keeps a reference to its stack and calls markDirty from every edit
 * method, so getMatrix recomputes only when something changed.
 */
package unnamed;

import android.opengl.Matrix;

import java.util.ArrayList;
import java.util.List;

public class MatrixStack {
    private List<Transform> transforms = new ArrayList<>();
    private boolean dirty = true;
    private boolean spareDirty = true;
    private float[] matrix = new float[16];
    private float[] spareMatrix = new float[16];
    private float[] scratch = new float[16];

    public void markDirty() {
        this.dirty = true;
        this.spareDirty = true;
    }

    public Transform addTransform() {
        Transform result = new Transform(this);
        transforms.add(result);
        return result;
    }

    public Transform addScale(float x, float y, float z) {
        Transform result = new Transform(this);
        result.scale(x, y, z);
        transforms.add(result);
        return result;
    }

    public Transform addTranslate(float x, float y, float z) {
        Transform result = new Transform(this);
        result.translate(x, y, z);
        transforms.add(result);
        return result;
    }

    public Transform addMatrix(float[] matrix) {
        Transform result = new Transform(this);
        result.setMatrix(matrix);
        transforms.add(result);
        return result;
    }

    private void computeInto(float[] innerMatrix) {
        Matrix.setIdentityM(innerMatrix, 0);
        // Each step left-multiplies, giving T(n-1)*...*T(0), so the first-added transform acts on
        // a vertex first: addScale(2,2,2) then addTranslate(1,0,0) maps (1,0,0) to (2,0,0) and
        // then to (3,0,0).
        for (int i=0; i<transforms.size(); i++) {
            Matrix.multiplyMM(scratch, 0, transforms.get(i).getMatrix(), 0, innerMatrix, 0);
            System.arraycopy(scratch, 0, innerMatrix, 0, 16);
        }
    }

    /**
     * Returns the cached array itself; writing into it bypasses the dirty flag and is overwritten
     * on the next recompute.
     */
    public float[] getMatrix() {
        if (dirty) {
            computeInto(matrix);
            dirty = false;
        }
        return matrix;
    }

    public Transform getTransform(int index) {
        return transforms.get(index);
    }
}
