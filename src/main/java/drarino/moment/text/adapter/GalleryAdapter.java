/*
 * Binds Photo items to grid cells: each cell inflates gallery_thumbnail, and Glide loads the
 * photo's thumbnail URL into it. GalleryItemTouchListener turns taps and long presses over a cell
 * into OnGalleryItemClickListener calls that carry the cell's adapter position, which
 * CategoryGalleryActivity uses as an index into the same photo list.
 */
package drarino.moment.text.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

import drarino.moment.text.R;
import drarino.moment.text.model.Photo;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryViewHolder> {
    private Context context;
    /**
     * This field is overwritten by every createGalleryViewHolder call, so it only holds the most recently
     * inflated view.
     */
    private View thumbnailView;
    /**
     * This is the caller's list itself, so appends show only after notifyDataSetChanged, which
     * CategoryGalleryActivity calls after each page.
     */
    private List<Photo> items;

    public class GalleryViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;

        public GalleryViewHolder(View view) {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);

        }
    }

    public GalleryAdapter(Context context, List<Photo> photos) {
        this.context = context;
        this.items = photos;
    }

    @Override
    public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGalleryViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(GalleryViewHolder holder, int position) {
        bindThumbnail(holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void bindThumbnail(GalleryViewHolder holder, int position) {
        Photo photo = items.get(position);
        // Only the thumbnail URL is loaded; thumbnail(0.5f) shows a half-resolution pass first,
        // and ALL caches both the source and the resized results.
        Glide.with(context).load(photo.getThumbnail()).thumbnail(0.5f).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.thumbnail);
    }

    public GalleryViewHolder createGalleryViewHolder(ViewGroup parent, int viewType) {
        thumbnailView = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_thumbnail, parent, false);
        return new GalleryViewHolder(thumbnailView);
    }


    // item click listener
    public interface OnGalleryItemClickListener {
        public void onItemClick(View view, int position);

        public void onItemLongClick(View view, int position);
    }

    // item touch event
    public static  class GalleryItemTouchListener implements RecyclerView.OnItemTouchListener {
        private GestureDetector gestureDetector;
        private OnGalleryItemClickListener listener;

        public GalleryItemTouchListener(final Context context, final RecyclerView recyclerView, final OnGalleryItemClickListener listener) {
            this.listener = listener;

            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // true marks a finished tap; onInterceptTouchEvent fires onItemClick on the
                    // event where the detector returns it.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // Long presses come from the detector's callback and use the RecyclerView
                    // captured here, not the one passed to intercept calls.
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
            // The detector sees only events over a cell, and the position can be
            // RecyclerView.NO_POSITION for a cell that is being removed.
            if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
                listener.onItemClick(child, rv.getChildAdapterPosition(child));
            }
            // Returning false leaves every event to the RecyclerView, so scrolling works as usual.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }
}
