package drarino.moment.text.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

import org.json.JSONArray;

import drarino.moment.text.R;
import drarino.moment.text.adapter.CategoryAdapter;
import drarino.moment.text.app.AppController;
import drarino.moment.text.model.AlbumInfo;
import drarino.moment.text.helper.DatabaseHelper;

/**
 * A simple Fragment subclass.
 * Use the {@link CategoriesFragment#newInstance} factory method to
 * create an instance of this fragment.
 * Shows the content of Tab 2.
 */
public class CategoriesFragment extends Fragment {
    private String logTag = "Tab2";
    /**
     * Holds the string form of the last non-null network response. It is set before parsing, so it
     * keeps the text even when parsing fails.
     */
    private String cachedResponse = null;
    private String pendingResponse = null;
    private boolean refreshing = false;
    /**
     * Static, so every instance shares it. After the first non-null response it stays false for
     * the rest of the process.
     */
    private static boolean firstLoad = true;
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private DatabaseHelper databaseHelper;
    private RecyclerView recyclerView;
    private ArrayList<AlbumInfo> categories;
    private CategoryAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private TextView reloadText;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout errorLayout;
    private InterstitialAd interstitialAd;

    public CategoriesFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment CategoriesFragment.
     */
    public static CategoriesFragment newInstance(String param1, String param2) {
        CategoriesFragment fragment = new CategoriesFragment();
        Bundle args = new Bundle();
        // param1 and param2 are stored under ARG_PARAM1 and ARG_PARAM2 and read back in onCreate(Bundle).
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Parses categories from JSON string and inserts them to the list.
     * @param json The JSON string got from server.
     */
    private void parseCategories(String json, boolean firstLoad) {
        // Replaces the whole list with the parsed array and writes each category to the database
        // along the way, so the cache read by loadCachedCategories follows the latest response.
        // Inside this method the firstLoad parameter hides the static field of the same name.
        try {
            // If the string cannot be wrapped, the exception is caught before the clear below, and
            // the shown list stays as it was.
            a.a.a_2 jsonWrapper = new a.a.a_2(json);
            // Clear the list if it has any items.
            if (categories.size() > 0)
                categories.clear();
            // Looping through all items to mount the gallery.
            for (int i = 0; i < jsonWrapper.a(); i++) {
                AlbumInfo category = new AlbumInfo();
                a.a.a_2 item = jsonWrapper.a(i);
                // Any exception from here to the end of the loop stops it. Items already added
                // stay in the list, rows already inserted stay in the database, and the catch
                // tells the adapter, so the rows shown are the rows the list holds.
                int catId = item.a("id").c();
                String catImage = item.a("image").b();
                String catName = item.a("name").b();
                category.setId(catId);
                category.setImage(catImage);
                category.setTitle(catName);
                databaseHelper.saveCategory(catId, catImage, catName);
                categories.add(category);
            }
            // Notify the adapter for changes.
            adapter.notifyDataSetChanged();
        } catch (Exception ex) {
            adapter.notifyDataSetChanged();
            Toast.makeText(getContext(), "JSONParser Error", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a new ad object on each call, replacing the one held in interstitialAd. The listener
     * is attached after the load request is sent, and only its onAdLoaded() callback does anything.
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
     * Appends every cached row without clearing the list first, then asks the network for a fresh
     * copy. Cached rows read the id from the column "cat_id", while the JSON uses "id".
     */
    private void loadCachedCategories() {

        Cursor categoryCursor = databaseHelper.getCategories();
        while (categoryCursor.moveToNext()) {
            AlbumInfo category = new AlbumInfo();
            category.setTitle(categoryCursor.getString(categoryCursor.getColumnIndex("name")));
            category.setImage(categoryCursor.getString(categoryCursor.getColumnIndex("image")));
            category.setId(categoryCursor.getInt(categoryCursor.getColumnIndex("cat_id")));
            categories.add(category);
        }
        categoryCursor.close();
        adapter.notifyDataSetChanged();

        // Same endpoint as the swipe-to-refresh listener, so both must change together.
        fetchCategories("http://gallery.example/images/api/categories");

    }

    private void fetchCategories(String url) {
        // The success path with a non-null array and the error callback both turn this off again.
        swipeRefreshLayout.setRefreshing(true);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                // A null array is reported with a toast and changes nothing else.
                if (response == null) {
                    Toast.makeText(getContext(), "Couldn't fetch the store items! Please try again.", Toast.LENGTH_LONG).show();
                    return;
                }

                cachedResponse = response.toString();
                parseCategories(response.toString(), firstLoad);
                CategoriesFragment.firstLoad = false;
                errorLayout.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(logTag, "Error: " + error.getMessage());
                // The error layout appears only when there is nothing to show, so cached items
                // stay visible when the network fails.
                if (categories.isEmpty())
                    errorLayout.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        AppController.getInstance().addToRequestQueue(jsonArrayRequest);
    }

    // Inflates the layout and wires up the list, the ads and the refresh controls.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_tab2, container, false);
        errorLayout = (LinearLayout) rootView.findViewById(R.id.ll_err);
        reloadText = (TextView) rootView.findViewById(R.id.tv_Reload);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        // Must exist before loadCachedCategories runs further down.
        databaseHelper = new DatabaseHelper(getContext());
        setHasOptionsMenu(false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        // The adapter holds this same list instance. Later loads clear and refill it instead of
        // replacing it, so the field must not be reassigned after this.
        categories = new ArrayList<>();
        adapter = new CategoryAdapter(getContext(), categories);
        // One span, so categories show as a single column.
        layoutManager = new GridLayoutManager(getContext(), 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // Attaching a touch event listener to each item in RecyclerView
        // When the item is clicked, it will open the album's gallery with its related images.
        recyclerView.addOnItemTouchListener(new CategoryAdapter.RecyclerItemTouchListener(getContext(), recyclerView, new CategoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getContext(), CategoryGalleryActivity.class);
                // position indexes the list the adapter shows. The activity receives the id under
                // "cat_id" and the name under "name".
                intent.putExtra("cat_id", categories.get(position).getId());
                intent.putExtra("name", categories.get(position).getTitle());
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
        // Load the list of the gallery items from the cache.
        loadCachedCategories();
        // Show and hide FAB when the user scrolls up or down a little bit.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Visibility is checked first so setVisibility runs only on a change. A dy of 0
                // leaves the button as it is.
                if (dy > 0 && getActivity().findViewById(R.id.fab).getVisibility() == View.VISIBLE) {
                    getActivity().findViewById(R.id.fab).setVisibility(View.GONE);
                } else if (dy < 0 && getActivity().findViewById(R.id.fab).getVisibility() != View.VISIBLE) {
                    getActivity().findViewById(R.id.fab).setVisibility(View.VISIBLE);
                }
            }
        });
        // Load Interstitial Ad
        loadInterstitialAd();
        // Add listener to "Swipe to refresh", and refresh the items when it is refreshed.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Hidden before the fetch. The error callback shows it again if the list is still
                // empty.
                errorLayout.setVisibility(View.GONE);
                fetchCategories("http://gallery.example/images/api/categories");
            }
        });
        reloadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                errorLayout.setVisibility(View.GONE);
                // Re-reads the cache, which then starts a new network fetch.
                swipeRefreshLayout.setRefreshing(true);
                loadCachedCategories();
            }
        });

        return rootView;
    }

    // Reads the fragment arguments.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the no-argument constructor instead
        // of newInstance.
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
        // The item id is not used, and every item is reported as handled.
        item.getItemId();
        return true;
    }
}
