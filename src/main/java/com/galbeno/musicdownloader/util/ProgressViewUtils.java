/*
 * Shows one modal loading dialog at a time, tracked in the static sDialog. show() first closes any
 * tracked dialog, then builds a new one with the progress style and layout, fills or hides the
 * message text, and shows it centred over a light dim. closeProgressDialog() dismisses the tracked
 * dialog and clears the reference, so callers pair each show with a later close.
 */
package com.galbeno.musicdownloader.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.galbeno.musicdownloader.R;

import org.xutils.common.util.LogUtil;

public class ProgressViewUtils extends Dialog {

    private static ProgressViewUtils sDialog = null;

    public ProgressViewUtils(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * 创建加载框
     * @param context ctx
     * @param message 加载文字
     * @param cancelable 是否可取消
     * @param cancelListener 监听
     * @return result
     */
    public static ProgressViewUtils show(Context context, CharSequence message, boolean cancelable,
                                      DialogInterface.OnCancelListener cancelListener) {
        // Closing comes first so that at most one dialog stays tracked; a null context still
        // clears the old dialog before returning null.
        closeProgressDialog();
        if (context == null) {
            return null;
        }

        //Style控制
        sDialog = new ProgressViewUtils(context, R.style.progress_circle);
        sDialog.setTitle("");
        sDialog.setContentView(R.layout.dialog_progress_layout);

        // A null or empty message hides the text view, so only the spinner shows.
        if (message == null || message.length() == 0) {
            sDialog.findViewById(R.id.message).setVisibility(View.GONE);
        }
        else {
            TextView txt = sDialog.findViewById(R.id.message);
            txt.setText(message);
        }

        sDialog.setCancelable(cancelable);
        sDialog.setOnCancelListener(cancelListener);

        //点击外部无效化
        sDialog.setCanceledOnTouchOutside(false);

        // Gravity is written into the attributes object directly; setAttributes below pushes it to
        // the window along with the 0.2 dim of the content behind.
        sDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        WindowManager.LayoutParams lp = sDialog.getWindow().getAttributes();

        lp.dimAmount = 0.2f;
        sDialog.getWindow().setAttributes(lp);

        if (!sDialog.isShowing()) {
            sDialog.show();
        }
        return sDialog;
    }

    /**
     * This empty override does not call super, so Dialog's own focus handling is skipped.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    /**
     * 取消加载框
     * @return result
     */
    public static boolean closeProgressDialog() {
        // Returns true only when a showing dialog was dismissed; a tracked dialog that is not
        // showing stays in sDialog and false is returned.
        if (sDialog != null && sDialog.isShowing()) {
            try {
                sDialog.dismiss();
            } catch (Exception e) {
                LogUtil.e(e.getMessage());
            } finally {
                // Clearing in finally drops the reference even when dismiss throws.
                sDialog = null;
            }
            return true;
        }

        return false;
    }

}
