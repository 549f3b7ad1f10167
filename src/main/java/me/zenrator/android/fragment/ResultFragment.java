/*
 * Shows a captured photo or video from the "result_uri" path and lets the user share it or leave.
 * onCreateView picks the image view or the looping video view by "is_video" and decodes the photo
 * if its file exists. onResume starts the video and reads camera facing, media kind and effect
 * name from the arguments, and the share handlers pass these to analytics. onPause pauses the
 * video. One ButtonClickListener routes each button by view id to a share chooser, a direct share,
 * or popping the back stack.
 */
package me.zenrator.android.fragment;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import java.io.File;
import java.util.List;

import me.zenrator.android.R;
import me.zenrator.android.view.SquareImageView;
import me.zenrator.android.view.SquareVideoView;

import unnamed.AppInstallChecker;
import unnamed.FacebookAnalytics;
import unnamed.FileHelper;
import unnamed.ScreenTracker;

public class ResultFragment extends Fragment {
    /**
     * These three are set in onResume from the arguments and passed to every share log call.
     */
    private FacebookAnalytics.CameraFacing cameraFacing;
    private FacebookAnalytics.MaskType mediaKind;
    private String effectName;
    private FacebookAnalytics tracker;
    private SquareImageView imageView;
    private SquareVideoView videoView;
    /**
     * A single listener serves all four buttons; onClick tells them apart by view id.
     */
    private ResultFragment.ButtonClickListener clickListener = new ResultFragment.ButtonClickListener();

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
    }

    public void onStart() {
        super.onStart();
        if (this.getActivity() != null) {
            // Uses the application context; with no activity the tracker keeps its earlier value,
            // which is null on the first start.
            this.tracker = FacebookAnalytics.getInstance(this.getActivity().getApplicationContext());
        }

        // Runs in onStart, after onCreateView, so getView is non-null and the buttons can be
        // found.
        this.updateInstagramButton();
        this.updateFacebookButton();
    }

    public void onResume() {
        super.onResume();
        // Starts playback only when a path exists; playVideo also skips when the video is already
        // playing.
        if (this.getArguments().getBoolean("is_video") && this.getArguments().getString("result_uri") != null) {
            this.playVideo();
        }
        // Example: is_front_camera true and is_video false give FRONT and PHOTO.
        this.cameraFacing = this.getArguments().getBoolean("is_front_camera") ? FacebookAnalytics.CameraFacing.FRONT : FacebookAnalytics.CameraFacing.BACK;
        this.mediaKind = this.getArguments().getBoolean("is_video") ? FacebookAnalytics.MaskType.VIDEO : FacebookAnalytics.MaskType.PHOTO;
        this.effectName = this.getArguments().getString("effect_name");
    }

    public void onPause() {
        super.onPause();
        if (this.getArguments().getBoolean("is_video")) {
            // onResume sets the video URI again and starts it, which reloads the video rather than
            // continuing from the paused point.
            this.pauseVideo();
        }

    }

    public void onStop() {
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_result, container, false);
        this.videoView = (SquareVideoView) view.findViewById(R.id.videoView);
        this.imageView = (SquareImageView) view.findViewById(R.id.imageView);
        if (getArguments().getBoolean("is_video")) {
            this.videoView.setVisibility(View.VISIBLE);
            // Only installs the looping listener; playback itself begins in onResume.
            this.loopVideo();
            this.imageView.setVisibility(View.GONE);
        } else {
            videoView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            String filePath = getArguments().getString("result_uri");
            File file = new File(filePath);
            // If the file is missing or BitmapFactory cannot decode it, the image view stays
            // empty.
            if (file.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }

        // Called for both photo and video results.
        FileHelper.scanMediaFile(getActivity(), this.getArguments().getString("result_uri"));

        view.findViewById(R.id.share_result).setOnClickListener(this.clickListener);

        view.findViewById(R.id.btnOK).setOnClickListener(this.clickListener);

        return view;
    }

    private void playVideo() {
        // The isAdded check keeps a detached fragment from reading its arguments or touching the
        // view.
        if (!this.videoView.isPlaying() && this.isAdded()) {
            String videoPath = this.getArguments().getString("result_uri");
            if (videoPath != null) {
                this.videoView.setVideoURI(Uri.parse(videoPath));
                this.videoView.start();
            }
        }

    }

    private void pauseVideo() {

        this.videoView.pause();

    }

    private void loopVideo() {
        // Looping is set in onPrepared because the MediaPlayer is only available there, and it is
        // set again after each setVideoURI prepares.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
            }
        });
    }

    private void shareResult() {
        if (this.isAdded()) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.SEND");
            if (this.getArguments().getBoolean("is_video")) {
                intent.setType("video/mp4");
                intent.putExtra("android.intent.extra.STREAM", Uri.parse("file://" + this.getArguments().getString("result_uri")));
            } else {
                intent.setType("image/*");
                intent.putExtra("android.intent.extra.STREAM", Uri.parse("file://" + this.getArguments().getString("result_uri")));
            }

            // Grants the chosen app read access to the shared Uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);


            try {
                this.startActivity(Intent.createChooser(intent, this.getString(R.string.title_share_with)));
            } catch (ActivityNotFoundException exception) {
                Toast.makeText(this.getActivity(), R.string.message_cannot_find_email_app, Toast.LENGTH_LONG).show();

            }

        }
    }

    /**
     * When the app is missing, the button is dimmed to 127 of 255 alpha and its listener removed;
     * either way it is then set to GONE.
     */
    private void updateInstagramButton() {
        if (this.getView() != null) {
            ImageButton instagramButton = (ImageButton) this.getView().findViewById(R.id.btnInstagram);
            if (this.isInstagramInstalled()) {
                instagramButton.setImageAlpha(255);
                instagramButton.setOnClickListener(this.clickListener);
            } else {
                instagramButton.setImageAlpha(127);
                instagramButton.setOnClickListener(null);
            }
            instagramButton.setVisibility(View.GONE);
        }

    }

    /**
     * Two checks: a launch intent must exist for the package, and at least one activity must
     * resolve it with MATCH_DEFAULT_ONLY.
     */
    private boolean isInstagramInstalled() {
        PackageManager manager = this.getActivity().getPackageManager();
        Intent intent = manager.getLaunchIntentForPackage("com.instagram.android");
        if (intent == null) {
            return false;
        } else {
            List listResolved = manager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            return listResolved.size() > 0;
        }
    }

    /**
     * The same ACTION_SEND as shareResult, but tied to one package, so no chooser appears; if the
     * package cannot take it, the error is logged and a toast shown.
     */
    private void shareToInstagram() {
        boolean isVideo = this.getArguments().getBoolean("is_video");
        String uri = this.getArguments().getString("result_uri");
        Intent shareIntent = new Intent("android.intent.action.SEND");
        shareIntent.setType(isVideo ? "video/mp4" : "image/*");
        shareIntent.putExtra("android.intent.extra.STREAM", Uri.parse("file://" + uri));
        shareIntent.setPackage("com.instagram.android");
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            this.startActivity(shareIntent);
        } catch (ActivityNotFoundException exception) {
            this.tracker.logShareError(this.effectName, this.mediaKind, this.cameraFacing, "instagram", this.getString(R.string.error_type_instagram_not_installed));
            Toast.makeText(this.getActivity(), R.string.message_cannot_find_email_app, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Same dim-or-enable pattern as the Instagram button, but it uses
     * AppInstallChecker.isAvailable instead of a package query.
     */
    private void updateFacebookButton() {
        if (this.getView() != null) {
            ImageButton facebookButton = (ImageButton) this.getView().findViewById(R.id.btnFacebook);
            if (AppInstallChecker.isAvailable()) {
                facebookButton.setImageAlpha(255);
                facebookButton.setOnClickListener(this.clickListener);
            } else {
                facebookButton.setImageAlpha(127);
                facebookButton.setOnClickListener(null);
            }
            facebookButton.setVisibility(View.GONE);
        }

    }


    /**
     * Both branches make the same shareMedia call; isVideo only chooses which error string and
     * toast follow a false result.
     */
    private void shareToFacebook() {
        boolean isVideo = this.getArguments().getBoolean("is_video");
        String uri = this.getArguments().getString("result_uri");
        if (isVideo) {
            if (!AppInstallChecker.shareMedia(this.getActivity(), uri, isVideo)) {
                this.tracker.logShareError(this.effectName, this.mediaKind, this.cameraFacing, "fb", this.getString(R.string.error_type_facebook_video_failed));
                Toast.makeText(this.getActivity(), R.string.message_cannot_share_facebook_video, Toast.LENGTH_LONG).show();
            }
        } else if (!AppInstallChecker.shareMedia(this.getActivity(), uri, isVideo)) {
            this.tracker.logShareError(this.effectName, this.mediaKind, this.cameraFacing, "fb", this.getString(R.string.error_type_facebook_photo_failed));
            Toast.makeText(this.getActivity(), R.string.message_cannot_share_facebook_photo, Toast.LENGTH_LONG).show();
        }

    }

    class ButtonClickListener implements View.OnClickListener {

        public void onClick(View view) {
            // logShareSent runs after each share call whatever its outcome, so a failed direct
            // share logs both an error and a send. The generic share does its isAdded check inside
            // shareResult.
            switch (view.getId()) {
                case R.id.btnInstagram:
                    if (ResultFragment.this.isAdded()) {
                        ResultFragment.this.shareToInstagram();
                        ResultFragment.this.tracker.logShareSent(ResultFragment.this.effectName, ResultFragment.this.mediaKind, ResultFragment.this.cameraFacing, "instagram");
                        ScreenTracker.trackShare(ResultFragment.this.getActivity().getApplicationContext());
                    }
                    break;
                case R.id.btnFacebook:
                    if (ResultFragment.this.isAdded()) {
                        ResultFragment.this.shareToFacebook();
                        ResultFragment.this.tracker.logShareSent(ResultFragment.this.effectName, ResultFragment.this.mediaKind, ResultFragment.this.cameraFacing, "fb");
                        ScreenTracker.trackShare(ResultFragment.this.getActivity().getApplicationContext());
                    }
                    break;
                case R.id.share_result:
                    ResultFragment.this.shareResult();
                    ResultFragment.this.tracker.logShareSent(ResultFragment.this.effectName, ResultFragment.this.mediaKind, ResultFragment.this.cameraFacing, "other");
                    ScreenTracker.trackShare(ResultFragment.this.getActivity().getApplicationContext());
                    break;
                case R.id.btnOK:
                    if (ResultFragment.this.isAdded()) {
                        // Returns to the previous screen at once, before this listener returns.
                        ResultFragment.this.getFragmentManager().popBackStackImmediate();
                    }
            }

        }
    }
}
