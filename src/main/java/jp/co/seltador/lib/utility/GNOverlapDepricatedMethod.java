/*
 * Reads a color or drawable resource with the older Resources methods on early API levels and with
 * ContextCompat on newer ones.
 */
package jp.co.seltador.lib.utility;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;

public class GNOverlapDepricatedMethod {

    public static int getColor (Context context, int id) {
        // Resources.getColor(int) is deprecated from API 23; API 22 and below still call it.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            return context.getResources().getColor(id);
        } else {
            return ContextCompat.getColor(context, id);
        }
    }

    public static Drawable getDrawable (Context context, int id) {
        // The drawable cutoff is one level lower, at API 21.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            return context.getResources().getDrawable(id);
        } else {
            return ContextCompat.getDrawable(context, id);
        }
    }
}
