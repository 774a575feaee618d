package jp.co.seltador.lib.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**簡単リストダイアログよう
 */
public class GNAddAdapter extends BaseAdapter {
	/**コンテキスト*/
	Context mContext;
	/**リストアイテム*/
	private final ArrayList<ListItem> mItems = new ArrayList<ListItem>();

	/**簡単リストダイアログ用のクラス
	 */
	public class ListItem {
		/**表示文字*/
		public final CharSequence mText;

		/**画像*/
		public final Drawable mImage;

		/**動作タグ用*/
		public final int mActionTag;

		/** リストを構築
		 *
		 * @param strText 表示する文字列
		 * @param tmpImage 表示する画像
		 * @param iActionTag リスト識別用タグ
		 */
		public ListItem(String strText, Drawable tmpImage, int iActionTag) {
			// A single leading space is prepended to every label, so a null strText displays as "
			// null".
			mText = " " + strText;
			mImage = tmpImage;
			mActionTag = iActionTag;
		}
	}

	/** 簡単リスト用アダプター
	 *
	 * @param tmpContext コンテキスト
	 */
	public GNAddAdapter(Context tmpContext) {
		mContext = tmpContext;
	}

	/** リストを追加
	 *
	 * @param strName 表示する文字列
	 * @param tmpImage 表示する画像
	 * @param iActionTag リスト識別用タグ
	 * @return trueを返す
	 */
	public boolean AddAdapter(String strName, Drawable tmpImage, int iActionTag) {
		mItems.add(new ListItem(strName, tmpImage, iActionTag));
		return true;
	}

	/* (非 Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@SuppressWarnings("deprecation")
	public View getView(int position, View convertView, ViewGroup parent) {

	    // convertView is cast without a check, so this adapter assumes every recycled view it
	    // receives is one of its own TextViews.
	    TextView view = (TextView) convertView;
		ListItem item = (ListItem) getItem(position);

		// Styling is applied only when a view is created; recycled views keep it, so anything set
		// per item must go below this block.
		if (view == null) {
			view = new TextView(mContext);
			view.setEllipsize(TextUtils.TruncateAt.END);
			view.setLines(1);
			view.setGravity(Gravity.CENTER_VERTICAL);
			view.setHeight(75);
			view.setTextSize(20);
			view.setPadding(10, 0, 0, 0);

		}

		view.setTag(item);
		view.setText(item.mText);
		view.setTextColor(Color.BLACK);
		// Setting the drawable on every bind clears a stale icon on a recycled view when the item
		// has none.
		view.setCompoundDrawablesWithIntrinsicBounds(item.mImage, null, null, null);

		return view;
	}

	/* (非 Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	public int getCount() {
		return mItems.size();
	}

	/* (非 Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	public Object getItem(int position) {
		return mItems.get(position);
	}

	/* (非 Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	public long getItemId(int position) {
		// The id is the position, so ids change if items are ever inserted or removed before an
		// existing item.
		return position;
	}

}
