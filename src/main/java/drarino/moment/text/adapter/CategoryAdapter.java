/*
 * Shows AlbumInfo items as rows of a RecyclerView: each row inflates cats_item, loads the item's
 * image through Glide with a circular crop, and shows its title. RecyclerItemTouchListener turns
 * taps and long presses over a row into OnItemClickListener calls that carry the row's adapter
 * position. CircleCropTransformation cuts the centred square of a bitmap and paints it through a
 * circular shader into a pooled or new bitmap.
 */
package drarino.moment.text.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.util.List;

import drarino.moment.text.R;
import drarino.moment.text.model.AlbumInfo;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    private Context context;
    /**
     * Kept by reference, so callers change this list and then notify the adapter.
     */
    private List<AlbumInfo> items;

    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public ImageView thumbnail;

        public CategoryViewHolder(View view) {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.imageView);
            nameText = (TextView) view.findViewById(R.id.tv_cat_name);

        }
    }

    public CategoryAdapter(Context context, List<AlbumInfo> categories) {
        this.context = context;
        this.items = categories;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCategoryViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        bindCategory(holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void bindCategory(CategoryViewHolder holder, int position) {
        AlbumInfo category = items.get(position);

        // thumbnail(0.5f) first shows a half-resolution pass, and DiskCacheStrategy.ALL caches
        // both the source and the circle-cropped result.
        Glide.with(context).load(category.getImage()).transform(new CircleCropTransformation(context)).thumbnail(0.5f).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.thumbnail);

        holder.nameText.setText(category.getTitle());
    }

    public CategoryViewHolder createCategoryViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cats_item, parent, false);
        return new CategoryViewHolder(view);
    }


    // item click listener
    public static interface OnItemClickListener {
        public void onItemClick(View view, int position);

        public void onItemLongClick(View view, int position);
    }

    public static class RecyclerItemTouchListener implements RecyclerView.OnItemTouchListener {
        private GestureDetector gestureDetector;
        private OnItemClickListener listener;

        public RecyclerItemTouchListener(final Context context, final RecyclerView recyclerView, final OnItemClickListener listener) {
            this.listener = listener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // Long presses arrive through the detector's own callback, so they use the
                    // RecyclerView captured at construction.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && listener != null) {
                        listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // Events reach the detector only when they land on a row, and the position can be
            // RecyclerView.NO_POSITION for a row that is being removed.
            if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
                listener.onItemClick(child, rv.getChildAdapterPosition(child));
            }
            // Returning false never takes over the gesture, so the list still scrolls and rows
            // still get their own touches.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }

    //CircleCrop Image
    public static class CircleCropTransformation extends BitmapTransformation {

        public CircleCropTransformation(Context context) {
            super(context);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            return cropCircle(pool, toTransform);
        }

        private static Bitmap cropCircle(BitmapPool pool, Bitmap source) {
            if (source == null) return null;

            // Example: a 300x200 source gives size 200, x 50 and y 0, so the middle 200x200 square
            // is drawn as a circle of radius 100.
            int size = Math.min(source.getWidth(), source.getHeight());

            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;

            Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);

            // pool.get may return null, and then a new bitmap of the same size is made. ARGB_8888
            // keeps an alpha channel for the area outside the circle.
            Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            // The shader maps squared pixel for pixel onto the equal-sized result, and drawCircle
            // paints only the disc of radius r centred in it.
            paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            float r = size / 2f;
            canvas.drawCircle(r, r, r, paint);
            return result;
        }

        @Override
        public String getId() {
            // Glide uses this id in its cache key; the class name is enough because the crop takes
            // no parameters.
            return getClass().getName();
        }
    }
}
