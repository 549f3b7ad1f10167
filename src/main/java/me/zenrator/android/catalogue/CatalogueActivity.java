/*
 * Builds the catalogue screen: it sets the layout and toolbar, fills a ViewPager with two fragment
 * pages, ties the tab strip to it, and only then sends a catalogue request through the shared
 * RequestManager. The activity never reads the response itself; the pages get their data on their
 * own.
 */
package me.zenrator.android.catalogue;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.Menu;

import me.zenrator.android.BaseActivity;
import me.zenrator.android.R;

import unnamed.EffectsPagerAdapter;
import unnamed.RequestManager;
import unnamed.CatalogueRequest;

public class CatalogueActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catalogue);
        setupToolbar();
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupPager(viewPager);
        TabLayout tabs = (TabLayout) findViewById(R.id.catalogue_tabs);
        // A layout without the tab strip still gets a working pager, only without tabs.
        if(tabs != null)
            tabs.setupWithViewPager(viewPager);
        loadCatalogue();
    }

    private void setupPager(ViewPager pager){
        EffectsPagerAdapter adapter = new EffectsPagerAdapter(getSupportFragmentManager());
        // Page order is tab order: "new" is the first tab and "old" the second, and these strings
        // are the titles the adapter is given.
        adapter.addFragment(new NewEffectsFragment(), "new");
        adapter.addFragment(new MyEffectsFragment(), "old");
        pager.setAdapter(adapter);
    }

    private void loadCatalogue(){
        CatalogueRequest getCatalogueRequest = new CatalogueRequest();
        RequestManager.getInstance(getApplicationContext()).execute(getCatalogueRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
}
