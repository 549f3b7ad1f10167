/*
 * Node kinds; Jackson matches JSON strings to these constant names exactly.
 */
package me.zenrator.android.masques.model;

public enum Type {

	facemask,
	facemask3d,

	square,
	texture_square,

	mesh
}
