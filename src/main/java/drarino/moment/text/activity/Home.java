/*
 * Runs the main screen: a toolbar, a three-page ViewPager filled by HomePagerAdapter, and tabs
 * kept in step with the pager. onCreate also initializes the ads SDK, asks for external-storage
 * write permission through Dexter, and loads a banner and an interstitial. The floating button,
 * and a back press with no interstitial ready, both open a rating dialog whose positive button
 * sends the user to the app's store page. Its neutral button loads a fresh interstitial, and only
 * the back-press version offers an exit button.
 */
package drarino.moment.text.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import drarino.moment.text.R;
import drarino.moment.text.settings.SettingsActivity;

public class Home extends AppCompatActivity {

    private ViewPager viewPager;
    private HomePagerAdapter pagerAdapter;
    private AdView adView;
    private InterstitialAd interstitialAd;
    FloatingActionButton fab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // The ads SDK is initialized before setupAdView and loadInterstitial request ads at the
        // end of onCreate.
        MobileAds.initialize(this, getString(R.string.app_id));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        pagerAdapter = new HomePagerAdapter(getSupportFragmentManager());

        viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);

        final TabLayout tabs = (TabLayout)findViewById(R.id.tabs);
        // The two listeners sync both ways: swiping selects the matching tab, and choosing a tab
        // moves the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabs));
        tabs.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));

//        fab handling
        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Unlike showSupportDialog, this dialog has no exit button; its neutral button
                // starts loading a new interstitial.
                AlertDialog.Builder builder = new AlertDialog.Builder(Home.this);
                builder.setIcon(R.drawable.ic_stars);
                builder.setMessage("برای بهتر شدن برنامه پیشنهاد و انتقاد تان را باما شریک سازید و از برنامه حمایت کنید !★★★★★");
                builder.setPositiveButton("حمایت میکنم!", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openPlayStore();
                    }
                }).setNeutralButton("بعدا", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadInterstitial();
                        dialog.dismiss();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();

            }
        });
        requestStoragePermission();
        setupAdView();
        loadInterstitial();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the about item is handled, by opening SettingsActivity; other items go to the
        // superclass.
        if (item.getItemId() == R.id.action_about) {
            Intent settings = new Intent(this, SettingsActivity.class);
            startActivity(settings);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void openPlayStore() {
        // The market: URI targets the Play Store app; if no activity can handle it, the same
        // details page opens over HTTP instead.
        Uri uri = Uri.parse("market://details?id=" + getApplication().getPackageName());
        Intent gotoMarket = new Intent(Intent.ACTION_VIEW, uri);
        // These flags open the store in its own document task and keep it out of the history
        // stack.
        gotoMarket.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            startActivity(gotoMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getApplication().getPackageName())));
        }
    }

    /**
     * getItem() must cover every position below the 3 returned by getCount(). Any other position yields null.
     */
    public class HomePagerAdapter extends FragmentPagerAdapter{

        public HomePagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when the FragmentManager does not already
            // hold that page's fragment, so each case builds a new instance.
            switch (position){
                case 0:
                    return ImageListFragment.newInstance("Tab1", "Tab1");
                case 1:
                    return CategoriesFragment.newInstance("Tab2", "Tab2");
                case 2:
                    return FavoritesFragment.newInstance("Tab3", "Tab3");
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

    private void setupAdView(){
        // No ad listener is attached, so the banner stays as visible as the layout makes it.
        adView = (AdView)findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    private void loadInterstitial(){
        // Each call replaces interstitialAd with a new instance and starts loading it;
        // onBackPressed checks whichever instance is current.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void onBackPressed(){
        // interstitialAd is set in onCreate, so it is non-null here. super.onBackPressed is never
        // called, so back alone does not finish the activity: it shows a loaded ad or the support
        // dialog.
        if(interstitialAd.isLoaded()) {
            interstitialAd.show();
            return;
        }
        showSupportDialog();
    }
//    storage permission
private void requestStoragePermission(){
    // Write access is requested at startup; grant and denial lead to no action, and when a
    // rationale is due the request continues without showing one.
    Dexter.withActivity(Home.this)
            .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .withListener(new PermissionListener() {
                @Override public void onPermissionGranted(PermissionGrantedResponse response) {}
                @Override public void onPermissionDenied(PermissionDeniedResponse response) {response.isPermanentlyDenied();}
                @Override public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {token.continuePermissionRequest();}
            }).check();
}

    /**
     * Besides the rating button, the negative button finishes the activity and the neutral one
     * loads a new interstitial for the next back press.
     */
    public void showSupportDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(Home.this);
        // Dialog
        builder.setIcon(R.drawable.ic_stars);
        builder.setMessage("برای بهتر شدن برنامه پیشنهاد و انتقاد تان را باما شریک سازید و از برنامه حمایت کنید !★★★★★");
        builder.setPositiveButton("حمایت میکنم!", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openPlayStore();
            }
        }).setNegativeButton("خروج", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).setNeutralButton("بعدا", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loadInterstitial();
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
