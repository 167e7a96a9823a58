/*
 * Builds an on/off toggle in code: a rounded track (mainLayout) holds a label TextView and a white
 * circle view (ball), and the ball's side is set only by the order in which the two children are
 * added. When checked, the label goes first so the ball sits at the right of an orange track. When
 * unchecked, the ball goes first on a gray track. A click on the outer layout flips the checked
 * field, rebuilds the children and the background to match, then reports the new state to the
 * single registered listener.
 */
package com.elbevan.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elbevan.sdk.util.CommonUtils;

/**
 * 开关按钮
 */
public class SwitchBtn extends LinearLayout {
    private LinearLayout mainLayout;
    private LinearLayout.LayoutParams mainLayoutParams;
    private LinearLayout ball;
    private LinearLayout.LayoutParams ballLayoutParams;
    private TextView labelText;
    private LinearLayout.LayoutParams labelTextLayoutParams;

    // interface
    public interface SwitchBtnListener{
        public void onToggle(boolean checked);
    }
    /**
     * Holds at most one listener; addListener replaces any earlier one rather than adding another,
     * and while it is null clicks still toggle but report nothing.
     */
    private SwitchBtnListener listener;
    public void addListener(SwitchBtnListener listener){
        this.listener = listener;
    }

    // 背景圆角
    private float cornerRadii[] = new float[] {
            50, 50, 50, 50, 50, 50, 50, 50
    };

    // 当前的状态
    private boolean checked = true; // 默认 选中

    // 颜色
    private static final int CHECKED_COLOR = Color.parseColor("#fc5e05");
    private static final int UNCHECKED_COLOR = Color.GRAY;
    public SwitchBtn(final Context context,boolean defaultChecked) {
        super(context);
        this.setGravity(Gravity.CENTER);
        this.checked = defaultChecked;
        // The track is 40 by 20 with 1 of padding on each side, leaving 38 across, so the 20-wide
        // label plus the 18-wide ball fill it exactly and whichever child comes first pushes the
        // ball to the other end.
        mainLayoutParams = new LayoutParams(CommonUtils.dip2px(context,40), CommonUtils.dip2px(context,20));
        mainLayout = new LinearLayout(context);
        mainLayout.setPadding(CommonUtils.dip2px(context,1), CommonUtils.dip2px(context,1),CommonUtils.dip2px(context,1),CommonUtils.dip2px(context,1));
        mainLayout.setGravity(Gravity.CENTER_VERTICAL);
        // The eight radii (an x,y pair per corner) come from cornerRadii, and the same array is
        // reused for every track background built on click.
        ShapeDrawable inBgDrawable = new ShapeDrawable(new RoundRectShape(
                cornerRadii, null, null));
        if (checked){
            inBgDrawable.getPaint().setColor(CHECKED_COLOR);
        }else{
            inBgDrawable.getPaint().setColor(UNCHECKED_COLOR);
        }
        mainLayout.setBackgroundDrawable(inBgDrawable);

        labelTextLayoutParams = new LayoutParams(CommonUtils.dip2px(context,20), CommonUtils.dip2px(context,20));
        labelText = new TextView(context);
        // The label starts at 10sp in both states; only a click that unchecks the switch changes
        // it to 6sp.
        labelText.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
        labelText.setTextColor(Color.WHITE);
        labelText.setGravity(Gravity.CENTER);

        ballLayoutParams = new LayoutParams(CommonUtils.dip2px(context,18), CommonUtils.dip2px(context,18));
        ball = new LinearLayout(context);
        // Paints a white circle of radius dip2px(9) centred at (radius, radius), so its 18-unit
        // diameter fills the 18 by 18 ball params from the top-left corner.
        ShapeDrawable ballBg = new ShapeDrawable(new Shape(){
            @Override
            public void draw(Canvas canvas, Paint paint) {
                paint.setAntiAlias(true);
                paint.setColor(Color.WHITE);
                paint.setStrokeWidth(1);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);

                float cirRadius = CommonUtils.dip2px(context, 9);
                float ballCenter = cirRadius;
                canvas.drawCircle(ballCenter,ballCenter,cirRadius,paint);
            }
        });
        ball.setBackgroundDrawable(ballBg);
        if (checked){
            mainLayout.addView(labelText,labelTextLayoutParams);
            mainLayout.addView(ball,ballLayoutParams);
        }else{
            mainLayout.addView(ball,ballLayoutParams);
            mainLayout.addView(labelText,labelTextLayoutParams);
        }

        this.addView(mainLayout,mainLayoutParams);


        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both children are removed first so they can be re-added in the new state's
                // order, because adding a view that still has a parent throws.
                mainLayout.removeAllViews();
                if (checked){
                    checked = false;
                    mainLayout.addView(ball,ballLayoutParams);
                    labelText.setTextSize(TypedValue.COMPLEX_UNIT_SP,6);
                    mainLayout.addView(labelText,labelTextLayoutParams);
                    ShapeDrawable inBgDrawable = new ShapeDrawable(new RoundRectShape(
                            cornerRadii, null, null));
                    inBgDrawable.getPaint().setColor(UNCHECKED_COLOR);
                    mainLayout.setBackgroundDrawable(inBgDrawable);
                }else{
                    checked = true;
                    labelText.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
                    mainLayout.addView(labelText,labelTextLayoutParams);
                    mainLayout.addView(ball,ballLayoutParams);
                    ShapeDrawable inBgDrawable = new ShapeDrawable(new RoundRectShape(
                            cornerRadii, null, null));
                    inBgDrawable.getPaint().setColor(CHECKED_COLOR);
                    mainLayout.setBackgroundDrawable(inBgDrawable);
                }

                // Runs after checked, the children and the background are updated, so the listener
                // gets the new state, e.g. false after a click on a checked switch.
                if (listener!=null){
                    listener.onToggle(checked);
                }
            }
        });
    }
}
