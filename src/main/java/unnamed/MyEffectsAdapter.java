/*
 * Shows one row per id from a list the caller supplies, and keeps that same list object, so rows
 * and the caller's list stay in step. Rows are plain text views. remove drops an id from the list,
 * deletes its stored effect, then tells the RecyclerView.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Lists the installed effects by filter id; remove uninstalls one.
 */
public class MyEffectsAdapter extends RecyclerView.Adapter<MyEffectsAdapter.ViewHolder> {
    private final List<String> filterIds;
    private final Context context;

    public MyEffectsAdapter(List<String> filterIds, Context context) {
        this.filterIds = filterIds;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the cast relies on
        // simple_list_item_1 having a TextView root.
        return new ViewHolder((TextView) LayoutInflater.from(context)
                .inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.title.setText(filterIds.get(position));
    }

    @Override
    public int getItemCount() {
        return filterIds.size();
    }

    public void remove(int position) {
        // List.remove returns the id it removed, which names the effect to delete; an out-of-range
        // position throws before anything is deleted.
        EffectStorage.delete(context, filterIds.remove(position));
        // Comes after the list change, so the adapter's count already excludes the row.
        notifyItemRemoved(position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        ViewHolder(TextView itemView) {
            super(itemView);
            title = itemView;
        }
    }
}
