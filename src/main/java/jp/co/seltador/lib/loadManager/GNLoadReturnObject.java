/*
 * Pairs loaded data with the caller's own object; GNLoadManager sends it as Message.obj.
 */
package jp.co.seltador.lib.loadManager;

import jp.co.seltador.lib.common.GNReturnObjectBase;

/** コンバートオブジェクト
 *
 */
public class GNLoadReturnObject extends GNReturnObjectBase{

	public GNLoadReturnObject(Object data, Object setting) {
		super(data, setting);

	}

}
