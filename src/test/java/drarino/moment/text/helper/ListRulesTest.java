package drarino.moment.text.helper;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View.MeasureSpec;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import drarino.moment.text.adapter.CategoryAdapter;

@RunWith(RobolectricTestRunner.class)
public class ListRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void endlessScrollLoadsWithinFiveRowsOfTheEndOncePerGrowth() {
        int[] count = {0}, last = {0};
        GridLayoutManager grid = new GridLayoutManager(context, 3) {
            @Override
            public int getItemCount() {
                return count[0];
            }

            @Override
            public int findLastVisibleItemPosition() {
                return last[0];
            }
        };
        List<Integer> pages = new ArrayList<>();
        EndlessRecyclerOnScrollListener listener = new EndlessRecyclerOnScrollListener(grid) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                pages.add(page);
            }
        };
        int[][] steps = {{18, 3}, {18, 4}, {18, 4}, {24, 4}, {24, 10}};
        for (int[] step : steps) {
            count[0] = step[0];
            last[0] = step[1];
            listener.onScrolled(null, 0, 10);
        }
        listener.reset();
        listener.onScrolled(null, 0, 10);
        assertEquals("[1, 2, 1]", pages.toString());
    }

    @Test
    public void squareLayoutTakesItsWidthAsHeight() {
        SquareLayout square = new SquareLayout(context);
        square.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(500, MeasureSpec.EXACTLY));
        assertEquals(300, square.getMeasuredWidth());
        assertEquals(300, square.getMeasuredHeight());
    }

    @Test
    public void circleCropGivesATransparentCorneredSquare() {
        Bitmap source = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        Bitmap round = new CategoryAdapter.CircleCropTransformation(context)
                .transform(BitmapResource.obtain(source, new BitmapPoolAdapter()), 56, 56).get();
        assertEquals(20, round.getWidth());
        assertEquals(20, round.getHeight());
        assertEquals(Bitmap.Config.ARGB_8888, round.getConfig());
        assertEquals(Color.TRANSPARENT, round.getPixel(0, 0));
    }
}
