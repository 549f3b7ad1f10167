/*
 * Rendering and blend modes, each tied to a lowercase text. @JsonValue makes that text the JSON
 * form, and toString returns it as well, so string concatenation prints "add_noise" rather than
 * "AddNoise".
 */
package me.zenrator.sdk.android.shape.constant;

import com.fasterxml.jackson.annotation.JsonValue;

public enum RenderType {

    Normal("normal"),
    Color("color"),
    Grayscale("grayscale"),
    Desaturate("desaturate"),
    AddNoise("add_noise"),
    AlphaTest("alpha_test"),
    Additive("additive"),
    Multiply("multiply"),
    Blinn("blinn"),
    Blend_Mask("mask"),
    Blend_SoftLight("softlight"),
    Blend_Paint("paint"),
    Blend_Oldify("oldify"),
    Blend_Displace("displace"),
    NightVision("nightvision");

    private final String text;

    private RenderType(final String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }

    @JsonValue
    public String getText() {
        return text;
    }

}
