package me.zenrator.android.network.data;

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

    public List<Content> getContents() {
        return contents;
    }

    public void setContents(List<Content> contents) {
        this.contents = contents;
    }

    @Override
    public String toString() {
        return "Category{" +
                "section_id='" + section_id + '\'' +
                ", title='" + title + '\'' +
                ", contents=" + contents +
                '}';
    }
}
