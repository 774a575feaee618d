/*
 * Hands the parsed result and the caller's object to its base constructor.
 */
package jp.co.seltador.lib.parse;

import jp.co.seltador.lib.common.GNReturnObjectBase;

public class GNParseReturnObject extends GNReturnObjectBase {
	
	public GNParseReturnObject(Object obj, Object setObj) {
		super(obj, setObj);
	}

}
