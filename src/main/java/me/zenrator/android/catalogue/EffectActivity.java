/*
 * Shows one effect's detail screen and lets the user install or remove it. The effect arrives as a
 * Content in the "EFFECT" intent extra, and its image and title are shown. One button toggles
 * between two actions. Installing hides the button, shows a progress bar running from 0 to 100 and
 * sends a GetEffectRequest. Removing deletes the effect from EffectStorage at once. Download
 * feedback comes back as EventBus events, received only between onResume and onPause, and each
 * handler switches to the UI thread before it touches views.
 */
package me.zenrator.android.catalogue;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.daasuu.ahp.AnimateHorizontalProgressBar;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import me.zenrator.android.R;
import me.zenrator.sdk.android.masques.model.Content;

import unnamed.AppComponent;
import unnamed.BaseRequest;
import unnamed.ErrorEvent;
import unnamed.DownloadProgressEvent;
import unnamed.EffectDownloadedEvent;
import unnamed.RequestManager;
import unnamed.GetEffectRequest;
import unnamed.EffectStorage;

public class EffectActivity extends AppCompatActivity {

    private Button applyButton;
    private AnimateHorizontalProgressBar progressBar;
    private Content content;
    private EventBus eventBus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_effect);
        setupToolbar();
        // content is set first because the image URL, the title and the install check below all
        // read it.
        content = (Content)getIntent().getExtras().getSerializable("EFFECT");
        progressBar = (AnimateHorizontalProgressBar) findViewById(R.id.download_progress);
        progressBar.setMax(100);

        ImageView effectImage = (ImageView) findViewById(R.id.effect_image);
        // The image address is BASE_URL, then "/v0.4/", then the content's image path.
        Picasso.with(getApplicationContext())
                .load(BaseRequest.BASE_URL + "/v0.4/" + content.getImage_url())
                .into(effectImage);
        TextView effectTitle = (TextView) findViewById(R.id.effect_title);
        effectTitle.setText(content.getTitle());
        applyButton = (Button) findViewById(R.id.apply_button);

        // When the effect is installed, a press removes it at once and relabels the button to
        // apply. Otherwise the button stays hidden for the whole download, so it cannot be pressed
        // twice.
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isInstalled()){
                    EffectStorage.delete(getApplicationContext(), content.getFilter_id());
                    applyButton.setText(R.string.apply);
                }
                else{
                    applyButton.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    startDownload();
                }
            }
        });

        // The first label reflects storage: remove for an installed effect, apply otherwise.
        if(isInstalled())
            applyButton.setText(R.string.remove);
        else
            applyButton.setText(R.string.apply);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setLogo(R.drawable.white_logo);
                getSupportActionBar().setTitle("");
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setShowHideAnimationEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    private void startDownload() {
        // The request gets the effect, the application context and the filter manager from the
        // app-wide AppComponent; progress and completion are read from the events below, not from
        // this call.
        GetEffectRequest downloadEffectRequest = new GetEffectRequest(content, getApplicationContext(), AppComponent.getInstance(getApplicationContext()).getFilterManager());
        RequestManager.getInstance(getApplicationContext()).execute(downloadEffectRequest);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, so progress or error events posted during a pause never
        // reach this screen.
        eventBus = EventBus.getDefault();
        eventBus.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        eventBus.unregister(this);
    }

    @Subscribe
    public void onEvent(final DownloadProgressEvent downLoadEvent){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(downLoadEvent.getProgress());
                // Only an exact 100 ends the download display. For example, a last event of 99
                // leaves the bar visible and the button hidden. A failed download ends with 100
                // too, so the label follows what is installed.
                if(downLoadEvent.getProgress() == 100){
                    progressBar.setVisibility(View.GONE);
                    applyButton.setText(isInstalled() ? R.string.remove : R.string.apply);
                    applyButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Subscribe
    public void onEvent(EffectDownloadedEvent downloadedEvent){
        // A downloaded archive is unpacked after its last progress event, so the label is read
        // again once the effect is installed.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                applyButton.setText(isInstalled() ? R.string.remove : R.string.apply);
            }
        });
    }

    /**
     * Any ErrorEvent ends the download display, whatever request raised it; the label is left as
     * it was.
     */
    @Subscribe
    public void onEvent(ErrorEvent downloadFailedEvent){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                applyButton.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * With no content the effect counts as not installed, so the button offers apply.
     */
    private boolean isInstalled(){
        return content == null ? false : EffectStorage.isInstalled(getApplicationContext(), content.getFilter_id());
    }
}
