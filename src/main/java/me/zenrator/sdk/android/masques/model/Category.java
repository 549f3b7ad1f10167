/*
 * Holds one section of a catalogue as Jackson builds it from JSON: an id, a title, a sort number,
 * display strings and a list of Content entries. Jackson creates it with the implicit no-argument
 * constructor and then calls the setter for each key present, so any field whose key is absent
 * keeps its default.
 */
package me.zenrator.sdk.android.masques.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * Jackson maps JSON keys through these accessor names, so renaming setSection_id changes the
 * expected key from section_id. Unknown keys are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Category implements Serializable {

    private String section_id;

    private String title;

    /**
     * A primitive int, so a missing key leaves 0 rather than null.
     */
    private int order_number;

    private String img_url;

    /**
     * Kept as received; nothing in this class parses or checks these colour strings.
     */
    private String hex_color;

    private String font_color;

    /**
     * Null when the key is absent. Each Content must also be Serializable for a Category to
     * serialize.
     */
    private List<Content> contents;

    public String getSection_id() {
        return section_id;
    }

    public void setSection_id(String section_id) {
        this.section_id = section_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getOrder_number() {
        return order_number;
    }

    public void setOrder_number(int order_number) {
        this.order_number = order_number;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getHex_color() {
        return hex_color;
    }

    public void setHex_color(String hex_color) {
        this.hex_color = hex_color;
    }

    public String getFont_color() {
        return font_color;
    }

    public void setFont_color(String font_color) {
        this.font_color = font_color;
    }

    public List<Content> getContents() {
        return contents;
    }

    public void setContents(List<Content> contents) {
        this.contents = contents;
    }

    @Override
    public String toString() {
        // Prints only the id, the title and the contents, with each Content shown through its own
        // toString; a null list prints as "null".
        return "Category{" +
                "section_id='" + section_id + '\'' +
                ", title='" + title + '\'' +
                ", contents=" + contents +
                '}';
    }
}
