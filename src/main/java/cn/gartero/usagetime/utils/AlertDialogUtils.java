/*
 * Builds a two-button AlertDialog from a message and two button labels. It returns null when
 * context is null, so callers must check the result before showing it.
 */
package cn.gartero.usagetime.utils;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

public class AlertDialogUtils {
    public static AlertDialog createReminderDialog(Context context,String msg,String leftText,String rightText,
                                                   View.OnClickListener onClickLeftListener,
                                                   View.OnClickListener onClickRightListener){
        if (context == null){
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg);
        // The left label goes on the positive button and the right label on the negative one; each
        // click dismisses first, then calls its optional listener with a null View.
        builder.setPositiveButton(leftText, (dialog, which) -> {
            dialog.dismiss();
            if (onClickLeftListener != null){
                onClickLeftListener.onClick(null);
            }
        }).setNegativeButton(rightText, (dialog, which) -> {
            dialog.dismiss();
            if (onClickRightListener != null){
                onClickRightListener.onClick(null);
            }
        });
        return builder.create();
    }
}
