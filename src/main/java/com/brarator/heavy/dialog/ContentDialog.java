/*
 * Two-button confirmation dialog. init inflates a title-and-content layout, routes both button
 * clicks to this dialog and sizes the window to 70% of the display width. setTitle and setContent
 * fill the texts, and an optional OnButtonClick hears which button was pressed before the dialog
 * dismisses itself.
 */
package com.brarator.heavy.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.brarator.heavy.R;

public class ContentDialog extends Dialog implements View.OnClickListener {
    TextView mtvTitle;
    TextView mtvContent;
    Button mbtnSure;
    Button mbtnCancle;
    Context mContext;
    OnButtonClick onButtonClick;

    public ContentDialog(@NonNull Context context) {
        // Both public constructors apply the NoTittledialog style.
        super(context, R.style.NoTittledialog);
        init(context);
    }

    public ContentDialog(@NonNull Context context, int themeResId) {
        super(context, R.style.NoTittledialog);
        init(context);
    }

    protected ContentDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        // Keeps the platform default theme but sets cancelability and a cancel listener.
        super(context, cancelable, cancelListener);
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
        // setContentView must come before the findViewById calls, which would otherwise find no
        // views.
        setContentView(R.layout.layout_updata_dialog_content);
        mtvTitle = this.findViewById(R.id.mtv_title);
        mtvContent = this.findViewById(R.id.mtv_content);
        mbtnSure = this.findViewById(R.id.mbtn_sure);
        mbtnCancle = this.findViewById(R.id.mbtn_cancle);
        mbtnSure.setOnClickListener(this);
        mbtnCancle.setOnClickListener(this);
        Window dialogWindow = this.getWindow();
        if (dialogWindow != null) {
            WindowManager m = null;
            // Precondition: the context must be an Activity, because m is assigned only in that
            // case and is dereferenced below.
            if (context instanceof Activity) {
                m = ((Activity) context).getWindowManager();
            }
            WindowManager.LayoutParams p = dialogWindow.getAttributes();
            Display d = m.getDefaultDisplay();
            // The width is 70% of the display, e.g. 1080 px gives (int)(756.0) = 756 px; the
            // height stays as the layout sets it.
            p.width = (int) (d.getWidth() * 0.7);
            dialogWindow.setAttributes(p);
        }
    }

    /**
     * Overloads Dialog.setTitle(CharSequence) for String arguments and writes to the layout's own
     * title view.
     */
    public void setTitle(String title) {
        mtvTitle.setText(title);
    }

    public void setContent(String context) {
        mtvContent.setText(context);
    }

    @Override
    public void onClick(View v) {
        // The listener runs before dismiss, so the dialog is still showing when the callback
        // executes.
        switch (v.getId()) {
            case R.id.mbtn_cancle:
                if (onButtonClick != null) {
                    onButtonClick.onCancle();
                }
                this.dismiss();
                break;
            case R.id.mbtn_sure:
                if (onButtonClick != null) {
                    onButtonClick.onSure();
                }
                this.dismiss();
                break;
            default:
                break;
        }
    }

    public interface OnButtonClick {
        void onCancle();

        void onSure();
    }

    /**
     * May stay null, in which case either button only dismisses the dialog.
     */
    public void setOnButtonClick(OnButtonClick onButtonClick) {
        this.onButtonClick = onButtonClick;
    }
}
