/*
 * Two face modes, NONE and TWO_FACES, carrying no data.
 */
package unnamed;

public enum FaceMode {
    NONE,
    TWO_FACES
}
