package id.co.raltatec.android.notification;

/**
 * Observer of the interstitial ads that {@link JInterstitialAds} opens.
 */
public interface MInterstitialAdsListener {

	/** The ad for the placement has opened. */
	public void onOpened(String aPlacement);

	/** The ad for the placement could not be opened. */
	public void onFailed(String aPlacement, String aErrorMsg);

	/** The ad for the placement has closed. */
	public void onClosed(String aPlacement);
}
