/*
 * Shows a category's effect contents in a RecyclerView, optionally preceded by a header cell that
 * posts a back event. While hasHeader is set, every adapter position is the content index plus
 * one. Each row reflects download state from DownloadTracker and the Content flags. Tapping a row
 * shows progress, starts a download, or builds a FaceEffect through the FilterManager, stores it
 * as the selection and announces it on the EventBus. The camera reads that selection through
 * getEffect. The lock flag blocks taps and dims the unselected rows.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;

import java.util.List;

import me.zenrator.android.R;
import me.zenrator.sdk.android.masques.model.Content;
import me.zenrator.sdk.android.view.CameraView;

import org.greenrobot.eventbus.EventBus;

public class ContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements CameraView.EffectProvider {

    /**
     * Indexed without the header offset. getItemCount treats null as an empty list.
     */
    private List<Content> contents;

    private Context context;

    private FilterManager repository;

    /**
     * Null until a ready row is tapped or scrollToContent finds a match. While it is null, binding
     * leaves each row's checked and dim state as it was.
     */
    private FaceEffect selection;

    private DisplayImageOptions displayOptions;

    private String sectionId;

    /**
     * The list constructor clears this flag and setHasHeader can change it. Every position
     * conversion in the adapter depends on it.
     */
    private boolean hasHeader = true;

    /**
     * While set, taps do nothing and rows other than the selected one get the dim overlay.
     */
    private boolean locked;

    /**
     * Captured on attachment, so scrollToContent works only after the adapter is attached to a
     * RecyclerView.
     */
    RecyclerView.LayoutManager layoutManager;

    /**
     * Loads the section's contents from the repository and keeps the section id for the download
     * analytics event. This form keeps the header.
     */
    public ContentAdapter(Context context, FilterManager repository, String sectionId) {
        this.repository = repository;
        this.contents = repository.getContentsByCategory(sectionId);
        this.context = context;
        displayOptions = DisplayUtils.getDisplayOptions(context);
        this.sectionId = sectionId;
    }

    /**
     * Lists the given contents, as the older catalogue hands them over with their category, with
     * no header.
     */
    public ContentAdapter(List<Content> contents, Context context) {
        // The repository comes from the app component here. sectionId stays null, so downloads
        // started through this form log a null section.
        this.repository = AppComponent.getInstance(context).getFilterManager();
        this.contents = contents;
        this.hasHeader = false;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);

        // View type 0 comes from getItemViewType for the header. The header layout's root must be
        // an ImageView for this cast.
        if (viewType == 0) {
            ImageView imageView = (ImageView) inflater.inflate(R.layout.item_category_effects_header, parent, false);
            return new HeaderViewHolder(imageView);
        } else {
            View view = inflater.inflate(R.layout.item_category_effect, parent, false);
            return new ItemViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == 0) {
            ImageLoader.getInstance()
                    .displayImage("drawable://" + R.drawable.category_effects_header,
                            ((HeaderViewHolder) holder).image, displayOptions);

            ((HeaderViewHolder) holder).image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new CatalogEvent(CatalogEvent.CatalogEventType.BACK_PRESSED));
                }
            });
        } else {
            // The live adapter position becomes a content index by dropping the header slot. For
            // example, position 3 with a header is content index 2.
            final int pos = hasHeader ? holder.getAdapterPosition() - 1 : holder.getAdapterPosition();

            final Content content = contents.get(pos);

            final ItemViewHolder itemHolder = ((ItemViewHolder) holder);

            // Download state is chosen in priority order. A tracked task shows its progress ring,
            // then a required download shows the download icon, then a downloading flag shows the
            // downloading icon, and otherwise both indicators are hidden.
            if (DownloadTracker.getInstance().hasTask(content.getFilter_id())) {
                int progress =
                        DownloadTracker.getInstance().getTaskProgress(content.getFilter_id());

                itemHolder.progress.setVisibility(View.VISIBLE);
                itemHolder.progress.setProgress(progress);
                itemHolder.statusIcon.setVisibility(View.GONE);
            } else if (content.isDownloadRequired()) {

                itemHolder.statusIcon.setImageDrawable(
                        context.getResources().getDrawable(R.drawable.ic_download));
                itemHolder.statusIcon.setVisibility(View.VISIBLE);

                itemHolder.progress.setVisibility(View.GONE);
            } else if (content.isDownloading()) {

                showDownloadingIcon(itemHolder);

            } else {
                itemHolder.progress.setVisibility(View.GONE);
                itemHolder.statusIcon.setVisibility(View.GONE);
            }

            // Only the row matching the selected filter id is checked, and it is never dimmed.
            // Other rows are dimmed only while locked.
            if (selection != null) {
                if (selection.getFilterId().equals(content.getFilter_id())) {
                    itemHolder.setChecked(true);
                    itemHolder.dimOverlay.setVisibility(View.GONE);
                } else {
                    itemHolder.setChecked(false);

                    if(locked) {
                        itemHolder.dimOverlay.setVisibility(View.VISIBLE);
                    } else {
                        itemHolder.dimOverlay.setVisibility(View.GONE);
                    }
                }
            }

            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (locked) {
                        return;
                    }

                    // -1 is RecyclerView.NO_POSITION, returned when the row was removed or the
                    // data changed before layout. Going on would index contents at -1 or -2.
                    if (holder.getAdapterPosition() == -1) {
                        return;
                    }

                    // The position is read again at click time because the row may have moved
                    // since it was bound.
                    int pos = hasHeader ? holder.getAdapterPosition() - 1 : holder.getAdapterPosition();

                    Content c = contents.get(pos);

                    // A tap on a row whose download is running only refreshes its progress ring.
                    if (DownloadTracker.getInstance().hasTask(c.getFilter_id())) {
                        int progress =
                                DownloadTracker.getInstance().getTaskProgress(c.getFilter_id());
                        itemHolder.progress.setProgress(progress);
                        itemHolder.progress.setVisibility(View.VISIBLE);
                    } else if (c.isDownloadRequired()) {
                        downloadContent(c);
                        // The row is rebound so its status icon follows the started download.
                        notifyItemChanged(holder.getAdapterPosition());
                    } else {
                        // The content is ready, so a new effect is built, stored and announced to
                        // the camera. The whole list is rebound so the previously selected row
                        // loses its indicator.
                        itemHolder.setChecked(true);

                        setSelection(repository.createFilter(c, context));
                        EventBus.getDefault().post(new CameraEvent(CameraEvent.CameraEventType.UPDATE_CURRENT_EFFECT));
                        notifyDataSetChanged();
                    }

                }
            });

            String url = BaseRequest.BASE_URL + "/v0.4/" + content.getImage_url();

            // Thumbnails use the same base URL and version path as category icons.
            Picasso.with(context).load(url).into(itemHolder.thumbnail);
        }
    }

    private void showDownloadingIcon(final ItemViewHolder itemHolder) {
        itemHolder.statusIcon.setVisibility(View.VISIBLE);
        itemHolder.statusIcon.setImageDrawable(
                context.getResources().getDrawable(R.drawable.ic_downloading));
        itemHolder.progress.setVisibility(View.GONE);
    }

    @Override
    public int getItemViewType(int position) {
        // With a header, only position 0 is type 0 and every other position is type 1. Without
        // one, all positions are type 1.
        return position == 0 && hasHeader ? 0 : 1;
    }

    @Override
    public int getItemCount() {

        // A null list still shows the header alone when hasHeader is set.
        if (contents == null) {
            return hasHeader ? 1 : 0;
        } else {
            return hasHeader ? contents.size() + 1 : contents.size();
        }
    }

    /**
     * The navigation and pause calls do nothing here, and only getEffect serves the camera.
     */
    @Override
    public void nextEffect() {
    }

    @Override
    public void pauseEffect() {
    }

    @Override
    public void resumeEffect() {
    }

    @Override
    public void previousEffect() {
    }

    @Override
    public FaceEffect getEffect() {
        return selection;
    }

    public void setSelection(FaceEffect effect) {
        selection = effect;
    }

    int indexOfFilter(String filterId) {
        // Linear search that returns the first content index with that filter id, without the
        // header offset, or -1 when none matches.
        int found = -1;

        for (int i = 0; i < contents.size(); i++) {
            if (contents.get(i).getFilter_id().equals(filterId)) {
                found = i;
                break;
            }
        }

        return found;
    }

    public Content getContent(String filterId) {

        int index = indexOfFilter(filterId);

        return index == -1 ? null : contents.get(index);
    }

    /**
     * A download starts only when the filter is in this list and its content still needs one.
     */
    public void downloadIfNeeded(String filterId) {
        int index = indexOfFilter(filterId);

        if (index != -1) {
            Content content = contents.get(index);

            if (content.isDownloadRequired()) {
                downloadContent(content);
            }
        }
    }

    public void downloadContent(Content content) {

        // The analytics event is logged when the request is handed to the RequestManager, not when
        // the download finishes.
        GetEffectRequest request = new GetEffectRequest(content, context, repository);
        RequestManager.getInstance(context).execute(request);

        FacebookAnalytics.getInstance(context)
                .logMaskDownloading(sectionId, content.getFilter_id());
    }

    public void notifyContentChanged(String filterId) {

        // Every row with a matching filter id is refreshed, not only the first, shifted by one for
        // the header.
        for (int i = 0; i < contents.size(); i++) {
            if (contents.get(i).getFilter_id().equals(filterId)) {
                notifyItemChanged(hasHeader ? i + 1 : i);
            }
        }
    }

    public void replaceContent(String filterId) {

        int index = indexOfFilter(filterId);

        if (index != -1) {
            // Takes the repository's current copy of the content and swaps it in at the same
            // index. A null result leaves the row untouched.
            Content content = repository.getContent(filterId);

            if(content != null) {
                contents.set(index, content);

                notifyItemChanged(hasHeader ? index + 1 : index);
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        layoutManager = recyclerView.getLayoutManager();
    }

    public void setLocked(boolean lock) {
        locked = lock;
    }

    public void scrollToContent(String filterId) {

        // With a header and the filter at index 4, the loop stops at 4 and i becomes 5, so
        // position 5 is scrolled to and its content selected. With no match, i ends at
        // contents.size() and is reset to 0.
        int i = 0;

        Content c = null;

        for (; i < contents.size(); i++) {
            c = contents.get(i);

            if(c.getFilter_id().equals(filterId)) {
                break;
            }
        }

        // not found: scroll back to the start, and select nothing
        if (i >= contents.size()) {
            i = 0;
            c = null;
        } else if (hasHeader) {
            // the header sits before the contents
            i++;
        }

        if (i > -1) {
            layoutManager.scrollToPosition(i);
        }

        // A new effect is built only for a found content. A miss scrolls to the start but keeps
        // the current selection.
        if(c != null) {
            setSelection(repository.createFilter(c, context));
            EventBus.getDefault().post(new CameraEvent(CameraEvent.CameraEventType.UPDATE_CURRENT_EFFECT));
            notifyDataSetChanged();
        }
    }


    /**
     * No notify call is made here, although both the item count and every position shift by one.
     */
    public void setHasHeader(boolean has) {

        hasHeader = has;
    }


    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        ImageView image;

        public HeaderViewHolder(ImageView itemView) {
            super(itemView);
            this.image = itemView;
        }
    }

    /**
     * Holds a row's views and mirrors its checked state in the selection indicator. The indicator
     * becomes INVISIBLE rather than GONE, so the row's layout keeps its space.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder implements Checkable {

        ImageView thumbnail;

        DonutProgress progress;

        View selectionIndicator;

        ImageView statusIcon;

        View dimOverlay;

        boolean checked;

        private ItemViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
            progress = (DonutProgress) itemView.findViewById(R.id.download_progress);
            statusIcon = (ImageView) itemView.findViewById(R.id.icon);
            selectionIndicator = itemView.findViewById(R.id.selection_indicator);
            dimOverlay = itemView.findViewById(R.id.dim_overlay);
        }

        @Override
        public void setChecked(boolean checked) {
            this.checked = checked;
            selectionIndicator.setVisibility(this.checked ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public boolean isChecked() {
            return this.checked;
        }

        @Override
        public void toggle() {
            setChecked(!isChecked());
        }
    }
}
