/*
 * Shows a three-part left, middle and right selector inflated from the cxsdk_switch_button layout,
 * whose three Buttons are looked up by view id name. Each changeTo* method marks one button as
 * selected by giving it the pressed background and blue text, while the other two get normal
 * backgrounds and white text. The constructor calls changeToLeftButton, so left starts selected.
 * Clicks are only routed to the listener's matching callback and do not move the highlight, so a
 * caller that wants the selection to follow taps must call the matching changeTo* method itself.
 */
package com.elbevan.sdk.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elbevan.sdk.util.ResourcesUtil;

/**
 * 左中右切换按钮
 */
public class SwitchButton extends LinearLayout implements View.OnClickListener {
    private Button leftButton;
    private Button rightButton;
    private Button middleButton;
    /**
     * Kept for the resource lookups in the changeTo* methods, which can run long after
     * construction.
     */
    private Context mContext;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        LayoutInflater mInflater = LayoutInflater.from(context);
        // With a null root the layout_* attributes of the inflated XML root are not applied, so
        // addView gives it this LinearLayout's default params.
        View myView = mInflater.inflate(ResourcesUtil.getLayoutId(context, "cxsdk_switch_button"), null);
        addView(myView);
        // The casts and the calls in changeToLeftButton need all three ids to exist in the layout
        // as Buttons, otherwise construction throws.
        leftButton = (Button) myView.findViewById(ResourcesUtil.getViewID(context, "left_switchbutton"));
        rightButton = (Button) myView.findViewById(ResourcesUtil.getViewID(context, "right_switchbutton"));
        middleButton = (Button) myView.findViewById(ResourcesUtil.getViewID(context, "middle_switchbutton"));
        // Styling is applied before the click listeners are set, and in the shown code this is the
        // only place a selection is made without a caller asking for it.
        changeToLeftButton();

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        middleButton.setOnClickListener(this);
    }

    public void changeToLeftButton() {
        // Each background is first looked up by its short name through ResourcesUtil.getDrawable,
        // and only when that returns null is the cxsdk_-prefixed drawable id used instead; here
        // left takes the press variant while right and middle take the normal ones.
        Drawable right = ResourcesUtil.getDrawable(mContext, "title_right");
        if (right != null) {
            rightButton.setBackgroundDrawable(right);
        } else {
            rightButton.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "cxsdk_title_right"));
        }

        Drawable left = ResourcesUtil.getDrawable(mContext, "title_left_press");
        if (left != null) {
            leftButton.setBackgroundDrawable(left);
        } else {
            leftButton.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "cxsdk_title_left_press"));
        }

        Drawable middle = ResourcesUtil.getDrawable(mContext, "title_middle");
        if (middle != null) {
            middleButton.setBackgroundDrawable(middle);
        } else {
            middleButton.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "cxsdk_title_middle"));
        }

        rightButton.setTextColor(getResources().getColor(ResourcesUtil.getColorId(mContext, "cxsdk_white")));
        leftButton.setTextColor(getResources().getColor(ResourcesUtil.getColorId(mContext, "cxsdk_blue")));
        middleButton.setTextColor(getResources().getColor(ResourcesUtil.getColorId(mContext, "cxsdk_white")));
    }

    public void changeToMiddleButton() {
        // Same lookup with fallback as changeToLeftButton, but the middle button gets
        // title_middle_press and blue text while the other two stay normal and white.
        Drawable right = ResourcesUtil.getDrawable(mContext, "title_right");
        if (right != null) {
            rightButton.setBackgroundDrawable(right);
        } else {
            rightButton.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "cxsdk_title_right"));
        }

        Drawable left = ResourcesUtil.getDrawable(mContext, "title_left");
        if (left != null) {
            leftButton.setBackgroundDrawable(left);
        } else {
            leftButton.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "cxsdk_title_left"));
        }

        Drawable middle = ResourcesUtil.getDrawable(mContext, "title_middle_press");
        if (middle != null) {
            middleButton.setBackgroundDrawable(middle);
        } else {
            middleButton.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "cxsdk_title_middle_press"));
        }

        rightButton.setTextColor(getResources().getColor(ResourcesUtil.getColorId(mContext, "cxsdk_white")));
        leftButton.setTextColor(getResources().getColor(ResourcesUtil.getColorId(mContext, "cxsdk_white")));
        middleButton.setTextColor(getResources().getColor(ResourcesUtil.getColorId(mContext, "cxsdk_blue")));
    }

    public void changeToRightButton() {
        // Mirror of changeToLeftButton for the right side: right gets title_right_press and blue
        // text, and left and middle get the normal backgrounds and white text.
        Drawable left = ResourcesUtil.getDrawable(mContext, "title_left");
        if (left != null) {
            leftButton.setBackgroundDrawable(left);
        } else {
            leftButton.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "cxsdk_title_left"));
        }

        Drawable right = ResourcesUtil.getDrawable(mContext, "title_right_press");
        if (right != null) {
            rightButton.setBackgroundDrawable(right);
        } else {
            rightButton.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "cxsdk_title_right_press"));
        }

        Drawable middle = ResourcesUtil.getDrawable(mContext, "title_middle");
        if (middle != null) {
            middleButton.setBackgroundDrawable(middle);
        } else {
            middleButton.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "cxsdk_title_middle"));
        }

        rightButton.setTextColor(getResources().getColor(ResourcesUtil.getColorId(mContext, "cxsdk_blue")));
        leftButton.setTextColor(getResources().getColor(ResourcesUtil.getColorId(mContext, "cxsdk_white")));
        middleButton.setTextColor(getResources().getColor(ResourcesUtil.getColorId(mContext, "cxsdk_white")));
    }

    /**
     * Each null argument hides its button with GONE, which also frees its space in the row, and
     * any non-null one makes it visible again; e.g. setTextContent("A", null, "B") shows only left
     * and right. Text is set before the visibility checks, even on buttons that end up hidden.
     */
    public void setTextContent(String left, String middle, String right) {
        leftButton.setText(left);
        rightButton.setText(right);
        middleButton.setText(middle);
        if (left == null) {
            leftButton.setVisibility(View.GONE);
        } else {
            leftButton.setVisibility(View.VISIBLE);
        }
        if (right == null) {
            rightButton.setVisibility(View.GONE);
        } else {
            rightButton.setVisibility(View.VISIBLE);
        }
        if (middle == null) {
            middleButton.setVisibility(View.GONE);
        } else {
            middleButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Single receiver for the click callbacks; while it is null, onClick does nothing.
     */
    private OnSwitchButtonClickLinstener mListener;

    public void setOnSwichListener(OnSwitchButtonClickLinstener listener) {
        this.mListener = listener;
    }

    public interface OnSwitchButtonClickLinstener {
        void onLeftClick();
        void onRightClick();
        void onMiddleClick();
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the three stored buttons, so only clicks from
        // those buttons reach a callback.
        if (v == rightButton) {
            if (mListener != null) {
                mListener.onRightClick();
            }
        } else if (v == leftButton) {
            if (mListener != null) {
                mListener.onLeftClick();
            }
        } else if (v == middleButton) {
            if (mListener != null) {
                mListener.onMiddleClick();
            }
        }
    }
}
