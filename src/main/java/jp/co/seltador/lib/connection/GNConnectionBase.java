package jp.co.seltador.lib.connection;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import jp.co.seltador.lib.common.GNCallbackHandler;
import jp.co.seltador.lib.common.GNDefine;

/**
 * Worker thread for one request. Results go to mHandler, mCustomHandler or both; run() exits
 * silently when both are null.
 */
public class GNConnectionBase extends Thread {
    
    /** タイムアウトまでの接続時間 */
    private static final int DEFAULT_CONNECT_TIME_OUT = 60 * 1000;
    
    /** タイムアウトまでのレスポンス時間 */
    private static final int DEFAULT_READ_TIME_OUT = 60 * 1000;

    /** メインスレッドのハンドラ */
    protected Handler mHandler = null;
    
    /** カスタムハンドラ */
    protected GNCallbackHandler mCustomHandler = null;
    
    /** 読み込みUrl格納用 */
    protected String mstrUrl = null;
    
    /** コネクションタイプ */
    protected int miConnectionType;
    
    /** 独自ヘッダ */
    protected ArrayList<GNCustomUrlHeaderData> mHeader;
    
    /** POSTのパラメータ */
    protected String mstrPostParameter;
    
    /** 返ってきたオブジェクト */
    protected Object mReturnObject;
    
    /** リソース読み込みタイムアウト */
    protected int mConnectTimeOut;
    
    /** レスポンスタイムアウト */
    protected int mReadTimeOut;
    
    /** Context */
    protected Context mContext;
    
    /** SSLContext */
    protected SSLContext mSSlContext;
    
    /**
     * コンストラクタ
     * @param handler : URL取得後の処理を行うハンドラ
     * @param strUrl : 読み込み先URL
     * @param iConnectionType : （GETかPOSTライタか）
     * @param header : 独自ヘッダ
     * @param strParameter : POSTのパラメータ
     * @param returnObject : 戻すための変数
     * @param context : Context
     */
    public GNConnectionBase(Handler handler,String strUrl,int iConnectionType,
            ArrayList<GNCustomUrlHeaderData> header,String strParameter,Object returnObject,
            Context context){
        mHandler = handler;
        mstrUrl = strUrl;
        miConnectionType = iConnectionType;
        mHeader = header;
        mstrPostParameter = strParameter;
        mReturnObject = returnObject;
        mContext = context;
        // Both timeouts start at 60000 ms and can be changed by the setters before start().
        mConnectTimeOut = DEFAULT_CONNECT_TIME_OUT;
        mReadTimeOut = DEFAULT_READ_TIME_OUT;
    }
    
    
    /**
     * コンストラクタ
     * @param handler : URL取得後の処理を行うハンドラ
     * @param strUrl : 読み込み先URL
     * @param iConnectionType : （GETかPOSTライタか）
     * @param header : 独自ヘッダ
     * @param strParameter : POSTのパラメータ
     * @param returnObject : 戻すための変数
     * @param context : Context
     */
    public GNConnectionBase(GNCallbackHandler handler,String strUrl,int iConnectionType,
            ArrayList<GNCustomUrlHeaderData> header,String strParameter,Object returnObject,
            Context context){
        mCustomHandler = handler;
        mstrUrl = strUrl;
        miConnectionType = iConnectionType;
        mHeader = header;
        mstrPostParameter = strParameter;
        mReturnObject = returnObject;
        mContext = context;
        mConnectTimeOut = DEFAULT_CONNECT_TIME_OUT;
        mReadTimeOut = DEFAULT_READ_TIME_OUT;
    }
    
    /**
     * タイムアウトまでの接続時間セット
     * @param iMilliSec 
     * @return なし
     */
    public void setConnectTimeOut(int iMilliSec){
        mConnectTimeOut = iMilliSec;
    }
    
    /**
     * タイムアウトまでのレスポンス時間セット
     * @param iMilliSec 
     * @return なし
     */
    public void setReadTimeOut(int iMilliSec){
        mReadTimeOut = iMilliSec;
    }
    
    /** 
     * 例外の文字列を解析し、ID変換を行う
     * 
     * @param e : 例外
     * @return 例外ID
     */
    protected int checkException(Exception e){
        // Matches on the exception text, so only exceptions whose toString contains "Timeout"
        // become ERROR_LOAD_ERROR; all others give ERROR_UNKNOWN.
        String strResult = e.toString();
        if ( strResult.contains( "Timeout" ) ){
            //タイムアウトエラー
            return GNDefine.ERROR_LOAD_ERROR;
        }
        else{
            return GNDefine.ERROR_UNKNOWN;
        }
    }
    
    /** 
     * 例外の文字列を解析し、ID変換を行う
     * HttpURLConnection付き
     * 
     * @param e : 例外
     * @param con : HttpURLConnecton
     * @return レスポンスコード
     */
    protected int checkException(Exception e,HttpURLConnection con){
        // Without a connection no response code can be read, so this falls back to the text check
        // alone.
        if ( con == null )
        {
            return checkException(e);
        }
        int iResult;
        String strResult = e.toString();
        if ( strResult.contains( "Timeout" ) ){
            //タイムアウトエラー
            iResult = GNDefine.ERROR_LOAD_ERROR;
        }
        else{
            try {
                // A non-timeout failure reports the HTTP response code, for example 404, rather
                // than a GNDefine error ID.
                iResult = con.getResponseCode();
            } catch (IOException e1) {
                e1.printStackTrace();
                // ERROR_UNKNOWN is 6, a number that cannot collide with a real HTTP status.
                iResult = GNDefine.ERROR_UNKNOWN;
            }
        }
        
        return iResult;
    }
    
    /**
     * エラーのときに呼び出す。共通をひとまとめ化
     * @param iErrorCode : GNDefineで定義しているエラーコード
     * @param object : 返却するオブジェクト
     */
    protected void sendError(int iErrorCode,Object object){
        // arg1 is always 0 here; only arg2 carries the code.
        Message msg = new Message();
        msg.arg1 = 0;
        msg.arg2 = iErrorCode;
        msg.obj = object;
        if ( mHandler != null ){
            // With both handlers set, each receives the same Message object.
            mHandler.sendMessage(msg);
        }
        if( mCustomHandler != null ){
            mCustomHandler.onEnd(msg);
        }
    }
    
    
    /**
     * HTTPS用のコネクションを作成する
     * @param url : コネクションをしたいURL
     * @return HttpsURLConnectionオブジェクト
     */
    protected HttpsURLConnection makeDummySSL(URL url) throws NoSuchAlgorithmException
    {
        // Returns null if openConnection throws IOException; callers then open a plain connection.
        // A ClassCastException is not caught here and reaches the caller.
        HttpsURLConnection  urlCon = null;
        try {
            //コネクションオブジェクトを構築
            urlCon = (HttpsURLConnection)url.openConnection();
            
            // クライアント証明書(なし)
            KeyManager[] keyManagers = null;
            // サーバー証明書検証(標準のTrustManagerを使用)
            TrustManager[] trustManagers = null;
            SecureRandom secureRandom = new SecureRandom();
        
            SSLContext sslcontext = SSLContext.getInstance("SSL");
            sslcontext.init(keyManagers, trustManagers, secureRandom);
          // SSLファクトリーを指定
            SSLSocketFactory sslSocketFactory = sslcontext.getSocketFactory();
            urlCon.setSSLSocketFactory(sslSocketFactory);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
      return urlCon;
    }
}
