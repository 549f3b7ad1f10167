/*
 * Shows the effects already installed on the device in a vertical list and lets the user swipe
 * rows. onCreateView inflates the layout and keeps the RecyclerView. onViewCreated then loads the
 * installed list, builds the adapter and attaches an ItemTouchHelper whose SwipeCallback acts on
 * that same adapter.
 */
package me.zenrator.android.catalogue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.zenrator.android.R;

import unnamed.SwipeCallback;
import unnamed.MyEffectsAdapter;
import unnamed.InstalledEffects;

public class MyEffectsFragment extends Fragment {

    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_myeffects, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.myeffect_recycler_view);
        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // Installed effects are loaded here, each time the view is created, and handed to the
        // adapter.
        MyEffectsAdapter adapter = new MyEffectsAdapter(InstalledEffects.load(getActivity().getApplicationContext()), getActivity());
        recyclerView.setAdapter(adapter);
        // Swipes reach the adapter through this callback, so the object shown in the list must be
        // the one passed here.
        SwipeCallback swipeCallback = new SwipeCallback(adapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }
}
