package id.co.raltatec.android.sdk.ui.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.model.SGameServer;

/**
 * One game server on the item_server layout: number, name and an on/off status icon by its
 * maintenance state. The view carries its server as its tag, which the click listener reads.
 */
public class ServerItemView extends FrameLayout {

	private final int mItemLayoutId = ViewUtil.getLayoutId("item_server");
	private final int mTextNumberId = ViewUtil.getId("txtServerNumber");
	private final int mTextNameId = ViewUtil.getId("txtServer");
	private final int mImageStatusId = ViewUtil.getId("imgStatus");

	/**
	 * With a null listener the view stays unclickable, so a list's item click still gets through.
	 */
	public ServerItemView(Context aContext, SGameServer aServer, View.OnClickListener aListener) {
		super(aContext);
		LayoutInflater.from(aContext).inflate(mItemLayoutId, this, true);
		setServer(aServer);
		if (aListener != null) {
			setOnClickListener(aListener);
		}
	}

	public void setServer(SGameServer aServer) {
		setTag(aServer);
		((TextView) findViewById(mTextNumberId)).setText(String.valueOf(aServer.getNumber()));
		((TextView) findViewById(mTextNameId)).setText(aServer.getName());
		((ImageView) findViewById(mImageStatusId)).setImageResource(ViewUtil.getDrawableId(
				aServer.isUnderMaintenance() ? "ic_server_off" : "ic_server_on"));
	}
}
