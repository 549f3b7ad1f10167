/*
 * Describes one downloadable effect as Jackson reads it from a server catalogue. The snake_case
 * accessors match the JSON keys, and unknown keys are ignored. The app also keeps local state on
 * the object. isDownloadRequired compares that local version with the served one, getEffectType
 * turns info_message_type into an InfoMessage, and isDownloading asks the DownloadTracker
 * singleton whether a task exists under filter_id.
 */
package me.zenrator.sdk.android.masques.model;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

import unnamed.DownloadTracker;
import unnamed.InfoMessage;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Content implements Serializable {

    /**
     * Also the key under which DownloadTracker tracks a download task for this content.
     */
    private String filter_id;

    private String title;

    private String image_url;

    private String effect_file;

    private String effect_asset_folder;

    /**
     * Defaults to 0 when the JSON omits it, and is compared with existingVersion by
     * isDownloadRequired.
     */
    private int effect_version;

    private int min_faces_support;

    private int max_faces_support;

    /**
     * Parsed by getEffectType; the text must match an InfoMessage constant exactly.
     */
    private String info_message_type;

    // Local state: the version unpacked on this device and the favourite flag and order.
    private int existingVersion;

    private boolean favorite;

    private int orderInFavorites;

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

    public String getEffect_asset_folder() {
        return effect_asset_folder;
    }

    public void setEffect_asset_folder(String effect_asset_folder) {
        this.effect_asset_folder = effect_asset_folder;
    }

    public int getEffect_version() {
        return effect_version;
    }

    public void setEffect_version(int effect_version) {
        this.effect_version = effect_version;
    }

    public int getMin_faces_support() {
        return min_faces_support;
    }

    public void setMin_faces_support(int min_faces_support) {
        this.min_faces_support = min_faces_support;
    }

    public int getMax_faces_support() {
        return max_faces_support;
    }

    public void setMax_faces_support(int max_faces_support) {
        this.max_faces_support = max_faces_support;
    }

    public String getInfo_message_type() {
        return info_message_type;
    }

    public void setInfo_message_type(String info_message_type) {
        this.info_message_type = info_message_type;
    }

    public int getExistingVersion() {
        return existingVersion;
    }

    public void setExistingVersion(int existingVersion) {
        this.existingVersion = existingVersion;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setOrderInFavorites(int orderInFavorites) {
        this.orderInFavorites = orderInFavorites;
    }

    // An empty type is NONE; any other must be an InfoMessage constant name.
    public InfoMessage getEffectType() {
        // Case must match exactly; a name that is not a constant makes valueOf throw
        // IllegalArgumentException.
        return TextUtils.isEmpty(info_message_type) ? InfoMessage.NONE : InfoMessage.valueOf(info_message_type);
    }

    // The unpacked copy is missing or older than the version the server lists.
    public boolean isDownloadRequired() {
        // For example, existing 2 and served 3 gives true. With both left at 0, no download is
        // needed.
        return existingVersion < effect_version;
    }

    public boolean isDownloading() {
        // Reflects only whether DownloadTracker currently holds a task for this filter_id, not
        // whether the files exist.
        return DownloadTracker.getInstance().hasTask(filter_id);
    }
}
