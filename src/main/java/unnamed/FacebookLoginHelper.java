/*
 * Fetches the signed-in Facebook user's profile with a Graph "me" request and, on success, stores
 * the name and id in preferences and posts a SUCCESS_DATA login event. The request runs
 * asynchronously, so the method returns before anything is stored.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLoginHelper {

    /**
     * Arrays.asList makes this list fixed-size, so adding to it throws.
     */
    public static List<String> FACEBOOK_PERMISSIONS = Arrays.asList("email", "public_profile");

    public static void fetchFacebookProfile(AccessToken accessToken, final Context context) {
        GraphRequest request = GraphRequest.newMeRequest(accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        try {
                            Log.v("LoginActivity", response.toString());
                            // A failed request (a network error, an expired token) brings no
                            // object, and nothing is stored.
                            if (object == null) return;
                            // A missing "name" throws before anything is stored; a missing "id"
                            // leaves the name stored but posts no event.
                            String fullName = object.getString("name");
                            PrefsHelper.getInstance(context).putString("fbName", fullName);
                            String id = object.getString("id");
                            PrefsHelper.getInstance(context).putString("fbId", id);
                            EventBus.getDefault().post(new LoginEvent(LoginEvent.Result.SUCCESS_DATA));
                        } catch (JSONException e) {
                            // Parse failures are only logged, and no login event is posted.
                            Log.e("fb parse exception", e.getMessage());
                        }
                    }
                });
        request.executeAsync();
    }

}
