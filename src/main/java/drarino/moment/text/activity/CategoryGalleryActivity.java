/*
 * Displays one category's photos in a grid backed by the photos list, which the adapter, the tap
 * handler and the parsing code share. onCreate sets up the grid and calls loadCachedPhotos, which
 * fills the list from the database and then starts the first network request through loadCategory.
 * A successful response goes to parseResponse, which records nextPageUrl, empties the list when
 * clearOnLoad is set, appends and saves each item, and notifies the adapter. Later pages are
 * requested from onLoadMore with nextPageUrl, and Reload repeats the first request with
 * clearOnLoad set. Tapping a cell opens a slideshow fragment over the whole list.
 */
package drarino.moment.text.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

import org.json.JSONArray;

import drarino.moment.text.R;
import drarino.moment.text.adapter.GalleryAdapter;
import drarino.moment.text.app.AppController;
import drarino.moment.text.helper.DatabaseHelper;
import drarino.moment.text.helper.EndlessRecyclerOnScrollListener;
import drarino.moment.text.model.Photo;

/**
 * Shows one category's photos in a 3-column grid. Rows cached in the database appear first, the
 * first network page replaces them (as it does after Reload), and later pages are appended.
 */
public class CategoryGalleryActivity extends AppCompatActivity {

    private AdView adView;
    private InterstitialAd interstitialAd;
    private DatabaseHelper dbHelper;
    private ArrayList<Photo> photos;
    private EndlessRecyclerOnScrollListener scrollListener;
    private int catId;
    /**
     * Null until a page has been parsed; afterwards it holds the URL parseResponse read from the
     * last page, which onLoadMore requests next.
     */
    private String nextPageUrl = null;
    /**
     * When true, the next parsed page empties photos and resets the scroll listener before
     * appending. Set by loadCachedPhotos and Reload and cleared by parseResponse, it stays set if
     * parsing throws before the clearing step.
     */
    private boolean clearOnLoad = false;
    private String logTag = CategoryGalleryActivity.class.getSimpleName();

    private LinearLayout errorLayout;
    private SwipeRefreshLayout swipeRefresh;
    RecyclerView.LayoutManager layoutManager;
    private RecyclerView recyclerView;
    private GalleryAdapter galleryAdapter;
    private String categoryName = null;
    private static boolean firstLoad = true;

    /**
     * Turns on the refresh indicator and queues a GET for a JSON array on the AppController queue.
     * The listeners run later on the main thread, so photos, errorLayout and swipeRefresh must
     * already exist.
     */
    private void loadCategory(String url){
        swipeRefresh.setRefreshing(true);
        // Creating volley request obj
        JsonArrayRequest request = new JsonArrayRequest(url, new Response.Listener
                <JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // A null body only shows a toast and skips parsing.
                if(response == null){
                    Toast.makeText(CategoryGalleryActivity.this, "Couldn't fetch the store items! Please try again.", Toast.LENGTH_LONG).show();
                    return;
                }
                // parseResponse takes the array's text, and it stops the refresh indicator on both
                // its success path and its failure path.
                parseResponse(response.toString());
                // Hidden after any non-null body, even one that failed to parse, because
                // parseResponse catches its own exceptions.
                errorLayout.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(logTag, "Error: " + error.getMessage());
                // The error view and the toast appear only when no photo, cached or fetched, is
                // listed; with items showing, a failed page request just stops the indicator.
                if(photos.isEmpty()) errorLayout.setVisibility(View.VISIBLE);
                swipeRefresh.setRefreshing(false);
                if(photos.isEmpty()) Toast.makeText(CategoryGalleryActivity.this, "Check your internet connection !", Toast.LENGTH_SHORT).show();
            }
        }
        );

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Expects a JSON array whose first element holds "data" (JSON text of an item array) and
     * "next_page_url". Each item needs image, small, id and cat_id. Any exception stops the
     * refresh indicator and shows a toast, and items already appended stay in photos and are shown.
     */
    private void parseResponse(String response){
        try {
            a.a.a_2 jsonWrapper = new a.a.a_2(response); //creates the wrapper
            String jsonData = jsonWrapper.a(0).a("data").b();
            // nextPageUrl is replaced before any item is read, so a page whose items fail still
            // moves paging on to the next URL.
            nextPageUrl = jsonWrapper.a(0).a("next_page_url").b();

            //creating new wrapper for our data
            a.a.a_2 wrapper = new a.a.a_2(jsonData);
            //if activity reloaded, clear existing items
            if(clearOnLoad) {
                // Clearing waits until both fields have been read, so a body that fails that early
                // leaves the cached or earlier items in place.
                if(photos.size()>0) photos.clear();
                clearOnLoad = false;
                scrollListener.reset();
            }
            // Example: a page of 12 items grows photos from 24 to 36, or, with clearOnLoad set,
            // from 24 to 0 and then to 12.
            for (int i = 0; i < wrapper.a(); i++) {
                Photo photo = new Photo();
                a.a.a_2 childWrapper = wrapper.a(i);
                String image = childWrapper.a("image").b();
                String small = childWrapper.a("small").b();

                photo.setImage(image);
                // The full image is also stored as the url, while small becomes the thumbnail,
                // which is what GalleryAdapter loads into each cell.
                photo.setUrl(image);
                photo.setThumbnail(small);
                photo.setId(childWrapper.a("id").c());
                //get the category id
                int cat_id = childWrapper.a("cat_id").c();
                //save to database
                dbHelper.saveMedia(childWrapper.a("id").c(), image , small, cat_id);
                // An item is added only after saveMedia returns; if one throws, it and the later
                // items are skipped, while earlier items of the page stay.
                photos.add(photo);
            }
            galleryAdapter.notifyDataSetChanged();
            swipeRefresh.setRefreshing(false);
        } catch (Exception e) {
            galleryAdapter.notifyDataSetChanged();
            swipeRefresh.setRefreshing(false);
            Toast.makeText(CategoryGalleryActivity.this,"JSONParser Error", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * clearOnLoad is set before the request, so the first network page replaces the cached rows.
     */
    private void loadCachedPhotos(){
        // Rows map image, image_id, small and fav onto Photo; unlike parsed items, cached ones get
        // a favorite flag but no url.
        Cursor cursor = dbHelper.getMediaByCategory(catId);
        while (cursor.moveToNext()) {
            Photo photo = new Photo();
            photo.setImage(cursor.getString(cursor.getColumnIndex("image")));
            photo.setId(cursor.getInt(cursor.getColumnIndex("image_id")));
            photo.setThumbnail(cursor.getString(cursor.getColumnIndex("small")));
            photo.setFavorite(cursor.getInt(cursor.getColumnIndex("fav")));
            photos.add(photo);
        }
        // The adapter is notified only when rows were read, and the network request below runs
        // whether or not the cache was empty.
        if(cursor.getCount()>0) galleryAdapter.notifyDataSetChanged();
        cursor.close();
        clearOnLoad = true;
        loadCategory("http://gallery.example/images/api/cat/"+catId);
    }

    private void setupAdView(){
        adView = (AdView)findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void setupInterstitial() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Public with a View parameter, the form an XML onClick handler takes. The scroll listener is
     * reset here and again when the first page is parsed.
     */
    public void Reload(View view) {
        clearOnLoad = true;
        errorLayout.setVisibility(View.GONE);
        loadCategory("http://gallery.example/images/api/cat/" + catId);
        scrollListener.reset();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed(){
        // A loaded interstitial consumes the back press; otherwise the activity goes back
        // normally.
        if(interstitialAd!= null && interstitialAd.isLoaded()){
            interstitialAd.show();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_gallery);

        // Any exception here, such as a missing support action bar, is ignored so the rest of
        // setup runs.
        try {
            setTitle(getIntent().getExtras().getString("name", null));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }catch (Exception e){ }

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh is off; the layout serves only as a loading indicator, shown from the
        // start until a result arrives.
        swipeRefresh.setEnabled(false);
        swipeRefresh.setRefreshing(true);

        errorLayout = (LinearLayout) findViewById(R.id.ll_err);
        catId = getIntent().getExtras().getInt("cat_id", 0);
        dbHelper = new DatabaseHelper(this);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        photos = new ArrayList<>();
        galleryAdapter = new GalleryAdapter(this, photos);
        layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(galleryAdapter);
        recyclerView.addOnItemTouchListener(new GalleryAdapter.GalleryItemTouchListener(this, recyclerView, new GalleryAdapter.OnGalleryItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Bundle bundle = new Bundle();
                // The whole list goes into the bundle, with the tapped position alongside it.
                bundle.putSerializable("images", photos);
                bundle.putInt("position", position);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

                ImageSlideshowFragment fragment = ImageSlideshowFragment.newInstance();
                fragment.setArguments(bundle);
                fragment.show(ft, "slideshow");

            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
        // This starts the first request before scrollListener exists; Volley delivers responses on
        // the main thread after onCreate returns, so parseResponse finds the listener set when it
        // calls reset.
        loadCachedPhotos();
        scrollListener = new EndlessRecyclerOnScrollListener((GridLayoutManager)layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                    // There is no page to ask for before the first page and after the last one.
                    if (nextPageUrl == null) return;
                    swipeRefresh.setRefreshing(true);
                    loadCategory(nextPageUrl);
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        setupAdView();
        setupInterstitial();
        AppController.getInstance().trackScreen("Category : "+getIntent().getExtras().getString("name", null));
    }
}
