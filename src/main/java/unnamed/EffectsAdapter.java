/*
 * Feeds a RecyclerView of face effects placed behind a header spacer, and doubles as the camera's
 * effect provider for stepping forward and back. Adapter position p shows effects.get(p - 1), so
 * every conversion between positions and indexes adds or subtracts one. A tap, previousEffect,
 * nextEffect, selectFirst and selectByName all go through selectEffect, which records the effect
 * and position, posts an UPDATE_CURRENT_EFFECT camera event and rebinds every row so the check
 * mark and overlay follow. The locked flag blocks taps and shows the overlay on unselected rows.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;

import java.util.List;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.greenrobot.eventbus.EventBus;

import me.zenrator.android.R;
import me.zenrator.sdk.android.view.CameraView;

public class EffectsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener, CameraView.EffectProvider {
    private List<FaceEffect> effects;
    private Context context;
    private DisplayImageOptions imageOptions;
    /**
     * Adapter position of the selected row, one more than its index in effects; it is 0 until
     * something is selected.
     */
    private int selectedPosition;
    /**
     * Stays null until the first selection; while it is null, binding leaves each row's check mark
     * and overlay as they were.
     */
    private FaceEffect selectedEffect;
    private boolean locked;
    /**
     * Applied to the header row as both its minimum width and its layout-params width.
     */
    private int itemWidth;

    @Override
    public void previousEffect() {
        // Position 0 is the header, so the first effect sits at position 1.
        if (selectedPosition > 1){
            // Example with three effects: from position 3 this moves to 2 and selects
            // effects.get(1); at position 1 nothing happens.
            selectedPosition--;
            selectEffect(effects.get(selectedPosition - 1), selectedPosition);
            notifyDataSetChanged();
        }
    }
    @Override
    public void nextEffect() {
        // The last effect sits at position getItemCount() - 1.
        if (selectedPosition < getItemCount() - 1) {
            // With three effects getItemCount() is 4, so positions run from 1 to 3; from the
            // initial 0, a first call selects effects.get(0).
            selectedPosition++;
            selectEffect(effects.get(selectedPosition - 1), selectedPosition);
            notifyDataSetChanged();
        }
    }

    @Override
    public void resumeEffect() {

    }

    @Override
    public void pauseEffect() {

    }

    @Override
    public FaceEffect getEffect() {
        return selectedEffect;
    }

    public EffectsAdapter(List<FaceEffect> effects, Context context, int itemWidth) {
        this.effects = effects;
        this.context = context;
        this.itemWidth = itemWidth;
        imageOptions = DisplayUtils.getImageOptions(context);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0, the header, gets the header layout; every other type gets the effect row.
        if (viewType == 0) {
            return new HeaderViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.camera_item_effect_header, parent, false));
        } else {
            return new CheckableViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.camera_item_effect_content, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == 1) {
            // A type-1 row always sits at position 1 or later, so position - 1 is a valid index
            // into effects.
            final FaceEffect effect = effects.get(position - 1);
            ImageSpec imageSpec = effect.getConfig().getVariant();
            final CheckableViewHolder checkViewHolder = (CheckableViewHolder) holder;
            checkViewHolder.icon.setSoundEffectsEnabled(false);

            if (imageSpec != null) {
                String uri;
                if (imageSpec.isActive()) {
                    uri = "drawable://" + imageSpec.getMode();
                    ImageLoader.getInstance().displayImage(uri, checkViewHolder.icon, imageOptions);
                } else {
                    ImageLoader.getInstance().displayImage(imageSpec.getUri(), checkViewHolder.icon, imageOptions);
                }
            }

            if (selectedEffect != null) {
                // Rows are matched by filter id, not by object identity.
                if (selectedEffect.getFilterId().equals(effect.getFilterId())) {
                    checkViewHolder.setChecked(true);
                    checkViewHolder.overlay.setVisibility(View.GONE);
                } else {
                    // The overlay covers the effects that are not selected, but only while
                    // the list is locked.
                    if (locked)
                        checkViewHolder.overlay.setVisibility(View.VISIBLE);
                    else
                        checkViewHolder.overlay.setVisibility(View.GONE);

                    checkViewHolder.setChecked(false);
                }
            }
            checkViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored while the list is locked.
                    if (!locked) {
                        checkViewHolder.setChecked(true);
                        // The position is read when the row is tapped, not when it is bound, so it
                        // follows any later shift of the row.
                        selectedPosition = holder.getAdapterPosition();
                        selectEffect(effect, holder.getAdapterPosition());
                    }
                }
            });
        } else {
            ((HeaderViewHolder) holder).container.setMinimumWidth(itemWidth);
            (((HeaderViewHolder) holder).container).getLayoutParams().width = itemWidth;
        }
    }

    private void selectEffect(FaceEffect effect, int position) {
        // Every way of selecting ends here; the posted event carries the adapter position and the
        // filter id for its listeners.
        selectedEffect = effect;
        selectedPosition = position;
        EventBus.getDefault().post(new CameraEvent(CameraEvent.CameraEventType.UPDATE_CURRENT_EFFECT,
                position, effect.getFilterId()));
        // Rebinding all rows moves the check mark to the new selection and refreshes the overlays.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, so a null list still shows the header on its own.
        return effects == null ? 1 : effects.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The first item is a header spacer, the rest are effects.
        return position == 0 ? 0 : 1;
    }

    /**
     * Effect row that shows its checked state through a check mark; hiding the mark as INVISIBLE
     * keeps its space in the layout.
     */
    static class CheckableViewHolder extends RecyclerView.ViewHolder implements Checkable {
        ImageView icon;
        View checkMark;
        View overlay;
        boolean checked;

        public CheckableViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.camera_item_effect_buttonIcon);
            checkMark = itemView.findViewById(R.id.camera_item_effect_checkMark);
            overlay = itemView.findViewById(R.id.camera_item_effect_overlay);
        }

        @Override
        public void setChecked(boolean checked) {
            this.checked = checked;
            checkMark.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public boolean isChecked() {
            return checked;
        }

        @Override
        public void toggle() {
            setChecked(!isChecked());
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public View container;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            container = itemView;
        }
    }

    /**
     * Returns the first effect's filter id, or an empty string when there are no effects.
     */
    public String selectFirst() {
        if (effects != null && effects.size() > 0) {
            // Position 0 is the header, so the first effect sits at position 1.
            selectEffect(effects.get(0), 1);
            return effects.get(0).getFilterId();
        }
        return "";
    }

    public void selectByName(String name) {
        if (effects != null && effects.size() > 0) {
            for (int i = 0; i < effects.size(); i++) {
               // The loop does not stop at a match, so if several effects share the id the last
               // one stays selected; no match leaves the selection as it was.
               if (effects.get(i).getFilterId().equals(name)) selectEffect(effects.get(i), i + 1);
            }
        }
    }

    /**
     * Only stores the flag: rows pick up the overlay change at their next bind, while taps check
     * the flag at once.
     */
    public void setLocked(boolean lock) {
        locked = lock;
    }
}
