/*
 * Receives the dismiss, cancel and click events that GNDialog forwards, each only when the
 * interface is not null.
 */
package jp.co.seltador.lib.dialog;

import android.content.DialogInterface;

/** ダイアログインターフェイス
 *
 */
public interface GNDialogInterface {

	void onShow(DialogInterface dialog);

	void onDismiss(DialogInterface dialog);

	void onCancel(DialogInterface dialog);

	/**
	 * iActionTag is the tapped item's tag, not its list position.
	 */
	void onClick(DialogInterface dialog, int iActionTag);

}
