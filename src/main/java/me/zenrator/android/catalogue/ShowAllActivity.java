/*
 * Lists every content item of one category in a vertical RecyclerView, taking the category from
 * the serialized "CATEGORY" extra of the starting intent.
 */
package me.zenrator.android.catalogue;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import me.zenrator.android.BaseActivity;
import me.zenrator.android.R;
import me.zenrator.sdk.android.masques.model.Category;

import unnamed.ContentAdapter;

public class ShowAllActivity extends BaseActivity {

    private Category category;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.Adapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showall);
        setupToolbar();
        category = (Category)getIntent().getExtras().getSerializable("CATEGORY");
        recyclerView = (RecyclerView) findViewById(R.id.showall_recycler);
        layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets the activity itself as its context, while the layout manager above uses
        // the application context.
        adapter = new ContentAdapter(category.getContents(), this);
        recyclerView.setAdapter(adapter);
    }
}
