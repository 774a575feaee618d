/*
 * Default end callback that does nothing; the connection classes call onEnd on their own worker
 * thread with the finished Message.
 */
package jp.co.seltador.lib.common;

import android.os.Message;

public class GNCallbackHandler {
    
    //***********************************************
    //  onEnd
    //***********************************************
    
    /** 終了時ハンドラ
     * 
     * @param msg 各クラスにより、中に入っているオブジェクトが異なる
     */
    public void onEnd(Message msg) {
        return;
    }
}
