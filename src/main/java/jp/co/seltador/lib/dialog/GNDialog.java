package jp.co.seltador.lib.dialog;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;

import jp.co.seltador.lib.utility.GNOverlapDepricatedMethod;

/** ダイアログクラス
 *
 */

public class GNDialog implements DialogInterface.OnClickListener,DialogInterface.OnCancelListener,DialogInterface.OnDismissListener{

	/** コンテキスト*/
	Context mContext;
	/** resource*/
	Resources mResources;
	/** 簡単リスト表示用アダプター*/
	GNAddAdapter mAdapter;
	/** ダイアログインターフェイス*/
	GNDialogInterface mInterface;
	/** ダイアログ*/
	AlertDialog mDialog;

	/** ダイアログ制作
	 *
	 * @param tmpContext コンテキスト
	 * @param tmpInterface インターフェイス
	 * @param tmpResources リソース
	 */
	public GNDialog(Context tmpContext, GNDialogInterface tmpInterface,Resources tmpResources){
		mContext = tmpContext;
		mAdapter = new GNAddAdapter(mContext);
		mResources = tmpResources;
		mInterface = tmpInterface;
	}


	/** 項目を追加
	 *
	 * @param iNameId テキストのリソースID
	 * @param iIconId アイコンのリソースID
	 * @param iTag 識別タグ
	 * @return 追加成功・失敗
	 */
	public boolean addItem(int iNameId,int iIconId,int iTag){
		// The resource string is resolved when the item is added, so a later locale change does
		// not update it.
		return mAdapter.AddAdapter(mResources.getString(iNameId), GNOverlapDepricatedMethod.getDrawable(mContext,iIconId),  iTag);
	}

	/** 項目を追加
	 *
	 * @param strName テキスト
	 * @param iIconId アイコンのリソースID
	 * @param iTag 識別タグ
	 * @return 追加成功・失敗
	 */
	public boolean addItem(String strName,int iIconId,int iTag){
		return mAdapter.AddAdapter(strName, GNOverlapDepricatedMethod.getDrawable(mContext,iIconId), iTag);
	}

	/** 項目を追加
	 *
	 * @param iNameId テキストのリソースID
	 * @param tmpDrawable アイコン
	 * @param iTag 識別タグ
	 * @return 追加成功・失敗
	 */
	public boolean addItem(int iNameId,Drawable tmpDrawable,int iTag){
		return mAdapter.AddAdapter(mResources.getString(iNameId), tmpDrawable, iTag);
	}

	/** 項目を追加
	 *
	 * @param strName テキスト
	 * @param tmpDrawable アイコン
	 * @param iTag 識別タグ
	 * @return 追加成功・失敗
	 */
	public boolean addItem(String strName,Drawable tmpDrawable,int iTag){
		return mAdapter.AddAdapter(strName, tmpDrawable,  iTag);
	}

	/** 項目を追加
	 *
	 * @param iNameId テキストのリソースID
	 * @param iTag 識別タグ
	 * @return 追加成功・失敗
	 */
	public boolean addItem(int iNameId,int iTag){
		// A null icon leaves the text with no compound drawable on the left.
		return mAdapter.AddAdapter(mResources.getString(iNameId), null ,  iTag);
	}

	/** 項目を追加
	 *
	 * @param strName テキスト
	 * @param iTag 識別タグ
	 * @return 追加成功・失敗
	 */
	public boolean addItem(String strName,int iTag){
		return mAdapter.AddAdapter(strName, null ,  iTag);
	}


	/** ダイアログを表示
	 *
	 * @param iDialogTitleId タイトルのresourceID
	 */
	public void draw(int iDialogTitleId){

		// Each call builds a new dialog and replaces mDialog, so the previous instance is no
		// longer held here.
		createDialog(iDialogTitleId);
		mDialog.show();

	}
	/** ダイアログを表示
	 *
	 * @param strDialogTitle タイトル
	 */
	public void draw(String strDialogTitle){

		createDialog(strDialogTitle);
		mDialog.show();

	}

	/**ダイアログを構築
	 * @param iDialogTitleId ダイアログのテキストのリソースId
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void createDialog(int iDialogTitleId){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(mResources.getString(iDialogTitleId));
		builder.setAdapter(mAdapter, this);
		// Up to API 22 the flag is set on the builder; above that it is set on the created dialog
		// instead.
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1)
		    builder.setInverseBackgroundForced(true);
        // Create the AlertDialog
		mDialog = builder.create();
		// Both cancel and dismiss are forwarded, so a cancel normally reaches the interface twice:
		// once as onCancel and once as onDismiss.
		mDialog.setOnCancelListener(this);
		mDialog.setOnDismissListener(this);
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
		  mDialog.setInverseBackgroundForced(true);

	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void createDialog(String strDialogTitle){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(strDialogTitle);
		builder.setAdapter(mAdapter, this);
		// Unlike the resource-id overload, this one sets the flag on the builder on every API
		// level.
		builder.setInverseBackgroundForced(true);
        // Create the AlertDialog
		mDialog = builder.create();
		mDialog.setOnCancelListener(this);
		mDialog.setOnDismissListener(this);
	}

	public void onDismiss(DialogInterface dialog) {
		if(mInterface != null )mInterface.onDismiss(dialog);

	}

	public void onCancel(DialogInterface dialog) {
		if(mInterface != null )mInterface.onCancel(dialog);

	}

	public void onClick(DialogInterface dialog, int which) {
		// which is the tapped position in the adapter; the item at that position gives its
		// mActionTag, which the interface receives.
		if(mInterface != null )mInterface.onClick(dialog,((GNAddAdapter.ListItem)mAdapter.getItem(which)).mActionTag);
	}

}
