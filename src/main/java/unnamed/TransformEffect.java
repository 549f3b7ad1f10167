/*
 * Rebuilds the target's model transform for one face on each apply. Starting from identity, it
 * applies either a fixed 16-value matrix or a scale then a translation, then an optional move to a
 * 3D landmark, then the face's own transform. applyToFirst picks the face at targetIndex when that
 * index is in range.
 */
package unnamed;

import java.util.List;

public class TransformEffect extends RendererEffect {

    private float[] offset;
    private float[] scale;
    private float[] transform;
    private int pointIndex;
    private int targetIndex;

    public TransformEffect(BaseRenderer target, String name) {

        super(target, name);

        // -1 disables both the fixed face choice and the landmark translation.
        targetIndex = -1;
        pointIndex = -1;
    }

    public TransformEffect(BaseRenderer target, String name, int targetIndex) {

        super(target, name);

        this.targetIndex = targetIndex;
        this.pointIndex = -1;
    }

    @Override
    public void apply(long timestamp, FaceResult face) {

        if (face != null) {

            Transform transform = target.getModelTransform();
            transform.reset();

            if(this.transform != null) {

                // A fixed matrix replaces scale and offset entirely.
                transform.multiply(this.transform);

            } else {

                if(scale != null) {
                    transform.scale(scale[0], scale[1], scale[2]);
                }

                if(offset != null) {
                    transform.translate(offset[0], offset[1], offset[2]);
                }
            }

            // landmarks3d holds x,y,z triples, so pointIndex 5 reads entries 15, 16 and 17.
            if((pointIndex >= 0) && (pointIndex < (face.landmarks3d.length / 3))) {

                transform.translate(
                        face.landmarks3d[pointIndex * 3 + 0],
                        face.landmarks3d[pointIndex * 3 + 1],
                        face.landmarks3d[pointIndex * 3 + 2]);
            }

            transform.multiply(face.transform);
        }
    }

    @Override
    public void applyToFirst(long timestamp, List<FaceResult> faces) {

        // A negative or out-of-range targetIndex, or a null list, falls back to the superclass
        // applyToFirst.
        if((faces != null) && (targetIndex >= 0) && (targetIndex < faces.size())) {

            apply(timestamp, faces.get(targetIndex));
        } else {

            super.applyToFirst(timestamp, faces);
        }
    }

    public void setUniformScale(float scale) {

        this.scale = new float[3];

        for(int i = 0; i < 3; ++i) {

            this.scale[i] = scale;
        }
    }

    public void setScale(float[] scale) {

        // An array of the wrong length clears the setting; a valid array is kept by reference, so
        // later changes by the caller show up in apply.
        if(scale != null && scale.length == 3) {

            this.scale = scale;
        } else {

            this.scale = null;
        }
    }

    public void setOffset(float[] offset) {

        if(offset != null && offset.length == 3) {

            this.offset = offset;
        } else {

            this.offset = null;
        }
    }

    public void setTransform(float[] transform) {

        if(transform != null && transform.length == 16) {

            this.transform = transform;
        } else {

            this.transform = null;
        }
    }

    public void setPointIndex(int pointIndex) {

        this.pointIndex = pointIndex;
    }
}
