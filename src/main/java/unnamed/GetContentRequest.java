/*
 * Downloads and parses one category's content list and stores it in FilterManager under that
 * category id; success posts LOAD_CATEGORY_CONTENT_COMPLETED, and a read or parse failure posts an
 * ErrorEvent.
 */
package unnamed;

import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.List;

import me.zenrator.sdk.android.masques.model.Content;

import okhttp3.ResponseBody;
import org.greenrobot.eventbus.EventBus;

public class GetContentRequest extends BaseRequest {
    private final String categoryId;
    private final FilterManager filterManager;

    public GetContentRequest(FilterManager filterManager, String categoryId) {
        this.filterManager = filterManager;
        this.categoryId = categoryId;
    }

    @Override
    public String getUrl() {
        // For a category id "funny" this gives BASE_URL + "/v0.4/funny/index.html".
        return BASE_URL + "/v0.4/" + categoryId + "/index.html";
    }

    @Override
    public void handleResponse(ResponseBody response) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            List<Content> categoryContent = mapper.readValue(response.string(),
                    new TypeReference<List<Content>>() {});
            // The content is saved under the id given to the constructor, not under one read from
            // the response.
            filterManager.saveCategoryContents(categoryId, categoryContent);
        } catch (IOException e) {
            Log.e("GetCatalogueRequest", "" + e.getMessage());
            // No request is attached, and the early return skips the completion event.
            EventBus.getDefault().post(new ErrorEvent(e.getMessage()));
            return;
        }
        EventBus.getDefault().post(new CatalogEvent(CatalogEvent.CatalogEventType.LOAD_CATEGORY_CONTENT_COMPLETED));
    }
}
