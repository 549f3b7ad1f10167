/*
 * Node kinds. JSON values must match these lowercase constant names exactly.
 */
package me.zenrator.sdk.android.masques.model;

public enum Type {
    facemask,
    facemasklight,
    facemaskdisplace,
    facemasksmooth,
    square,
    texture_square,
    mesh
}
