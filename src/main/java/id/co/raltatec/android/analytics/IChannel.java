/*
 * Contract each analytics destination implements: lifecycle hooks taking a Context, four log
 * overloads combining an event name with an optional summed value and Bundle, and flush.
 */
package id.co.raltatec.android.analytics;

import android.content.Context;
import android.os.Bundle;

public interface IChannel {
	public void activate(Context context);
	public void deactivate(Context context);

	public void log(Context context, String event);
	public void log(Context context, String event, Bundle params);
	public void log(Context context, String event, double valueToSum);
	public void log(Context context, String event, double valueToSum, Bundle params);
	public void flush();
}
