/*
 * A bridge object that page JavaScript calls into. It copies text to the system clipboard with an
 * optional hint toast, and it shows a toast with text the page supplies, using the Context it was
 * built with.
 */
package cn.gartero.usagetime.web;

import android.content.ClipboardManager;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import cn.gartero.wxhlib.utils.StringUtils;

public class WebAppInterface {
    Context context;

    WebAppInterface(Context c) {
        context = c;
    }

    @JavascriptInterface
    public void copyToClipboard(String text, String hint) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setText(text);
        // An empty hint copies the text without showing anything.
        if (!StringUtils.isEmpty(hint)) {
            Toast.makeText(context, hint, Toast.LENGTH_SHORT).show();
        }
    }

    // 提供给js调用的 方法
    @JavascriptInterface
    public void showToast(String toast) {
        Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
    }

}
