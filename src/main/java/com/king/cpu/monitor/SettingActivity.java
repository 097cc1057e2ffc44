/*
 * Builds the settings screen: a notification switch saved through StorePreferenceValue, a
 * remove-ads purchase through IabHelper, an ad-consent row shown only when the EEA_USER flag is
 * set, and rows for rating, sharing, privacy policy and licenses. On each resume, the REMOVE_ADS,
 * EEA_USER and ADS_CONSENT_SET flags and connectivity decide whether ads load, consent is
 * requested or the ad areas are hidden. Leaving through back or the toolbar shows a loaded
 * interstitial first when ads are not removed, and closing it finishes the screen. The static
 * setting_activity reference is set while building the view, passed to the KingsClass consent
 * calls and cleared in onDestroy.
 */
package com.king.cpu.monitor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.king.cpu.monitor.inapp.IabHelper;
import com.king.cpu.monitor.inapp.IabResult;
import com.king.cpu.monitor.inapp.Purchase;

import de.psdev.licensesdialog.LicensesDialog;

public class SettingActivity extends AppCompatActivity 
{
    AdRequest banner_adRequest,interstitial_adRequest;
    InterstitialAd admob_interstitial;
    AdView admob_banner_view;
    RelativeLayout rel_ad_layout;

    private static final String TAG = "Settings";
    TextView lbl_notification,lbl_rate_us,lbl_share_app,lbl_adconsent,lbl_license,txt_actionTitle,lbl_privacy_policy,lbl_adfree;
    Typeface app_font_type,roboto_font_type;
    ActionBar actionBar;
    private IabHelper buyHelper;
    /**
     * Passed to launchPurchaseFlow so the purchase result comes back through onActivityResult with
     * this code, where it is handed to buyHelper.
     */
    protected static final int BUY_REQUEST_CODE = 10001; 
    /**
     * is_notification_on mirrors the checkbox and the stored NOTIFICATION_ON_OFF value;
     * is_eea_user only decides the consent row's visibility when the view is built.
     */
    boolean is_notification_on = true,is_eea_user=false;
    RelativeLayout rel_notification,rel_rate_us,rel_share_app,rel_adconsent,rel_privacy_policy,rel_license,rel_adfree;
    CheckBox chk_notification_onoff;
    View view_below_adfree,view_below_adconsent;
    
    /**
     * Static handle on the live instance, handed to KingsClass consent routines; onDestroy clears
     * it only if it still points at the instance being destroyed.
     */
    public static Activity setting_activity;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // All view setup lives in setview, so it runs once per activity creation.
        setview();
    }
    
    private void setview()
    {
        setContentView(R.layout.activity_settings);

        // Assigned before any click listener exists, so the consent handlers always receive a
        // non-null activity.
        setting_activity = this;

        //Create font type
        app_font_type = Typeface.createFromAsset(getAssets(), KingsHelper.app_font_path);
        roboto_font_type = Typeface.createFromAsset(getAssets(), KingsHelper.roboto_font_path);

        // Must follow the font creation above, because setupActionbar applies app_font_type to the
        // toolbar title.
        setupActionbar();// toolbar
        
        buyHelper = new IabHelper(this,"YOUR_BASE64_ENCODED_PUBLIC_KEY");
        // Setup runs asynchronously and its outcome is only logged; the purchase row does not
        // check whether setup succeeded before launching a purchase.
        buyHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
        {
            @Override
            public void onIabSetupFinished(IabResult result) 
            {
                if (!result.isSuccess()) 
                {
                    Log.e("InApp", "Failed: " + result);
                } 
                else 
                {
                    Log.e("InApp", "In-app set up OK");
                }
            }
        });
        
        chk_notification_onoff = (CheckBox)findViewById(R.id.setting_chk_notification);
        is_notification_on = StorePreferenceValue.getIsNotificationOnOff("NOTIFICATION_ON_OFF",SettingActivity.this);
        // The checkbox is set before its listener is attached further down, so this initial state
        // does not trigger a write back to preferences.
        if(is_notification_on)
        {
            chk_notification_onoff.setChecked(true);
        }
        else
        {
            chk_notification_onoff.setChecked(false);
        }
        
        rel_notification = (RelativeLayout)findViewById(R.id.setting_rel_notificationonoff);
        rel_adfree = (RelativeLayout)findViewById(R.id.setting_rel_adfree);
        rel_adconsent = (RelativeLayout)findViewById(R.id.setting_rel_admobconsent);
        rel_rate_us = (RelativeLayout)findViewById(R.id.setting_rel_rateus);
        rel_share_app = (RelativeLayout)findViewById(R.id.setting_rel_shareapp);
        rel_privacy_policy = (RelativeLayout)findViewById(R.id.setting_rel_privacy_policy);
        rel_license = (RelativeLayout)findViewById(R.id.setting_rel_license);
        
        lbl_notification = (TextView)findViewById(R.id.setting_lbl_notificationonoff);
        lbl_adfree = (TextView)findViewById(R.id.setting_lbl_adfree);
        lbl_adconsent = (TextView)findViewById(R.id.setting_lbl_admobconsent);
        lbl_rate_us = (TextView)findViewById(R.id.setting_lbl_rateus);
        lbl_share_app = (TextView)findViewById(R.id.setting_lbl_shareapp);
        lbl_privacy_policy = (TextView)findViewById(R.id.setting_lbl_privacy_policy);
        lbl_license = (TextView)findViewById(R.id.setting_lbl_license);
        
        view_below_adfree = findViewById(R.id.setting_view_1);
        view_below_adconsent = findViewById(R.id.setting_view_2);
        
        lbl_notification.setTypeface(roboto_font_type);
        lbl_adfree.setTypeface(roboto_font_type);
        lbl_adconsent.setTypeface(roboto_font_type);
        lbl_rate_us.setTypeface(roboto_font_type);
        lbl_share_app.setTypeface(roboto_font_type);
        lbl_privacy_policy.setTypeface(roboto_font_type);
        lbl_license.setTypeface(roboto_font_type);
      
    
        // The consent row and its divider are shown or hidden together so the list never shows a
        // divider without its row.
        is_eea_user = FastSave.getInstance().getBoolean("EEA_USER");
        if(!is_eea_user)
        {
            rel_adconsent.setVisibility(View.GONE);
            view_below_adconsent.setVisibility(View.GONE);
        }
        else
        {
            rel_adconsent.setVisibility(View.VISIBLE);
            view_below_adconsent.setVisibility(View.VISIBLE);
        }
        
        chk_notification_onoff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
                // Every toggle is saved immediately, so the stored value matches the checkbox even
                // if the screen is left without any other action.
                is_notification_on = isChecked;
                StorePreferenceValue.setIsNotificationOnOff("NOTIFICATION_ON_OFF", is_notification_on, SettingActivity.this);
            }
        });


        rel_adfree.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View view) 
            {
                InappProductProcess(KingsHelper.remove_ads_sku);
            }
        }); 

        rel_adconsent.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View view) 
            {
                // Consent needs network access; when offline only an error toast is shown and the
                // consent process is not started.
                if(KingsClass.isOnline(SettingActivity.this))
                    KingsClass.DoConsentProcessSetting(SettingActivity.this,setting_activity);                   
                else
                    KingsClass.ShowErrorToast(SettingActivity.this,"Please enable your internet connection!");    
            }
        });
        
        rel_rate_us.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View view) 
            {
                KingsClass.RateApp(SettingActivity.this);
            }
        }); 
        
        rel_share_app.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) 
            {
                KingsClass.ShareApp(SettingActivity.this);
            }
        });
        
        rel_privacy_policy.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View view) 
            {
                PrivacyPolicyScreen();
            }
        }); 
        
        rel_license.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View view) 
            {
                // Failures while building or showing the license dialog are caught here so a bad
                // notices resource does not crash the screen.
                try
                {
                    LicenseAgreement();
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        }); 
    }


    /**
     * Starts the purchase for the given SKU; the result callback handles only success and response
     * code 7, which its toast reports as already purchased, and both paths end in the same state.
     */
    private void InappProductProcess(String SKU)
    {
        buyHelper.launchPurchaseFlow(SettingActivity.this, SKU,BUY_REQUEST_CODE, new IabHelper.OnIabPurchaseFinishedListener() 
        {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
            {
                try
                {
                    if (result.isSuccess()) 
                    {
                        KingsClass.ShowSuccessToast(SettingActivity.this,
                                "Ads removed successfully."); 

                        // Persisting REMOVE_ADS makes later AdMobConsent and back-navigation
                        // checks skip ads, not just this screen's current views.
                        FastSave.getInstance().saveBoolean("REMOVE_ADS",true);

                        // Hides the banner container, the ad-free row and its divider, matching
                        // what AdMobConsent does when REMOVE_ADS is already set.
                        rel_ad_layout = (RelativeLayout) findViewById(R.id.ad_layout);
                        rel_ad_layout.setVisibility(View.GONE);
                        rel_adfree.setVisibility(View.GONE);
                        view_below_adfree.setVisibility(View.GONE);


                    } 
                    else if(result.getResponse() == 7)
                    {
                        KingsClass.ShowSuccessToast(SettingActivity.this,
                                "Item already purchased.");

                        FastSave.getInstance().saveBoolean("REMOVE_ADS",true);

                        rel_ad_layout = (RelativeLayout) findViewById(R.id.ad_layout);
                        rel_ad_layout.setVisibility(View.GONE);
                        rel_adfree.setVisibility(View.GONE);
                        view_below_adfree.setVisibility(View.GONE);
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        }, "");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Without a helper there is nothing to route the result to; otherwise the helper gets
        // first chance to consume purchase results.
        if (buyHelper == null)
        {
            return;
        } 
        else 
        {
            if (!buyHelper.handleActivityResult(requestCode,resultCode, data)) 
            {
                super.onActivityResult(requestCode, resultCode, data);
            } 
        }
    }
    
    
    private void PrivacyPolicyScreen()
    {
        Intent i = new Intent(SettingActivity.this, PrivacyPolicyActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
    
    /**
     * Shows the open-source notices read from the raw notices resource in an AppCompat-styled
     * dialog.
     */
    private void LicenseAgreement()
    {
        //license agreement
        new LicensesDialog.Builder(SettingActivity.this)
        .setNotices(R.raw.notices)
        .build()
        .showAppCompat();  
    }
    
    
    /**
     * Replaces the default title with a custom TextView that shows TAG in the app font; enabling
     * home-as-up produces the android.R.id.home item handled in onOptionsItemSelected.
     */
    private void setupActionbar()
    {
        /* Action bar */
        Toolbar tool_bar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(tool_bar);

        actionBar = getSupportActionBar();
        txt_actionTitle = (TextView)findViewById(R.id.toolbar_title);
        txt_actionTitle.setTypeface(app_font_type);
        txt_actionTitle.setText(TAG);
        actionBar.setDisplayShowTitleEnabled(false);

        actionBar.setDisplayHomeAsUpEnabled(true);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        // Inflates a menu resource only so the toolbar has a menu; returning true keeps it
        // displayed.
        getMenuInflater().inflate(R.menu.blank_menu, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        int id = item.getItemId();
        // The toolbar up arrow follows the same path as the back button: interstitial first unless
        // ads were removed.
        if (id == android.R.id.home) 
        {
            if (!FastSave.getInstance().getBoolean("REMOVE_ADS")) 
            {
                ShowInterstitialAd();
            } 
            else  
            {
                BackScreen();
            } 
        }

        return super.onOptionsItemSelected(item);
    }
    

    @Override
    protected void onResume() 
    {
        super.onResume();
        
        // Runs on every resume, so returning from the privacy policy or a purchase re-evaluates
        // ads and reloads them, creating a new interstitial each time.
        AdMobConsent();
    }
    
    /**
     * Decision order: REMOVE_ADS hides the ad areas; otherwise offline also hides them; online
     * non-EEA users get ads at once; EEA users get ads only after ADS_CONSENT_SET, else the
     * consent process starts instead.
     */
    private void AdMobConsent()
    {
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS"))
        {
            if (KingsClass.isOnline(SettingActivity.this))
            {
                if (FastSave.getInstance().getBoolean("EEA_USER")) 
                {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET")) 
                    {
                        LoadAd();
                    } 
                    else 
                    {
                        KingsClass.DoConsentProcess(SettingActivity.this,setting_activity);
                    }
                } 
                else 
                {
                    LoadAd();
                }
            } 
            else 
            {
                // Offline, the ad-free row is hidden as well, since a purchase flow could not
                // complete without a connection.
                rel_ad_layout = (RelativeLayout) findViewById(R.id.ad_layout);
                rel_ad_layout.setVisibility(View.GONE);
                rel_adfree.setVisibility(View.GONE);
                view_below_adfree.setVisibility(View.GONE);
            }
        } 
        else 
        {
            rel_ad_layout = (RelativeLayout) findViewById(R.id.ad_layout);
            rel_ad_layout.setVisibility(View.GONE);
            rel_adfree.setVisibility(View.GONE);
            view_below_adfree.setVisibility(View.GONE);
        } 
    }
    
    
    /**
     * Builds the banner and interstitial requests, adding the npa extras bundle only when
     * SHOW_NON_PERSONALIZE_ADS is set, then loads both ads; any failure is only printed.
     */
    private void LoadAd()
    {
        try 
        {
            Bundle extras = new Bundle();
            // In the AdMob adapter extras, npa set to 1 requests non-personalized ads.
            extras.putString("npa", "1");

            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS"))
            {
                banner_adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();

                interstitial_adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();

            } 
            else
            {
                banner_adRequest = new AdRequest.Builder()
                .build(); 

                interstitial_adRequest = new AdRequest.Builder()
                .build(); 
            }
            
            
            admob_banner_view = (AdView)findViewById(R.id.banner_ad);
            admob_banner_view.loadAd(banner_adRequest);
            
            admob_interstitial  = new InterstitialAd(SettingActivity.this);
            admob_interstitial.setAdUnitId(KingsHelper.admob_interstial_ad_unit);
            admob_interstitial.loadAd(interstitial_adRequest);
            // The listener is attached after loadAd; only onAdClosed acts, finishing the screen so
            // the user leaves once the ad is dismissed.
            admob_interstitial.setAdListener(new AdListener() 
            {
                @Override
                public void onAdClosed() 
                {
                    super.onAdClosed();
                    BackScreen();
                }
                
                @Override
                public void onAdFailedToLoad(int errorCode)
                {
                    
                }

                @Override
                public void onAdLoaded() 
                {
                     
                }

                @Override
                public void onAdOpened() 
                {
                    super.onAdOpened();
                }
            });
        } 
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onBackPressed() 
    {
        // While ads are active, back is routed through the interstitial, whose close callback
        // finishes the activity.
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS")) 
        {
            ShowInterstitialAd();
        } 
        else 
        { 
            BackScreen();
        } 
    }
    
    /**
     * Falls back to leaving immediately when no interstitial was created (ads never loaded, e.g.
     * offline or awaiting consent) or it has not finished loading, so back navigation is never
     * blocked.
     */
    private void ShowInterstitialAd() 
    {
        if (admob_interstitial != null)
        {
            if (admob_interstitial.isLoaded()) 
            {
                admob_interstitial.show();
            }
            else 
            {
                BackScreen();
            }
        }
        else 
        {
            BackScreen();
        }
    }

    /**
     * Finishes with the slide-in-left and slide-out-right pair, the reverse of the transition
     * PrivacyPolicyScreen uses to open its screen.
     */
    private void BackScreen() 
    {
        finish();
        overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
    }

    @Override
    protected void onDestroy()
    {
        // The identity check keeps a newer instance's reference intact if an older instance is
        // destroyed after the newer one has been created.
        if (setting_activity == this)
            setting_activity = null;
        super.onDestroy();
    }
}
