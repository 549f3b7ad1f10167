/*
 * Downloads the category list as JSON, parses it with Jackson, hands it to FilterManager and
 * announces completion with a catalog event; a read or parse failure posts an ErrorEvent instead.
 */
package unnamed;

import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import me.zenrator.sdk.android.masques.model.Category;

import okhttp3.ResponseBody;
import org.greenrobot.eventbus.EventBus;

public class GetCategoriesRequest extends BaseRequest {
    private FilterManager filterManager;

    public GetCategoriesRequest(FilterManager filterManager) {
        this.filterManager = filterManager;
    }

    @Override
    public String getUrl() {
        // Matches locales such as zh_CN or zh_CN_#Hans, which get index.zh.html; every other
        // locale gets index.html.
        boolean isChina = Locale.getDefault().toString().contains("zh_CN");
        return BASE_URL + "/v0.4/" + (isChina ? "index.zh.html" : "index.html");
    }

    @Override
    public void handleResponse(ResponseBody response) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            List<Category> categories = mapper.readValue(response.string(),
                    new TypeReference<List<Category>>() {});
            filterManager.insertCategories(categories);
        } catch (IOException e) {
            Log.e("GetCatalogueRequest", e.getMessage());
            // This event is built without the request, so its getRequest() returns null.
            EventBus.getDefault().post(new ErrorEvent(e.getMessage()));
            // Returning here keeps LOAD_CATEGORY_COMPLETED from being posted after a failure.
            return;
        }
        EventBus.getDefault().post(new CatalogEvent(CatalogEvent.CatalogEventType.LOAD_CATEGORY_COMPLETED));
    }
}
