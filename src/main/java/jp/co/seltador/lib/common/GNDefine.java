/*
 * Integer codes shared by the connection classes: end IDs that are placed in Message.arg2, and
 * request types that select the HTTP method.
 */
package jp.co.seltador.lib.common;

/**
 * GNCustomUrlConnection puts the HTTP status code in arg2 on success, and its error path can too,
 * so values such as 200 or 404 appear beside these small codes; GNImageLoad accepts only GET and
 * POST.
 */
public class GNDefine {
    //***********************************************
    //  END ID
    //***********************************************
    /** 初期化エラー */
    public static final int INVALID_ID = -1;
    
    /** 正常終了 */
    public static final int NO_ERROR = 0;
    
    /** URLからコネクションを創れずエラー */
    public static final int ERROR_NO_URL = 1;
    
    /** 通信中にエラー */
    public static final int ERROR_CONNECTION_ERROR = 2;
    
    /** 読み込み中にエラー */
    public static final int ERROR_LOAD_ERROR = 3;
    
    /** 接続タイプ指定ミス */
    public static final int ERROR_CONNECTION_TYPE = 4;
    
    /** パースエラー */
    public static final int ERROR_PARSE = 5;
    
    /** 不明なエラー */
    public static final int ERROR_UNKNOWN = 6;
    
    //***********************************************
    //  CONNECTION TYPE
    //***********************************************
    
    /** GET */
    public static final int CONNECTION_GET = 0;
    
    /** POST */
    public static final int CONNECTION_POST = 1;
    
    /** PUT */
    public static final int CONNECTION_PUT = 2;
}
