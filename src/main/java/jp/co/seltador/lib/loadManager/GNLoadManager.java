package jp.co.seltador.lib.loadManager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import jp.co.seltador.lib.common.GNCallbackHandler;
import jp.co.seltador.lib.common.GNDefine;
import jp.co.seltador.lib.connection.GNCustomUrlConnection;
import jp.co.seltador.lib.connection.GNCustomUrlHeaderData;
import jp.co.seltador.lib.connection.GNCustomUrlReturnObject;
import jp.co.seltador.lib.connection.GNImageLoad;
import jp.co.seltador.lib.parse.GNParse;
import jp.co.seltador.lib.parse.GNParseReturnObject;

/** 非同期＆ロード管理
 *
 */
public class GNLoadManager {

	/** コールバック番号*/
	private int miCallbackNumber = 0;
	/** ロードタイプ デフォルト*/
	public static final int DATA_TYPE_DEFAULT = 0;
	/** ロードタイプ JSON*/
	public static final int DATA_TYPE_JSON = 1;

	/** 未ロード*/
	public static final int LOAD_NON = 0;
	/** ロード中*/
	public static final int LOAD_IN = 1;
	/** 終了*/
	public static final int LOAD_END = 2;

	/**ロード終了後のハンドラクラス*/
	public class HandlerData{
		/**ハンドラ*/
		Handler mCallbackHandler;
		/**ロード後戻り値*/
		Object mObject;
		/**ロード番号*/
		int miNumber;
	}


	/** ロード管理クラス*/
	public class LoadData {
		/** ロード中recource id*/
		public String mstrUrl;
		/** ロード後ハンドラ*/
		public ArrayList<HandlerData> mHandlerList = new ArrayList<HandlerData>();
		/** ロードタイプ*/
		public int miDataType;

		/** 通信コネクタ*/
		public GNCustomUrlConnection mConnection;

	}

	/** パース管理クラス*/
	public class ParseData {
		/** ロード中recource id*/
		public String mstrUrl;
		/** ロード後ハンドラ*/
		public ArrayList<HandlerData> mHandlerList = new ArrayList<HandlerData>();
		/** ロードタイプ*/
		public int miDataType;

		/** パースコネクタ*/
		public GNParse mParser;

	}

	/** 画像ロード管理*/
	public class ImageData {
		/** ロード用イメージ*/
		public ImageView mImage;
		/** ロード中リソース*/
		public String mstrUrl;
		/** ロード用コネクタ*/
		GNImageLoad mImageLoad;
		/** ロード後コールバック・最終表示ビュー*/
		public ArrayList<ImageSetData> mDataList = new ArrayList<ImageSetData>();

	}
	/** イメージロードセットデータ*/
	public class ImageSetData{
		public ImageView mImageView;
		public HandlerData mHandler;

	}

	/** ロード中リスト*/
	HashMap<String,LoadData> mLoadList = new HashMap<String, LoadData>();
	/** パース中リスト*/
	HashMap<String,ParseData> mParseList = new HashMap<String, ParseData>();
	/** ロード済みデータ*/
	protected HashMap<String,Object> mDataList = new HashMap<String, Object>();
	/** 画像用ロード中リスト*/
	HashMap<String,ImageData> mLoadImageList = new HashMap<String, ImageData>();
	/** 画像用ロード済みリスト*/
	protected HashMap<String,ImageView> mImageList = new HashMap<String, ImageView>();

	/** ロードかける
	 *
	 * @param callbackHandler ロード後処理
	 * @param strUrl　ロードするurl
	 * @param iConnectionType　コネクションの種類
	 * @param header　ヘッダ情報
	 * @param strMessage ロードに投げるメッセージ
	 * @param areturnObject 自分で判別できる戻り値
	 * @param iDataType 戻りのデータ型
	 * @param tmpContext　コンテキスト
	 * @return　ロード番号（キャンセル時に利用）
	 */
	public final int load(Handler callbackHandler, String strUrl,int iConnectionType, ArrayList<GNCustomUrlHeaderData> header,String strMessage, Object areturnObject,int iDataType,Context tmpContext){
		/** 返し用回数*/
		int iReturnNumber=0;
		/** ロードチェック用*/
		int iLoadState = isLoaded(strUrl);

		// The same URL shares one connection; later callers join the waiting list, and a loaded
		// result is answered at once from the cache.
		switch(iLoadState){
		case LOAD_IN:
			/** すでにロード＆パース中　待機リストに追加*/
			HandlerData handlerData = new HandlerData();
			handlerData.mCallbackHandler = callbackHandler;
			handlerData.mObject = areturnObject;
			handlerData.miNumber = getCallbackNumber();
			setCallbackHandler(strUrl,handlerData);
			iReturnNumber = handlerData.miNumber;
			break;

		case LOAD_END:
			/** すでに読み込み済みデータ　即時返し*/
			if(callbackHandler != null){
				Object tmpData = getLoadData(strUrl);
				Message message = new Message();
				GNLoadReturnObject returnData = new GNLoadReturnObject(tmpData,areturnObject);
				message.obj = returnData;
				message.arg1 = 0;
				message.arg2 = GNDefine.NO_ERROR;
				callbackHandler.sendMessage(message);
			}
			// -1 means no pending load exists, so this number cannot be passed to loadCancel.
			iReturnNumber = -1;
			break;

		default:
			/** 未ロード状態*/
			/** ロードリスト作成　ロード処理*/
			HandlerData handlerData2 = new HandlerData();
			handlerData2.mCallbackHandler = callbackHandler;
			handlerData2.mObject = areturnObject;
			handlerData2.miNumber = getCallbackNumber();

			LoadData loadData = new LoadData();
			loadData.mstrUrl = strUrl;
			loadData.mHandlerList.add(handlerData2);
			loadData.miDataType = iDataType;
			// loadData is passed as the setting object so CustomLoadHandler can find this entry
			// again when the load ends.
			loadData.mConnection = new GNCustomUrlConnection(new CustomLoadHandler(),strUrl,iConnectionType,header,strMessage,loadData,tmpContext);
			// The entry is stored before start(): CustomLoadHandler runs on the worker thread and
			// may end the load at once.
			mLoadList.put(strUrl,loadData);
			loadData.mConnection.start();
			iReturnNumber = handlerData2.miNumber;
			break;
		}

		return iReturnNumber;
	}

	/** ロードかける
	 *
	 * @param callbackHandler ロード後処理
	 * @param imageView　表示範囲
	 * @param strUrl　ロードするurl
	 * @param iConnectionType　コネクションの種類
	 * @param header　ヘッダ情報
	 * @param strMessage ロードに投げるメッセージ
	 * @param areturnObject 自分で判別できる戻り値
	 * @param tmpContext　コンテキスト
	 * @return　ロード番号（キャンセル時に利用）
	 */
	public final int loadImage(Handler callbackHandler,ImageView imageView, String strUrl,int iConnectionType, ArrayList<GNCustomUrlHeaderData> header,String strMessage, Object areturnObject,Context tmpContext){
		/** 返し用回数*/
		int iReturnNumber=0;
		/** ロードチェック用*/
		int iLoadState = isLoadedImage(strUrl);

		switch(iLoadState){
		case LOAD_IN:
			/** すでにロード＆セット中　待機リストにセットデータを追加*/
			HandlerData handlerData = new HandlerData();
			handlerData.mCallbackHandler = callbackHandler;
			handlerData.mObject = areturnObject;
			handlerData.miNumber = getCallbackNumber();
			setCallbackImage(strUrl,imageView,handlerData);
			iReturnNumber = handlerData.miNumber;
			break;

		case LOAD_END:
			/** すでに読み込み済みデータ　即時返し*/
			Bitmap bitmap = getImage(strUrl);
			// A cached view with no drawable returns a null bitmap; the callback still receives
			// that null.
			if(bitmap != null && imageView != null) imageView.setImageBitmap(bitmap);

			if(callbackHandler != null){
				Message message = new Message();
				GNLoadReturnObject returnData = new GNLoadReturnObject(bitmap,areturnObject);
				message.obj = returnData;
				message.arg1 = 0;
				message.arg2 = GNDefine.NO_ERROR;
				callbackHandler.sendMessage(message);
			}
			iReturnNumber = -1;

			break;

		default:
			/** 未ロード状態*/
			/** ロードリスト作成　ロード処理*/
			ImageSetData data = new ImageSetData();
			ImageData tmpData = new ImageData();

			// The download goes into a private ImageView; its bitmap is copied later to every
			// waiting view, and the view is kept as the cache entry.
			tmpData.mImage = new ImageView(tmpContext);
			tmpData.mstrUrl = strUrl;
			// strUrl is also the setting object, because imageLoadHandler looks up mLoadImageList
			// by it.
			tmpData.mImageLoad = new GNImageLoad(new imageLoadHandler(),strUrl,tmpData.mImage,iConnectionType,header,strMessage,strUrl,tmpContext);

			HandlerData dataHandler = new HandlerData();
			dataHandler.mCallbackHandler = callbackHandler;
			dataHandler.mObject = areturnObject;
			dataHandler.miNumber = getCallbackNumber();


			data.mImageView = imageView;
			data.mHandler = dataHandler;

			tmpData.mDataList.add(data);

			mLoadImageList.put(strUrl, tmpData);
			tmpData.mImageLoad.start();
			iReturnNumber = dataHandler.miNumber;
			break;
		}

		return iReturnNumber;
	}


	/**
	 * ロード済みチェック
	 * @param strId ロードするurl
	 * @return ロード状態
	 */
	public final int isLoaded(String strId) {
		int iReturnType = LOAD_NON;

		// Load and parse lists are checked before the cache, so a URL that is being reloaded
		// reports LOAD_IN.
		if(mLoadList.containsKey(strId)) {
			iReturnType = LOAD_IN;
		}else if(mParseList.containsKey(strId)) {
			iReturnType = LOAD_IN;
		}else if(mDataList.containsKey(strId)) {
			iReturnType = LOAD_END;
		}

		return iReturnType;
	}

	/**
	 * 画像のロード済みチェック
	 *
	 * @param strId イメージのURL
	 * @return ロード状態
	 */
	public final int isLoadedImage(String strId) {
		int iReturnType = LOAD_NON;

		// The image cache is checked first, unlike isLoaded, so a finished image reports LOAD_END
		// even while an entry is still pending.
		if(mImageList.containsKey(strId)) {
			iReturnType = LOAD_END;
		}else if(mLoadImageList.containsKey(strId)) {
			iReturnType = LOAD_IN;
		}

		return iReturnType;
	}

	/**ロードキャンセル*/
	public final boolean loadCancel(String strURL,int iCancelNumber) {
		boolean bReturn = false;
		int iNumber = -1;

		LoadData data = mLoadList.get(strURL);

		if(data != null){
			HandlerData handlerData;
			for(int i = 0; i <data.mHandlerList.size();i++){
				handlerData = data.mHandlerList.get(i);

				if(handlerData.miNumber == iCancelNumber){
					iNumber = i;
					break;
				}
			}

			// A matching number in the load list ends the search; the parse list is checked only
			// when the URL is not found here.
			if(iNumber != -1){
				data.mHandlerList.remove(iNumber);
				bReturn = true;

				/** リスナーがない場合はnull*/
				if(data.mHandlerList.isEmpty() ){
					// The last listener's cancel stops the connection and drops the entry, so the
					// next load of this URL starts fresh.
					data.mConnection.interrupt();
					data.mConnection = null;
					mLoadList.remove(data.mstrUrl);
				}

				return bReturn;
			}
		}

		ParseData parseData = mParseList.get(strURL);

		if(parseData != null){
			HandlerData handlerData;
			for(int i = 0 ; i <parseData.mHandlerList.size();i++){
				handlerData = parseData.mHandlerList.get(i);

				if(handlerData.miNumber == iCancelNumber){
					iNumber = i;
					break;
				}
			}

			if(iNumber != -1){
				parseData.mHandlerList.remove(iNumber);
				bReturn = true;
			}else{
				return false;
			}

			/** リスナーがない場合はnull*/
			if(parseData.mHandlerList.isEmpty() ){
				parseData.mParser.interrupt();
				parseData.mParser = null;
				mParseList.remove(parseData.mstrUrl);
			}

			return bReturn;
		}

		return bReturn;
	}
	/**画像ロードキャンセル
	 * @param strURL ロード中URL
	 * @param iCancelNumber キャンセル用ID
	 * @return キャンセル処理成否
	 */
	public final boolean imageLoadCancel(String strURL,int iCancelNumber) {
		boolean bReturn = false;
		int iNumber = -1;
		ImageData data = mLoadImageList.get(strURL);

		if(data == null){
			return false;
		}

		ImageSetData setData;
		for(int i = 0; i <data.mDataList.size();i++){
			setData = data.mDataList.get(i);

			if(setData.mHandler.miNumber == iCancelNumber){
				iNumber = i;
				break;
			}
		}

		if(iNumber != -1){
			data.mDataList.remove(iNumber);
			bReturn = true;
		}else{
			return false;
		}

		/**セットリストが空になった場合load　解除*/
		if(data.mDataList.isEmpty()){
			data.mImageLoad.interrupt();
			data.mImageLoad = null;
			mLoadImageList.remove(data.mstrUrl);
		}

		return bReturn;
	}

	/**
	 * Pending loads, parses and images are interrupted, then both caches are emptied.
	 */
	public final void clearAllData(){
		clearData();
		clearImage();
	}

	/**
	 * IDに対する　コールバックを追加する
	 * @param strId ロード中URL
	 * @param handler ハンドラ
	 * @return 追加の成否
	 */
	protected final boolean setCallbackHandler(String strId, HandlerData handler) {
		boolean bReturn = false;

		if(mLoadList.containsKey(strId)) {
			LoadData data = mLoadList.get(strId);
			if(data != null) {
				data.mHandlerList.add(handler);
				bReturn = true;
			}

		}else if(mParseList.containsKey(strId)) {
			ParseData data = mParseList.get(strId);

			if(data != null) {
				data.mHandlerList.add(handler);
				bReturn = true;
			}
		}


		return bReturn;
	}

	/**
	 * 画像に対するハンドラをセットする
	 * @param strId ロード中URL
	 * @param img セットするイメージ
	 * @param handler ハンドラ
	 * @return セット処理の成否
	 */
	protected final boolean setCallbackImage(String strId, ImageView img,HandlerData handler) {
		boolean bReturn = false;
		ImageData data = mLoadImageList.get(strId);

		if(data == null) return false;

		ImageSetData setData = new ImageSetData();
		setData.mImageView = img;
		setData.mHandler = handler;

		data.mDataList.add(setData);
		bReturn = true;

		return bReturn;
	}

	/**
	 * データを取得
	 * @param strId URL
	 * @return　データ
	 */
	protected final Object getLoadData(String strId) {
		if(mDataList.containsKey(strId)){
			return mDataList.get(strId);
		}else{
			return null;
		}
	}

	/**
	 * イメージを取得
	 * @param strId URL
	 * @return　イメージ
	 */
	protected final Bitmap getImage(String strId) {
		ImageView image = mImageList.get(strId);
		if(image == null) return null;
		// The cast assumes the cached view holds a BitmapDrawable; any other drawable type throws.
		BitmapDrawable bd =(BitmapDrawable)image.getDrawable();
		if(bd == null) return null;
		return bd.getBitmap();
	}


	protected final void loadCancel(){
		for(LoadData data : mLoadList.values()) {
			if(data != null && data.mConnection != null) {
				data.mConnection.interrupt();
				data.mConnection = null;
			}
		}
		mLoadList.clear();
		parseCancel();
	}

	protected final void parseCancel(){
		for(ParseData data : mParseList.values()) {
			if(data != null && data.mParser != null) {
				data.mParser.interrupt();
				data.mParser = null;
			}
		}
		mParseList.clear();
	}

	protected final void clearData(){
		loadCancel();
		mDataList.clear();
	}

	protected final void clearImage(){
		for(ImageData data : mLoadImageList.values()) {
			if(data != null){
				data.mImageLoad.interrupt();
				data.mImageLoad = null;
			}
		}
		mLoadImageList.clear();
		mImageList.clear();

	}

	protected final void releaseLoad(String strId){
		mLoadList.remove(strId);
	}
	protected final void releaseParse(String strId){
		mParseList.remove(strId);
	}

	protected final void releaseData(String strId){
		mDataList.remove(strId);
	}

	protected final void releaseLoadImage(String strId){
		mLoadImageList.remove(strId);
	}
	/** ロード終了ハンドラクラス
	 *
	 */
	protected class CustomLoadHandler extends GNCallbackHandler{

		@Override
		public void onEnd( Message msg) {
			loadEnd(msg);
		}

		private final void loadEnd(Message msg){
			if(msg.obj == null ){
				return;
			}

			GNCustomUrlReturnObject getReturn = (GNCustomUrlReturnObject)msg.obj;
			LoadData data = (LoadData)getReturn.getSettingObject();
			if(data == null ) return;

			if(data.miDataType == DATA_TYPE_JSON ){
				/** JSON用処理*/
				/**正常終了時のみデータを保持*/
				if(msg.arg2 == GNDefine.NO_ERROR || (msg.arg2 >= 200 && msg.arg2 < 300)){
					if(getReturn.getMessageObject() != null){
						mDataList.put(data.mstrUrl, getReturn.getMessageObject());
					}
				}

				GNParseReturnObject returnData = new GNParseReturnObject(getReturn.getMessageObject(),getReturn.getSettingObject());
				sendMessageAllHandler(returnData,data.mHandlerList,msg.arg2);

				releaseLoad(data.mstrUrl);
			}else{
				// Non-JSON data goes to a second parse stage, and its waiting handlers move with
				// it to the parse entry.
				ParseData parseData = new ParseData();
				parseData.mstrUrl = data.mstrUrl;
				parseData.mHandlerList = data.mHandlerList;
				parseData.miDataType = data.miDataType;

				parseData.mParser = makeParseObject(getReturn,parseData);

				// makeParseObject returns null for any type other than DATA_TYPE_DEFAULT; the
				// waiting handlers then receive null with ERROR_LOAD_ERROR.
				if(parseData.mParser == null ){
					GNParseReturnObject returnData = new GNParseReturnObject(null,getReturn.getSettingObject());
					sendMessageAllHandler(returnData,data.mHandlerList);
					releaseLoad(data.mstrUrl);

					return;
				}

				// The URL enters the parse list before it leaves the load list, so isLoaded keeps
				// reporting LOAD_IN throughout.
				mParseList.put(data.mstrUrl, parseData);
				releaseLoad(data.mstrUrl);
				parseData.mParser.start();
			}

		}

	}

	/** パースオブジェクトを作成
	 *
	 */
	protected GNParse makeParseObject(GNCustomUrlReturnObject data,ParseData tmpParseData){

		CustomParseHandler parseHandler = new CustomParseHandler();
		GNParse parser = null;

		switch(tmpParseData.miDataType){
		case DATA_TYPE_DEFAULT:
			parser = new GNParse(parseHandler,(byte[])data.getMessageObject(),tmpParseData);
			break;
		}

		return parser;
	}

	/** パース終了ハンドラクラス
	 *
	 */
	public class CustomParseHandler extends GNCallbackHandler{

		@Override
		public void onEnd( Message msg) {
			parseEnd(msg);
		}


		private final void parseEnd(Message msg){

			if(msg.obj == null ){
				return;
			}

			GNParseReturnObject getReturn = (GNParseReturnObject) msg.obj;

			ParseData data = (ParseData)getReturn.getSettingObject();
			if(data == null ) return;

			// Only a parse that worked is cached, so a failed URL is loaded again by the next call.
			if(msg.arg2 == GNDefine.NO_ERROR && getReturn.getMessageObject() != null){
				mDataList.put(data.mstrUrl, getReturn.getMessageObject());
			}
			// A parse error keeps its own code; otherwise a null result is reported as
			// ERROR_LOAD_ERROR.
			if(msg.arg2 != GNDefine.NO_ERROR){
				sendMessageAllHandler(getReturn,data.mHandlerList,msg.arg2);
			}else{
				sendMessageAllHandler(getReturn,data.mHandlerList);
			}

			releaseParse(data.mstrUrl);
		}
	}

	/** イメージ用ロード終了ハンドラ
	 *
	 */
	protected class imageLoadHandler extends GNCallbackHandler{
		Bitmap mBitmap = null;
		ImageData mData = null;

		@Override
		public void onEnd( Message msg) {
			imageLoadEnd(msg);
		}

		/**
		 * mData and mBitmap are fields of this handler, and the posted Runnable reads them later;
		 * each load gets its own handler in loadImage.
		 */
		private final void imageLoadEnd(final Message msg){
			if(msg.obj == null ){
				return;
			}

			GNCustomUrlReturnObject getData = (GNCustomUrlReturnObject)msg.obj;
			String strUrl = (String)getData.getSettingObject();

			mData = mLoadImageList.get(strUrl);


			if(mData == null ) return;

			// A loaded image is cached before the views are updated, so a loadImage call made
			// meanwhile gets LOAD_END; a failed one is not cached and is loaded again later.
			if(getData.getMessageObject() != null){
				mImageList.put(strUrl, mData.mImage);
			}

			setImageAllView();

		}
		private final void setImageAllView(){
			// View updates and callbacks are posted to the main thread; the pending entry is
			// released only after they run.
			Handler tmpHandler = new Handler(Looper.getMainLooper());

			tmpHandler.post(new Runnable() {

				public void run() {
					// GNImageLoad's own post, which set the bitmap on mImage, ran before this one.
					BitmapDrawable bd =(BitmapDrawable)mData.mImage.getDrawable();

					if(bd != null){
						mBitmap = bd.getBitmap();
					}

					for(int i = 0 ; i <mData.mDataList.size();i++){
						ImageSetData setData = mData.mDataList.get(i);

						if(setData.mImageView != null ){
							setData.mImageView.setImageBitmap(mBitmap);
						}

						if(setData.mHandler != null){

							Message message = new Message();

							GNLoadReturnObject returnData = new GNLoadReturnObject(mBitmap, setData.mHandler.mObject);
							message.obj = returnData;
							message.arg1 = 0;
							// ERROR_LOAD_ERROR marks a failed load, as in sendMessageAllHandler.
							message.arg2 = (mBitmap == null) ? GNDefine.ERROR_LOAD_ERROR : GNDefine.NO_ERROR;

							if(setData.mHandler.mCallbackHandler != null){
								setData.mHandler.mCallbackHandler.sendMessage(message);
							}
						}


					}

					releaseLoadImage(mData.mstrUrl);
				}
			});

		}
	}
	/**制作したメッセージを全てのハンドラに送信
	 *
	 * @param getReturn 送信するデータ
	 * @param arrayDatList 送信先ハンドラ
	 */
	protected final void sendMessageAllHandler(GNParseReturnObject getReturn,ArrayList<HandlerData> arrayDatList){
		Iterator<HandlerData> ite = arrayDatList.iterator();
		while(ite.hasNext()){

			HandlerData data = ite.next();
			Message message = new Message();

			GNLoadReturnObject returnData = new GNLoadReturnObject(getReturn.getMessageObject(),data.mObject);
			message.obj = returnData;
			message.arg1 = 0;

			// ERROR_LOAD_ERROR marks a null result; a non-null result is reported as NO_ERROR.
			int iErrorCode = GNDefine.ERROR_LOAD_ERROR;

			if(getReturn.getMessageObject() != null){
				iErrorCode = GNDefine.NO_ERROR;
			}


			message.arg2 = iErrorCode;

			// As in the image path, waiters that have no handler are skipped.
			if(data.mCallbackHandler != null){
				data.mCallbackHandler.sendMessage(message);
			}
		}
	}
	/**制作したメッセージを全てのハンドラに送信
	 *
	 * @param getReturn 送信するデータ
	 * @param arrayDatList 送信先ハンドラ
	 * @param iErrorCode エラーコード
	 */
	protected final void sendMessageAllHandler(GNParseReturnObject getReturn,ArrayList<HandlerData> arrayDatList,int iErrorCode){
		Iterator<HandlerData> ite = arrayDatList.iterator();
		while(ite.hasNext()){

			HandlerData data = ite.next();
			Message message = new Message();

			GNLoadReturnObject returnData = new GNLoadReturnObject(getReturn.getMessageObject(),data.mObject);
			message.obj = returnData;
			message.arg1 = 0;
			message.arg2 = iErrorCode;
			if(data.mCallbackHandler != null){
				data.mCallbackHandler.sendMessage(message);
			}
		}
	}

	/** ナンバー用ナンバー取得
	 *
	 * @return ナンバー(Integer MAX_VALUE以上の場合0に戻る）
	 */
	protected final int getCallbackNumber(){
		miCallbackNumber++;
		// Numbers run from 1 to MAX_VALUE-1 and then wrap to 0; after wrapping, old and new load
		// numbers can collide.
		if(miCallbackNumber >= Integer.MAX_VALUE) miCallbackNumber = 0;
		return miCallbackNumber;
	}

}
