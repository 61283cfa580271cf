/*
 * Builds EventLogger instances and attaches the analytics channels selected by a bit mask. The
 * three-argument newLogger starts from the plain logger made by the one-argument form. It then
 * tests each flag in a fixed order: Facebook, AppsFlyer, Mainspring, Google, Flurry, MAT,
 * ValuePotion. For each flag that is set, it constructs the matching IChannel from the shared
 * context and init Bundle and registers it under its flag value. A channel whose constructor
 * throws is logged and skipped, so the others still load, and the returned logger may hold fewer
 * channels than requested, or none.
 */
package id.co.raltatec.android.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import id.co.raltatec.android.analytics.appsflyer.AppsFlyerLogChannel;
import id.co.raltatec.android.analytics.facebook.FacebookLogChannel;
import id.co.raltatec.android.analytics.flurry.FlurryAnalyticsLogChannel;
import id.co.raltatec.android.analytics.google.GAnalyticsLogChannel;
import id.co.raltatec.android.analytics.mat.MATLogChannel;
import id.co.raltatec.android.analytics.unified.UnifiedLogChannel;
import id.co.raltatec.android.analytics.valuepotion.ValuePotionLogChannel;

public class EventLoggerFactory {
	private final static String TAG = "EventLoggerFactory";
	
	/**
	 * Each channel flag is a distinct single bit, so callers combine them with bitwise OR; for
	 * example FACEBOOK | GOOGLE is 0x01 | 0x08 = 0x09.
	 */
	public static final int EVENT_LOG_CHANNEL_NONE = 0x00000000;
	public static final int EVENT_LOG_CHANNEL_FACEBOOK = 0x00000001;
	public static final int EVENT_LOG_CHANNEL_APPSFLYER = 0x00000002;
	public static final int EVENT_LOG_CHANNEL_MAINSPRING = 0x00000004;
	public static final int EVENT_LOG_CHANNEL_GOOGLE = 0x00000008;
	public static final int EVENT_LOG_CHANNEL_FLURRY = 0x00000010;
	public static final int EVENT_LOG_CHANNEL_MAT = 0x00000020;
	public static final int EVENT_LOG_CHANNEL_PARTY = 0x00000040;
	public static final int EVENT_LOG_CHANNEL_VALUEPOTION = 0x00000080;
	
	/**
	 * All 31 non-sign bits are set, so every single-bit flag test in newLogger passes.
	 */
	public static final int EVENT_LOG_CHANNEL_ALL = 0x7FFFFFFF;
	
	/**
	 * Returns a logger with no channels added here; the overload below builds on it.
	 */
	public static EventLogger newLogger(Context appContext) {
		return new EventLogger(appContext);
	}
	
	/**
	 * A mask of EVENT_LOG_CHANNEL_NONE (0) matches no flag and returns the bare logger; with
	 * channels = 0x09, only the Facebook and GoogleAnalytics branches run.
	 */
	public static EventLogger newLogger(Context appContext, Bundle initContext, int channels) {
		EventLogger logger = newLogger(appContext);
		
		// Masking and then comparing with the flag isolates that one bit, so other bits in
		// channels do not affect this test.
		if ((channels & EVENT_LOG_CHANNEL_FACEBOOK) == EVENT_LOG_CHANNEL_FACEBOOK) {
			// The try covers both construction and registration, so a bad configuration for one
			// provider does not stop the remaining ones.
			try {
				Log.d(TAG, "Initializing Facebook log channel...");
				IChannel channel = new FacebookLogChannel(appContext, initContext);
				// The flag value doubles as the channel's key in the logger.
				logger.addChannel(EVENT_LOG_CHANNEL_FACEBOOK, channel);
			}
			catch (Exception e) {
				Log.e(TAG, "Failed to initialize Facebook log channel.", e);
			}
		}
		
		if ((channels & EVENT_LOG_CHANNEL_APPSFLYER) == EVENT_LOG_CHANNEL_APPSFLYER) {
			try {
				Log.d(TAG, "Initializing AppsFlyer log channel...");
				IChannel channel = new AppsFlyerLogChannel(appContext, initContext);
				logger.addChannel(EVENT_LOG_CHANNEL_APPSFLYER, channel);
			}
			catch (Exception e) {
				Log.e(TAG, "Failed to initialize AppsFlyer log channel.", e);
			}
		}
		
		if ((channels & EVENT_LOG_CHANNEL_MAINSPRING) == EVENT_LOG_CHANNEL_MAINSPRING) {
			try {
				Log.d(TAG, "Initializing Mainspring log channel...");
				// The Mainspring flag is served by UnifiedLogChannel.
				IChannel channel = new UnifiedLogChannel(appContext, initContext);
				logger.addChannel(EVENT_LOG_CHANNEL_MAINSPRING, channel);
			}
			catch (Exception e) {
				Log.e(TAG, "Failed to initialize Mainspring log channel.", e);
			}
		}
		
		if ((channels & EVENT_LOG_CHANNEL_GOOGLE) == EVENT_LOG_CHANNEL_GOOGLE) {
			try {
				Log.d(TAG, "Initializing GoogleAnalytics log channel...");
				IChannel channel = new GAnalyticsLogChannel(appContext, initContext);
				logger.addChannel(EVENT_LOG_CHANNEL_GOOGLE, channel);
			}
			catch (Exception e) {
				Log.e(TAG, "Failed to initialize GoogleAnalytics log channel.", e);
			}
		}
		
		if ((channels & EVENT_LOG_CHANNEL_FLURRY) == EVENT_LOG_CHANNEL_FLURRY) {
			try {
				Log.d(TAG, "Initializing Flurry log channel...");
				IChannel channel = new FlurryAnalyticsLogChannel(appContext, initContext);
				logger.addChannel(EVENT_LOG_CHANNEL_FLURRY, channel);
			}
			catch (Exception e) {
				Log.e(TAG, "Failed to initialize Flurry log channel.", e);
			}
		}
		
		if ((channels & EVENT_LOG_CHANNEL_MAT) == EVENT_LOG_CHANNEL_MAT) {
			try {
				Log.d(TAG, "Initializing MAT log channel...");
				IChannel channel = new MATLogChannel(appContext, initContext);
				logger.addChannel(EVENT_LOG_CHANNEL_MAT, channel);
			}
			catch (Exception e) {
				Log.e(TAG, "Failed to initialize MAT log channel.", e);
			}
		}
		
		if ((channels & EVENT_LOG_CHANNEL_VALUEPOTION) == EVENT_LOG_CHANNEL_VALUEPOTION) {
			try {
				Log.d(TAG, "Initializing ValuePotion log channel...");
				IChannel channel = new ValuePotionLogChannel(appContext, initContext);
				logger.addChannel(EVENT_LOG_CHANNEL_VALUEPOTION, channel);
			}
			catch (Exception e) {
				Log.e(TAG, "Failed to initialize ValuePotion log channel.", e);
			}
		}	
		
		// Reports how many channels actually registered, which is lower than the number of bits
		// set when a constructor failed.
		Log.d(TAG, String.format("Initialized %d log channels.", logger.getNumChannels()));
		
		return logger;
	}
}
