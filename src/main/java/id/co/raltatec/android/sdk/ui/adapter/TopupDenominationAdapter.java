/*
 * Supplies a list view with one row per top-up denomination, each row being a layout that holds a
 * single text label. The layout and label ids are looked up by name once, in the constructor.
 * getView inflates a row only when no recycled view is passed in, keeps the label in a holder
 * stored as the view's tag, and fills it with the denomination's text for the current
 * configuration locale.
 */
package id.co.raltatec.android.sdk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.model.STopUpDenomination;

import java.text.DecimalFormat;
import java.util.List;

public class TopupDenominationAdapter extends BaseAdapter {

	// --------------------------------------------
	// / [[ Private Constants ]]
	private static final String KCaptionFormat = "%3$s%1$s (%2$s)";
	
	// --------------------------------------------
	// / [[ Private Members ]]
	private Context mContext;
	/**
	 * The caller's list object is kept, not copied, so later changes to it show up in getCount and
	 * getItem.
	 */
	private List<STopUpDenomination> mListItem;
	private int layoutId;
	private int denominationId;
	private DecimalFormat currencyFormat;

	// --------------------------------------------
	// / [[ Constructors ]]
	public TopupDenominationAdapter(	Context context, 
								List<STopUpDenomination> aItems) {
		this.mContext = context;
		this.mListItem = aItems;
		
		// Get int resources
		layoutId = ViewUtil.getLayoutId("item_topup_denomination");
		// Resource ids are resolved by name once here, so getView does not repeat the lookup for
		// every row.
		denominationId = ViewUtil.getId("txtLabel");
		
		// Get formatter
		currencyFormat = (DecimalFormat) DecimalFormat.getInstance(mContext.getResources().getConfiguration().locale);
		currencyFormat.setMaximumFractionDigits(2);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		STopUpDenomination denomination = getItem(position);

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		SViewHolder vh;
		if (convertView == null) {
			// Inflate new instance
			convertView = inflater.inflate(layoutId, null);
			
			// Initialize view holder
			vh = new SViewHolder();
			// The label lookup runs only for newly inflated rows; recycled rows get their holder
			// back through the tag, so the tag must be set right after inflating.
			vh.denomination = (TextView) convertView.findViewById(denominationId);
			convertView.setTag(vh);
		} else {
			// Current instance is okay to use
			vh = (SViewHolder) convertView.getTag();
		}
		
		// Set denomination caption
		vh.denomination.setText(denomination.toDenominationString(mContext.getResources().getConfiguration().locale));

		return convertView;
	}

	@Override
	public int getCount() {
		return mListItem.size();
	}

	@Override
	public STopUpDenomination getItem(int pos) {
		return mListItem.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// Row ids are simply positions, so an id names a row slot rather than a particular
		// denomination.
		return pos;
	}

	private class SViewHolder {
		TextView denomination;
	}

}
