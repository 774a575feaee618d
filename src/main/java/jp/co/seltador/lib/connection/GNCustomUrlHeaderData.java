package jp.co.seltador.lib.connection;

/**
 * Public fields; a null key or value is passed straight to setRequestProperty.
 */
public class GNCustomUrlHeaderData {
    
    /** ヘッダデータのKey */
    public String mstrKey;
    
    /** ヘッダデータのValue */
    public String mstrValue;
    
    /**
     * コンストラクタ
     * 
     */
    public GNCustomUrlHeaderData(){
        
    }
    
    /**
     * コンストラクタ
     * @param strKey : ヘッダデータのKey
     * @param strValue : ヘッダデータのValue
     */
    public GNCustomUrlHeaderData(String strKey,String strValue){
        mstrKey = strKey;
        mstrValue = strValue;
    }

}
