package drarino.moment.text.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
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

import java.util.ArrayList;

import org.json.JSONArray;

import drarino.moment.text.R;
import drarino.moment.text.adapter.GalleryAdapter;
import drarino.moment.text.app.AppController;
import drarino.moment.text.helper.DatabaseHelper;
import drarino.moment.text.helper.EndlessRecyclerOnScrollListener;
import drarino.moment.text.model.Photo;

public class ImageListFragment extends Fragment {
	/**
	 * Held by each list, so the first successful response of every new list clears its cached
	 * rows instead of appending.
	 */
	private boolean firstLoad = true;
	private String tag = "Tab1";
	private String param1;
	private String param2;
	/**
	 * Set on each successful response and stored by onDestroyView(); loadFromCache skips the network fetch
	 * once savedArgs exists.
	 */
	private String lastResponse = null;
	// cache next page
	private String nextPageUrl = null;
	private boolean refreshing = false;
	private SwipeRefreshLayout refreshLayout;
	private LinearLayout errorLayout;
	private TextView reloadLabel;
	private Bundle savedArgs;
	RecyclerView.LayoutManager gridLayoutManager;
	private RecyclerView recyclerView;
	private ArrayList<Photo> imageItems;
	private GalleryAdapter imageAdapter;
	private EndlessRecyclerOnScrollListener endlessScrollListener;
	private DatabaseHelper dbHelper;

	/**
	 * Both strings are read back in onCreate(Bundle) under the same keys.
	 */
	public static ImageListFragment newInstance(String param1, String param2) {
		ImageListFragment fragment = new ImageListFragment();
		Bundle args = new Bundle();
		args.putString("param1", param1);
		args.putString("param2", param2);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Parsing json response and passing the data to feed view list adapter
	 */
	private void parseImages(String jsonResponse, boolean clear) {
		// Expects "data" and "next_page_url" at the top and "image", "small", "id", "fav" and
		// "cat_id" per item. Any parse failure is swallowed; items added before it stay in the
		// list, and the adapter is told.
		try {
			a.a.a_2 json = new a.a.a_2(jsonResponse);
			// Parsing json
			String response = json.a(0).a("data").b();
			// save the next page url
			nextPageUrl = json.a(0).a("next_page_url").b();
			a.a.a_2 images = new a.a.a_2(response);

			// refreshing is consumed once here, so the page after a refresh replaces the list and
			// later pages append.
			if(clear || refreshing) {
				// clear the old value
				if (imageItems.size() > 0) {
					imageItems.clear();
				}
				refreshing = false;
				endlessScrollListener.reset();
			}
			for (int i = 0; i < images.a(); i++) {
				Photo photo = new Photo();
				a.a.a_2 imgObj = images.a(i);
				String imgLarge = imgObj.a("image").b();
				String imgSmall = imgObj.a("small").b();
				photo.setImage(imgLarge);
				// The large image is also kept as the URL; the slideshow loads, shares and downloads the image.
				photo.setUrl(imgLarge);
				photo.setThumbnail(imgSmall);
				photo.setId(imgObj.a("id").c());
				photo.setFavorite(imgObj.a("fav").c());
				// Every parsed item is also written to the local cache that loadFromCache reads.
				int catId = imgObj.a("cat_id").c();

				// caching images
				dbHelper.saveMedia(imgObj.a("id").c(), imgLarge, imgSmall, catId);
				imageItems.add(photo);
			}
			// notify the adapter
			imageAdapter.notifyDataSetChanged();
		}catch(Exception e){
			imageAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Loading images from the cache
	 */
	private void loadFromCache(){
		// Cached rows are shown first so the grid isn't empty while the network request runs.
		refreshLayout.setRefreshing(true);
		Cursor cursor = dbHelper.getLatestMedia();
		while (cursor.moveToNext()) {
			Photo photo = new Photo();
			photo.setImage(cursor.getString(cursor.getColumnIndex("image")));
			photo.setThumbnail(cursor.getString(cursor.getColumnIndex("small")));
			photo.setId(cursor.getInt(cursor.getColumnIndex("image_id")));
			photo.setFavorite(cursor.getInt(cursor.getColumnIndex("fav")));

			imageItems.add(photo);
		}
		cursor.close();
		imageAdapter.notifyDataSetChanged();
		refreshLayout.setRefreshing(false);
		// savedArgs is only assigned in onDestroyView(), so until then every cache load is followed by a fresh
		// fetch.
		if(savedArgs == null){
			refreshLayout.setRefreshing(true);
			fetchImages("http://api.example/images/api/cat/random");
		}
	}

	/**
	 * Fetching images from the server
	 */
	private void fetchImages(String url){
		JsonArrayRequest jsArrayRequest = new JsonArrayRequest(
			url,
			new Response.Listener<JSONArray>() {
				@Override
				public void onResponse(JSONArray response) {
					if (response != null) {
						lastResponse = response.toString();
						// While firstLoad is true the list is cleared first, so the first server
						// page replaces the cached rows.
						parseImages(response.toString(), firstLoad);
						firstLoad = false;
						if (imageItems.size() == 0) {
							errorLayout.setVisibility(View.VISIBLE);
						} else {
							errorLayout.setVisibility(View.GONE);
						}
						refreshLayout.setRefreshing(false);

					}else{
						Toast.makeText(getContext(),
							"Couldn't fetch the store items! Please try again.",
							Toast.LENGTH_LONG).show();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Log.e(tag, "Error: " + error.getMessage());

					// The error view appears only when nothing is listed, so cached or earlier
					// pages stay visible after a failed request.
					if (imageItems.size() == 0) {
						errorLayout.setVisibility(View.VISIBLE);
					}
					refreshLayout.setRefreshing(false);

				}
			});

		// Adding request to volley request queue
		AppController.getInstance().addToRequestQueue(jsArrayRequest);

	}

	/**
	 * Changes the number of grid columns
	 *
	 * @param columnCount
	 */
	private void setColumns(int columnCount){
		// The scroll listener is built around one grid manager, so a new listener is created for
		// every column change.
		gridLayoutManager = new GridLayoutManager(getContext(), columnCount);
		recyclerView.setLayoutManager(gridLayoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.setAdapter(imageAdapter);
		imageAdapter.notifyDataSetChanged();

		// refresh endless scroll with new column
		endlessScrollListener.reset();
		recyclerView.removeOnScrollListener(endlessScrollListener);
		endlessScrollListener = new EndlessRecyclerOnScrollListener((GridLayoutManager)gridLayoutManager) {
			@Override
			public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
				// nextPageUrl holds the link parsed from the last response; it is null until
				// one response has been parsed, and after the last page.
				if (nextPageUrl == null) return;
				refreshLayout.setRefreshing(true);
				Toast.makeText(ImageListFragment.this.getContext(), "loading more...", Toast.LENGTH_SHORT).show();
				// Loading more data on scrolling down
				fetchImages(nextPageUrl);
			}
		};
		// load more on scroll
		recyclerView.addOnScrollListener(endlessScrollListener);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
				  Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View layout = inflater.inflate(R.layout.fragment_tab1, container, false);

		refreshLayout = (SwipeRefreshLayout) layout.findViewById(R.id.swipeRefreshLayout);
		errorLayout = (LinearLayout) layout.findViewById(R.id.ll_err);
		reloadLabel = (TextView) layout.findViewById(R.id.tv_Reload);
		dbHelper = new DatabaseHelper(getContext());

		// enable the options menu
		setHasOptionsMenu(true);

		recyclerView = (RecyclerView) layout.findViewById(R.id.recycler_view);
		imageItems = new ArrayList<>();
		imageAdapter = new GalleryAdapter(getContext(), imageItems);
		gridLayoutManager = new GridLayoutManager(getContext(), 3);
		recyclerView.setLayoutManager(gridLayoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());

		recyclerView.setAdapter(imageAdapter);
		imageAdapter.notifyDataSetChanged();

		// row click listener
		recyclerView.addOnItemTouchListener(new GalleryAdapter.GalleryItemTouchListener(getContext(), recyclerView, new GalleryAdapter.OnGalleryItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				Bundle args = new Bundle();
				// The slideshow reads these same keys. The whole current list is passed so it can
				// page beyond the tapped item.
				args.putSerializable("images", imageItems);
				args.putInt("position", position);

				// Starting a new fragment
				FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager()
					.beginTransaction();
				ImageSlideshowFragment newFragment = ImageSlideshowFragment
					.newInstance();
				newFragment.setArguments(args);
				newFragment.show(fragmentTransaction, "slideshow");
			}

			@Override
			public void onItemLongClick(View view, int position) {

			}
		}));
		endlessScrollListener = new EndlessRecyclerOnScrollListener((GridLayoutManager)gridLayoutManager){
			@Override
			public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
				if (nextPageUrl == null) return;
				refreshLayout.setRefreshing(true);
				Toast.makeText(ImageListFragment.this.getContext(), "loading more...", Toast.LENGTH_SHORT).show();
				// Loading more data on scrolling down
				fetchImages(nextPageUrl);
			}
		};
		// load more on scroll
		recyclerView.addOnScrollListener(endlessScrollListener);

		loadFromCache();

		// Checking recycler on scroll
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

				// Hide the fab when scrolling down
				if (dy > 0 && ImageListFragment.this.getActivity().findViewById(R.id.fab).getVisibility() == View.VISIBLE) {
					ImageListFragment.this.getActivity().findViewById(R.id.fab).setVisibility(View.GONE);
				} else if (dy < 0 && ImageListFragment.this.getActivity().findViewById(R.id.fab).getVisibility() != View.VISIBLE) {
					// show the fab when scrolling up
					ImageListFragment.this.getActivity().findViewById(R.id.fab).setVisibility(View.VISIBLE);
				}
			}
		});

		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
			@Override
			public void onRefresh() {
				// Show the refresh indicator
				refreshLayout.setRefreshing(true);
				// to enable canceling the pagination
				// when the data reloaded
				refreshing = true;
				fetchImages("http://api.example/images/api/cat/random");
				// Reseting endless scroll
				endlessScrollListener.reset();

				errorLayout.setVisibility(View.GONE);
			}
		});

		reloadLabel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hide the error layout
				errorLayout.setVisibility(View.GONE);
				refreshLayout.setRefreshing(true);
				// to enable canceling the pagination
				// when the data reloaded
				refreshing = true;
				fetchImages("http://api.example/images/api/cat/random");
				// Reseting endless scroll
				endlessScrollListener.reset();
			}
		});

		return layout;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			param1 = getArguments().getString("param1");
			param2 = getArguments().getString("param2");
		}

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.fragment_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			// Items 1 to 4 set that many grid columns; any other item is still reported as
			// handled.
			case R.id.item1:
				// Grid columns
				setColumns(1);
				return true;
			case R.id.item2:
				setColumns(2);
				return true;
			case R.id.item3:
				setColumns(3);
				return true;
			case R.id.item4:
				setColumns(4);
				return true;
			default:
				return true;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		savedArgs = new Bundle();
		// A non-null savedArgs makes the next loadFromCache skip its network fetch.
		savedArgs.putString("data", lastResponse);

	}

}
