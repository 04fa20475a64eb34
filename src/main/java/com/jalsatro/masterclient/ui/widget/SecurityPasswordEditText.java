/*
 * A numeric password field, capped at six characters, that paints its own boxes and dots instead
 * of text. The constructor sets the input type, the length cap and the paints, and attaches a
 * watcher. The watcher redraws on every change and passes the value to the listener once it
 * reaches six characters.
 */
package com.jalsatro.masterclient.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Description: 6位数字密码输入框，每位显示为一个格子中的圆点，输满6位时回调
 */
public class SecurityPasswordEditText extends EditText {

    private static final int PASSWORD_LENGTH = 6;

    private OnPasswordCompleteListener listener;
    private Paint borderPaint;
    private Paint dotPaint;

    public SecurityPasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // The cap keeps the length at six or below, so the complete callback fires on reaching
        // exactly six.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(PASSWORD_LENGTH)});
        // A hidden cursor and no long-press keep selection handles and menus away from the boxes.
        setCursorVisible(false);
        setLongClickable(false);
        // Transparent, so only the boxes painted in onDraw show.
        setBackgroundColor(Color.TRANSPARENT);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);
        borderPaint.setColor(Color.parseColor("#CCCCCC"));
        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setColor(Color.parseColor("#333333"));

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                invalidate();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires again each time the length returns to six, for example after deleting a
                // digit and typing it again.
                if (s.length() == PASSWORD_LENGTH && listener != null) {
                    listener.onPasswordComplete(s.toString());
                }
            }
        });
    }

    public void setSecurityEditCompileListener(OnPasswordCompleteListener listener) {
        this.listener = listener;
    }

    public void clearPassword() {
        setText("");
    }

    /**
     * Draws six boxes and one dot per digit typed; the digits themselves are never drawn.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // onDraw never calls super, so the EditText's own text is not painted.
        float cellWidth = (float) getWidth() / PASSWORD_LENGTH;
        float height = getHeight();
        // Insetting by half the stroke width keeps each border inside its cell and inside the
        // view.
        float inset = borderPaint.getStrokeWidth() / 2;
        for (int i = 0; i < PASSWORD_LENGTH; i++) {
            canvas.drawRect(i * cellWidth + inset, inset, (i + 1) * cellWidth - inset, height - inset, borderPaint);
        }
        // Example: width 600 and height 80 give cells 100 wide and a dot radius of min(100, 80) /
        // 8 = 10, with dots centred at x = 50, 150 and so on.
        float radius = Math.min(cellWidth, height) / 8;
        int count = getText().length();
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(i * cellWidth + cellWidth / 2, height / 2, radius, dotPaint);
        }
    }
}
