/*
 * Shows a form that either registers a new platform account or, when launched with the
 * update-credentials extra, updates the credentials of the stored account. The mode comes from the
 * intent, is kept across recreation, and decides the title, button text, request type and back
 * handling. The register button checks the fields, shows the connecting dialog (which disables the
 * button) and runs a registration request in slot 0 or an update request in slot 1. OnComplete
 * parses the matching response, maps error codes to status messages, and on success saves the
 * member and finishes with RESULT_OK and a login result intent.
 */
package id.co.raltatec.android.sdk.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.net.http.JHttpResponse;
import id.co.raltatec.android.net.http.JHttpTaskManager;
import id.co.raltatec.android.net.http.MHttpTaskManagerListener;
import id.co.raltatec.android.sdk.RaltatecAndroidSdk;
import id.co.raltatec.android.sdk.common.Constants;
import id.co.raltatec.android.sdk.common.MgSdkIntentFactory;
import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.model.SMember;
import id.co.raltatec.android.sdk.core.net.MgSdkRequestFactory;
import id.co.raltatec.android.sdk.core.net.MgSdkResponseParser;
import id.co.raltatec.android.sdk.core.net.response.AuthenticationResponse;
import id.co.raltatec.android.sdk.core.net.response.MgRegistrationResponse;
import id.co.raltatec.android.sdk.ui.common.ConfirmDialog;

public class RaltatecRegistrationActivity extends BaseActivity
		implements 
		MHttpTaskManagerListener
{
	private static final String KTag="RaltatecRegistrationActivity";

	JHttpTaskManager mHttpManager;
	
	private final int mRegistrationActivityLayoutId = ViewUtil.getLayoutId("activity_register");
	private final int mButtonRegisterId=ViewUtil.getId("btnRegister");
	private final int mEditUsernameId=ViewUtil.getId("edtUsername");
	private final int mEditPasswordId=ViewUtil.getId("edtPassword");
	private final int mEditPasswordConfId=ViewUtil.getId("edtPasswordConf");
	private final int mEditEmailId=ViewUtil.getId("edtEmail");
	private final int mTvTitleId=ViewUtil.getId("tvTitle");
	private final int mLblRegisterAccountId = ViewUtil.getStringId("label_register_mg_account");
	private final int mLblUpdateVerifyId = ViewUtil.getStringId("label_update_verify");
	private final int mActionUpdateId = ViewUtil.getStringId("action_update");
	private final int mCancelUpdateVerifyId = ViewUtil.getStringId("mg_cancel_update_credentials");
	private Button mBtnRegister;
	private EditText mEdtUsername = null;
	private EditText mEdtPassword = null;
	private EditText mEdtPasswordConf = null;
	private EditText mEdtEmail = null;
	private TextView mTvTitle = null;
	/**
	 * The value is read from the intent extras in onCreate and saved and restored through the
	 * instance state bundle.
	 */
	private Boolean mUpdateCredentialsMode = false;
	/**
	 * The value starts at the login request code and is replaced only when the intent carries the
	 * request code extra.
	 */
	private int mRequestCode = Constants.KMgLoginRequestCode;
	
	@Override
	protected void onCreate( Bundle savedInstanceState ){
		super.onCreate( savedInstanceState );
		
		Log.d(KTag, "onCreate - created");
		// Slot 0 is registration and slot 1 is credentials update; the else branch in OnComplete
		// treats every non-zero index as an update.
		mHttpManager = new JHttpTaskManager( 2, this );
		setContentView( mRegistrationActivityLayoutId );
		
		mBtnRegister=(Button)findViewById(mButtonRegisterId); 
		mEdtUsername = (EditText)findViewById(mEditUsernameId);
		mEdtPassword = (EditText)findViewById(mEditPasswordId);
		mEdtPasswordConf = (EditText)findViewById(mEditPasswordConfId);
		mEdtEmail = (EditText)findViewById(mEditEmailId);
		mTvTitle = (TextView)findViewById(mTvTitleId);

		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// Each extra overrides its default only when the key is present, so a launch with
				// no extras stays in registration mode.
				if (bundle.containsKey("id.co.raltatec.android.sdk.registration.updateCredentialsMode")) {
					mUpdateCredentialsMode = bundle.getBoolean("id.co.raltatec.android.sdk.registration.updateCredentialsMode");
				}
				if (bundle.containsKey("id.co.raltatec.android.sdk.requestCode")) {
					mRequestCode = bundle.getInt("id.co.raltatec.android.sdk.requestCode");
				}
			}
		}

		// In update mode the username is fixed to the last saved one and cannot be edited, so only
		// the password and email are entered by the user.
		if (mUpdateCredentialsMode) {
			String username = mPrefsManager.loadLastUsername();
			mEdtUsername.setText(username);
			mEdtUsername.setFocusable(false);
			mEdtUsername.setEnabled(false);
			// getString with a format argument already inserts the upper-cased platform name, and
			// String.format then receives that finished text.
			mTvTitle.setText(String.format(getString(mLblUpdateVerifyId, getPlatform().getName().toUpperCase())));
			mBtnRegister.setText(getString(mActionUpdateId));
		} else {
			mTvTitle.setText(String.format(getString(mLblRegisterAccountId, getPlatform().getName().toUpperCase())));
		}

		mBtnRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String uname=mEdtUsername.getText().toString();
					
				String pwd=mEdtPassword.getText().toString();

				String pwdConf=mEdtPasswordConf.getText().toString();
				
				String email=mEdtEmail.getText().toString();
				// The checks run in order and the first failure decides the message. For example,
				// an empty email gives "all fields required", not "email not valid", and a
				// password mismatch is reported only after the email format passes.
				if((uname.isEmpty()) || 
				   (pwd.isEmpty()) ||
				   (pwdConf.isEmpty()) ||
				   (email.isEmpty()))
				{
					showStatusDialog(getString(lblAllFieldsRequired),false);
				}else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()){
					showStatusDialog(getString(lblEmailIsNotValid), false);
				} else if (pwd.compareTo(pwdConf) != 0) {
					showStatusDialog(getString(lblPasswordDoNotMatch), false);
				} else{
					showConnectingToPlatformDialog(true);

					if (mUpdateCredentialsMode) {
						updateCredentials(uname, pwd, email);
					} else {
						register(uname,pwd,email);
					}

				}
			}
		});	
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		bundle.putBoolean("id.co.raltatec.android.sdk.registration.updateCredentialsMode", mUpdateCredentialsMode);
	}

	@Override
	protected void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);
		// This runs after onCreate, so a restored value replaces the one read from the intent; if
		// the key is missing, getBoolean gives false.
		mUpdateCredentialsMode = bundle.getBoolean("id.co.raltatec.android.sdk.registration.updateCredentialsMode");
	}
	
	private void register(String aUsername, 
					 	  String aPassword,
					 	  String aEmail){
		mHttpManager.SetPckg( 0, MgSdkRequestFactory.GetRegistrationRequestPckg(this, aUsername, aPassword, aEmail));
		mHttpManager.Execute( 0, true );
	}

	private void updateCredentials(String aUsername,
						 	  String aPassword,
						 	  String aEmail){
		// The update request is sent together with the token stored in preferences, so it depends
		// on an earlier login having saved one.
		String token = mPrefsManager.loadMgToken();
		mHttpManager.SetPckg( 1, MgSdkRequestFactory.GetUpdateCredentialsRequestPckg(this, aUsername, aPassword, aEmail, token));
		mHttpManager.Execute( 1, true );
	}
	
	@Override
	public void OnComplete( JHttpTaskManager aManager, int aIndex, JHttpResponse aResponse ) {
		Log.d(KTag, "OnComplete");
		boolean valid = validateResponse(aResponse);
		// An invalid response only hides the loading dialog and re-enables the button; no parsing
		// happens.
		if(!valid){
			hideLoadingDialog();
		}else if (aIndex == 0) {
			MgRegistrationResponse regResponse = MgSdkResponseParser.ToRegistrationResponse(aResponse.Content());
			if (regResponse == null) {
				// the response is empty or invalid
				Log.d(KTag, "regResponse==null");
				hideLoadingDialog();
				showStatusDialog(getString(lblCantReadMessage), false);
				return;
			}
			Log.d(KTag, "MHttpTaskManagerListener::OnComplete - error: " + regResponse.getError());
			Log.d(KTag, "MHttpTaskManagerListener::OnComplete - message: " + regResponse.getMessage());

			int err = regResponse.getError();

			// Known codes map to specific messages, and any other non-zero code falls through to
			// the generic message.
			if (err != TError.KErrNone.Number()) {
				hideLoadingDialog();
				// -40, -50, -51 and -52 are server error codes for credential validation
				if (err == TError.KErrAlreadyExists.Number()) {
					showStatusDialog(getString(lblUsernameAlreadyExist), false);
				}
				else if (err == TError.KErrAccessDenied.Number()) {
					showStatusDialog(getString(msgWrongUsernameOrPassword), false);
				} else if (err == TError.KErrUnknown.Number()) {
					showStatusDialog(getString(msgErrorServer), false);
				} else if (err == -40) {
					showStatusDialog(getString(lblUsernameOrPasswordTooLong), false);
				} else if (err == -50) {
					showStatusDialog(getString(lblUsernameOrPasswordTooShort), false);
				} else if (err == -51) {
					showStatusDialog(getString(lblUsernameOrPasswordNotAllowed), false);
				} else if (err == -52) {
					showStatusDialog(getString(msgEmailAlreadyUsed), false);
				} else {
					showStatusDialog(getString(msgUnknownProblem), false);
				}
				return;
			}
			SMember m = regResponse.getMember();
			// A successful code without a member is still treated as a failure, because nothing
			// can be saved.
			if(m == null){
				Log.d(KTag, "member==null");
				hideLoadingDialog();
				showStatusDialog(getString(lblCantSaveLoginStatus), false);
				return;
			}

			// The member is marked as not a temporary guest before saving, so later logins can
			// prefill this username.
			m.setIsTemporaryGuest(false);

			Log.d(KTag, "MHttpTaskManagerListener::OnComplete - member.id: " + m.getId());
			Log.d(KTag, "MHttpTaskManagerListener::OnComplete - member.token received");

			// Registration saves with the flag set to true, while the update path below passes
			// false.
			saveMemberToPreferences(m, true);
			hideLoadingDialog();
			RaltatecAndroidSdk.getInstance(this).events().onRegistration("Platform");
			Intent i = MgSdkIntentFactory.GetLoginResultIntent(m);
			setResult(RESULT_OK, i);
			finish();
		} else {
			// Every non-zero slot index lands here and is parsed as an authentication response.
			AuthenticationResponse authResponse = MgSdkResponseParser.ToAuthenticationResponse(aResponse.Content());
			if(authResponse == null)
			{
				// the response is empty or invalid
				Log.d(KTag, "The credentials update response is null or invalid.");
				hideLoadingDialog();
				showStatusDialog(getString(lblCantReadMessage), false);
				return;
			}else{
				Log.d(KTag, "MHttpTaskManagerListener::OnComplete - error: " + authResponse.getError());
				Log.d(KTag, "MHttpTaskManagerListener::OnComplete - message: " + authResponse.getMessage());

				int err = authResponse.getError();
				// This maps error codes to the same messages as the registration branch.
				if(err != TError.KErrNone.Number()){
					hideLoadingDialog();
					if (err == TError.KErrAlreadyExists.Number()) {
						showStatusDialog(getString(lblUsernameAlreadyExist), false);
					} else if (err == TError.KErrAccessDenied.Number()) {
						showStatusDialog(getString(msgWrongUsernameOrPassword), false);
					} else if (err == TError.KErrUnknown.Number()) {
						showStatusDialog(getString(msgErrorServer), false);
					} else if (err == -40) {
						showStatusDialog(getString(lblUsernameOrPasswordTooLong), false);
					} else if (err == -50) {
						showStatusDialog(getString(lblUsernameOrPasswordTooShort), false);
					} else if (err == -51) {
						showStatusDialog(getString(lblUsernameOrPasswordNotAllowed), false);
					} else if (err == -52) {
						showStatusDialog(getString(msgEmailAlreadyUsed), false);
					} else {
						showStatusDialog(getString(msgUnknownProblem), false);
					}
					return;
				}
				SMember m = authResponse.getMember();
				if(m == null){
					Log.d(KTag, "The member from the auth response is null.");
					hideLoadingDialog();
					showStatusDialog(getString(lblCantSaveLoginStatus), false);
					return;
				}

				m.setIsTemporaryGuest(false);

				Log.d(KTag, "MHttpTaskManagerListener::OnComplete - member.id: " + m.getId());
				Log.d(KTag, "MHttpTaskManagerListener::OnComplete - member.token received");

				// Besides the member, the update path also stores the member token as the
				// click-and-play token and clears the click-and-play guest flag.
				saveMemberToPreferences(m, false);
				mPrefsManager.saveClickAndPlayToken(m.getToken());
				mPrefsManager.saveClickAndPlayIsTemporaryGuest(false);
				hideLoadingDialog();

				Intent i = MgSdkIntentFactory.GetLoginResultIntent(m);
				setResult(RESULT_OK, i);
				finish();

			}
		}
	}
	
	@Override
	public void OnCancelled( JHttpTaskManager aManager, int aIndex ) {
		
	}
	
	@Override
	public void OnProgress( JHttpTaskManager aManager, int aIndex, double aPercentage ) {
	}

	@Override
	protected void showConnectingToPlatformDialog(boolean aInterruptIfExists){
		mBtnRegister.setEnabled(false);
		super.showConnectingToPlatformDialog(aInterruptIfExists);
	}

	@Override
	public void hideLoadingDialog() {
		mBtnRegister.setEnabled(true);
		super.hideLoadingDialog();
	}

	/**
	 * In the confirm dialog, OK keeps the user on the form and cancel finishes the activity
	 * without sending the update.
	 */
	private void confirmAbandonUpdateCredentials() {
		String message = getString(mCancelUpdateVerifyId);

		ConfirmDialog.show(this, message, new ConfirmDialog.ConfirmDialogClickListener() {
			@Override
			public void onOK() {
				// Do nothing
			}

			@Override
			public void onCancel() {
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// In update mode, back asks for confirmation before leaving; in registration mode it
		// behaves as normal.
		if (mUpdateCredentialsMode) {
			confirmAbandonUpdateCredentials();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onBackButtonClicked() {
		// The on-screen back button goes through onBackPressed, so it gets the same confirmation
		// in update mode.
		onBackPressed();
	}
}
