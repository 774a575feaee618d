/*
 * Performs one HTTP GET, POST or PUT on its own thread when started, reads the whole response body
 * into a byte array, and reports the outcome as a Message. In that Message, arg1 is 0, arg2 is a
 * status or error code, and obj is a GNCustomUrlReturnObject that pairs the bytes (null on error)
 * with the caller's object. The state inherited from GNConnectionBase drives each step: URL, type,
 * headers, body, timeouts, and HTTPS setup through makeDummySSL. Errors go out through sendError,
 * while the success message is built here, and each is delivered to the Handler or
 * GNCallbackHandler given to the constructor.
 */
package jp.co.seltador.lib.connection;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import jp.co.seltador.lib.common.GNCallbackHandler;
import jp.co.seltador.lib.common.GNDefine;
import jp.co.seltador.lib.utility.GNUtility;

public class GNCustomUrlConnection extends GNConnectionBase {
    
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
    public GNCustomUrlConnection(Handler handler,String strUrl,int iConnectionType,
            ArrayList<GNCustomUrlHeaderData> header,String strParameter,Object returnObject,Context context){
        super(handler,strUrl,iConnectionType,header,strParameter,returnObject,context);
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
    public GNCustomUrlConnection(GNCallbackHandler handler,String strUrl,int iConnectionType,
            ArrayList<GNCustomUrlHeaderData> header,String strParameter,Object returnObject,Context context){
        super(handler,strUrl,iConnectionType,header,strParameter,returnObject,context);
    }

    @Override
    public void run() {
        // With no receiver there is nobody to report to, so the thread ends without touching the
        // network.
        if ( mHandler == null && mCustomHandler == null ){
            return;
        }
        if ( mstrUrl == null ){
            GNCustomUrlReturnObject returnObject = new GNCustomUrlReturnObject(null,mReturnObject);
            sendError(GNDefine.ERROR_NO_URL, returnObject);
            return;
        }
        
        //インターネットに繋がっているか判別
        if ( GNUtility.isConnection(mContext) == false ){
            //インターネットに繋がっていない
            GNCustomUrlReturnObject returnObject = new GNCustomUrlReturnObject(null,mReturnObject);
            // Reported before any connection object exists, so the finally block below is never
            // reached.
            sendError(GNDefine.ERROR_CONNECTION_ERROR, returnObject);
            return;
        }
        
        HttpURLConnection con = null;
        byte[] byteArray = new byte[1024];
        byte[] result = null;
        InputStream in = null;
        int size=0;
        ByteArrayOutputStream out = null; 
        try{
            URL url = new URL(mstrUrl);
            // The prefix test is case-sensitive; every other URL, and an https one for which
            // makeDummySSL returns null, is opened with default settings.
            if ( mstrUrl.startsWith("https://") )
            {
                con = makeDummySSL(url);
                // makeDummySSL returns null when its own openConnection call throws IOException,
                // which it swallows; a failure of this second attempt then reaches the catch
                // block.
                if ( con == null )
                {
                    con = (HttpURLConnection) url.openConnection();
                }
            }
            else{
                con = (HttpURLConnection) url.openConnection();
            }
            
            //接続方法設定
            switch ( miConnectionType ){
                case GNDefine.CONNECTION_GET:
                    con.setRequestMethod("GET");
                    break;
                case GNDefine.CONNECTION_POST:
                    con.setRequestMethod("POST");
                    break;
                case GNDefine.CONNECTION_PUT:
                    con.setRequestMethod("PUT");
                    break;
                // An unknown type is rejected before anything is sent; the return inside try still
                // runs the finally block, which disconnects con.
                default:
                    GNCustomUrlReturnObject returnObject = new GNCustomUrlReturnObject(null,mReturnObject);
                    sendError(GNDefine.ERROR_CONNECTION_TYPE, returnObject);
                    return;
            }
            
            //キャッシュを使わない
            con.setUseCaches(false);
            //タイムアウト設定(ミリ秒)
            con.setConnectTimeout(mConnectTimeOut);
            con.setReadTimeout(mReadTimeOut);
            
            //ヘッダの情報があれば追加
            if ( mHeader != null ){
                // Headers are applied in list order, and setRequestProperty replaces an earlier
                // value for the same key, so with duplicate keys the last one wins.
                for (int i = 0; i < mHeader.size(); i++){
                    GNCustomUrlHeaderData data = mHeader.get(i);
                    con.setRequestProperty(data.mstrKey, data.mstrValue);
                }
            }
            
            // パラメータの送信 
            if((miConnectionType == GNDefine.CONNECTION_POST ||
                    miConnectionType == GNDefine.CONNECTION_PUT) && mstrPostParameter != null) {
                // A body is written only for POST or PUT with a non-null parameter;
                // getOutputStream opens the connection, so connect below then has no further
                // effect, and PrintStream encodes with the platform default charset.
                con.setDoOutput(true);
                
                PrintStream ps = new PrintStream( con.getOutputStream() );  
                ps.print( mstrPostParameter );  
                ps.close();  
            }
            
            con.connect();
            
            in = con.getInputStream();
            
            // The body is copied in chunks of up to 1024 bytes until read returns -1, so a
            // 2500-byte body arrives as 1024, 1024 and 452; an empty body yields a zero-length
            // array, not null.
            out = new ByteArrayOutputStream();
            
            //1[KB]づつ読み込む
            while((size = in.read(byteArray)) != -1){
                //byteArrayに読み込んだファイルを追記して1[KB]づつ読み込む
                out.write(byteArray, 0, size);
            }
            
            //読み込んだファイルをresultに格納
            result = out.toByteArray();
        }
        catch (Exception e) {
            GNCustomUrlReturnObject returnObject = new GNCustomUrlReturnObject(null,mReturnObject);
            // checkException maps a timeout to ERROR_LOAD_ERROR and otherwise asks con for its
            // response code, so a 404 that made getInputStream throw is sent with arg2 404.
            sendError(checkException(e,con), returnObject);
            return;
        }
        finally{
            // The connection is disconnected before in is closed. A close failure is reported only
            // after a read that worked; an earlier error has already been sent.
            try {
                if (con != null) {
                    con.disconnect();
                }
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                if (result != null) {
                    GNCustomUrlReturnObject returnObject = new GNCustomUrlReturnObject(null,mReturnObject);
                    sendError(checkException(e,con), returnObject);
                }
                // Returning here skips the success message below, even when result holds data.
                return;
            }
        }            
        GNCustomUrlReturnObject returnObject = new GNCustomUrlReturnObject(result,mReturnObject);
        int iResponseCode;
        try {
            // On success, arg2 carries the HTTP status such as 200 rather than NO_ERROR; if
            // reading the status throws, arg2 falls back to ERROR_UNKNOWN.
            iResponseCode = con.getResponseCode();
        } catch (IOException e) {
            e.printStackTrace();
            iResponseCode = GNDefine.ERROR_UNKNOWN;
        }
        Message msg = new Message();
        msg.arg1 = 0;
        msg.arg2 = iResponseCode;
        msg.obj = returnObject;
        // A Handler message is processed on that handler's thread, while onEnd runs directly on
        // this worker thread.
        if ( mHandler != null ){
            mHandler.sendMessage(msg);
        }
        if ( mCustomHandler != null ){
            mCustomHandler.onEnd(msg);
        }
        return;
    }
}
