/*
 * Runs the app's main screen: drawer navigation, loading a picked photo for pixelation, saving the
 * result to the gallery, the one-time "remove ads" purchase and entry points into the tutorial.
 * onCreate reads the preferences file for first start, the daily-palettes notice and the stored
 * purchase flag, then wires navigation and starts the billing client. Billing goes from connection
 * to purchase history, then, if the item is not owned, to a product lookup that fills
 * mSkuDetailsMap; a drawer click uses that entry to launch the purchase, and onPurchasesUpdated,
 * handlePurchase and the acknowledge listener end in setRemoveAds. An image goes from
 * onActivityResult to setUserImage, which copies and decodes it on a worker thread and then, on
 * the main thread, sets the shared static size fields before calling pixelit.pixelate. Many fields
 * are public statics that other screens, the tutorial and the toolbar manager read and write
 * between calls.
 */
package com.pritetia.phototopixels;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.pritetia.phototopixels.dialogs.DialogChoosePalette;
import com.pritetia.phototopixels.fragments.HomeFragment;
import com.pritetia.phototopixels.fragments.PalettesFragment;
import com.pritetia.phototopixels.onboarding.OnBoarding;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Members used here but not declared here, such as pixelit, pickImageFromGallery and
 * addPicToGallery, come from its superclasses; the palette dialog calls back through
 * pixelitFromPaletteDialog.
 */
public class MainActivity extends EditActivity implements PurchasesUpdatedListener,
        DialogChoosePalette.DialogChoosePaletteListener {

    /**
     * Name of the one preferences file used for every flag in this class: first start, purchase,
     * theme and shown notices.
     */
    public static final String SHARED_PREFS = "com.pritetia.phototopixels_preferences";
    public static final String PACKAGE_NAME = "com.pritetia.phototopixels";
    public static final String IS_FROM_QUICK_EDIT = "isFromQuickEdit";
    public static final String PACKAGE_NAME_IN_PIXELS = "com.pritetia.inpixels";
    public static final String TINT_100_SHOWED = "tint100Showed";
    public static final String THEME_MODE_DARK = "themeModeDark";
    public static final String IS_FIRST_START = "isFirstStart";
    public static final String DAILY_PALETTES_SHOWED = "dailyPalettesShowed";
    /**
     * Product id sent to billing and used as the key into mSkuDetailsMap; REMOVE_ADS is the local
     * preference key that records ownership.
     */
    public static final String ID_SKU_REMOVE_ADS = "purchase_remove_ads";
    public static final String REMOVE_ADS = "removeAds";
    public static final String ALL_PALETTES = "allPalettes";
    public static final String IS_HEX_MODE = "isHexMode";
    public static final String IS_DOWNLOAD_MESSAGE_SHOWN = "isDownloadMessageShown";
    public static final String EXTRA_PALETTE_INDEX = "EXTRA_PALETTE_ID";
    /**
     * Codes 0 and 1 come back through onRequestPermissionsResult, and code 2 through
     * onActivityResult; any other permission code also falls through to picking an image.
     */
    public static final int REQUEST_CODE_OPEN_IMAGE = 0;
    public static final int REQUEST_CODE_SAVE_IMAGE = 1;
    public static final int REQUEST_CODE_PICK_IMAGE = 2;
    /**
     * Points at the saved copy written by getBitmap; the main-thread step of setUserImage decodes
     * the bitmap again from this path, not from the picked URI.
     */
    public static Uri editableImagePath;
    /**
     * Set only after getBitmap returns, so it keeps the last image that was copied successfully.
     */
    public static Uri imageUri;
    /**
     * These four fields are reset by every successful image load from the resized bitmap, and are
     * read elsewhere as shared state.
     */
    public static boolean isHorizontal;
    public static int maxSideLength;
    public static int minSideLength;
    public static int sideLength;
    /**
     * Shared marker of the visible screen; onPrepareOptionsMenu and the tutorial switch read it,
     * and with the default value the first menu item stays hidden.
     */
    public static FragmentNow fragmentNow = FragmentNow.PaletteChooseDialog;
    /**
     * Read when the drawer opens to decide whether the tutorial moves on to tooltip 8.
     */
    public static int tooltipNow = 0;
    //set when the image was selected from the gallery activity result
    public static boolean fromActivityResult = true;
    //paletteNow - selected palette position
    public static int paletteNow = -1; //-1 = Original/photo
    //Tutorial object
    public Tutorial tutorial;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it from
     * worker or billing threads run on the UI thread.
     */
    Handler handler = new Handler();
    private AppBarConfiguration mAppBarConfiguration;
    BillingClient billingClient;
    /**
     * Empty until the product lookup succeeds, and it stays empty if the item is already owned;
     * while empty, clicking the purchase item only shows a toast.
     */
    Map<String, SkuDetails> mSkuDetailsMap = new HashMap<>();
    /**
     * Assigned in onCreate before billing starts, because setRemoveAds later updates this item
     * from a posted runnable.
     */
    MenuItem navRemoveAds;

    /**
     * The tutorial gets this activity before onCreate runs, so it exists for the drawer and menu
     * callbacks.
     */
    public MainActivity() {
        tutorial = new Tutorial(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.PhotoToPixels_NoActionBar);
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        // On first start onboarding is launched on top, but onCreate still runs to the end;
        // default palettes are set up further down, and that step also clears this flag.
        if (sharedPreferences.getBoolean(IS_FIRST_START, true)) {
            Intent i = new Intent(this, OnBoarding.class);
            startActivity(i);
        } else {
            // The flag is written right after show(), so dismissing with "later" still counts as
            // seen and the notice appears once.
            if (!sharedPreferences.getBoolean(DAILY_PALETTES_SHOWED, false)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.PhotoToPixels_AlertDialog);
                builder.setTitle(getString(R.string.daily_palettes_title)).setMessage(getString(R.string.daily_palettes_message));
                builder.setNegativeButton(getString(R.string.later), null).setPositiveButton(getString(R.string.see),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The static flag is set before the drawer item is clicked, so the
                                // palettes screen can read it as soon as it opens.
                                PalettesFragment.showPalettesMore = true;
                                findViewById(R.id.nav_palettes).performClick();
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
                getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).edit().putBoolean(DAILY_PALETTES_SHOWED, true).apply();
            }
        }
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        final NavigationView navigationView = findViewById(R.id.nav_view);
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        mAppBarConfiguration = new AppBarConfiguration.Builder(
                R.id.nav_home, R.id.nav_palettes, R.id.nav_remove_ads, R.id.nav_about)
                .setDrawerLayout(drawer)
                .build();
        navRemoveAds = navigationView.getMenu().findItem(R.id.nav_remove_ads);
        navRemoveAds.setVisible(false);
        // Connection runs in the background; the click listeners below read mSkuDetailsMap and the
        // preference only when clicked, so they see whatever billing has filled in by then.
        initBillingClient();
        // Already owned: the item only thanks the user and never opens the purchase flow.
        if (sharedPreferences.getBoolean(REMOVE_ADS, false)) {
            navRemoveAds.setIcon(R.drawable.ic_awesome).setTitle(R.string.ads_removed);
            navRemoveAds.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    Toast.makeText(getBaseContext(), getString(R.string.thanks_for_purchase), Toast.LENGTH_SHORT).show();
                    return false;
                }
            });
        } else {
            navRemoveAds.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    // Connected means mobile or Wi-Fi is CONNECTED; for example, Wi-Fi connected
                    // with mobile disconnected gives !(true && false), which is true.
                    boolean isConnected = !(cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() != NetworkInfo.State.CONNECTED &&
                            cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() != NetworkInfo.State.CONNECTED);
                    // The purchase opens only when product details have arrived and a network is
                    // up; otherwise the toast depends on the stored flag, because the history
                    // query may have marked the item owned after this listener was attached.
                    if (mSkuDetailsMap.get(ID_SKU_REMOVE_ADS) != null && isConnected) {
                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(mSkuDetailsMap.get(ID_SKU_REMOVE_ADS))
                                .build();
                        billingClient.launchBillingFlow(MainActivity.this, billingFlowParams);
                    } else {
                        if (!getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).getBoolean(REMOVE_ADS, false)) {
                            Toast.makeText(getBaseContext(), getString(R.string.please_check_connection), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getBaseContext(), getString(R.string.thanks_for_purchase), Toast.LENGTH_LONG).show();
                        }
                    }
                    return false;
                }
            });
        }
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupActionBarWithNavController(this, navController, mAppBarConfiguration);
        NavigationUI.setupWithNavController(navigationView, navController);
        // First start only: defaults are built, written and read back before the flag is cleared,
        // so the later load in onResume finds stored palettes.
        if (sharedPreferences.getBoolean(IS_FIRST_START, true)) {
            PaletteManager.initializeDefaultPalettes(this);
            PaletteManager.savePalettes(this);
            PaletteManager.loadPalettes(this);
            getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).edit().putBoolean(IS_FIRST_START, false).apply();
        }
        // Only the opened event matters; it moves the tutorial on when the user opens the drawer
        // at tooltip 7 or 9.
        drawer.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                if (Tutorial.tutorialInProgress) {
                    if (tooltipNow == 7 || tooltipNow == 9) {
                        tutorial.showTooltip(8);
                    }
                }
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        final ViewFlipper flipper = navigationView.getHeaderView(0).findViewById(R.id.header_view_flipper);

        final int[] flipperImages = new int[]{
                R.drawable.photo_example_1,
                R.drawable.photo_example_2,
                R.drawable.photo_example_3,
                R.drawable.photo_example_4,
                R.drawable.photo_example_5,
                R.drawable.photo_example_6,
                R.drawable.photo_example_7,
                R.drawable.photo_example_8
        };

        // Children are added in array order, so the flipper's displayed child index is also an
        // index into flipperImages.
        for (int image : flipperImages) {
            ImageView flipperImageView = new ImageView(this);
            flipperImageView.setBackgroundResource(image);
            flipper.addView(flipperImageView);
        }
        // Shows a new header image every 4000 ms, with a fade between images.
        flipper.setFlipInterval(4000);
        flipper.startFlipping();
        flipper.setInAnimation(this, android.R.anim.fade_in);
        flipper.setOutAnimation(this, android.R.anim.fade_out);
        flipper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a full-screen dialog showing whichever header image is on screen at the
                // moment of the click, looked up through the shared index.
                final Dialog dialogAboutPhoto = new Dialog(MainActivity.this,
                        R.style.CustomDialogTheme);
                dialogAboutPhoto.setContentView(R.layout.dialog_about_photo);
                ((ImageView) dialogAboutPhoto.findViewById(R.id.image_from_flipper))
                        .setImageResource(flipperImages[flipper.getDisplayedChild()]);
                // The buttons are brought to the front so they stay clickable above the image in
                // the dialog layout.
                dialogAboutPhoto.findViewById(R.id.fl_btn_close_about_photo).bringToFront();
                dialogAboutPhoto.findViewById(R.id.fl_btn_close_about_photo)
                        .setOnClickListener(v12 -> dialogAboutPhoto.dismiss());
                dialogAboutPhoto.findViewById(R.id.fl_btn_open_instagram).bringToFront();
                // Each link button hands a web address to the system with ACTION_VIEW; no result
                // comes back to this activity.
                dialogAboutPhoto.findViewById(R.id.fl_btn_open_instagram).setOnClickListener(
                        v1 -> {
                            Intent instaIntent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://instagram.example/artist/"));
                            startActivity(instaIntent);
                        }
                );
                dialogAboutPhoto.findViewById(R.id.fl_btn_open_vk).bringToFront();
                dialogAboutPhoto.findViewById(R.id.fl_btn_open_vk).setOnClickListener(
                        v13 -> {
                            Intent vkIntent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://vk.example/artist"));
                            startActivity(vkIntent);
                        }
                );
                dialogAboutPhoto.show();
            }
        });
        // When launched with the quick-edit extra set to true, a dialog offers to open the palette
        // editor; confirming clicks the palettes drawer item.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().getBoolean(IS_FROM_QUICK_EDIT, false)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.PhotoToPixels_AlertDialog);
                builder.setTitle("Открыть редактор палитр?")
                        .setMessage("Вы перешли в приложение PhotoToPixels. Открыть редактор палитр " +
                                "или сами разберётесь? ;)");
                builder.setNegativeButton("Разберусь", null)
                        .setPositiveButton("Открыть", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                findViewById(R.id.nav_palettes).performClick();
                            }
                        });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        }

    }

    /**
     * Order matters: the history query runs only after setup reports OK, and the product lookup
     * runs only after the history shows no purchase, so mSkuDetailsMap is filled just for users
     * who do not own the item.
     */
    private void initBillingClient() {
        // Registering this activity as the listener routes the results of launchBillingFlow to
        // onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(MainActivity.this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                // On any code other than OK nothing more is queried, so the purchase item keeps
                // showing the connection toast.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
                        @Override
                        public void onPurchaseHistoryResponse(@NonNull BillingResult billingResult, @Nullable List<PurchaseHistoryRecord> list) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                if (list != null) {
                                    for (PurchaseHistoryRecord rec : list) {
                                        // Any history record listing the remove-ads product marks
                                        // it owned; more than one match just repeats the same
                                        // writes.
                                        for (String s : rec.getSkus()) {
                                            if (s.equals(ID_SKU_REMOVE_ADS)) {
                                                setRemoveAds();
                                            }
                                        }
                                    }
                                    // The flag is read again here because setRemoveAds may have
                                    // just set it in the loop above.
                                    if (!getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE)
                                            .getBoolean(REMOVE_ADS, false)) {
                                        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                                                .setSkusList(Collections.singletonList(ID_SKU_REMOVE_ADS)).setType(BillingClient.SkuType.INAPP).build();
                                        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                                            @Override
                                            public void onSkuDetailsResponse(@NonNull BillingResult billingResult,
                                                                             @Nullable List<SkuDetails> list) {
                                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                                    if (list != null) {
                                                        for (SkuDetails skuDetails : list) {
                                                            // Stored under each product's own id, so the click
                                                            // handler finds it with ID_SKU_REMOVE_ADS.
                                                            mSkuDetailsMap.put(skuDetails.getSku(), skuDetails);
                                                        }
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    /**
     * Persists ownership, hides the ad view and changes the drawer item's icon and title; the item
     * update goes through handler because billing callbacks may arrive off the UI thread.
     */
    private void setRemoveAds() {
        getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).edit().putBoolean(REMOVE_ADS, true).apply();
        findViewById(R.id.yandex_ads_context).setVisibility(View.GONE);
        handler.post(new Runnable() {
            @Override
            public void run() {
                navRemoveAds.setIcon(R.drawable.ic_awesome).setTitle(R.string.ads_removed);
            }
        });
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
        // An OK result with a null list falls to the last branch and shows the error toast; a user
        // cancel shows nothing.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            for (Purchase purchase : list) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // canceled by the user, nothing to report
        } else {
            Toast.makeText(this, getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only a purchased, unacknowledged purchase is acknowledged; pending ones are skipped, and an
     * already acknowledged one does not reach setRemoveAds on this path.
     */
    void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
            }
        }
    }

    /**
     * Runs for every acknowledgement response, whatever its code, and then sets the owned flag and
     * thanks the user.
     */
    AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
            setRemoveAds();
            Toast.makeText(getBaseContext(), getString(R.string.thanks_for_purchase), Toast.LENGTH_LONG).show();
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Called whenever the menu is prepared; the first item, the tutorial entry, shows only on the
     * home screen and the saved palettes screen.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (fragmentNow == FragmentNow.HomeFragment || fragmentNow == FragmentNow.PalettesSavedFragment) {
            menu.getItem(0).setVisible(true);
        } else {
            menu.getItem(0).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Marks the tutorial as running, then picks the first tooltip from the current screen;
        // other screens only get the flag.
        if (item.getItemId() == R.id.nav_start_tutorial) {
            Tutorial.tutorialInProgress = true;
            switch (fragmentNow) {
                case HomeFragment:
                    // The second toolbar stays GONE until setUserImage loads the first image, so
                    // the tutorial starts at tooltip 0 without an image and at tooltip 1 with one.
                    if (findViewById(R.id.second_toolbar).getVisibility() == View.GONE) {
                        tutorial.showTooltip(0);
                    } else {
                        tutorial.showTooltip(1);
                    }
                    break;
                case PalettesSavedFragment:
                    // getLocalVisibleRect overwrites scrollBounds and returns whether any part of
                    // the recycler is on screen, which chooses tooltip 16 over 9; without the root
                    // view no tooltip is shown.
                    Rect scrollBounds = new Rect();
                    View rootView = findViewById(R.id.fragment_palettes_root);
                    if (rootView != null) {
                        rootView.getHitRect(scrollBounds);
                        if (findViewById(R.id.recycler_view_in_palettes_more).getLocalVisibleRect(scrollBounds)) {
                            tutorial.showTooltip(16);
                        } else {
                            tutorial.showTooltip(9);
                        }
                    }
                    break;
                default:
                    break;
            }
            return true;
        } else if (item.getItemId() == R.id.nav_change_theme) {
            SharedPreferences.Editor editor = getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).edit();
            if (getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).getBoolean(THEME_MODE_DARK, false)) {
                editor.putBoolean(THEME_MODE_DARK, false);
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            } else {
                editor.putBoolean(THEME_MODE_DARK, true);
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            }
            editor.apply();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_OPEN_IMAGE) {
            // Empty grantResults counts as denied and only shows the access-denied toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickImageFromGallery();
            } else {
                try {
                    Toast.makeText(MainActivity.this, getString(R.string.access_denied), Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == REQUEST_CODE_SAVE_IMAGE) {
            // This branch runs whatever the grant results are; it takes the bitmap shown in
            // user_image, so that view must hold a BitmapDrawable.
            Bitmap bitmapWrite = ((BitmapDrawable) ((ImageView) findViewById(R.id.user_image)).getDrawable()).getBitmap();
            try {
                File image = createImageFile(bitmapWrite);
                addPicToGallery(this, image.getPath());
                Toast.makeText(this, getString(R.string.image_saved),
                        Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, getString(R.string.image_not_saved),
                        Toast.LENGTH_LONG).show();
            }
        } else {
            pickImageFromGallery();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful pick with request code 2 loads the image; the superclass still sees
        // every result afterwards.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_PICK_IMAGE) {
            try {
                fromActivityResult = true;
                setUserImage(data.getData());
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, getString(R.string.failed_to_open_image), Toast.LENGTH_SHORT).show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows a masked progress bar, copies and decodes the image on a worker thread, then finishes
     * on the UI thread through handler; either failure sends -2 to pixelit's handler.
     */
    void setUserImage(final Uri uri) {
        // Only the first load swaps the placeholder button for the image view and second toolbar;
        // later loads skip this block.
        if (findViewById(R.id.btn_select_image_base).getVisibility() == View.VISIBLE) {
            findViewById(R.id.btn_select_image_base).setVisibility(View.GONE);
            findViewById(R.id.user_image).setVisibility(View.VISIBLE);
            findViewById(R.id.second_toolbar).setVisibility(View.VISIBLE);
        }
        final ProgressBar progressBar = findViewById(R.id.progress_bar_indeterminate);
        progressBar.bringToFront();
        progressBar.setVisibility(View.VISIBLE);
        findViewById(R.id.progress_bar_mask).setVisibility(View.VISIBLE);
        // The animated setProgress overload exists only from API 24, so older devices use the
        // plain call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            progressBar.setProgress(0, true);
        } else {
            progressBar.setProgress(0);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    getBitmap(uri);
                    imageUri = uri;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Decodes again from the saved copy; orientation uses this bitmap,
                                // so 4000x3000 gives isHorizontal true while a square image gives
                                // false.
                                Bitmap mBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), editableImagePath);
                                if (mBitmap.getWidth() > mBitmap.getHeight()) {
                                    isHorizontal = true;
                                } else isHorizontal = false;
                                Bitmap bitmap = Pixelit.resizeIfTooLarge(mBitmap);
                                // Side lengths come from the resized bitmap, so they match what
                                // user_image shows and what pixelate works on.
                                maxSideLength = Math.max(bitmap.getWidth(), bitmap.getHeight());
                                minSideLength = Math.min(bitmap.getWidth(), bitmap.getHeight());
                                SecondToolbarManager.sideLengthIsLargest = true;
                                // Every new image resets the slider to 127, recomputes the
                                // canvas-size label and drops the palette back to -1 before
                                // pixelating.
                                sideLength = 127;
                                ((SeekBar) findViewById(R.id.resolution_value)).setProgress(sideLength);
                                ((TextView) findViewById(R.id.blockSize)).setText
                                        (SecondToolbarManager.displayCanvasSize(MainActivity.this));
                                paletteNow = -1;
                                ((ImageView) findViewById(R.id.user_image)).setImageBitmap(bitmap);
                                findViewById(R.id.progress_bar_mask).setVisibility(View.GONE);
                                progressBar.setVisibility(View.GONE);
                                pixelit.pixelate();
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Sends the same -2 message as the worker-thread failure path, so
                                // both kinds of failure end in one handler.
                                pixelit.userImageSetHandler.sendEmptyMessage(-2);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // pixelit's handler reports it on the UI thread, as the posted step does.
                    pixelit.userImageSetHandler.sendEmptyMessage(-2);
                }
            }
        }).start();
    }

    /**
     * Decodes in two passes. The first reads only the bounds, and -1 sizes mean the stream could
     * not be decoded. The stream is reopened for the full decode because the first pass used it
     * up. Every failure, -1 sizes included, is logged and thrown to the caller.
     */
    public void getBitmap(Uri selectedImage) throws IOException {
        try {
            //Обработка выбора
            InputStream imageStream;
            imageStream = getContentResolver().openInputStream(selectedImage);
            //Декодируем только границы изображения
            BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
            boundsOptions.inJustDecodeBounds = true;
            boundsOptions.inDither = true;//optional
            boundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;//optional
            BitmapFactory.decodeStream(imageStream, null, boundsOptions);
            imageStream.close();
            //получаем размеры изображения
            int imgWidth = boundsOptions.outWidth;
            int imgHeight = boundsOptions.outHeight;
            //обработка изображений с размерами "-1"
            if (!(imgWidth == -1 || imgHeight == -1)) {
                Bitmap bitmap;
                BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
                decodeOptions.inDither = true;//optional
                decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;//optional
                imageStream = getContentResolver().openInputStream(selectedImage);
                bitmap = BitmapFactory.decodeStream(imageStream, null, decodeOptions);
                //уменьшаем слишком большие изображения
                bitmap = Pixelit.resizeIfTooLarge(bitmap);
                imageStream.close();
                //save a copy of the selected image
                try {
                    // The extension is the MIME subtype, for example "image/png" gives "png" and a
                    // PNG file, and "image/jpeg" gives "jpeg" and a JPEG; PNG ignores the quality
                    // of 90.
                    String extension = getContentResolver().getType(selectedImage);
                    extension = extension.substring(extension.lastIndexOf("/") + 1);
                    // The new path is stored in the static field before the write, and the
                    // main-thread step of setUserImage reads it back.
                    editableImagePath = HomeFragment.createFileName(extension, getBaseContext());
                    File file = new File(editableImagePath.getPath());
                    OutputStream out = new FileOutputStream(file);
                    bitmap.compress(extension.equals("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
                    out.flush();
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                }
            } else {
                throw new IOException("Cannot decode " + selectedImage);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation goes through the NavController first, and the superclass handles it only
        // when that returns false.
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        return NavigationUI.navigateUp(navController, mAppBarConfiguration)
                || super.onSupportNavigateUp();
    }

    @Override
    public void pixelitFromPaletteDialog() {
        final LinearLayout secondViewLayout = findViewById(R.id.progress_bar_mask);
        final ProgressBar secondView = findViewById(R.id.progress_bar);
        Runnable mRunnable = new Runnable() {
            Handler myHandler = new Handler() {
                public void handleMessage(Message msg) {
                    pixelit.pixelate();
                    secondView.setVisibility(View.GONE);
                    secondViewLayout.setVisibility(View.GONE);
                }
            };

            public void run() {
                try {
                    myHandler.sendMessage(myHandler.obtainMessage());
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        };
        mRunnable.run();
    }

    @Override
    protected void onPause() {
        // Palettes are written on every pause and read back on every resume, so edits made on
        // other screens survive the trip back here.
        PaletteManager.savePalettes(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        PaletteManager.loadPalettes(this);
        // The default is true, so tooltip 100 shows only after something has stored false under
        // this key.
        if (!getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).getBoolean(TINT_100_SHOWED, true)) {
            tutorial.showTooltip(100);
        }
        super.onResume();
    }

    /**
     * Writes a full-quality JPEG into DCIM/Camera, named with a yyyyMMdd_HHmmss prefix, random
     * digits added by createTempFile, and ".jpeg"; if mkdirs fails, createTempFile throws an
     * IOException.
     */
    public File createImageFile(Bitmap bitmap) throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(System.currentTimeMillis());
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera/");
        if (!folder.exists())
            //noinspection ResultOfMethodCallIgnored
            folder.mkdirs();
        File imageFile = File.createTempFile(timeStamp, ".jpeg", folder);
        // Write errors are logged and thrown, so the caller reports the image as not saved.
        try {
            FileOutputStream out = new FileOutputStream(imageFile);
            // compress reports a failed write, such as a full storage, by returning false.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                throw new IOException("Cannot write " + imageFile);
            }
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return imageFile;
    }

    /**
     * onPrepareOptionsMenu and the tutorial switch act only on HomeFragment and
     * PalettesSavedFragment; the other values just mark the screen.
     */
    public enum FragmentNow {
        HomeFragment, PaletteChooseDialog, PalettesSavedFragment, EditPaletteActivity, AboutFragment
    }
}
