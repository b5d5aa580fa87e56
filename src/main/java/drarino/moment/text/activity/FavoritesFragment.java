/*
 * Shows the favorite photos stored in the local database as a grid, rebuilding the list from a
 * database cursor when the view is created, on each swipe to refresh and on each resume.
 * onCreateView must run first, since it sets rootView, the list, the adapter and the database
 * helper that loadFavorites() and loadBannerAd() rely on. Tapping a cell hands the whole list and
 * the tapped position to a slideshow dialog, and the options menu rebuilds the grid with one to
 * four columns. An interstitial ad is requested each time the view is created, and a banner ad
 * only when no favorites are found.
 */
package drarino.moment.text.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

import drarino.moment.text.R;
import drarino.moment.text.adapter.GalleryAdapter;
import drarino.moment.text.app.AppController;
import drarino.moment.text.model.Photo;
import drarino.moment.text.helper.DatabaseHelper;

/**
 * A simple Fragment subclass.
 * Use the {@link FavoritesFragment#newInstance} factory method to
 * create an instance of this fragment.
 * Shows the content of Tab 3.
 */
public class FavoritesFragment extends Fragment {
    /**
     * Static, so it is shared by every instance; each loadFavorites() call overwrites it with the
     * row count of its query, and onCreateView reports it when tracking the screen.
     */
    private static int favoriteCount;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private String tabTitle = "Tab1";
    private String pendingText = null;
    private String pendingResponse = null;
    private ArrayList<Photo> favorites;
    private GalleryAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayout emptyLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    private DatabaseHelper databaseHelper;
    private InterstitialAd interstitialAd;
    private AdView adView;
    private View rootView;
    // Current grid layout (1,2,3,4,...)
    RecyclerView.LayoutManager layoutManager;

    public FavoritesFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FavoritesFragment.
     */
    public static FavoritesFragment newInstance(String param1, String param2) {
        FavoritesFragment fragment = new FavoritesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a new ad object on each call and replaces the one held in interstitialAd. The
     * listener is attached after loadAd, and only onAdLoaded acts, showing the ad as soon as it
     * arrives.
     */
    private void loadInterstitialAd() {
        // Prepare the Interstitial Ad Before Loading
        interstitialAd = new InterstitialAd(getActivity());
        // Insert the Ad Unit ID
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));

        AdRequest adRequest = new AdRequest
                .Builder()
                .build();
        // Load ads into Interstitial Ads
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitialAd.show();
            }

            @Override
            public void onAdFailedToLoad(int i) {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdOpened() {
            }
        });
    }

    /**
     * Refills the same list object the adapter was built with, so the adapter sees the new rows
     * once notifyDataSetChanged runs; the refresh spinner is turned on at the start and off at the
     * end.
     */
    private void loadFavorites() {
        swipeRefreshLayout.setRefreshing(true);
        // Fetch all items in favorite table.
        Cursor cursor = databaseHelper.getFavorites();
        // Taken before the loop walks the cursor; a query returning 5 rows sets favoriteCount to
        // 5.
        favoriteCount = cursor.getCount();
        // The list is replaced by the query's rows. With zero rows it is emptied and the empty
        // layout is shown.
        if (favorites.size() > 0)
            favorites.clear();

        while (cursor.moveToNext()) {
            Photo photo = new Photo();
            photo.setImage(cursor.getString(cursor.getColumnIndex("image")));
            // The thumbnail reads the same image column as the full image, so grid cells and the
            // slideshow use the same value.
            photo.setThumbnail(cursor.getString(cursor.getColumnIndex("image")));
            photo.setId(cursor.getInt(cursor.getColumnIndex("image_id")));
            photo.setFavorite(cursor.getInt(cursor.getColumnIndex("fav")));
            favorites.add(photo);
        }
        adapter.notifyDataSetChanged();

        // With zero rows the empty layout is shown and a banner ad is requested, on every such
        // load; with any rows the empty layout is hidden.
        if (cursor.getCount() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            loadBannerAd();
        } else
            emptyLayout.setVisibility(View.GONE);
        // Closed only after its count has been read twice above.
        cursor.close();

        swipeRefreshLayout.setRefreshing(false);
    }

    private void loadBannerAd() {
        // adView is looked up in rootView, so this must run after onCreateView(LayoutInflater,
        // ViewGroup, Bundle) has set rootView.
        adView = (AdView) rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest
                .Builder()
                .build();
        adView.loadAd(adRequest);
    }

    /**
     * Replaces the layout manager with a grid of spanCount columns and sets the same adapter
     * again; for example, menu item2 passes 2 and gives a two-column grid over the unchanged list.
     */
    private void setupLayoutManager(int spanCount) {
        layoutManager = new GridLayoutManager(getContext(), spanCount);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    // Inflates the layout and wires up the grid, the slideshow and the refresh control.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_tab3, container, false);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_err);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        databaseHelper = new DatabaseHelper(getContext());
        setHasOptionsMenu(true);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        favorites = new ArrayList<>();
        adapter = new GalleryAdapter(getContext(), favorites);
        // The grid opens with 3 columns, the same layout that menu item3 restores.
        layoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new GalleryAdapter.GalleryItemTouchListener(getContext(), recyclerView, new GalleryAdapter.OnGalleryItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Bundle bundle = new Bundle();
                // The whole favorites list goes in as a Serializable along with the tapped index,
                // so the slideshow can start at the photo that was tapped; tapping the third cell
                // passes position 2.
                bundle.putSerializable("images", favorites);
                bundle.putInt("position", position);
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ImageSlideshowFragment newFragment = ImageSlideshowFragment.newInstance();
                newFragment.setArguments(bundle);
                // Shown as a dialog fragment through the activity's fragment manager under the tag
                // "slideshow".
                newFragment.show(ft, "slideshow");
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

        // First load, before the refresh listener is set; onResume loads again after this, so on
        // first display the query runs twice.
        loadFavorites();
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFavorites();
            }
        });

        loadInterstitialAd();

        // Tracking the screen view
        AppController.getInstance().trackScreen("Favorite tab => " + favoriteCount);
        return rootView;
    }

    // Reads the fragment arguments.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu items item1 to item4 map to grids of 1 to 4 columns; any other id falls through the
        // empty default.
        int id = item.getItemId();
        switch (id) {
            case R.id.item1:
                setupLayoutManager(1);
                return true;
            case R.id.item2:
                setupLayoutManager(2);
                return true;
            case R.id.item3:
                setupLayoutManager(3);
                return true;
            case R.id.item4:
                setupLayoutManager(4);
                return true;
            default:
        }

        // Every selected item, including ones not matched by the switch, is reported as handled.
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    // Reloads the favorites every time the fragment comes back.
    @Override
    public void onResume() {
        super.onResume();
        // Reloading here lets rows changed in the database while the fragment was paused show up
        // when it returns.
        loadFavorites();
    }
}
