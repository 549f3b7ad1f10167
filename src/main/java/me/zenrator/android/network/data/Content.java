package me.zenrator.android.network.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The underscore accessor names define the JSON keys filter_id, title, image_url and effect_file.
 * Unknown keys are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Content implements Serializable {

    /**
     * There are no defaults, so any key missing from the JSON leaves its field null, and toString
     * prints it as "null".
     */
    private String filter_id;

    private String title;

    private String image_url;

    private String effect_file;

    @Override
    public String toString() {
        return "Content{" +
                "filter_id='" + filter_id + '\'' +
                ", title='" + title + '\'' +
                ", image_url='" + image_url + '\'' +
                ", effect_file='" + effect_file + '\'' +
                '}';
    }

    public String getEffect_file() {
        return effect_file;
    }

    public void setEffect_file(String effect_file) {
        this.effect_file = effect_file;
    }

    public String getFilter_id() {
        return filter_id;
    }

    public void setFilter_id(String filter_id) {
        this.filter_id = filter_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }
}
