/*
 * Android activity that hosts the cocos2d-x game view and gives the game banner ads, Google Play
 * Billing purchases, screenshot sharing, analytics events, a language code and scheduled local
 * notifications. Billing results go back to native code through the native methods
 * BuyProductFinished, QueryProductsFinished and RestoreProductsFinished. Every billing request
 * passes through runWithServiceConnectionIfNeeded, which connects the shared BillingClient built
 * in onCreate when it is not ready and then runs the request on the UI thread. The banner must be
 * created by InitializeBannerAd before loadAd, ShowBannerAd or HideBannerAd do anything, and it is
 * attached to the layout only on its first successful load. Share progress and product-query
 * progress live in volatile fields that Sharable and GetQueryProductsState read.
 */
package org.cocos2dx.cpp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustEvent;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.google.ads.mediation.line.LineExtras;
import com.google.ads.mediation.line.LineMediationAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.pubmatic.sdk.common.OpenWrapSDK;
import com.pubmatic.sdk.common.models.POBApplicationInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.co.belvatia.bwglib.RewardedVideoAd;
import jp.co.belvatia.nameko.dxkiwami.LocalNotificationReceiver;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxReflectionHelper;

public class AppActivity extends Cocos2dxActivity implements PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {
	private static final String TAG = AppActivity.class.getSimpleName();
	/**
	 * Request code for the share chooser; onActivityResult matches it to clear the sharing flag.
	 */
	private static final int SHARE_REQUEST = 765765124;

	/**
	 * Casts the activity the cocos2d-x helper holds, so the static notification methods below can
	 * reach a Context without an instance.
	 */
	static AppActivity getAppActivity(){
		return (AppActivity)Cocos2dxHelper.getActivity();
	}

	/**
	 * Key events go to the GL view; with no view yet the key still counts as handled, so the
	 * system does not act on it.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Cocos2dxGLSurfaceView glSurfaceView = getGLSurfaceView();
		return glSurfaceView != null ? glSurfaceView.onKeyDown(keyCode,event) : true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Cocos2dxGLSurfaceView glSurfaceView = getGLSurfaceView();
		return glSurfaceView != null ? glSurfaceView.onKeyUp(keyCode,event) : true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		// Must run before super.onCreate, because the base activity reads this setting while
		// building its window.
		setEnableVirtualButton(false);
		super.onCreate(savedInstanceState);

		// Get the intent that started this activity.
		Intent intent = getIntent();
		Uri data = intent.getData();

		// Reports the launch URI to Adjust so deep-link attribution covers cold starts;
		// onNewIntent covers the reused-activity case.
		Adjust.appWillOpenUrl(data, getApplicationContext());

		//Admob initialization
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus status) {
				// loadAd returns at once unless InitializeBannerAd already created the AdView, so
				// an early initialization loads nothing by itself.
				loadAd();
			}
		});

		//this avoids launching a new process twice. This occurs when this activity starts from yourapp://payment intent.
		//Billing Client connection won't be processed in isReady method.
		if(!isTaskRoot()){
			// When the activity is not the task root, the display cutout setting, the
			// BillingClient and the OpenWrap setup below are all skipped for this instance.
			return;
		}

		// Notch detection
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){// Android 9
			WindowManager.LayoutParams attrib = getWindow().getAttributes();
			// SHORT_EDGES lets the game draw into the cutout area on the short edges of the
			// screen.
			attrib.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			getWindow().setAttributes(attrib);
		}

		// Pending purchases must be enabled to build the client, and this activity receives every
		// purchase update through onPurchasesUpdated.
		mBillingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();

		// Open Wrap
		POBApplicationInfo appInfo = new POBApplicationInfo();
		try{
			// If the URL constructor throws, the remaining setters in this block are skipped and
			// the info object goes out with only its defaults.
			appInfo.setStoreURL(new URL("https://play.google.com/store/apps/details?id=jp.co.belvatia.nameko.dxkiwami"));
			appInfo.setCategories("IAB9-30");
			appInfo.setDomain("https://game.example/");
			appInfo.setPaid(false);
			appInfo.setKeywords("casual, simulation, mushroom, garden, idle, mobile, game");
		}catch(MalformedURLException e){
		}

		// Set app info.
		OpenWrapSDK.setApplicationInfo(appInfo);

		OpenWrapSDK.setUseInternalBrowser(true);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// The activity can be reused for a new deep link, so its URI is reported here as well as
		// in onCreate.
		Adjust.appWillOpenUrl(intent.getData(), getApplicationContext());
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The AdView is null until InitializeBannerAd runs, so each lifecycle hook checks before
		// forwarding.
		if(mAdView != null){
			mAdView.resume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(mAdView != null){
			mAdView.pause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mAdView != null) {
			mAdView.destroy();
			// Clearing the field turns loadAd, ShowBannerAd, HideBannerAd and IsBannerAdShown into
			// no-ops after destruction.
			mAdView = null;
		}
	}

	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases){
		// Copied into a final local so the two runnables can report it after the service
		// connection finishes.
		final int responseCode = billingResult.getResponseCode();

		runWithServiceConnectionIfNeeded(
			new Runnable(){
				@Override
				public void run(){
					if(responseCode == BillingClient.BillingResponseCode.OK && purchases != null){
						for (Purchase purchase : purchases){
							// if item is purchased
							if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
								String signature = purchase.getSignature();
								String data = purchase.getOriginalJson();
								for(String product_id : purchase.getSkus()) {
									// Fires once per product in the purchase: a purchase holding
									// two SKUs gives two calls that share one signature and JSON
									// payload.
									BuyProductFinished(BillingClient.BillingResponseCode.OK, product_id, signature, data);
								}

								// Purchases left unacknowledged are refunded by Play, so each
								// newly bought item is acknowledged; the result only reaches the
								// logging callback.
								if(!purchase.isAcknowledged()){
									// Acknowledge
									AcknowledgePurchaseParams acknowledge_purchase_params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
									mBillingClient.acknowledgePurchase(acknowledge_purchase_params, AppActivity.this);
								}
							}
						}
					}else{
						// With no purchase list, one failure is reported with empty product id,
						// signature and data.
						if(purchases == null){
							BuyProductFinished(responseCode, "", "", "");
						}else{
							for(Purchase purchase : purchases) {
								for(String product_id : purchase.getSkus()){
									// On a failed update that still lists purchases, each SKU gets
									// the error code with empty signature and data.
									BuyProductFinished(responseCode, product_id, "", "");
								}
							}
						}
					}
				}
			},new Runnable(){
				@Override
				public void run(){
					// Runs when the billing service cannot be connected; native code gets the
					// update's original response code with no product.
					BuyProductFinished(responseCode, "", "", "");
				}
			}
		);
	}

	@Override
	public void onAcknowledgePurchaseResponse(final  BillingResult billing_result){
		// Acknowledgement results are only logged, so a failed acknowledgement is not retried
		// here; AcknowledgePurchases retries any still pending.
		Log.d(TAG, "onAcknowledgePurchaseResponse");
	}

	public int getVersionCode(){
		// Stays 0 when the package lookup fails.
		int versionCode = 0;

		PackageManager packageManager = getPackageManager();
		try {
			versionCode = packageManager.getPackageInfo(this.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	public float getDisplayDensity(){
		// Pixels per dp: 2.0 means each dp is drawn as two physical pixels.
		return getResources().getDisplayMetrics().density;
	}

	/**
	 * Implemented in native code through JNI; the response code uses
	 * BillingClient.BillingResponseCode values, with empty strings when no purchase data exists.
	 */
	public native void BuyProductFinished(int response_code, String product_id, String signature, String data);
	
	//fileの読み込みを行う
	private static byte[] readFileToByte(String path) throws Exception {
		// Copies the file in 1024-byte chunks until read returns -1 at end of file, so any file
		// size fits in the returned array.
		byte[] b = new byte[1024];
		FileInputStream fis = new FileInputStream(path);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		for(;;) {
		    int read = fis.read(b);
		    if(read < 0) break;
		    bos.write(b, 0, read);
		}
		fis.close();
		return bos.toByteArray();
	}	

	//ファイルを保存しShareするためのuriを取得する
	private Uri FileToSharing(String path) {
		// Stays null when any step throws, which makes the caller skip sharing.
		Uri uri = null;
		try{
			//ファイルディレクトリを取得してsharingディレクトリ配下にpngファイルを生成し、ファイルを読み込む
			File directory = new File(getFilesDir(), "sharing");
			if(!directory.exists()){
				directory.mkdir();
			}
			// The same file name is reused, so each share overwrites the last copy in
			// files/sharing.
			File dest_png = new File(directory.getPath(), "dxkiwami_share.png");
			byte[] loadedPng = readFileToByte(path);
			
			//コピー書込
			FileOutputStream os = new FileOutputStream(dest_png);
			os.write(loadedPng);
			os.close();
			
			//共有ファイルのパスを指定しUriを取得
			uri = FileProvider.getUriForFile(this, "jp.co.belvatia.nameko.dxkiwami.fileprovider", dest_png);
		}
		catch(Exception e){
			Log.e("Debug@FileToSharing", e.getMessage());
		}
		
		return uri;
	}

	//Shareできる状態なのかを返す
	private volatile boolean sharing_screen_shot = false;
	public boolean Sharable(){
		if(sharing_screen_shot){
			return false;
		}else{
			return true;
		}
	}

	public void SendScreenshot(String ScreenshotPath) {
		// Checked before posting to the UI thread, and set only once an app can receive the share,
		// so two calls in quick succession can both get past this check.
		if(this.sharing_screen_shot == true){
			return;
		}
		
		final String path = ScreenshotPath;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Uriの作成
				Uri uri = FileToSharing(path);
				// A failed copy ends the share quietly and leaves the flag unset, so a later share
				// can still start.
				if(uri==null)return;

				// 共有インテントの設定
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_STREAM, uri);
				intent.setType("image/png");
				// Replaces the image/png type set above with the type the content resolver reports
				// for this URI.
				intent.setDataAndType(uri, getContentResolver().getType(uri));
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					
				// 共有インテントを開始
				if (intent.resolveActivity(getPackageManager()) != null) {
					// Set only when some app can handle the intent; otherwise nothing opens and
					// Sharable stays true.
					sharing_screen_shot = true;
					startActivityForResult(Intent.createChooser(intent, "Select app to share"), SHARE_REQUEST);
				}
			}
		});
	}
	
	//シェア完了時のコールバック
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is not checked, so a cancelled share also unlocks sharing.
		if (requestCode == SHARE_REQUEST) {
			//シェア完了フラグ
			sharing_screen_shot = false;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public String GetLangCode(){
		// Maps the default locale to the game's language codes: ja to "ja", ko to "kr", Chinese to
		// "zhtw" or "zhcn", everything else to "en".
		Locale locale = Locale.getDefault();
		String lang = locale.getLanguage();
		if(lang.equals("ja")){
			return "ja";
		}else if(lang.equals("zh")){
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
				// Android 5.0 or later
				if(locale.getScript().equals("Hant")){
					return "zhtw";// Zhtw
				}else if(locale.getScript().equals("Hans")){
					return "zhcn";// Zhcn
				}
			}
			// ↓Android 4.X or fallback
			String country = locale.getCountry();
			// For example zh with country HK gives "zhtw", zh with country SG gives "zhcn", and zh
			// with country US reaches the "en" fallback.
			if(country.equals("TW") || country.equals("HK") || country.equals("MO")){
				return "zhtw";// Zhtw
			}else if(country.equals("CN") || country.equals("SG")){
				return "zhcn";// Zhcn
			}
			// fallback
			return "en";
		}else if(lang.equals("ko")){
			return "kr";
		}
		return "en";
	}

	/**
	 * Converts the window width from pixels to dp for the adaptive banner: 1080 px at density
	 * 2.625 gives 411 dp after the cast truncates 411.43.
	 */
	public AdSize getAdSize() {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
			WindowMetrics windowMetrics = getWindowManager().getCurrentWindowMetrics();
			Rect bounds = windowMetrics.getBounds();
			// On API 30 and above the current window bounds are used, which can be narrower than
			// the display in split-screen.
			return AdSize.getPortraitAnchoredAdaptiveBannerAdSize(this, (int)(bounds.width() / getResources().getDisplayMetrics().density));
		}else{//Fallback before Android 11
			DisplayMetrics display = this.getResources().getDisplayMetrics();
			return AdSize.getPortraitAnchoredAdaptiveBannerAdSize(this, (int)(display.widthPixels / display.density));
		}
	}

	private AdView mAdView;
	private AdSize mAdSize = AdSize.BANNER;
	/**
	 * Guards the one-time work in onAdLoaded so refreshed ads do not add the view to the layout a
	 * second time.
	 */
	private boolean mAdViewActive = false;// Flag for displaying bottom ad
	public void InitializeBannerAd(AdSize adSize, String adUnitId) {
		// Only one AdView is ever created; later calls, whatever their arguments, are ignored.
		if(mAdView != null) {
			return;
		}

		// The banner size comes from the window width, not from the adSize argument.
		mAdSize = getAdSize();
		mAdView = new AdView(this);
		mAdView.setAdUnitId(adUnitId);
		mAdView.setAdSize(mAdSize);
		// Keeps focus and key events with the game view instead of the banner.
		mAdView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS); // Prevent banner from getting focus.

		Log.d(TAG, "AdSize " + mAdSize.getWidth() + "x" + mAdSize.getHeight() + " " + mAdSize.getWidthInPixels(this) + "x" + mAdSize.getHeightInPixels(this));

		mAdView.setAdListener(new AdListener(){
			@Override
			public void onAdLoaded(){
				// Runs on each successful load, but only the first one attaches the paid-event
				// listener and the view; a view that already has a parent cannot be added again.
				if(!mAdViewActive) {
					mAdViewActive = true;
					mAdView.setOnPaidEventListener(new OnPaidEventListener() {
						@Override
						public void onPaidEvent(AdValue adValue) {
							AdapterResponseInfo loadedAdapterResponseInfo = mAdView.getResponseInfo().getLoadedAdapterResponseInfo();
							AdjustAdRevenue adRevenue = new AdjustAdRevenue("admob_sdk");
							// Converts micros to currency units: 1,500,000 micros becomes 1.5.
							adRevenue.setRevenue(adValue.getValueMicros() / 1000000.0, adValue.getCurrencyCode());
							// The ad source name of the adapter that served the ad is reported as
							// the revenue network.
							adRevenue.setAdRevenueNetwork(loadedAdapterResponseInfo.getAdSourceName());
							Adjust.trackAdRevenue(adRevenue);
						}
					});
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
							params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
							// Overlays the banner at the bottom centre on top of the game content.
							addContentView(mAdView, params);
						}
					});
				}
			}

			@Override
			public void onAdOpened() {

			}

			@Override
			public void onAdClicked() {

			}

			@Override
			public void onAdClosed() {

			}
		});
	}

	public void loadAd() {
		if(mAdView == null){
			return;
		}

		// Loading touches the view, so it is posted to the UI thread.
		runOnUiThread(new Runnable(){
			@Override
			public void run(){
				// Attaches LINE mediation extras so that adapter receives its settings with the
				// request.
				Bundle lineExtras = new LineExtras(false).build();
				AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(LineMediationAdapter.class, lineExtras).build();
				if(adRequest == null){
					return;
				}

				mAdView.loadAd(adRequest);
			}
		});
	}

	public void ShowBannerAd() {
		if(mAdView == null){
			return;
		}

		runOnUiThread(new Runnable() {
			@Override
			public void run(){
				// Checked again on the UI thread because onDestroy may have cleared the field
				// after the runnable was posted.
				if(mAdView == null){
					return;
				}
				mAdView.setVisibility(View.VISIBLE);
			}
		});
	}

	public void HideBannerAd() {
		if(mAdView == null){
			return;
		}

		runOnUiThread(new Runnable() {
			@Override
			public void run(){
				if(mAdView == null){
					return;
				}
				// INVISIBLE keeps the banner's place in the layout, so showing it again does not
				// move other views.
				mAdView.setVisibility(View.INVISIBLE);
			}
		});
	}

	/**
	 * Reads the current visibility, so a show or hide still waiting on the UI thread is not
	 * reflected yet.
	 */
	public boolean IsBannerAdShown(){
		if(mAdView == null){
			return false;
		}

		return mAdView.getVisibility() == View.VISIBLE;
	}

	private RewardedVideoAd rewardedVideoAd = new RewardedVideoAd();


	public void sendEvent(final String eventName, final Map valueMap){
		// The map goes to AppsFlyer unchanged.
		AppsFlyerLib.getInstance().logEvent(getApplicationContext(), eventName, valueMap);
	}

	public void sendPurchaseEvent(final String itemName, final String price, final String currency){
		Map<String, Object> eventValue = new HashMap<String, Object>();
		// Price is sent as the string the caller gives, without parsing.
		eventValue.put("af_revenue", price);
		eventValue.put("af_content_id", itemName);
		eventValue.put("af_currency", currency);
		AppsFlyerLib.getInstance().logEvent(getApplicationContext(), AFInAppEventType.PURCHASE, eventValue);
	}

	public void adjustSendEvent(final String eventToken, Map<String, String> callbackParameters){
		AdjustEvent event = new AdjustEvent(eventToken);

		// Each entry becomes an Adjust callback parameter; a null map throws here before any event
		// is sent.
		for (Map.Entry<String, String> entry : callbackParameters.entrySet()) {
			event.addCallbackParameter(entry.getKey(), entry.getValue());
		}

		Adjust.trackEvent(event);
	}

	public void adjustSendPurchaseEvent(final String itemName, final String price, final String currency){
		// Track a purchase event
		AdjustEvent event = new AdjustEvent("ezdpmk");
		event.addCallbackParameter("aj_currency", currency);
		event.addCallbackParameter("aj_content_id", itemName);
		event.addCallbackParameter("aj_revenue", price);
		event.addCallbackParameter("aj_quantity", "1");
		event.addCallbackParameter("aj_validated", "true");
		// The price must parse as a number: "120" gives 120.0, while text such as a currency
		// symbol throws NumberFormatException before tracking.
		event.setRevenue(Double.parseDouble(price), currency);
		Adjust.trackEvent(event);
	}

	@Override
	protected void hideVirtualButton() {
		// Replaces the base behaviour with fullscreen and stable-layout flags only; the
		// hide-navigation flags are not set.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// use reflection to remove dependence of API level
			try {
				final int flagLayoutFullscreen = Cocos2dxReflectionHelper.<Integer>getConstantValue(View.class, "SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN");
				final int flagFullscreen = Cocos2dxReflectionHelper.<Integer>getConstantValue(View.class, "SYSTEM_UI_FLAG_FULLSCREEN");
				final int flagLayoutStable = Cocos2dxReflectionHelper.<Integer>getConstantValue(View.class, "SYSTEM_UI_FLAG_LAYOUT_STABLE");

				// OR-ing the three flags lets a single call apply them all.
				int flags = flagLayoutFullscreen | flagFullscreen | flagLayoutStable;
				Cocos2dxReflectionHelper.<Void>invokeInstanceMethod(getWindow().getDecorView(), "setSystemUiVisibility", new Class[]{Integer.TYPE}, new Object[]{flags});
			} catch (NullPointerException e) {
				Log.e(TAG, "hideVirtualButton", e);
			}

		}
	}

	public void InitializeBillingClient(){
		runOnUiThread(new Runnable(){
			@Override
			public void run(){
				// The connection result is only logged; later billing calls reconnect through
				// runWithServiceConnectionIfNeeded when the client is not ready.
				mBillingClient.startConnection(new BillingClientStateListener(){
					@Override
					public void onBillingSetupFinished(final BillingResult billing_result){
						int response_code = billing_result.getResponseCode();
						if(response_code == BillingClient.BillingResponseCode.OK){
							Log.d(TAG,"onBillingSetupFinished");
						}
					}

					@Override
					public void onBillingServiceDisconnected(){
						Log.d(TAG,"onBillingServiceDisconnected");
					}
				});
			}
		});
	}

	/**
	 * Holds the last successful or OK-but-null query result; GetQueryProduct reads it.
	 */
	public List<SkuDetails> sku_details;
	public enum QueryProductsState{kNone, kWaitToFinish, kFinished}
	/**
	 * Moves to kWaitToFinish when a query is sent and to kFinished when it returns or the
	 * connection fails.
	 */
	public volatile QueryProductsState query_products_state = QueryProductsState.kNone;
	private BillingClient mBillingClient;

	/**
	 * Receives null when the service cannot be connected or the query returns no list.
	 */
	public native void QueryProductsFinished(List<SkuDetails> sku_details);

	// Runs executeOnSuccess on the UI thread once the billing client is connected,
	// or executeOnFailure if the connection could not be set up
	private void runWithServiceConnectionIfNeeded(final Runnable executeOnSuccess, final Runnable executeOnFailure){
		// Both paths deliver the task through runOnUiThread, so billing calls and callbacks to
		// native code start from the UI thread.
		if(mBillingClient.isReady()){
			if(executeOnSuccess != null){
				runOnUiThread(executeOnSuccess);
			}
		}else{
			// Connect to the billing service
			mBillingClient.startConnection(new BillingClientStateListener(){
				@Override
				public void onBillingSetupFinished(final BillingResult billing_result){
					int response_code = billing_result.getResponseCode();
					if(response_code == BillingClient.BillingResponseCode.OK){
						// Connected: run the success task
						if(executeOnSuccess != null) {
							runOnUiThread(executeOnSuccess);
						}
					}else{
						// Connection failed: run the failure task
						if(executeOnFailure != null){
							runOnUiThread(executeOnFailure);
						}
					}
				}

				@Override
				public void onBillingServiceDisconnected(){}
			});
		}
	}

	public void RequestToQueryProducts(final ArrayList<String> product_ids){
		runWithServiceConnectionIfNeeded(
			new Runnable() {
				@Override
				public void run() {
					SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
					params.setSkusList(product_ids).setType(BillingClient.SkuType.INAPP);

					// Set before the async query so a poll made in the meantime sees the query as
					// pending.
					query_products_state = QueryProductsState.kWaitToFinish;
					mBillingClient.querySkuDetailsAsync(params.build(),
						new SkuDetailsResponseListener() {
							@Override
							public void onSkuDetailsResponse(BillingResult billing_result,	List<SkuDetails> sku_details_list) {
								int responseCode = billing_result.getResponseCode();

								if(responseCode == BillingClient.BillingResponseCode.OK && sku_details_list != null) {
									for(SkuDetails sku_detail : sku_details_list){
										sku_detail.getTitle();
										sku_detail.getSku();
										sku_detail.getPrice();
									}
								}else{
									Log.d(TAG, "onSkuDetailsResponse NG: " + String.valueOf(responseCode));
								}

								// Keep the list for GetQueryProduct
								sku_details = sku_details_list;

								query_products_state = QueryProductsState.kFinished;

								// The products can now be bought
								QueryProductsFinished(sku_details_list);
						}
					});
				}
			},	new Runnable() {// Connection failed: report it
				@Override
				public void run() {
					// The connection-failure path leaves the earlier product list in sku_details
					// untouched.
					query_products_state = QueryProductsState.kFinished;
					QueryProductsFinished(null);
				}
			}
		);
	}

	public void RequestBilling(final String product_id){
		runWithServiceConnectionIfNeeded(
			new Runnable() {
				@Override
				public void run() {
					// Looks the product up again instead of reusing sku_details, so a purchase
					// works even without a prior product query.
					SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
					ArrayList<String> skuList = new ArrayList<>();
					skuList.add(product_id);
					params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

					mBillingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
						@Override
						public void onSkuDetailsResponse(BillingResult billing_result,	List<SkuDetails> sku_details_list) {
							int responseCode = billing_result.getResponseCode();
							if(responseCode == BillingClient.BillingResponseCode.OK && sku_details_list != null && !sku_details_list.isEmpty()) {
								BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(sku_details_list.get(0)).build();
								// A launched flow reports its outcome later through
								// onPurchasesUpdated; only a failed launch is reported here.
								BillingResult flow_result = mBillingClient.launchBillingFlow(AppActivity.this, billingFlowParams);
								if(flow_result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
									BuyProductFinished(flow_result.getResponseCode(), product_id, "", "");
								}
							}else{
								Log.d(TAG,"onSkuDetailsResponse NG: "+String.valueOf(responseCode));

								// An OK answer without the product means the store does not sell it.
								BuyProductFinished(responseCode == BillingClient.BillingResponseCode.OK ? BillingClient.BillingResponseCode.ITEM_UNAVAILABLE : responseCode, product_id, "", "");
							}
						}
					});
				}
			},
			new Runnable() {
				@Override
				public void run() {
					// A failed connection carries no response code of its own, so the generic
					// ERROR code is reported.
					int response_code = BillingClient.BillingResponseCode.ERROR;
					Log.d(TAG,"onSkuDetailsResponse NG: "+String.valueOf(response_code));
					BuyProductFinished(response_code, product_id, "", "");
				}
			}
		);
	}
	
	/**
	 * Acknowledges every purchased but unacknowledged in-app item, catching purchases whose
	 * acknowledgement never completed; nothing goes to native code either way.
	 */
	public void AcknowledgePurchases(){
		runWithServiceConnectionIfNeeded(
			new Runnable(){
				@Override
				public void run(){
					mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.SkuType.INAPP).build(), new PurchasesResponseListener(){
						@Override
						public void onQueryPurchasesResponse(@NonNull BillingResult billing_result, @NonNull List<Purchase> purchases){
							final int responseCode = billing_result.getResponseCode();

							if(responseCode == BillingClient.BillingResponseCode.OK && purchases != null){
								for(Purchase purchase:purchases){
									if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
										if(!purchase.isAcknowledged()){
											AcknowledgePurchaseParams acknowledge_purchase_params =	AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
											mBillingClient.acknowledgePurchase(acknowledge_purchase_params, AppActivity.this);
										}
									}
								}
							}
						}
					});
				}
			},
			new Runnable(){
				@Override
				public void run(){}
			}
		);
	}

	public void RequestPurchasedProducts(){

	}

	/**
	 * product_ids is null whenever the query or the connection fails.
	 */
	public native void RestoreProductsFinished(int response_code, List<String> product_ids);
	public void RestorePurchasedProducts(){
		runWithServiceConnectionIfNeeded(
			new Runnable() {
				@Override
				public void run() {
					mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.SkuType.INAPP).build(), new PurchasesResponseListener(){
						@Override
						public void onQueryPurchasesResponse(@NonNull BillingResult billing_result, @NonNull List<Purchase> purchases) {
							int responseCode = billing_result.getResponseCode();

							// If the query succeeded, pass on the ids
							if(responseCode == BillingClient.BillingResponseCode.OK) {
								if(purchases != null) {
									List<String> product_ids = new ArrayList<>();

									for(Purchase purchase : purchases){
										// Flattens all SKUs of all owned purchases without
										// filtering by purchase state: purchases with [a] and [b,
										// c] give [a, b, c].
										product_ids.addAll(purchase.getSkus());
									}

									RestoreProductsFinished(responseCode, product_ids);
								}
							}else{
								RestoreProductsFinished(responseCode, null);
							}
						}
					});
				}
			},
			new Runnable() {
				@Override
				public void run() {
					// Connection failure uses the generic ERROR code with no ids.
					RestoreProductsFinished(BillingClient.BillingResponseCode.ERROR, null);
				}
			}
		);
	}

	public int GetQueryProductsState(){
		// Native code gets the enum position: kNone is 0, kWaitToFinish 1 and kFinished 2.
		return query_products_state.ordinal();
	}

	public SkuDetails GetQueryProduct(String product_id){
		// Linear search over the last query result, returning null when the id is absent or no
		// query has stored a list.
		if(sku_details == null){
			return null;
		}
		for(SkuDetails sku_detail : sku_details){
			// Calls equals on product_id, so a null id throws once the list has entries.
			if(product_id.equals(sku_detail.getSku())){
				return sku_detail;
			}
		}

		return null;
	}

	public boolean isConnected() {
		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// False when there is no active network at all.
		return networkInfo != null && networkInfo.isConnected();
	}

	public void OpenMailer(final String subject, final String text){
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SENDTO);
		// A bare mailto URI leaves the recipient empty, so only mail apps answer; startActivity
		// throws ActivityNotFoundException when none is installed.
		intent.setData(Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		startActivity(intent);
	}

	/**
	 * The notification id is also the request code, so one id always maps to the same
	 * PendingIntent and FLAG_UPDATE_CURRENT replaces its message.
	 */
	private static PendingIntent getPendingIntent(final String message, final int id){
		AppActivity app_activity = getAppActivity();
		Intent bootIntent = new Intent(app_activity.getApplicationContext(), LocalNotificationReceiver.class);
		bootIntent.putExtra("notification_id", id);
		bootIntent.putExtra("message", message);
		// Intent matching ignores extras, which lets cancelLocalNotification build an equal
		// PendingIntent with a null message.
		return PendingIntent.getBroadcast(app_activity, id, bootIntent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_MUTABLE);
	}

	public static void setLocalNotification(final int notification_id, final int year, final int month, final int day, final int hour, final int minute, final String message){
		final AppActivity app_activity = getAppActivity();

		final PendingIntent pending_intent = getPendingIntent(message, notification_id);
		final Calendar calendar = Calendar.getInstance();
		// The caller passes a 1-based month and Calendar counts from 0: month 3 becomes index 2,
		// which is March.
		calendar.set(year, month-1, day, hour, minute);
		final AlarmManager alarm_manager = (AlarmManager)(app_activity.getSystemService(ALARM_SERVICE));
		// RTC_WAKEUP uses wall-clock time and wakes the device; an alarm already set with the same
		// id's PendingIntent is replaced.
		alarm_manager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pending_intent);
	}

	public static void cancelLocalNotification(final int notification_id){
		final AppActivity app_activity = getAppActivity();

		final PendingIntent pending_intent = getPendingIntent(null, notification_id);
		final AlarmManager alarm_manager = (AlarmManager)(app_activity.getSystemService(ALARM_SERVICE));
		// Removes any alarm whose PendingIntent matches this id, whatever message it carried.
		alarm_manager.cancel(pending_intent);
	}

	public void Test(){

	}
}
