package me.zenrator.sdk.android.shape;

import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Each constant carries its JSON text, which often differs from the constant name (Blend_Mask is
 * "mask"). Renaming a constant leaves the JSON unchanged, but editing a text changes it.
 */
public enum RenderType {
	/** The regular rendering type, just renders the texture on the polygon, nothing else */
	Normal("normal"),

	/** A rendering type that renders a Flat color mesh - all texture content is being ignored */
	Color("color"),

	/** A rendering type that Applies a grayscale filter on the rendered mesh textures */
	Grayscale("grayscale"),

	/** A rendering type that desaturates the rendered mesh texture(could be called as "Almost black and white" rendering type) */
	Desaturate("desaturate"),

	AddNoise("add_noise"),

	/** A rendering type that render with "Alpha test" mode - any texture result that's to too transparent won't be rendered at all */
	AlphaTest("alpha_test"),

	Additive("additive"),

	/** A rendering type that renders a texture while mixing it using a 'multiply' blend mode with the screen underneath */
	Multiply("multiply"),

	/** A rendering type while applying a "Mask effect" to the screen underneath */
	Blend_Mask("mask"),

	/** A rendering type while applying a "soft light" effect to the screen underneath. */
	Blend_SoftLight("softlight"),

	/** A rendering type that applies a paint effect on the screen underneath, such that it looks like you're painting on the screen */
	Blend_Paint("paint"),

	/** A rendering type that applies a "Oldify" effect on the screen underneath, like it's an old photo */
	Blend_Oldify("oldify"),

	/** A rendering type tha applies a "Displacement" effect on the screen underneath, by moving the pixels that are underneath the mesh */
	Blend_Displace("displace");

	private final String text;

	private RenderType(String text) {
		this.text = text;
	}

	/**
	 * Returns the same text as getText, so string concatenation and logging show the JSON form.
	 */
	@Override
	public String toString() {
		return this.text;
	}

	/**
	 * Jackson writes this text instead of the constant name, so Blend_SoftLight serializes as
	 * "softlight".
	 */
	@JsonValue
	public String getText() {
		return this.text;
	}
}
