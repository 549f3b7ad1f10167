/*
 * Stand-in for the native face-tracking library ("face-tracking") behind
 * me.zenrator.sdk.android.tracking.NativeCalls, which cannot be had. It is no tracker: once its
 * three model files are readable it reports, for every NV21 frame, one frontal face centred in the
 * upright image, half as wide as the image's shorter side, placed with the camera intrinsics it
 * was given; its 357 landmarks lie on a fixed oval dome in face space (millimetres). Built by
 * build.sh during the Maven build.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>

#define POINTS 357
#define FACE_HALF_WIDTH 70.0f
#define FACE_HALF_HEIGHT 90.0f
#define FACE_DEPTH 30.0f

typedef struct {
    int models_loaded;
    int high_poly;
    float fx, fy, cx, cy;
    int faces;
    float face_width_px;
} tracker;

static int readable(JNIEnv *env, jstring path) {
    const char *name = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *f = fopen(name, "rb");
    long size = -1;
    if (f) {
        fseek(f, 0, SEEK_END);
        size = ftell(f);
        fclose(f);
    }
    (*env)->ReleaseStringUTFChars(env, path, name);
    return size > 0;
}

/* Face-space point i: a sunflower spiral over the oval, bulging towards the camera at its centre. */
static void face_point(int i, float *x, float *y, float *z) {
    float r = sqrtf((i + 0.5f) / POINTS);
    float a = i * 2.39996323f;
    *x = FACE_HALF_WIDTH * r * cosf(a);
    *y = FACE_HALF_HEIGHT * r * sinf(a);
    *z = -FACE_DEPTH * (1.0f - r * r);
}

JNIEXPORT jlong JNICALL Java_me_zenrator_sdk_android_tracking_NativeCalls_n(JNIEnv *env, jclass cls) {
    return (jlong) (intptr_t) calloc(1, sizeof(tracker));
}

JNIEXPORT void JNICALL Java_me_zenrator_sdk_android_tracking_NativeCalls_d(JNIEnv *env, jclass cls, jlong handle) {
    free((tracker *) (intptr_t) handle);
}

JNIEXPORT void JNICALL Java_me_zenrator_sdk_android_tracking_NativeCalls_l(JNIEnv *env, jclass cls, jlong handle,
        jstring detect, jstring align, jstring pdm) {
    tracker *t = (tracker *) (intptr_t) handle;
    t->models_loaded = readable(env, detect) && readable(env, align) && readable(env, pdm);
}

JNIEXPORT void JNICALL Java_me_zenrator_sdk_android_tracking_NativeCalls_c(JNIEnv *env, jclass cls, jlong handle,
        jfloat fx, jfloat fy, jfloat cx, jfloat cy) {
    tracker *t = (tracker *) (intptr_t) handle;
    t->fx = fx;
    t->fy = fy;
    t->cx = cx;
    t->cy = cy;
}

JNIEXPORT jboolean JNICALL Java_me_zenrator_sdk_android_tracking_NativeCalls_hp(JNIEnv *env, jclass cls, jlong handle,
        jboolean flag) {
    ((tracker *) (intptr_t) handle)->high_poly = flag;
    return JNI_TRUE;
}

/* Returns the number of faces found: one while the models are loaded. */
JNIEXPORT jint JNICALL Java_me_zenrator_sdk_android_tracking_NativeCalls_r(JNIEnv *env, jclass cls, jlong handle,
        jbyteArray nv21, jint width, jint height, jint rotation, jboolean mirrored, jint max_faces, jfloat threshold) {
    tracker *t = (tracker *) (intptr_t) handle;
    t->faces = (t->models_loaded && max_faces > 0) ? 1 : 0;
    t->face_width_px = 0.5f * (width < height ? width : height);
    return t->faces;
}

JNIEXPORT jboolean JNICALL Java_me_zenrator_sdk_android_tracking_NativeCalls_f(JNIEnv *env, jclass cls, jlong handle,
        jint face, jfloatArray transform, jfloatArray landmarks2d, jfloatArray landmarks3d) {
    tracker *t = (tracker *) (intptr_t) handle;
    float pose[16] = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
    float points2d[POINTS * 2], points3d[POINTS * 3];
    float distance;
    int i;

    if (face < 0 || face >= t->faces) {
        return JNI_FALSE;
    }
    /* A face 2 * FACE_HALF_WIDTH wide spans face_width_px pixels at this distance. */
    distance = t->fx * 2.0f * FACE_HALF_WIDTH / t->face_width_px;
    pose[14] = distance;
    for (i = 0; i < POINTS; i++) {
        float x, y, z;
        face_point(i, &x, &y, &z);
        points3d[i * 3] = x;
        points3d[i * 3 + 1] = y;
        points3d[i * 3 + 2] = z;
        points2d[i * 2] = t->cx + t->fx * x / (distance + z);
        points2d[i * 2 + 1] = t->cy - t->fy * y / (distance + z);
    }
    (*env)->SetFloatArrayRegion(env, transform, 0, 16, pose);
    (*env)->SetFloatArrayRegion(env, landmarks2d, 0, POINTS * 2, points2d);
    (*env)->SetFloatArrayRegion(env, landmarks3d, 0, POINTS * 3, points3d);
    return JNI_TRUE;
}

JNIEXPORT jfloat JNICALL Java_me_zenrator_sdk_android_tracking_NativeCalls_b(JNIEnv *env, jclass cls, jlong handle,
        jint face) {
    tracker *t = (tracker *) (intptr_t) handle;
    return (face >= 0 && face < t->faces) ? 1.0f : 0.0f;
}
