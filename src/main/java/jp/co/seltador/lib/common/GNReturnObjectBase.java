/*
 * Pairs a module's result with the caller's own object, which is handed back unchanged so a
 * callback can tell requests apart.
 */
package jp.co.seltador.lib.common;

public class GNReturnObjectBase {
    
    /** 返ってきたオブジェクト */
    Object mObj;
    
    /** 受け取ったオブジェクト */
    Object mSetObject;
    
    /**
     * コンストラクタ
     * @param obj : モジュールから返ってきたオブジェクト
     * @param setObj : アプリから受け取ったオブジェクト
     */
    public GNReturnObjectBase(Object obj,Object setObj){
        mObj = obj;
        mSetObject = setObj;
    }
    
    public Object getMessageObject(){
        return mObj;
    }
    
    public Object getSettingObject(){
        return mSetObject;
    }
}
