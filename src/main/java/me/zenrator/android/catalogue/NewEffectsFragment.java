/*
 * Shows the effect catalogue in a list once a CatalogueEvent arrives over the default EventBus.
 * The fragment registers when its view is created and unregisters when the view is destroyed, so
 * events reach it only while the RecyclerView exists. Each catalogue event replaces the layout
 * manager and adapter with fresh ones built from the response, and error events are only logged.
 */
package me.zenrator.android.catalogue;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import me.zenrator.android.R;

import unnamed.CatalogueAdapter;
import unnamed.CatalogueEvent;
import unnamed.ErrorEvent;

public class NewEffectsFragment extends Fragment {

    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView recyclerView;
    private EventBus eventBus;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_neweffects, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.neweffects_recycler_view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onViewCreated. Without it, registering again for a new
        // view would make EventBus throw, since a subscriber may be registered only once.
        eventBus.unregister(this);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Subscribed for as long as the list view exists, so each new view gets the last
        // catalogue.
        eventBus = EventBus.getDefault();
        eventBus.register(this);
    }

    // Sticky, so a catalogue that arrived before the tab is shown too; delivered through the main
    // queue.
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(final CatalogueEvent catalogueEvent){
        // Skipped when the fragment is not added, because getActivity can be null then.
        if(isAdded())
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    layoutManager = new LinearLayoutManager(getActivity());
                    recyclerView.setLayoutManager(layoutManager);
                    // Each event builds a new adapter from the response's catalogue, so the latest
                    // event decides what is shown.
                    adapter = new CatalogueAdapter(catalogueEvent.getResponse().getCatalogue(), getActivity());
                    recyclerView.setAdapter(adapter);
            }
        });
    }

    @Subscribe
    public void onEvent(ErrorEvent failedEvent){
        Log.e("NewsEffectFragment", failedEvent.getMessage());
    }

}
