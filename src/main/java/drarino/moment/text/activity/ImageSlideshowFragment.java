/*
 * A full-screen dialog that pages through the Photo list passed in its arguments under "images",
 * starting at "position", and offers favourite, share and download buttons for the image on
 * screen. onCreateView reads the arguments, attaches ImagePagerAdapter and the page listener, then
 * calls showPage. Each selected page goes through updateCounter, which sets the current image
 * fields that the buttons read. Share and download load the image at full size with Glide, write
 * it with saveBitmap under Pictures/AksMoments and broadcast a media scan. A banner ad loads with
 * the view, and an interstitial is attempted on every sixth updateCounter call.
 */
package drarino.moment.text.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import drarino.moment.text.R;
import drarino.moment.text.app.AppController;
import drarino.moment.text.helper.DatabaseHelper;
import drarino.moment.text.model.Photo;
import drarino.moment.text.util.Notifier;

public class ImageSlideshowFragment extends DialogFragment {
	private String tag = ImageSlideshowFragment.class.getSimpleName();
	private ProgressDialog progressDialog;
	public ImageSlideshowFragment(){}

	static ImageSlideshowFragment newInstance() {
		return new ImageSlideshowFragment();
	}

	/**
	 * Asks for the storage permission and answers whether it is held now. A save waits for a tap
	 * made once the permission is granted.
	 */
	private boolean requestStoragePermission() {
		// Dexter handles the request asynchronously, so the boolean returned below reflects the
		// permission at the moment of the call. On a device without the grant, the first tap
		// returns false while the system dialog is still up.
		Dexter.withActivity(getActivity())
			.withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
			.withListener(new PermissionListener() {
				@Override public void onPermissionGranted(PermissionGrantedResponse response) { }
				@Override public void onPermissionDenied(PermissionDeniedResponse response) {
					response.isPermanentlyDenied();
				}
				@Override public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
					// Continuing the request lets the system dialog appear even when a rationale
					// would be due; no rationale of its own is shown.
					token.continuePermissionRequest();
				}
			}).check();
		return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}

	private ViewPager viewPager;
	private ImagePagerAdapter pagerAdapter;
	private TextView countLabel;
	private TextView titleLabel;
	private TextView dateLabel;
	private ImageButton favButton;
	private ProgressBar preloader;
	private ArrayList<Photo> images;
	private DatabaseHelper favoriteHelper;
	/**
	 * currentImageId, currentFavorite and currentImageUrl are set by updateCounter for the page on
	 * screen. The favourite button, the share and download loads and both save methods (for the
	 * file name) read them.
	 */
	private int currentImageId;
	private int currentFavorite;
	/**
	 * Start index from the arguments; showPage hands this field, not its own parameter, to
	 * updateCounter.
	 */
	private int position = 0;
	private String currentImageUrl = null;

	/**
	 * Counts updateCounter calls; it starts at 1 and is reset to 1 when it reaches 7.
	 */
	private int adCounter = 1;
	private AdView adView;
	// Interstitial Ad
	private InterstitialAd interstitialAd;

	/**
	 * Loading interstitial Ad
	 */
	private void loadInterstitialAd() {
		// Each call replaces the previous interstitial. Loading is asynchronous, so isLoaded in
		// showInterstitialAd may still be false right after.
		interstitialAd = new InterstitialAd(getActivity());
		interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));

		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
	}

	/**
	 * Showing google admob interstitial ad
	 */
	private void showInterstitialAd() {
		// When nothing is loaded and no load is in flight, a fresh load starts so a later sixth
		// call can show it; the current call shows nothing.
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
		} else {
			// Ad is not ready to be displayed.
			if (!interstitialAd.isLoading()) {
				loadInterstitialAd();
			}
		}
	}

	private int downloadNotificationId = 1;
	/**
	 * Holds the URI of the last file passed to scanMediaFile.
	 */
	private Uri mediaUri;

	/**
	 * Writes the bitmap as a quality-100 JPEG to Pictures/AksMoments, named after the current
	 * image id, so id 42 gives image_42.jpg; saving the same image again overwrites that file.
	 * Returns null when the folder can't be created, the write fails or an outer exception occurs;
	 * only a written file is scanned and its path returned.
	 */
	private String saveBitmap(Bitmap bitmap){
		String filePath = null;
		try {
			String fileName = "image_"+currentImageId+".jpg";

			// The public Pictures directory plus "/AksMoments". mkdirs also creates any missing
			// parents, and failing to create the folder returns null before any write.
			File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)+"/AksMoments");
			if (!file.exists()) {
				if (!file.mkdirs()) {
					return null;
				}
			}
			File mediaFile = new File(file, fileName);
			filePath = mediaFile.getAbsolutePath();
			try{
				// The stream is closed only on the success path; if compress or close throws, the
				// catch returns null.
				FileOutputStream fout = new FileOutputStream(mediaFile);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
				fout.close();


			}catch (Exception e) {
				e.printStackTrace();
				return null;
			}

			// updating gallery folder
			scanMediaFile(filePath);
			return filePath;
		} catch (Exception e) {
		}


		return null;
	}
	/*
    * Function to notify the gallery application by
    * scanning the newly stored file
    * */
	private void scanMediaFile(String photo){
		// ACTION_MEDIA_SCANNER_SCAN_FILE with a file URI asks the media scanner to index the file
		// so gallery apps list it.
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		mediaUri = Uri.fromFile(new File(photo));
		mediaScanIntent.setData(mediaUri);
		getContext().sendBroadcast(mediaScanIntent);
	}


	/**
	 * Inflates one page view per position on demand and returns that view as the page key, which
	 * is why isViewFromObject can compare by identity and destroyItem can cast the key back to a
	 * View.
	 */
	public class ImagePagerAdapter extends PagerAdapter {
		private LayoutInflater inflater;

		@Override
		public int getCount() {
			// Reads the outer images field, so the list must be assigned before setAdapter in
			// onCreateView.
			return images.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			inflater = (LayoutInflater) ImageSlideshowFragment.this.getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View viewLayout = inflater.inflate(R.layout.image_fullscreen_preview,
				container, false);
			ImageView imageView = (ImageView) viewLayout.findViewById(R.id.image_preview);
			Photo photo = images.get(position);
			// One preloader is shared by all pages, including neighbours the pager builds off
			// screen, so it is hidden by whichever load finishes first.
			preloader.setVisibility(View.VISIBLE);

			// Loads at original size with the source and result cached on disk; the later share or
			// download load of the same URL uses SOURCE caching and may reuse that download.
			Glide.with(ImageSlideshowFragment.this.getActivity())
				.load(photo.getImage())
				.asBitmap()
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.into(new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
					@Override
					public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
						imageView.setVisibility(View.VISIBLE);
						preloader.setVisibility(View.GONE);
						imageView.setImageBitmap(resource);
					}

					@Override
					public void onLoadFailed(Exception e, Drawable errorDrawable) {
						super.onLoadFailed(e, errorDrawable);
						try {
							// Wrapped in try because the fragment may be detached when the load
							// fails, leaving no activity for the toast.
							Toast.makeText(ImageSlideshowFragment.this.getActivity(),
								"\u062e\u0637\u0627 \u062f\u0631 \u0634\u0628\u06a9\u0647! \u0644\u0637\u0641\u0627 \u062f\u0648\u0628\u0627\u0631\u0647 \u06a9\u0648\u0634\u0634 \u06a9\u0646\u06cc\u062f ", Toast.LENGTH_SHORT).show();
						}catch (Exception ignored){}
						preloader.setVisibility(View.GONE);

					}
				});



			// The pager expects instantiateItem to add the page to the container itself before
			// returning it.
			container.addView(viewLayout);
			imageView.setOnTouchListener(new com.b.a.b(viewLayout.getContext()));
			imageView.requestFocus();

			return viewLayout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

	}

	/**
	 * Only onPageSelected does work: it refreshes the counter, current image and favourite
	 * icon for the new page.
	 */
	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(final int state) {

		}

		@Override
		public void onPageScrolled(final int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Only refreshes state for the new page; adCounter also advances on each selection.
			updateCounter(position);
		}
	};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The dialog window uses a black, full-screen theme without a title bar.
		super.onCreate(savedInstanceState);
		// Style applied on a dialog fragment
		setStyle(STYLE_NORMAL,
			android.R.style.Theme_Black_NoTitleBar_Fullscreen);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
				  Bundle savedInstanceState) {
		View rootView = inflater.inflate(
			R.layout.fragment_image_slider, container, false);

		favoriteHelper = new DatabaseHelper(getActivity());
		viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
		countLabel = (TextView) rootView.findViewById(R.id.lbl_count);
		titleLabel = (TextView) rootView.findViewById(R.id.title);
		dateLabel = (TextView) rootView.findViewById(R.id.date);
		preloader = (ProgressBar) rootView.findViewById(R.id.preloader);

		// Admob ad
		adView = (AdView) rootView.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();

				// Once the banner loads, the page counter label stays hidden while this view
				// exists.
				countLabel.setVisibility(View.GONE);
			}
		});

		// Loading Interstitial Ad
		loadInterstitialAd();

		// getArguments must have been set before show; the cast to ArrayList<Photo> is unchecked.
		Bundle args = getArguments();
		images = (ArrayList<Photo>) args.getSerializable("images");
		position = args.getInt("position");
		Log.e(tag, "position: " + position);
		Log.e(tag, "images size: " + images.size());
		pagerAdapter = new ImagePagerAdapter();
		// The adapter is set before showPage so setCurrentItem has pages to jump to.
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(pageChangeListener);

		AppController.getInstance().trackScreen("Slideshow");

		ImageButton btnShare = (ImageButton) rootView
			.findViewById(R.id.ibtn_share);

		favButton = (ImageButton) rootView
			.findViewById(R.id.ibtn_fav);

		ImageButton btnDownload = (ImageButton) rootView
			.findViewById(R.id.ibtn_download);

		favButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles by the database state rather than the Photo's own flag, then flips the
				// icon to match; the Photo object is synced only when updateCounter next runs for
				// that page.
				if(favoriteHelper.isFavorite(currentImageId)){
					favoriteHelper.setFavorite(currentImageId, 0);
					favButton.setImageResource(R.drawable.ic_favorite_border);
				}else{
					favoriteHelper.setFavorite(currentImageId, 1);
					favButton.setImageResource(R.drawable.ic_favorite);
				}
			}
		});

		btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without the permission this tap does nothing, and neither the progress dialog
				// nor the load starts.
				if (!requestStoragePermission()) return;

				progressDialog = new ProgressDialog(getActivity());
				progressDialog.setCancelable(false);
				progressDialog.setMessage(getString(R.string.downloading));
				progressDialog.show();

				Glide.with(getActivity())
					.load(currentImageUrl)
					.asBitmap()
					.diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.into(new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
						@Override
						public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
							// save image to gallery
							String path = saveBitmap(resource);
							// A file that could not be saved is reported as a failed download.
							if (path == null) {
								// Calling onLoadFailed directly reuses its dismiss-and-toast path
								// for a file that could not be written.
								onLoadFailed(null, null);
								return;
							}
							Toast.makeText(ImageSlideshowFragment.this.getContext(), "Wait..."+path, Toast.LENGTH_SHORT).show();
							progressDialog.dismiss();


							Intent sendIntent = new Intent(Intent.ACTION_SEND);
							sendIntent.setType("image/*");
							// saveBitmapToUri writes the same bitmap again to the same
							// image_<id>.jpg and returns its file URI, or null if that write
							// fails; that value becomes EXTRA_STREAM.
							sendIntent.putExtra(Intent.EXTRA_STREAM, saveBitmapToUri(resource));
							Intent shareIntent = Intent.createChooser(sendIntent, "Share Image");
							ImageSlideshowFragment.this.startActivity(shareIntent);

						}
						@Override
						public void onLoadFailed(Exception e, Drawable errorDrawable) {
							super.onLoadFailed(e, errorDrawable);
							progressDialog.dismiss();
							Toast.makeText(ImageSlideshowFragment.this.getContext(),
								ImageSlideshowFragment.this.getString(R.string.download_failed), Toast.LENGTH_SHORT).show();
						}

					});
			}
		});

		btnDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!requestStoragePermission()) return;
				progressDialog = new ProgressDialog(getActivity());
				progressDialog.setCancelable(false);
				progressDialog.setMessage(getString(R.string.downloading));
				progressDialog.show();

				Glide.with(getActivity())
					.load(currentImageUrl)
					.asBitmap()
					.diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.into(new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
						@Override
						public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
							// save image to gallery
							String path = saveBitmap(resource);
							// With a null path no success toast is shown, but the progress dialog
							// is still dismissed below.
							if (path != null) Toast.makeText(ImageSlideshowFragment.this.getContext(),
								ImageSlideshowFragment.this.getString(R.string.downloaded), Toast.LENGTH_SHORT).show();

							progressDialog.dismiss();
							try{
								// When saveBitmap returned null, new File(path) throws
								// NullPointerException, so the catch shows the retry toast instead
								// of a notification. downloadNotificationId is not changed
								// anywhere shown.
								Notifier.showNewPhotosNotification(ImageSlideshowFragment.this.getActivity(), "Downloaded successfuly !", downloadNotificationId, resource, new File(path));
							}catch(Exception e){
								Toast.makeText(ImageSlideshowFragment.this.getActivity(), "something is wrong ! try again", Toast.LENGTH_SHORT).show();
							}

						}
						@Override
						public void onLoadFailed(Exception e, Drawable errorDrawable) {
							super.onLoadFailed(e, errorDrawable);
							progressDialog.dismiss();
							Toast.makeText(ImageSlideshowFragment.this.getContext(),
								ImageSlideshowFragment.this.getString(R.string.download_failed), Toast.LENGTH_SHORT).show();
						}

					});
			}
		});
		// Shows the starting page without animation and fills the counter, current image fields
		// and favourite icon for it; this first call also counts toward the ad counter.
		showPage(position);

		return rootView;
	}

	private void showPage(int pos) {
		viewPager.setCurrentItem(pos, false);
		updateCounter(position);
	}


	/**
	 * Same folder and file name as saveBitmap. It returns a file URI instead of a path, and it
	 * still scans the path when the write fails.
	 */
	public Uri saveBitmapToUri(Bitmap bitmap){
		Uri uri = null;
		String filePath = null;
		try {
			String fileName = "image_"+currentImageId+".jpg";

			File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)+"/AksMoments");
			if (!file.exists()) {
				if (!file.mkdirs()) {
					return null;
				}
			}
			File mediaFile = new File(file, fileName);
			filePath = mediaFile.getAbsolutePath();
			try{
				FileOutputStream fout = new FileOutputStream(mediaFile);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
				fout.close();

				uri = Uri.fromFile(mediaFile);

			}catch (Exception e) {
				e.printStackTrace();
			}

			// updating gallery folder
			scanMediaFile(filePath);
		} catch (Exception e) {
		}

		// Stays null when the folder cannot be created or the write throws.
		return uri;
	}

	private void updateCounter(final int position){
		try {

			// Increase the page counter and show an ad on every sixth page change
			adCounter++;
			// For example, counting from 1, the initial showPage makes 2 and five page changes
			// bring it to 7; an ad is attempted and the counter resets to 1. Failures in the ad
			// code are swallowed.
			if(adCounter == 7){
				showInterstitialAd();
				adCounter = 1;
			}
		}catch(Exception e){}

		try {
			// The label is 1-based: position 0 of 10 images shows "1 of 10". An out-of-range
			// position throws, and the catch skips every update in this block.
			countLabel.setText((position + 1) + " of " + images.size());
			Photo photo = images.get(position);
			currentImageUrl = photo.getImage();
			currentImageId = photo.getId();
			currentFavorite = photo.getFavorite();
			// Set the favorite icon
			if (favoriteHelper.isFavorite(currentImageId)) {
				// Sets the Photo's favourite flag from the database so this list matches the
				// stored state and the icon.
				photo.setFavorite(1);
				favButton.setImageResource(R.drawable.ic_favorite);
			} else {
				photo.setFavorite(0);
				favButton.setImageResource(R.drawable.ic_favorite_border);
			}
		} catch (Exception e) {
		}
	}

}
