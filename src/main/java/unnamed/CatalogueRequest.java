/*
 * Parses the response body with Jackson. It then passes either the document's error or a parse
 * failure to reportError, or posts the parsed result sticky on the default EventBus.
 */
package unnamed;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;

import me.zenrator.android.network.CatalogueResponse;

import okhttp3.ResponseBody;

/**
 * Reads the whole catalogue, sections with their contents, in one document and posts it as a
 * CatalogueEvent. A document carrying an error is reported like a failed request.
 * The event is sticky: the catalogue tab may subscribe only after the document has arrived.
 */
public class CatalogueRequest extends BaseRequest {

    @Override
    public String getUrl() {
        return BASE_URL + "/v0.4/catalogue.json";
    }

    @Override
    public void handleResponse(ResponseBody response) {
        try {
            // Jackson's parse errors are IOExceptions, so a malformed body also ends up in the
            // catch below.
            CatalogueResponse catalogue = new ObjectMapper().readValue(response.string(), CatalogueResponse.class);
            if (catalogue.getError() != null) {
                reportError(catalogue.getError());
                return;
            }
            EventBus.getDefault().postSticky(new CatalogueEvent(catalogue));
        } catch (IOException e) {
            // String.valueOf turns a null message into the text null instead of passing null on.
            reportError(String.valueOf(e.getMessage()));
        }
    }
}
