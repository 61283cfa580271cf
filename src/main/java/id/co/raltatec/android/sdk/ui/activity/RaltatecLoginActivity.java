/*
 * Shows the platform login form, prefilled with the last saved username unless the stored state
 * marks a temporary guest. A click on login checks that both fields are non-empty, shows the
 * connecting dialog and sends an authentication request in slot 0 of a two-slot HTTP task manager.
 * The forgot-password popup checks an email and sends a reset request in slot 1. OnComplete routes
 * each finished request by slot index to its handler, which hides the loading dialog and shows a
 * status message on errors; a successful login stores the member, fires a login event and finishes
 * with RESULT_OK and a result intent.
 */
package id.co.raltatec.android.sdk.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.net.http.JHttpResponse;
import id.co.raltatec.android.net.http.JHttpTaskManager;
import id.co.raltatec.android.net.http.MHttpTaskManagerListener;
import id.co.raltatec.android.sdk.RaltatecAndroidSdk;
import id.co.raltatec.android.sdk.common.MgSdkIntentFactory;
import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.model.SMember;
import id.co.raltatec.android.sdk.core.net.MgSdkRequestFactory;
import id.co.raltatec.android.sdk.core.net.MgSdkResponseParser;
import id.co.raltatec.android.sdk.core.net.response.AuthenticationResponse;
import id.co.raltatec.android.sdk.core.net.response.ResetPasswordResponse;

public class RaltatecLoginActivity extends BaseActivity
		implements 
			MHttpTaskManagerListener
{
	private static final String KTag="RaltatecLoginActivity";
	/**
	 * Slot 0 carries authentication and slot 1 carries password reset; OnComplete dispatches on
	 * these same indices, so they must stay in step with authenticateRaltatec and resetPassword.
	 */
	JHttpTaskManager mHttpManager;
	/**
	 * Resource ids are looked up by name through ViewUtil when the activity is constructed, not
	 * taken from a generated R class.
	 */
	private final int mActivityLoginLayoutId = ViewUtil.getLayoutId("activity_login");
	
	private final int mButtonLoginId=ViewUtil.getId("btnLogin");
	private final int mButtonOkId=ViewUtil.getId("btnOk");
	private final int mEditUsernameId=ViewUtil.getId("edtUsername");
	private final int mEditPasswordId=ViewUtil.getId("edtPassword");
	private final int mPopupForgetPasswordId=ViewUtil.getLayoutId("popup_raltatec_email");
	private final int mTextForgetPasswordId=ViewUtil.getId("txtForgotPassword");
	private final int mTxtLabelId=ViewUtil.getId("tvLabel");
	
	private final int mLoginWithLabelId = ViewUtil.getStringId("label_login_mg_account");
	
	private Button mBtnLogin;
	
	@Override
	protected void onCreate( Bundle savedInstanceState ){
		super.onCreate( savedInstanceState );
		
		Log.d(KTag, "onCreate - created");
		mHttpManager = new JHttpTaskManager( 2, this );
		
		setContentView( mActivityLoginLayoutId );
		
		final EditText edtUsername = (EditText)findViewById(mEditUsernameId);
		final EditText edtPassword = (EditText)findViewById(mEditPasswordId);
		TextView txtForgetPassword = (TextView)findViewById(mTextForgetPasswordId);
		TextView txtLabel = (TextView)findViewById(mTxtLabelId);
		
		String lastUsername = mPrefsManager.loadLastUsername();
		// The username is prefilled only when a non-empty one is stored and the stored state is
		// not a temporary guest.
		if (lastUsername != null && lastUsername.length() >0 && !mPrefsManager.loadIsTemporaryGuest()) {
			edtUsername.setText(lastUsername);
		}
		mBtnLogin=(Button)findViewById(mButtonLoginId); 
		mBtnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String uname=edtUsername.getText().toString();
					
				String pwd=edtPassword.getText().toString();
				
				// Only empty strings are rejected, so a username or password made only of spaces
				// is still sent.
				if((uname.isEmpty()) || 
				   (pwd.isEmpty()))
				{
					showStatusDialog(getString(msgBlankUsernamePassword),false);
				}else{
					// The override below disables the login button before the request starts, so a
					// second click cannot send another request; hideLoadingDialog turns it back
					// on.
					showConnectingToPlatformDialog(true);
					authenticateRaltatec(uname,pwd);
				}
				
			}
		});	
		
		// The label resource is a format string that receives the platform name in upper case.
		txtLabel.setText(String.format(getString(mLoginWithLabelId), getPlatform().getName().toUpperCase()));
		txtForgetPassword.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showForgetPasswordDialog();
			}
		});
	}
	
	private void authenticateRaltatec(String aUsername, String aPassword){
		// The request package is stored in slot 0 and then run; its result comes back through
		// OnComplete with aIndex 0.
		mHttpManager.SetPckg( 0, MgSdkRequestFactory.GetMgAuthenticationRequestPckg( this, aUsername, aPassword) );
		mHttpManager.Execute( 0, true );
	}
	
	private void resetPassword(String aEmail){
		mHttpManager.SetPckg( 1, MgSdkRequestFactory.GetPasswordResetRequestPckg( this, aEmail) );
		mHttpManager.Execute( 1, true );
	}
	
	public void showForgetPasswordDialog(){
		final Dialog popupDialog = new Dialog(this);
		popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		popupDialog.setContentView(mPopupForgetPasswordId);
		popupDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		final Button btnOk = (Button)popupDialog.findViewById(mButtonOkId);
		// The email field is looked up with the username view id, so the popup layout must contain
		// a view with that id.
		final EditText etEmail = (EditText)popupDialog.findViewById(mEditUsernameId);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String email = etEmail.getText().toString();
				
				if (email.isEmpty()) {
					showStatusDialog(getString(lblPleaseEnterAnEmail), false);
				}	else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
					showStatusDialog(getString(lblEmailIsNotValid), false);
				}	else {
					// The popup is closed only for a valid email, so invalid input leaves it open
					// under the status dialog.
					popupDialog.dismiss();
					showConnectingToPlatformDialog(true);
					resetPassword(email);
				}
			}
		});
		popupDialog.setCanceledOnTouchOutside(true);

		popupDialog.show();
	}
	
	@Override
	protected void showConnectingToPlatformDialog(boolean aInterruptIfExists){
		mBtnLogin.setEnabled(false);
		super.showConnectingToPlatformDialog(aInterruptIfExists);
	}
	
	@Override
	public void hideLoadingDialog() {
		mBtnLogin.setEnabled(true);
		super.hideLoadingDialog();
	}
	
	@Override
	public void OnComplete( JHttpTaskManager aManager, int aIndex, JHttpResponse aResponse ) {
		Log.d(KTag, "OnComplete");
		boolean valid = validateResponse( aResponse );
		// For an invalid response this method only hides the loading dialog, which re-enables the
		// button; neither handler runs.
		if(!valid){
			hideLoadingDialog();
		}else if (aIndex == 0) {
			handleLoginRequest(aResponse);
		} else if (aIndex == 1) {
			handleResetPasswordRequest(aResponse);
		}
	}
	
	private void handleLoginRequest(JHttpResponse aResponse){
		AuthenticationResponse authResponse = MgSdkResponseParser.ToAuthenticationResponse(aResponse.Content());
		if(authResponse == null)
		{
			// the response is empty or invalid
			Log.d(KTag, "authResponse==null");
			hideLoadingDialog();
			showStatusDialog(getString(lblCantReadMessage), false);
			return;
		}else{
			int err = authResponse.getError();
			// Any error other than KErrNone stops the login. Access denied maps to the
			// wrong-credentials message, KErrUnknown maps to the server-error message, and any
			// other code maps to the generic message.
			if(err != TError.KErrNone.Number()){
				hideLoadingDialog();
				if (err == TError.KErrAccessDenied.Number()) {
					showStatusDialog(getString(msgWrongUsernameOrPassword), false);
				} else if (err == TError.KErrUnknown.Number()) {
					showStatusDialog(getString(msgErrorServer), false);
				} else {
					showStatusDialog(getString(msgUnknownProblem), false);
				}
				return;
			}
			Log.d(KTag, "MHttpTaskManagerListener::OnComplete - error: " + authResponse.getError());
			Log.d(KTag, "MHttpTaskManagerListener::OnComplete - message: " + authResponse.getMessage());
			SMember m = authResponse.getMember();
			// A successful error code without a member is still treated as a failure, because no
			// login state can be saved.
			if(m == null){
				Log.d(KTag, "member==null");
				hideLoadingDialog();
				showStatusDialog(getString(lblCantSaveLoginStatus), false);
				return;
			}
			Log.d(KTag, "MHttpTaskManagerListener::OnComplete - member.id: " + m.getId());
			Log.d(KTag, "MHttpTaskManagerListener::OnComplete - member.token received");


			saveMemberToPreferences(m, false);

			// The login event carries the member's username and the fixed source label "Platform".
			RaltatecAndroidSdk.getInstance(this).events().onLogin(m.getUsername(), "Platform");
			Log.d(KTag, "OnComplete - finishing");
			hideLoadingDialog();
			Intent i = MgSdkIntentFactory.GetLoginResultIntent(m);
			setResult(RESULT_OK, i);
			finish();
		}
	}
	
	private void handleResetPasswordRequest(JHttpResponse aResponse){
		// The loading dialog is hidden first because every outcome below ends the request.
		hideLoadingDialog();
		ResetPasswordResponse resetPwResponse = MgSdkResponseParser.ToResetPasswordRequestResponse(aResponse.Content());
		if(resetPwResponse == null)
		{
			// the response is empty or invalid
			Log.d(KTag, "emailResetResponse==null");
			showStatusDialog(getString(lblCantReadMessage), false);
			return;
		}else{
			Log.d(KTag, "MHttpTaskManagerListener::OnComplete - error: " + resetPwResponse.getError());
			Log.d(KTag, "MHttpTaskManagerListener::OnComplete - message: " + resetPwResponse.getMessage());
			Log.d(KTag, "MHttpTaskManagerListener::OnComplete - message: " + resetPwResponse.getUrl());
			
			int err = resetPwResponse.getError();

			// Success shows a confirmation, while access denied opens WebviewActivity on the URL
			// from the response under the webview URL extra, with no status dialog.
			if(err == TError.KErrNone.Number()){
				showStatusDialog(getString(lblSuccessfulResetPassword),false);
			}
			else if (err == TError.KErrAccessDenied.Number()) {
				// we open the webview
				Intent i = new Intent(RaltatecLoginActivity.this, WebviewActivity.class);
				i.putExtra("id.co.raltatec.android.sdk.webview.url", resetPwResponse.getUrl());
				startActivity(i);
			}
			else {
				Log.d(KTag, "error unknown");
				showStatusDialog(getString(msgUnknownProblem),false);
				return;
			}
		}
	}
	
	@Override
	public void OnCancelled( JHttpTaskManager aManager, int aIndex ) {
		
	}
	
	@Override
	public void OnProgress( JHttpTaskManager aManager, int aIndex, double aPercentage ) {
		Log.d(KTag, "OnProgress - aPercentage: " + aPercentage);
	}
	
}
