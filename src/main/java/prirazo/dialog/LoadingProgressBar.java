package prirazo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.brarator.heavy.R;

/**
 * A spinner with a message, shown by show(msg); setContent changes the message while it shows.
 */
public class LoadingProgressBar extends Dialog {
    private final TextView mtvMessage;

    public LoadingProgressBar(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.layout_loading_dialog);
        mtvMessage = findViewById(R.id.mtv_loading_message);
        setCanceledOnTouchOutside(false);
    }

    public void show(String msg) {
        setContent(msg);
        show();
    }

    public void setContent(String msg) {
        mtvMessage.setText(msg);
    }
}
