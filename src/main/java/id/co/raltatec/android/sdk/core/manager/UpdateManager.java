/*
 * Asks the server whether a newer client build exists and, when one does, lets the user decide
 * through a yes/no dialog. checkForUpdateL queues the request on mHttpManager. OnComplete
 * validates and parses the reply and maps error numbers onto TError. On success it builds the
 * dialog whose buttons decide what reaches the listener, so the listener hears nothing until a
 * button is pressed. mContext must be able to host a Dialog and start an activity.
 */
package id.co.raltatec.android.sdk.core.manager;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.net.http.JHttpResponse;
import id.co.raltatec.android.net.http.JHttpTaskManager;
import id.co.raltatec.android.net.http.MHttpTaskManagerListener;
import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.model.SUpdateInformation;
import id.co.raltatec.android.sdk.core.net.MgSdkRequestFactory;
import id.co.raltatec.android.sdk.core.net.MgSdkResponseParser;
import id.co.raltatec.android.sdk.core.net.response.ClientUpdateCheckResponse;
import id.co.raltatec.android.sdk.resources.R;

import java.nio.channels.NotYetBoundException;

public class UpdateManager implements MHttpTaskManagerListener {

	private static final String KTag = "UpdateManager";
	/**
	 * The resource class that getString searches when it resolves string names at run time.
	 */
	private static final Class<?> mResourceClass = R.class;

	private Context mContext;
	private UpdateManagerListener mUpdateListener;
	private JHttpTaskManager mHttpManager = new JHttpTaskManager(1, this);

	public UpdateManager(Context aContext,
			UpdateManagerListener aListener) {
		mContext = aContext;
		mUpdateListener = aListener;
	}

	public void checkForUpdateL() {
		Log.d(KTag, "checkForUpdateL - start");
		// Without a listener no result could be delivered, so the call fails before the request is
		// sent.
		if (mUpdateListener == null) {
			Log.d(KTag, "checkForUpdateL - mUpdateListener is null");
			
			throw new NotYetBoundException();
		}

		Log.d(KTag, "checkForUpdateL - sending request");
		mHttpManager.SetPckg(0, MgSdkRequestFactory.GetClientUpdateCheckRequestPckg(mContext));
		mHttpManager.Execute(0, true);
	}
	
	/**
	 * Resolves a string resource by name. It returns aName itself when mContext is null or the
	 * lookup throws, so the dialog shows the raw key, such as mg_update_required, instead of
	 * failing.
	 */
	private String getString(String aName) {
		String ret = aName;
		
		try {
			if (mContext != null) {
				int id = ViewUtil.getStringId(mResourceClass, aName);
				
				ret = mContext.getString(id);
			}
		} catch (Exception e) {
			Log.d(KTag, String.format("Encountered error while loading string %s", aName), e);
		}
		
		return ret;
	}

	/**
	 * Uses the same acceptance rule as AuthenticationManager: the response must be non-null, with
	 * a non-negative status and non-null content.
	 */
	protected boolean validateResponse(JHttpResponse aResponse) {
		boolean is_response_valid = false;
		
		if (aResponse == null) {
			Log.d(KTag, "aResponseCode - response is null");
		} else {
			int status_code = aResponse.StatusCode();
			Log.d(KTag, "aResponseCode - status code: " + status_code);
			if (status_code >= 0) {
				if (aResponse.Content() != null) {
					Log.d(KTag, "content: " + new String(aResponse.Content()));
					is_response_valid = true;
				}
			}
		}		
		
		return is_response_valid;
	}
	
	// Implementations of MHttpTaskManagerListener
	@Override
	public void OnComplete(JHttpTaskManager aManager, int aIndex,
			JHttpResponse aResponse) {
		Log.d(KTag, "OnComplete - start");
		
		boolean is_response_valid = validateResponse(aResponse);
		
		if (!is_response_valid) {
			mUpdateListener.onUpdateInformationReceived(TError.KErrBadDescriptor, null);
		} else {
			Log.d(KTag, "Parsing the message");
			ClientUpdateCheckResponse cucResponse = MgSdkResponseParser
					.ToClientUpdateCheckResponse(aResponse.Content());
			if (cucResponse == null) {
				mUpdateListener.onUpdateInformationReceived(TError.KErrBadDescriptor, null);		
			} else {
				Log.d(KTag, "Getting the error");
				int err = cucResponse.getError();
				// KErrNotFound, KErrUnknown and KErrAlreadyExists pass through unchanged. Any
				// other non-zero number is reported as KErrGeneral, and every error case sends
				// null info.
				if (err != TError.KErrNone.Number()) {
					if (err == TError.KErrNotFound.Number()) {
						mUpdateListener.onUpdateInformationReceived(TError.KErrNotFound, null);
					} else if (err == TError.KErrUnknown.Number()) {
						mUpdateListener.onUpdateInformationReceived(TError.KErrUnknown, null);
					} else if (err == TError.KErrAlreadyExists.Number()) {
						mUpdateListener.onUpdateInformationReceived(TError.KErrAlreadyExists, null);
					} else {
						mUpdateListener.onUpdateInformationReceived(TError.KErrGeneral, null);						
					}
				} else {
					Log.d(KTag, "MHttpTaskManagerListener::OnComplete - error: "	+ cucResponse.getError());
					Log.d(KTag, "MHttpTaskManagerListener::OnComplete - message: " + cucResponse.getMessage());
					
					final SUpdateInformation info = cucResponse.getInfo();
					// A success reply without update information is reported as KErrCorrupt, and
					// no dialog is shown.
					if (info == null) {
						mUpdateListener.onUpdateInformationReceived(TError.KErrCorrupt, null);
						return;
					}
					
					// Layout and view IDs are looked up by name at run time. The layout must
					// contain btnOk, btnCancel and txtLabel, or the view calls below fail.
					int lpYesNoDialogId = ViewUtil.getLayoutId("popup_raltatec_yes_no");
					int lpButtonOkId = ViewUtil.getId("btnOk");
					int lpButtonCancelId = ViewUtil.getId("btnCancel");
					int lpLabelStatusId = ViewUtil.getId("txtLabel");
					
					Dialog popupDialog = new Dialog(mContext);
					popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					popupDialog.setContentView(lpYesNoDialogId);
					popupDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
					
					Button popupButtonOk = (Button) popupDialog.findViewById(lpButtonOkId);
					Button popupButtonCancel = (Button) popupDialog.findViewById(lpButtonCancelId);
					TextView popupLabelStatus = (TextView) popupDialog.findViewById(lpLabelStatusId);
					// Only the label text differs between a required and an optional update; both
					// cases offer the same two buttons.
					if (info.isRequired()) {
						popupLabelStatus.setText(getString("mg_update_required"));
					} else {
						popupLabelStatus.setText(getString("mg_update_available"));
					}
					
					// Accepting dismisses the dialog, opens the URL from info with ACTION_VIEW,
					// and then reports KErrNone with info.
					popupButtonOk.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							popupDialog.dismiss();					
							
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setData(Uri.parse(info.getUrl()));
							mContext.startActivity(i);
							
							mUpdateListener.onUpdateInformationReceived(TError.KErrNone, info);
						}
					});
					
					// Declining reports KErrCancel but still passes info, so the caller can check
					// isRequired on the update that was skipped.
					popupButtonCancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							popupDialog.dismiss();
							
							mUpdateListener.onUpdateInformationReceived(TError.KErrCancel, info);
						}
					});
					
					// Touching outside dismisses the dialog without pressing either button, and no
					// listener is set for that case, so mUpdateListener gets no callback then.
					popupDialog.setCanceledOnTouchOutside(true);
					popupDialog.show();
				}
			}
		}
	}

	/**
	 * Cancellation of the request is not reported to mUpdateListener.
	 */
	@Override
	public void OnCancelled(JHttpTaskManager aManager, int aIndex) {
	}

	@Override
	public void OnProgress(JHttpTaskManager aManager, int aIndex,
			double aPercentage) {
		Log.d(KTag, "OnProgress - aPercentage: " + aPercentage);
	}

}
