/*
 * Carries a server reply that lists content categories: Jackson fills the catalogue list through
 * the setter and skips unknown JSON fields, while toString also prints the error field inherited
 * from BaseResponse.
 */
package me.zenrator.android.network;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import me.zenrator.sdk.android.masques.model.Category;

import unnamed.BaseResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CatalogueResponse extends BaseResponse {

    private List<Category> catalogue;

    public List<Category> getCatalogue() {
        return catalogue;
    }

    public void setCatalogue(List<Category> catalogue) {
        this.catalogue = catalogue;
    }

    @Override
    public String toString() {
        return "CatalogueResponse{" +
                "mCatalogue=" + catalogue +
                "mError" + error +
                '}';
    }
}
