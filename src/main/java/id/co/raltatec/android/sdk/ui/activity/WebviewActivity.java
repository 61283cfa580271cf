package id.co.raltatec.android.sdk.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import id.co.raltatec.android.sdk.common.ViewUtil;

import java.util.Arrays;

/**
 * External webview activity that loads [mUrl] with a GET or POST request.
 */
public class WebviewActivity extends BaseActivity {

	// --------------------------------------------
	// / [[ Private Member Variables ]]
	private static final String KTag = "WebviewActivity";
	/**
	 * Resource ids are resolved once, when the class loads, from the names given here.
	 */
	private static final int KLayoutResId = ViewUtil.getLayoutId("topup_other");
	private static final int KWebViewResId = ViewUtil.getId("wvTopupOther");
	private static final int lblLaunchError = ViewUtil
			.getStringId("mg_topup_external_error");

	// HTTP methods accepted in the intent extra
	private static final int KHttpGet = 1;
	private static final int KHttpPost = 2;

	private WebView mWebView;
	private String mUrl;
	private byte[] mPostData;
	private boolean mValidUrl = false;
	/**
	 * Starts true so the first onResume always loads. onResume clears it, so later loads happen
	 * only for a new URL, changed POST data or a restored true flag.
	 */
	private boolean mReload = true;
	private int mHttpMethod = KHttpGet;

	// --------------------------------------------
	// / [[ BaseActivity method overrides ]]
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void onCreate(Bundle aBundle) {
		super.onCreate(aBundle);

		Log.d(KTag, "onCreate");

		setContentView(KLayoutResId);

		// Get web view instance
		mWebView = (WebView) findViewById(KWebViewResId);
		if (mWebView != null) {
			mWebView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Force to load all requests in WebView
					view.loadUrl(url);

					// Indicates that we handle this URL so we do NOT have to
					// pass over to external app.
					return true;
				}
			});

			// Adjust settings
			WebSettings settings = mWebView.getSettings();
			settings.setJavaScriptEnabled(true);
			settings.setBuiltInZoomControls(true);
			settings.setSupportZoom(true);

			// Get activity intent
			Intent intent = getIntent();
			if (intent != null) {
				// Get ENABLE CACHE
				boolean enableCache = intent.getBooleanExtra(
						"id.co.raltatec.android.sdk.webview.enableCache", true);
				// The cache extra defaults to true. Passing false makes every load skip the cache.
				settings.setCacheMode(enableCache ? WebSettings.LOAD_DEFAULT
						: WebSettings.LOAD_NO_CACHE);

				// Get [URL] extra
				String url = intent
						.getStringExtra("id.co.raltatec.android.sdk.webview.url");
				// Any value starting with "http" passes, "https" included. Anything else leaves
				// mValidUrl false and shows the error dialog below.
				if ((url == null) || !url.startsWith("http")) {
					Log.e(KTag, "Web view URL is invalid - " + url);
				} else {
					Log.d(KTag, "Web view URL is valid - " + url);
					mValidUrl = true;

					// Check if URL is changed
					if ((mUrl == null) || (url.compareTo(mUrl) != 0))
						mReload = true;

					// Remember URL
					mUrl = url;
				}

				// Get HTTP method
				int httpMethod = intent.getIntExtra(
						"id.co.raltatec.android.sdk.webview.httpMethod",
						KHttpGet);
				// Unknown or missing method values fall back to GET.
				switch (httpMethod) {
				case KHttpPost:
					break;
				default:
					httpMethod = KHttpGet;
				}
				mHttpMethod = httpMethod;

				// Get POST data
				byte[] postData = intent
						.getByteArrayExtra("id.co.raltatec.android.sdk.webview.data");
				// Arrays.equals treats two nulls as equal, so a missing data extra alone does not
				// force a reload.
				if (!Arrays.equals(postData, mPostData))
					mReload = true;
				mPostData = postData;
			} else {
				Log.e(KTag, "Activity intent is null.");
			}

			// Check if URL loaded
			if (!mValidUrl) {
				// Launch alert dialog
				String message = getString(lblLaunchError);
				displayAlertDialog(AlertType.ERROR, message, true);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		Log.d(KTag, "onResume");

		// Load WebView
		if ((mWebView != null) && mValidUrl && mReload) {
			// Only POST sends mPostData as the body. GET ignores it.
			Log.d(KTag, String.format("Launching webview with %s request to %s...",
					(mHttpMethod == KHttpPost) ? "POST" : "GET", mUrl));
			if (mHttpMethod == KHttpPost)
				mWebView.postUrl(mUrl, mPostData);
			else
				mWebView.loadUrl(mUrl);
		}

		// Reset reload trigger
		mReload = false;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		Log.d(KTag, "onSaveInstanceState - Reload: " + mReload);

		// Put RELOAD trigger
		outState.putBoolean("id.co.raltatec.android.sdk.webview.reload", mReload);

		// To stop overriding web view lifecycle
		if (mWebView != null)
			mWebView.saveState(outState);
	}

	/**
	 * This runs before onResume, so the restored reload flag decides whether onResume loads the
	 * URL again or keeps the page state restored into the WebView.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);

		// Get RELOAD trigger
		mReload = state.getBoolean("id.co.raltatec.android.sdk.webview.reload",
				mReload);

		// To stop overriding web view lifecycle
		if (mWebView != null)
			mWebView.restoreState(state);

		Log.d(KTag, "onRestoreInstanceState- Reload: " + mReload);
	}

}
