package jp.co.seltador.lib.connection;

import jp.co.seltador.lib.common.GNReturnObjectBase;

/**
 * obj holds the response body bytes on success and null on error.
 */
public class GNCustomUrlReturnObject extends GNReturnObjectBase{

    /**
     * コンストラクタ
     * 
     * @param obj : モジュールから返ってきたオブジェクト
     * @param setObj : アプリから受け取ったオブジェクト
     */
    public GNCustomUrlReturnObject(Object obj,Object setObj) {
        super(obj, setObj);
    }

}
