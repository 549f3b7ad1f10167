/*
 * Backs a list with one tinted button per Category. Each button posts a load-category event on the
 * EventBus when clicked, and fetches its icon through Picasso into an inline Target. That Target
 * scales the icon by screen density and sets it as the button's left drawable.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.List;

import me.zenrator.android.R;
import me.zenrator.sdk.android.masques.model.Category;

import org.greenrobot.eventbus.EventBus;

public class CategoryAdapter extends BaseAdapter {

    private List<Category> categories;

    private Context context;

    public CategoryAdapter(List<Category> categories, Context context) {
        this.categories = categories;
        this.context = context;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, since a category carries no id of its own here.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new button is inflated on every call and convertView is never reused, so each row's
        // listener, tint and icon request are set afresh.
        final Button button = (Button) LayoutInflater.from(context)
                .inflate(R.layout.item_category, parent, false);

        final Category category = categories.get(position);

        button.setText(category.getTitle());

        // A null or empty font colour falls back to the default text colour resource. Otherwise
        // Color.parseColor reads the string and throws IllegalArgumentException if it cannot parse
        // it.
        if (TextUtils.isEmpty(category.getFont_color())) {
            button.setTextColor(context.getResources().getColor(R.color.category_text_default));
        } else {
            button.setTextColor(Color.parseColor(category.getFont_color()));
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new CatalogEvent(category.getSection_id(),
                        CatalogEvent.CatalogEventType.LOAD_CATEGORY_CONTENT));
            }
        });

        // SRC_ATOP paints the category colour only over the background's opaque pixels, so the
        // background keeps its shape but takes the category hue.
        button.getBackground().setColorFilter(Color.parseColor(category.getHex_color()),
                PorterDuff.Mode.SRC_ATOP);

        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                float scale = context.getResources().getDisplayMetrics().density;

                // shrink the icon on lower-density screens
                if (scale < 2.0) {
                    // Icons are scaled to 45 percent below density 2.0 and to 56 percent from 2.0
                    // up to 2.5, and left at full size at 2.5 and above. For example, a 100x80
                    // bitmap becomes 45x36, or 56x44 because the int cast truncates 44.8.
                    bitmap =
                            Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * 0.45),
                                    (int) (bitmap.getHeight() * 0.45), true);
                } else if (scale >= 2.0 && scale < 2.5) {
                    bitmap =
                            Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * 0.56),
                                    (int) (bitmap.getHeight() * 0.56), true);
                }

                BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);

                // With intrinsic bounds the drawable's own pixel size sets the icon size beside
                // the text.
                button.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }

            // Failure and placeholder are ignored, so the button shows no icon until a load
            // succeeds.
            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };

        // Picasso holds a target only weakly; the button keeps it until the icon is set.
        button.setTag(target);
        // The icon URL is the base URL, a fixed version path, and the category's relative image
        // path.
        String url = BaseRequest.BASE_URL + "/v0.4/" + category.getImg_url();
        Picasso.with(context).load(url).into(target);

        return button;
    }
}
