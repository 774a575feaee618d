/*
 * Parses property-list (plist) XML into nested ArrayList and HashMap values on the parser thread
 * inherited from GNParse. makeData first flattens the XML into one-entry maps, marking container
 * starts with dict or array entries and container ends with synthetic dict_end and array_end
 * entries. customProcess then walks that list with stacks to rebuild the nesting. Dictionaries
 * become HashMap<String,Object>, arrays ArrayList<Object>, and string, integer, true and false
 * values become Strings, so the receiver gets a list holding either the root dict or the root
 * array's values.
 */
package jp.co.seltador.lib.parse;

import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

import jp.co.seltador.lib.common.GNCallbackHandler;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GNParsePlist extends GNParse {
    /**
     * Number of leading entries customProcess skips: the outer element and the root container's
     * start, e.g. {plist:""} and {dict:""}.
     */
    static final int PLIST_DATA_HEADER = 2;

    /**
     * Element names compared with parser tag names and used as keys in the flat list.
     */
    static final String PLIST_KEY_DICTIONARY = "dict";
    /**
     * Not an XML name: makeData appends _end to a dict or array end tag to mark where that
     * container closes.
     */
    static final String PLIST_KEY_DICTIONARY_END = "dict_end";
    static final String PLIST_KEY_ARRAY = "array";
    static final String PLIST_KEY_ARRAY_END = "array_end";
    static final String PLIST_KEY_NAME_KEY = "key";
    static final String PLIST_KEY_STRING = "string";
    static final String PLIST_KEY_NUMBER = "integer";
    static final String PLIST_KEY_BOOLEAN_TRUE = "true";
    static final String PLIST_KEY_BOOLEAN_FALSE = "false";

    static final int PLIST_DATA_TYPE_NON = -1;
    /**
     * Kinds kept in currentType and typePile to tell whether the open container is a list or a
     * map.
     */
    static final int PLIST_DATA_TYPE_ARRAY = 0;
    static final int PLIST_DATA_TYPE_DICTIONARY = 1;

    public GNParsePlist(Handler hEndHandler, byte[] byData, Object objData) {
        super(hEndHandler, byData, objData);
    }

    public GNParsePlist(Handler hEndHandler, InputStream stream, Object objData) {
        super(hEndHandler, stream, objData);
    }

    public GNParsePlist(GNCallbackHandler hCallback, byte[] byData, Object objData) {
        super(hCallback, byData, objData);
    }

    public GNParsePlist(GNCallbackHandler hCallback, InputStream stream, Object objData) {
        super(hCallback, stream, objData);
    }

    /**
     * Unlike the base version, text clears the held name, true and false become entries, empty
     * containers and empty strings get explicit entries, and end markers are written only for dict
     * and array. For <plist><dict><key>a</key><string>x</string></dict></plist> the list is
     * {plist:""}, {dict:""}, {key:"a"}, {string:"x"}, {dict_end:null}.
     */
    @Override
    protected boolean makeData(XmlPullParser parser) {
        mListData = new ArrayList<HashMap<String, String> >();

        int iDepth = 0;
        int iNowDepth = 0;

        // Last start-tag name, text or end marker seen; at a container end it still equals dict or
        // array only when no child tag or text set it in between, which marks an empty container.
        String backupText = null;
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

                        // <dict/>, <array/> and <string/> take the same path as their long forms, so
                        // their end tags find an open container or an empty value.
                        if (parser.isEmptyElementTag() == false ||
                                strNowTagName.equals(PLIST_KEY_DICTIONARY) ||
                                strNowTagName.equals(PLIST_KEY_ARRAY) ||
                                strNowTagName.equals(PLIST_KEY_STRING)) {
                            backupText = strNowTagName;

                            iNowDepth = parser.getDepth();
                            // A deeper start tag means the held name was a container with
                            // children, so its start entry is written now; e.g. <dict> at depth 2
                            // followed by <key> at depth 3 writes {dict:""}.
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
                        } else if (strNowTagName.equals(PLIST_KEY_BOOLEAN_TRUE) ||
                                strNowTagName.equals(PLIST_KEY_BOOLEAN_FALSE)) {
                            // <true/> and <false/> are empty-element tags: record them as the
                            // value that follows their key.
                            backupText = strNowTagName;

                            HashMap<String, String> mapData = new HashMap<String, String>();
                            mapData.put(strNowTagName, strNowTagName);
                            mListData.add(mapData);
                        }
                        break;
                    /* テキストを読み込んだ時の処理 */
                    case XmlPullParser.TEXT:
                        // Indentation of any kind (spaces, tabs, CR or LF) is not data.
                        String tmp = parser.getText().trim();
                        if (tmp.length() == 0) {
                            break;
                        }

                        backupText = parser.getText();

                        if (strTagName != null) {
                            String strData = parser.getText();

                            HashMap<String, String> mapData = new HashMap<String, String>();
                            mapData.put(strTagName, strData);
                            mListData.add(mapData);

                            // The value is recorded; a string end tag that still finds its tag name
                            // had no text.
                            strTagName = null;
                        }

                        break;
                    /* エンドタグに到達した時の処理 */
                    case XmlPullParser.END_TAG:
                        strNowTagName = parser.getName();
                        if (strNowTagName == null) {
                            break;
                        }

                        if (strNowTagName.equals(PLIST_KEY_DICTIONARY) ||
                                strNowTagName.equals(PLIST_KEY_ARRAY)) {

                            // データーの入った dict や array の終わりは、
                            // 辞書形式か配列形式で内容の表記方法が違う
                            // なので前のタグが dict や array の場合は、
                            // key の集合を表す空データを作成する
                            if (backupText.equals(PLIST_KEY_DICTIONARY) ||
                                    backupText.equals(PLIST_KEY_ARRAY)) {

                                HashMap<String, String> arKeyList = new HashMap<String, String>();
                                // No child start tag replaced strTagName, so it still holds this
                                // container's own name; <dict/> yields {dict:null} then
                                // {dict_end:null}, which customProcess reads as an empty map.
                                arKeyList.put(strTagName, null);
                                mListData.add(arKeyList);
                            }

                            // タグの終わりを登録
                            strNowTagName += "_end";

                            backupText = strNowTagName;

                            HashMap<String, String> mapData = new HashMap<String, String>();
                            mapData.put(strNowTagName, null);
                            mListData.add(mapData);
                        } else if (strNowTagName.equals(PLIST_KEY_STRING) && strTagName != null) {
                            // <string></string> or <string/>: an empty string value
                            HashMap<String, String> mapData = new HashMap<String, String>();
                            mapData.put(strNowTagName, "");
                            mListData.add(mapData);
                        }

                        // Any end tag clears the held name, so the next sibling's start tag
                        // records its own name.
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
     * Rebuilds nesting from the flat list: currentType says whether listPointer or dictPointer is
     * the open container. A start entry saves the open container and its kind on the stacks, and
     * an end entry restores them and adds the finished container to the parent, under the key
     * waiting on keyPile when the parent is a map. For
     * {plist:""},{dict:""},{key:"a"},{string:"x"},{key:"b"},{array:""},{integer:"1"},{array_end:null},{dict_end:null}
     * the result is [{a=x, b=[1]}].
     */
    @Override
    protected ArrayList<Object> customProcess(ArrayList<HashMap<String, String >> mListData) {
        ArrayList<Object> resultList = new ArrayList<Object>();

        // pile and typePile are pushed and popped together, one container and its kind per open
        // nesting level.
        Stack<Object> pile = new Stack<Object>();
        Stack<Integer> typePile = new Stack<Integer>();
        // Keys whose value is a container wait here until it closes; inner containers close first,
        // so the stack order matches.
        Stack<String> keyPile = new Stack<String>();

        // The result list acts as the outermost array container, so top-level values are added to
        // it. A root dict is its only element and takes the top-level pairs.
        int currentType = PLIST_DATA_TYPE_ARRAY;
        ArrayList<Object> listPointer = resultList;
        HashMap<String, Object> dictPointer = null;
        // With two or fewer entries the loop below does nothing and the result is empty.
        if (mListData.size() > 1 && mListData.get(1).containsKey(PLIST_KEY_DICTIONARY)) {
            currentType = PLIST_DATA_TYPE_DICTIONARY;
            dictPointer = new HashMap<String, Object>();
            resultList.add(dictPointer);
        }

        for (int i = PLIST_DATA_HEADER; i < mListData.size(); ++i) {
            HashMap<String, String> data = mListData.get(i);
            if (data.containsKey(PLIST_KEY_ARRAY)) {
                // After the root dict, listPointer still points at resultList, so currentType, not
                // which pointer is set, decides what gets saved.
                if (listPointer != null || dictPointer != null) {
                    // 現在のコンテナとデータタイプを保存しておく
                    typePile.push(currentType);
                    if (currentType == PLIST_DATA_TYPE_ARRAY) {
                        pile.push(listPointer);
                    } else {
                        pile.push(dictPointer);
                    }

                    listPointer = null;
                    dictPointer = null;
                }

                listPointer = new ArrayList<Object>();
                currentType = PLIST_DATA_TYPE_ARRAY;

            } else if (data.containsKey(PLIST_KEY_DICTIONARY)) {
                if (listPointer != null || dictPointer != null) {
                    // 現在のコンテナとデータタイプを保存しておく
                    typePile.push(currentType);
                    if (currentType == PLIST_DATA_TYPE_ARRAY) {
                        pile.push(listPointer);
                    } else {
                        pile.push(dictPointer);
                    }

                    listPointer = null;
                    dictPointer = null;
                }

                dictPointer = new HashMap<String, Object>();
                currentType = PLIST_DATA_TYPE_DICTIONARY;

            } else if (data.containsKey(PLIST_KEY_ARRAY_END)) {
                // A closing entry with nothing saved is the root container's own end and is
                // skipped, leaving the root in resultList.
                if (pile.empty() == false && typePile.empty() == false) {
                    ArrayList<Object> tmpArray = listPointer;

                    // 前のタグの形式を取り出す
                    currentType = typePile.pop().intValue();

                    if (currentType == PLIST_DATA_TYPE_ARRAY) {
                        // 前の案件を登録処理に戻す
                        listPointer = (ArrayList<Object>) pile.pop();
                        listPointer.add(tmpArray);
                    } else {
                        // 前の案件を辞書形式で登録処理に戻す
                        dictPointer = (HashMap<String, Object>) pile.pop();

                        String strKey = null;
                        if (keyPile.empty() == false) {
                            strKey = keyPile.pop();
                        }
                        // listPointer is not reassigned in this branch, so it still holds the
                        // finished array; with no waiting key the map key is null.
                        dictPointer.put(strKey, listPointer);
                    }
                }

            } else if (data.containsKey(PLIST_KEY_DICTIONARY_END)) {
                if (pile.empty() == false && typePile.empty() == false) {
                    HashMap<String, Object> tmpDict = dictPointer;

                    // 前のタグの形式を取り出す
                    currentType = typePile.pop().intValue();

                    if (currentType == PLIST_DATA_TYPE_ARRAY) {
                        // 前の案件を登録処理に戻す
                        listPointer = (ArrayList<Object>) pile.pop();
                        listPointer.add(tmpDict);

                    } else if (currentType == PLIST_DATA_TYPE_DICTIONARY) {
                        // 前の案件を辞書形式で登録処理に戻す
                        dictPointer = (HashMap<String, Object>) pile.pop();

                        String strKey = null;
                        if (keyPile.empty() == false) {
                            strKey = keyPile.pop();
                        }
                        dictPointer.put(strKey, tmpDict);
                    }
                }

            } else if (currentType == PLIST_DATA_TYPE_DICTIONARY &&
                    data.containsKey(PLIST_KEY_NAME_KEY)) {

                // key の次に値がくるはずなので、次のデータを見る
                ++i;
                if (i < mListData.size()) {
                    HashMap<String, String> nextData = mListData.get(i);
                    String nextValue = getNextData(nextData);

                    // 値が取得できなかった場合は、keyデータを
                    // スタック処理する
                    if (nextValue == null) {
                        // A key followed by a dict or array entry has no plain value: the index
                        // steps back so the container start is handled next, and the key waits on
                        // keyPile until that container's end entry.
                        --i;
                        keyPile.push(data.get(PLIST_KEY_NAME_KEY));
                    } else {
                        dictPointer.put(data.get(PLIST_KEY_NAME_KEY), nextValue);
                    }
                } else {
                    // A key as the very last entry has no value; the walk stops and returns what
                    // was built.
                    Log.d("PLIST PARSE", "DATA ERROR!!");
                    break;
                }
            } else if (currentType == PLIST_DATA_TYPE_ARRAY) {
                // An array takes its string, integer and boolean values in order.
                String value = getNextData(data);
                if (value != null) {
                    // Entries that give no value, such as a key inside an array, are skipped.
                    listPointer.add(value);
                }
            }
        }

        return resultList;
    }

    // string か integer か true か falseか データの値を取り出す
    private final String getNextData(HashMap<String, String> data) {
        // true and false give the tag name itself, matching the {true:"true"} entries makeData
        // writes; any other entry, including dict, array and key, gives null.
        if (data.containsKey(PLIST_KEY_STRING)) {
            return data.get(PLIST_KEY_STRING);

        } else if (data.containsKey(PLIST_KEY_NUMBER)) {
            return data.get(PLIST_KEY_NUMBER);

        } else if (data.containsKey(PLIST_KEY_BOOLEAN_TRUE)) {
            return PLIST_KEY_BOOLEAN_TRUE;

        } else if (data.containsKey(PLIST_KEY_BOOLEAN_FALSE)) {
            return PLIST_KEY_BOOLEAN_FALSE;

        } else {
            return null;
        }
    }
}
