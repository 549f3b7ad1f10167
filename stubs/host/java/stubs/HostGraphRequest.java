/*
 * executeAsync sends nothing and returns null, not a started task.
 */
package stubs;

import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * The host's side of the Facebook Graph service, which can't be reached here: a request sent with
 * executeAsync is held for a test to answer instead of going out.
 */
@Implements(GraphRequest.class)
public class HostGraphRequest {
    public static final List<GraphRequest> held = new ArrayList<>();

    @RealObject
    private GraphRequest request;

    @Implementation
    protected GraphRequestAsyncTask executeAsync() {
        held.add(request);
        return null;
    }
}
