/*
 * Runs XML parsing on its own thread and reports the outcome to the Handler or GNCallbackHandler
 * given to the constructor. A constructor stores the input (bytes or a stream) and the caller's
 * object; run() feeds the input to a pull parser, makeData flattens the parser events into
 * mListData, and customProcess may turn that list into another structure. The message sent back
 * carries the result and the caller's object in obj and the error code in arg2. Subclasses change
 * the output by overriding makeData and customProcess.
 */
package jp.co.seltador.lib.parse;

import android.os.Handler;
import android.os.Message;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import jp.co.seltador.lib.common.GNCallbackHandler;
import jp.co.seltador.lib.common.GNDefine;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GNParse extends Thread {
	/**
	 * Flat list of one-entry maps in document order, replaced by a new list on each makeData call
	 * and then read by customProcess.
	 */
	protected ArrayList<HashMap<String, String> > mListData;
	private Handler mHandler = null;
	private GNCallbackHandler mCustomHandler = null;
	private byte[] mData = null;
	private InputStream mStream = null;
	private Object mReturnObject;

	/**
	 * コンストラクタ:byte[]バージョン
	 * @param hEndHandler	Handler
	 * @param byData	byte[]
	 * @param objData	Object
	 */
	public GNParse(Handler hEndHandler, final byte[] byData, Object objData) {
		mHandler = hEndHandler;
		mData = byData;

		mReturnObject = objData;
	}

	/**
	 * コンストラクタ:InputStreamバージョン
	 * @param hEndHandler	Handler
	 * @param stream	InputStream
	 * @param objData	Object
	 */
	public GNParse(Handler hEndHandler, final InputStream stream, Object objData) {
		mHandler = hEndHandler;
		mStream = stream;

		mReturnObject = objData;
	}

	/**
	 * コンストラクタ:byte[]バージョン
	 * @param hCallback	GNCallbackHandler
	 * @param byData	byte[]
	 * @param objData	Object
	 */
	public GNParse(GNCallbackHandler hCallback, final byte[] byData, Object objData) {
		mCustomHandler = hCallback;
		mData = byData;

		mReturnObject = objData;
	}

	/**
	 * コンストラクタ:InputStreamバージョン
	 * @param hCallback	GNCallbackHandler
	 * @param stream	InputStream
	 * @param objData	Object
	 */
	public GNParse(GNCallbackHandler hCallback, final InputStream stream, Object objData) {
		mCustomHandler = hCallback;
		mStream = stream;

		mReturnObject = objData;
	}


	@Override
	public void run() {
		// With no receiver there is nothing to report, so parsing is skipped entirely.
		if (mHandler == null && mCustomHandler == null) {
			return;
		}

		int iErrorCode = GNDefine.NO_ERROR;

		XmlPullParser parser = Xml.newPullParser();
		try {
			if (mData != null) {
				// Bytes are decoded with the platform default charset, while the stream branch
				// below reads utf-8.
				String strData = new String(mData);
				parser.setInput( new StringReader( strData ) );

				// Error code is NO_ERROR on success and ERROR_PARSE on any parse or IO failure; it stays
				// NO_ERROR when neither data nor stream was given.
				iErrorCode = (makeData(parser) == true) ? GNDefine.NO_ERROR : GNDefine.ERROR_PARSE;
			}
			else if (mStream != null) {
				parser.setInput(mStream, "utf-8");

				iErrorCode = (makeData(parser) == true) ? GNDefine.NO_ERROR : GNDefine.ERROR_PARSE;
			}
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();

			iErrorCode = GNDefine.ERROR_PARSE;
		}


		// customProcess runs even after makeData fails, so it may see a partial list; a null
		// result means the flat list itself is sent.
		Object ListObject = customProcess(mListData);
		if (ListObject == null) {
			ListObject = mListData;
		}
		
		GNParseReturnObject returnObject = new GNParseReturnObject(ListObject, mReturnObject);

		Message msg = new Message();
		msg.obj = returnObject;
		msg.arg1 = 0;
		msg.arg2 = iErrorCode;

		// 指定のハンドラに結果とエラーコードを返す
		if (mHandler != null) {
			// Each constructor sets one receiver and leaves the other null, so exactly one of
			// these branches runs.
			mHandler.sendMessage(msg);
		}
		if (mCustomHandler != null) {
			mCustomHandler.onEnd(msg);
		}
	}
	
	/**
	 * Builds one-entry maps: a parent gets {name:""} when its first child start tag arrives, text
	 * gets {held tag:text}, and each end tag adds {"/name":""}. For <a><b>x</b></a> the list is
	 * {a:""}, {b:"x"}, {"/b":""}, {"/a":""}. Returns false on parser or IO errors, leaving the
	 * entries built so far.
	 */
	protected boolean makeData(XmlPullParser parser) {
		mListData = new ArrayList<HashMap<String, String> >();
		
		int iDepth = 0;
		int iNowDepth = 0;

		String strTagName = null;
		String strNowTagName = null;

		try {
			int eventType = XmlPullParser.START_DOCUMENT;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				/* スタートタグに到達した時の処理 */
				case XmlPullParser.START_TAG:
					strNowTagName = parser.getName();
					if (strNowTagName == null) {
						break;
					}

					// Empty-element tags record nothing here, but the parser still reports their
					// end tag, which adds a "/name" entry below.
					if (parser.isEmptyElementTag() == false) {
						iNowDepth = parser.getDepth();
						// iDepth holds the depth of the last non-empty start tag, so only a deeper
						// tag shows that the held name was a parent.
						if (iDepth != 0 && iDepth < iNowDepth) {
							// 一つ前のデータを登録
							HashMap<String, String> mapData = new HashMap<String, String>();
							mapData.put(strTagName, "");
							mListData.add(mapData);

							// タグ名を上書き
							strTagName = strNowTagName;
						}
						if (strTagName == null) {
							strTagName = strNowTagName;
						}
						iDepth = iNowDepth;
					}
					break;
					/* テキストを読み込んだ時の処理 */
				case XmlPullParser.TEXT:
					// Whitespace-only text between tags (spaces, tabs, CR or LF) is skipped.
					String tmp = parser.getText().trim();
					if (tmp.length() == 0) {
						break;
					}

					if (strTagName != null) {
						// The untrimmed text is stored; the trim above only decides whether to
						// skip it.
						String strData = parser.getText();

						HashMap<String, String> mapData = new HashMap<String, String>();
						mapData.put(strTagName, strData);
						mListData.add(mapData);
					}

					break;
					/* エンドタグに到達した時の処理 */
				case XmlPullParser.END_TAG:
					strNowTagName = parser.getName();
					if (strNowTagName == null) {
						break;
					}

					// タグの終わりを登録
					HashMap<String, String> mapData = new HashMap<String, String>();
					mapData.put("/"+strNowTagName, "");
					mListData.add(mapData);
					
					// Clearing the name makes the next sibling's start tag take its own name.
					strTagName = null;
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			
			return false;
		} catch (IOException e) {
			e.printStackTrace();

			return false;
		}
		
		return true;
	}
	
	/**
	 * Hook for subclasses; returning null makes run() send the flat list as is.
	 */
	protected ArrayList<Object> customProcess(ArrayList<HashMap<String, String> > mListData) {
		
		return null;
	}
}
