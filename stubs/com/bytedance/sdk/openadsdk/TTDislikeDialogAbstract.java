// Stand-in for the Pangle (bytedance openadsdk) ad SDK, which no registry serves: it loads no ad.
package com.bytedance.sdk.openadsdk;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

/** A dialog that shows the layout its subclass names. */
public abstract class TTDislikeDialogAbstract extends Dialog {
    public TTDislikeDialogAbstract(Context context) {
        super(context);
    }

    public TTDislikeDialogAbstract(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            setContentView(getLayoutInflater().inflate(getLayoutId(), null), params);
        } else {
            setContentView(getLayoutId());
        }
    }

    public abstract int getLayoutId();

    public abstract int[] getTTDislikeListViewIds();

    public ViewGroup.LayoutParams getLayoutParams() {
        return null;
    }
}
