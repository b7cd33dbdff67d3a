/*
 * Draws a price as three runs on one baseline: a prefix, the integer part and the decimal part.
 * Each run has its own text size, and the font is loaded from assets. Attributes are read before
 * the first refresh, so the sizes and prefix are known when refreshText runs. refreshText splits
 * the text at dots, can trim trailing zeros from the decimal part, and measures each run. That
 * fixes each run's x position and the content size that onMeasure reports for wrap-content
 * layouts. onDraw then paints the runs at those positions, with an optional strike line.
 */
package com.zalsaro.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.zalsaro.R;

public class PriceView extends View {
    private String text = null;
    private int prefixTextSize = -1;
    private int integerTextSize = -1;
    private int decimalTextSize = -1;
    private String prefix = "";
    private String decimal = "";
    private String integer = "";
    /**
     * Left x of each run: the prefix starts at the left padding, the integer after the prefix
     * width and the decimal after the integer width.
     */
    private int prefixX = 0;
    private int integerX = 0;
    private int decimalX = 0;
    private int textColor = 0;
    private boolean showStrikeLine = false;
    private boolean trimTrailingZeros = true;
    private Paint paint;
    private Rect textBounds = new Rect();
    private Typeface typeface;
    /**
     * Sum of the run widths plus horizontal padding, and the tallest run bound plus vertical
     * padding. refreshText rebuilds both and onMeasure reads them.
     */
    private int contentWidth = 0;
    private int contentHeight = 0;
    /**
     * True when the integer part contains a comma; onDraw then lifts the baseline by 3 dp.
     */
    private boolean hasComma = false;

    public PriceView(Context context) {
        this(context, null);
    }

    public PriceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PriceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public static int dpToPx(Context context, float dp) {
        // Adds 0.5 before truncating so the result rounds to nearest: 3 dp at density 1.5 gives
        // 4.5 + 0.5 = 5 px.
        float px = dp * context.getResources().getDisplayMetrics().density + 0.5f;
        return (int) px;
    }

    private void init(Context context, AttributeSet attrs) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        readAttributes(context, attrs);
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/DIN-Medium.otf");

        refreshText();
    }

    private void refreshText() {
        // Totals are reset first because measureText only adds to them. With null or empty text
        // they stay 0, so the view measures to nothing when it wraps its content.
        contentWidth = 0;
        contentHeight = 0;
        if (text != null && text.length() > 0) {
            // Splits on every dot and uses only the first two parts, so "1.2.3" gives integer "1"
            // and decimal ".2".
            String[] textParts = text.split("\\.");
            integer = textParts[0];
            if (integer.indexOf(",") >= 0) {
                hasComma = true;
            } else {
                hasComma = false;
            }
            decimal = textParts.length > 1 ? textParts[1] : "";
            if (decimal != null) {
                if (trimTrailingZeros) {
                    // Strips the zeros at the end: "50" becomes "5" and "00" becomes empty, so
                    // "12.00" is shown as 12.
                    decimal = decimal.replaceAll("0{1,}$", "");
                }
                if (decimal != null && decimal.length() > 0) {
                    // The dot is put back only when digits remain.
                    decimal = "." + decimal;
                }
            }

            int prefixW = measureText(prefix, prefixTextSize);
            prefixX = getPaddingLeft();
            int integerW = measureText(integer, integerTextSize);
            integerX = prefixX + prefixW;
            // The decimal width is measured only for its effect on the content size, since no run
            // follows it.
            measureText(decimal, decimalTextSize);
            decimalX = integerX + integerW;

            // padding
            contentWidth += getPaddingLeft() + getPaddingRight();
            contentHeight += getPaddingTop() + getPaddingBottom();
        }
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // The fallback of 14 is raw pixels, not sp.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CustomPriceValue);
        int defaultTextSize = attributes
                .getDimensionPixelSize(R.styleable.CustomPriceValue_price0TextSize,
                        14);
        String text = attributes.getString(R.styleable.CustomPriceValue_price1Text);
        // The default color has zero alpha, so the text and strike line are invisible unless the
        // attribute is set.
        int textColor = attributes.getColor(R.styleable.CustomPriceValue_price2TextColor, 0x00ffffff);
        int prefixTextSize = attributes
                .getDimensionPixelSize(R.styleable.CustomPriceValue_price3PrefixSize,
                        defaultTextSize);
        int integerTextSize = attributes
                .getDimensionPixelSize(R.styleable.CustomPriceValue_price4IntegerSize,
                        defaultTextSize);
        int decimalTextSize = attributes
                .getDimensionPixelSize(R.styleable.CustomPriceValue_price5DecimalSize,
                        defaultTextSize);
        boolean showStrikeLine = attributes
                .getBoolean(R.styleable.CustomPriceValue_price6StrikeLine, false);
        boolean trimTrailingZeros = attributes
                .getBoolean(R.styleable.CustomPriceValue_price7TrimZeros, true);
        String prefix = attributes.getString(R.styleable.CustomPriceValue_price8Prefix);
        // A missing or empty prefix keeps the default empty string, so drawText never receives
        // null for it.
        if (!TextUtils.isEmpty(prefix)) {
            this.prefix = prefix;
        }
        this.text = text;
        this.textColor = textColor;
        this.prefixTextSize = prefixTextSize;
        this.integerTextSize = integerTextSize;
        this.decimalTextSize = decimalTextSize;
        this.showStrikeLine = showStrikeLine;
        this.trimTrailingZeros = trimTrailingZeros;

        attributes.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(textColor);
        paint.setStrokeWidth(2);
        if (showStrikeLine) {
            // The strike line spans the full width at 55% of the height, drawn with stroke width 2
            // before the text.
            canvas
                    .drawLine(
                            0,
                            getMeasuredHeight()
                                    * .55f, getMeasuredWidth(), getMeasuredHeight() * .55f, paint);
        }
        paint.setStrokeWidth(1);
        // The baseline sits at the top of the bottom padding. With a comma it is raised by 3 dp:
        // height 40, padding 4 and density 2 give 36 - 6 = 30.
        int baseLineY = getMeasuredHeight() - getPaddingBottom();
        if (hasComma) {
            baseLineY = baseLineY - dpToPx(getContext(), 3);
        }

        paint.setTextSize(prefixTextSize);
        // Fake bold applies to all three runs and is switched off after the last one.
        paint.setFakeBoldText(true);
        paint.setTypeface(typeface);
        canvas.drawText(prefix, prefixX, baseLineY, paint);
        paint.setTextSize(integerTextSize);
        canvas.drawText(integer, integerX, baseLineY, paint);
        paint.setTextSize(decimalTextSize);
        canvas.drawText(decimal, decimalX, baseLineY, paint);
        paint.setFakeBoldText(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    private int measureText(String text, int textSize) {
        // Returns the advance width truncated to int. As side effects, it adds that width to
        // contentWidth and raises contentHeight to this run's bound height if taller. Empty text
        // adds nothing and returns 0.
        int textLength = 0;
        if (text != null && text.length() > 0) {
            paint.setTextSize(textSize);
            textLength = (int) paint.measureText(text);
            paint.getTextBounds(text, 0, text.length(), textBounds);

            contentWidth += textLength;
            contentHeight = textBounds.height() > contentHeight ? textBounds
                    .height() : contentHeight;
        }
        return textLength;
    }

    private int measureWidth(int widthMeasureSpec) {
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // UNSPECIFIED and AT_MOST both take the content size; EXACTLY keeps the size the parent
        // gave.
        switch (mode) {
            case MeasureSpec.UNSPECIFIED:
            case MeasureSpec.AT_MOST:
                width = contentWidth;
                break;
            case MeasureSpec.EXACTLY:
                break;
            default:
                width = 0;
                break;
        }
        return width;
    }

    private int measureHeight(int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        switch (mode) {
            case MeasureSpec.UNSPECIFIED:
            case MeasureSpec.AT_MOST:
                height = contentHeight;
                break;
            case MeasureSpec.EXACTLY:
                break;
            default:
                height = 0;
                break;
        }
        return height;
    }

    public void setText(String text) {
        this.text = text;
        refreshText();
    }
}
