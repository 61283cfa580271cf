package id.co.raltatec.android.sdk.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import id.co.raltatec.android.sdk.core.model.SGameServer;
import id.co.raltatec.android.sdk.ui.component.ServerItemView;

import java.util.List;

/**
 * Shows the game servers of the list as ServerItemViews; getItem gives the SGameServer.
 */
public class ServerAdapter extends BaseAdapter {

	private Context mContext;
	private List<SGameServer> mListItem;

	public ServerAdapter(Context aContext, List<SGameServer> aItems) {
		this.mContext = aContext;
		this.mListItem = aItems;
	}

	@Override
	public View getView(int aPosition, View aConvertView, ViewGroup aParent) {
		if (aConvertView instanceof ServerItemView) {
			((ServerItemView) aConvertView).setServer(getItem(aPosition));
			return aConvertView;
		}
		// No click listener here: the grid's item click handles the selection.
		return new ServerItemView(mContext, getItem(aPosition), null);
	}

	@Override
	public int getCount() {
		return mListItem.size();
	}

	@Override
	public SGameServer getItem(int aPosition) {
		return mListItem.get(aPosition);
	}

	@Override
	public long getItemId(int aPosition) {
		return aPosition;
	}
}
