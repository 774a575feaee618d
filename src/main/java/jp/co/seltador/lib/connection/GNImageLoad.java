/*
 * Downloads an image over HTTP GET or POST on its own thread and decodes it with BitmapFactory. If
 * an ImageView was given, it posts a runnable to the main thread that shows the image. The decoded
 * Bitmap and the ImageView are kept in fields shared with that runnable, which clears both through
 * clearImage once the image is set. The outcome is reported as in GNCustomUrlConnection: arg1 is
 * 0, arg2 is an error code or NO_ERROR, and obj is a GNCustomUrlReturnObject holding the Bitmap or
 * null plus the caller's object.
 */
package jp.co.seltador.lib.connection;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import java.io.InputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import jp.co.seltador.lib.common.GNCallbackHandler;
import jp.co.seltador.lib.common.GNDefine;
import jp.co.seltador.lib.utility.GNUtility;

public class GNImageLoad extends GNConnectionBase{
    
    /** 描画用ImageView */
    private ImageView mImageView;
    
    /** 読み込んだBitmap */
    private Bitmap mBitmap;
    
    /**
     * コンストラクタ
     * @param handler : URL取得後の処理を行うハンドラ
     * @param strUrl : 読み込み先URL
     * @param imageView : 画像変更を行うImageView
     * @param iConnectionType : （GETかPOSTライタか）
     * @param header : 独自ヘッダ
     * @param strParameter : POSTのパラメータ
     * @param returnObject : 戻すための変数
     * @param context : Context
     */
    public GNImageLoad(Handler handler,String strUrl,ImageView imageView,int iConnectionType,
            ArrayList<GNCustomUrlHeaderData> header,String strParameter,Object returnObject,Context context) {
        super(handler,strUrl,iConnectionType,header,strParameter,returnObject,context);
        // mImageView and mBitmap are later read and cleared by the runnable on the main thread, so
        // their values depend on when it runs.
        mImageView = imageView;
        mBitmap = null;
    }
    
    /**
     * コンストラクタ
     * @param handler : URL取得後の処理を行うハンドラ
     * @param strUrl : 読み込み先URL
     * @param imageView : 画像変更を行うImageView
     * @param iConnectionType : （GETかPOSTライタか）
     * @param header : 独自ヘッダ
     * @param strParameter : POSTのパラメータ
     * @param returnObject : 戻すための変数
     * @param context : Context
     */
    public GNImageLoad(GNCallbackHandler handler,String strUrl,ImageView imageView,int iConnectionType,
            ArrayList<GNCustomUrlHeaderData> header,String strParameter,Object returnObject,Context context) {
        super(handler,strUrl,iConnectionType,header,strParameter,returnObject,context);
        mImageView = imageView;
        mBitmap = null;
    }
    
    @Override
    public void run() {
        // Without a receiver, the thread returns before any network work and the image view is
        // left unchanged.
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
            sendError(GNDefine.ERROR_CONNECTION_ERROR, returnObject);
            return;
        }
        
        HttpURLConnection con = null;
        InputStream in = null;
        Bitmap bitmap = null;
        try{
            URL url = new URL(mstrUrl);
            if ( mstrUrl.startsWith("https://") ){
                con = makeDummySSL(url);
                if ( con == null ){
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
                // PUT has no case here, so CONNECTION_PUT ends as ERROR_CONNECTION_TYPE.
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
                for ( int i = 0; i < mHeader.size(); i++ ){
                    GNCustomUrlHeaderData data = mHeader.get(i);
                    con.setRequestProperty(data.mstrKey, data.mstrValue);
                }
            }
            
            //パラメータの送信 
            if( miConnectionType == GNDefine.CONNECTION_POST && mstrPostParameter != null) {
                con.setDoOutput(true);
                
                PrintStream ps = new PrintStream( con.getOutputStream() );  
                ps.print( mstrPostParameter );  
                ps.close();  
            }
            
            con.connect();
            
            in = con.getInputStream();
            // decodeStream returns null for data it cannot decode as an image, and that is
            // reported below as ERROR_LOAD_ERROR rather than thrown.
            mBitmap = BitmapFactory.decodeStream(in);
            bitmap = mBitmap;
            
            if ( mBitmap == null ){
                //Bitmapが変な状態
                GNCustomUrlReturnObject returnObject = new GNCustomUrlReturnObject(null,mReturnObject);
                sendError(GNDefine.ERROR_LOAD_ERROR, returnObject);
                return;
            }
            
            // The runnable is only posted here, so it may run before or after the stream is closed
            // and before or after the success message is sent.
            if ( mImageView != null )
            {
                //イメージを変更
                makeDrawPushHandler();
            }
        }
        catch (Exception e) {
            GNCustomUrlReturnObject returnObject = new GNCustomUrlReturnObject(null,mReturnObject);
            // A non-timeout exception with con set sends con's HTTP response code as arg2, for
            // example 404.
            sendError(checkException(e,con), returnObject);
            return;
        }
        finally{
            try {
                if (con != null) {
                    con.disconnect();
                }
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                // Only a decoded image is still unreported; an earlier error has already been sent.
                if (bitmap != null) {
                    GNCustomUrlReturnObject returnObject = new GNCustomUrlReturnObject(null,mReturnObject);
                    sendError(checkException(e,con), returnObject);
                }
                return;
            }
        }            
        // The local copy is sent, since the posted UI runnable may null mBitmap at any time
        // through clearImage.
        GNCustomUrlReturnObject returnObject = new GNCustomUrlReturnObject(bitmap,mReturnObject);
        Message msg = new Message();
        msg.arg1 = 0;
        // Unlike GNCustomUrlConnection, success here always reports NO_ERROR rather than the HTTP
        // status code.
        msg.arg2 = GNDefine.NO_ERROR;
        msg.obj = returnObject;
        if ( mHandler != null ){
            mHandler.sendMessage(msg);
        }
        if ( mCustomHandler != null ){
            mCustomHandler.onEnd(msg);
        }
        return;
    }
    
    /**
     * UIスレッドに登録してImageの変更を行う
     * @param なし
     */
    private void makeDrawPushHandler() {
        // A Handler on the main looper makes setImageBitmap run on the UI thread, as view changes
        // require.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(
            new Runnable() {
            @Override
            public void run() {
                // The app may already have called clearImage, leaving no view to draw into.
                if ( mImageView == null )
                {
                    return;
                }
                mImageView.setImageBitmap(mBitmap);
                // Clearing right after display drops this loader's references to the view and the
                // Bitmap, while the ImageView keeps its own reference to the image.
                clearImage();
            }
          });
    }
    
    /**
     * 記憶している画像のクリア
     * @param なし
     * @return なし
     */
    public void clearImage(){
        // Calling this before the posted runnable runs cancels the image update, but it does not
        // stop the download or the result message.
        mImageView = null;
        mBitmap = null;
    }
}
