/*
 * Requests Android runtime permissions and reports the results through a callback stored per
 * request code. requestPermissions checks each permission, asks the user only for the missing ones
 * and calls the callback at once with the current state. When the user answers,
 * onRequestPermissionsResult looks the callback up by request code and calls it again with the
 * answers.
 */
package me.zenrator.sdk.android.base;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseActivity extends AppCompatActivity {

    /**
     * Ready-made permission sets to pass to requestPermissions.
     */
    public static final String[] CAMERA = new String[] {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static final String[] STORAGE_AND_AUDIO_PERMISSIONS = new String[] {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO
    };

    public static final String[] STORAGE = new String[] {
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static final String[] READ_STORAGE_PERMISSIONS = new String[] {
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    public interface PermissionCallback {
        void onPermissionResult(String[] permissions, int[] grantResults);
    }

    private Map<Integer, PermissionCallback> pendingCallbacks = new HashMap<>();

    public void requestPermissions(int requestCode, String[] permissions, PermissionCallback callback) {
        int result[] = new int[permissions.length];
        List<String> permissionsToRequestFromUser = new ArrayList<>();

        for (int i = 0;i < permissions.length; i++) {
            // Before API 23 permissions are granted at install time, so every entry counts as
            // granted and nothing is requested.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                result[i] = PackageManager.PERMISSION_GRANTED;
            } else  {
                result[i] = ActivityCompat.checkSelfPermission(getApplicationContext(), permissions[i]);
            }
            if (result[i] != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequestFromUser.add(permissions[i]);
                // The callback is stored under the request code whenever any permission is
                // missing, so the system's answer can be routed back to it.
                pendingCallbacks.put(requestCode, callback);
            }
        }

        String[] resultArray = new String[permissionsToRequestFromUser.size()];
        resultArray = permissionsToRequestFromUser.toArray(resultArray);

        if (resultArray.length > 0) {
            ActivityCompat.requestPermissions(this, resultArray, requestCode);
        }

        // Called on every request, so when permissions were missing the callback runs twice: now
        // with the denials, later with the user's answers.
        callback.onPermissionResult(permissions, result);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionCallback callback = pendingCallbacks.get(requestCode);
        if (callback != null) {
            callback.onPermissionResult(permissions, grantResults);
        }
    }
}
