package id.co.raltatec.android.sdk.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.ui.activity.BaseActivity;

/**
 * Builds a modal yes/no dialog from the "popup_raltatec_yes_no" layout.
 */
public class ConfirmDialog {

	// --------------------------------------------
	// / [[ Public Types and Methods ]]
	public static abstract class ConfirmDialogClickListener {
		public abstract void onOK();
		public abstract void onCancel();
	}
	
	/**
	 * Launch Yes/No popup dialog
	 */
	public static Dialog show(final Context context, final String message, final ConfirmDialogClickListener onClickListener)
	{
		// Ids are looked up by name on every call. The layout must contain btnOk, btnCancel and
		// txtLabel, or the setText and setOnClickListener calls below throw.
		int yesNoDialogId = ViewUtil.getLayoutId("popup_raltatec_yes_no");
		int buttonOkId = ViewUtil.getId("btnOk");
		int buttonCancelId = ViewUtil.getId("btnCancel");
		int labelStatusId = ViewUtil.getId("txtLabel");
		
		// Declare dialog
		final Dialog popupDialog = new Dialog(context);

		// Disable title bar
		popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Assign layout
		popupDialog.setContentView(yesNoDialogId);

		// Adjust dialog size: both sizes wrap content, so the dialog takes the size of its layout.
		popupDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);

		// Get buttons
		Button btnOk = (Button) popupDialog.findViewById(buttonOkId);
		Button btnCancel = (Button) popupDialog.findViewById(buttonCancelId);
		TextView tvStatus = (TextView) popupDialog.findViewById(labelStatusId);
		
		// Assign message
		tvStatus.setText(message);

		// Append event listener
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog closes before the callback runs. With a null listener the button just
				// closes it.
				popupDialog.dismiss();
				if (onClickListener != null) {
					onClickListener.onOK();
				}
			}
		});

		// Append event listener
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popupDialog.dismiss();
				if (onClickListener != null) {
					onClickListener.onCancel();
				}
			}
		});

		// Disable cancelling by back press or touching outside
		popupDialog.setCanceledOnTouchOutside(false);
		// With back press and outside touches disabled, only the two buttons close the dialog. So
		// each showing ends in exactly one of onOK or onCancel.
		popupDialog.setCancelable(false);
		popupDialog.show();
		
		return popupDialog;
	}
	
	/**
	 * Closes the given dialog, then calls onOk. The listener must not be null.
	 */
	protected static class PopupOnOkListener implements View.OnClickListener {

		private final Dialog mDialog;
		private final BaseActivity.IOnOkListener mListener;
		
		public PopupOnOkListener(Dialog aDialog, BaseActivity.IOnOkListener aListener) {
			mDialog = aDialog;
			mListener = aListener;
		}
		
		@Override
		public void onClick(View v) {
			mDialog.dismiss();
			mListener.onOk();
		}
		
	}
}
