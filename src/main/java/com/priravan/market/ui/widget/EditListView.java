/*
 * Keeps the list from intercepting touches that land on a focused EditText inside it, and reports
 * other down and move events to an optional listener before the normal list interception runs.
 * Both the hit test and the focus clearing walk the whole view tree under the list to collect
 * every EditText.
 */
package com.priravan.market.ui.widget;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.priravan.market.ui.MarketBaseActivity;

import java.util.ArrayList;
import java.util.Stack;

public class EditListView extends MarketListView {
    OnTouchOutsideEditorListener touchListener;

    public EditListView(MarketBaseActivity context) {
        super(context);
        handleTouchUp();
    }

    private void handleTouchUp() {
        touchListener = null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Raw coordinates are screen coordinates, matching the on-screen location used in the hit
        // test. Returning false leaves the gesture with the focused editor, so it keeps receiving
        // the events.
        if (findFocusedEditTextAt(ev.getRawX(), ev.getRawY()) != null) {
            return false;
        }
        if (touchListener != null) {
            int action = ev.getAction();
            // Fires on the down and again on each move, but only while the list is still being
            // asked whether to intercept.
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                touchListener.onTouchOutside();
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * 清除列表中所有输入框的焦点
     */
    public void measurePinnedHeader() {
        ArrayList<EditText> list = getAllChildEditText();
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                list.get(i).clearFocus();
            }
        }
    }

    public void setOnTouchOutsideEditorListener(
            OnTouchOutsideEditorListener listener) {
        this.touchListener = listener;
    }

    /**
     * Returns the first focused EditText whose on-screen rectangle strictly contains the point, or
     * null. Edges are excluded, so an editor at left 100 and width 300 matches x only between 100
     * and 400, both exclusive.
     */
    private EditText findFocusedEditTextAt(float x, float y) {
        EditText focusedEdit = null;

        ArrayList<EditText> list = getAllChildEditText();
        for (EditText edit : list) {
            int[] location = new int[2];
            edit.getLocationOnScreen(location);
            int currentLeft = location[0];
            int currentTop = location[1];
            int currentWidth = edit.getWidth();
            int currentHeight = edit.getHeight();

            if (edit.hasFocus() && x > currentLeft
                    && x < currentLeft + currentWidth && y > currentTop
                    && y < currentTop + currentHeight) {
                focusedEdit = edit;
                break;
            }
        }

        return focusedEdit;
    }

    /**
     * Iterative depth-first walk rooted at the list itself. Children are pushed last to first so
     * they pop in index order, which returns the EditTexts in layout order.
     */
    private ArrayList<EditText> getAllChildEditText() {
        ArrayList<EditText> childs = new ArrayList<EditText>();
        Stack<View> stack = new Stack<View>();
        stack.push(this);
        while (!stack.empty()) {
            View child = stack.pop();
            if (child instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) child;
                for (int i = group.getChildCount() - 1; i >= 0; i--) {
                    stack.push(group.getChildAt(i));
                }
            } else if (child instanceof EditText) {
                childs.add((EditText) child);
            }
        }
        return childs;
    }

    public static interface OnTouchOutsideEditorListener {
        public void onTouchOutside();
    }
}
