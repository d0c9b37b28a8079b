/*
 * Draws appointment slots for a morning span and an afternoon span taken from HeaddressInfo, five
 * to a row, each labeled hh:mm from a minute count. Slots whose start minute is in the exceptions
 * list are filled red with white text. The rest are outlined in blue with gray text. measureHeight
 * and onDraw use the same row and spacing sizes, so the reserved height fits the grid. Nothing is
 * measured taller than zero or drawn until setHeaddressInfo is called.
 */
package ir.pelnolia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.TypedValue;

import ir.pelnolia.objects.HeaddressInfo;
import ir.pelnolia.rokh2.R;

import java.util.ArrayList;

public class ShowExeptionView extends AppCompatImageView {

    /**
     * Sizes in dp, converted to pixels by getDIP at draw time.
     */
    private static int FONT_SIZE_AM_PM = 13;
    private static int FONT_SIZE_TIMES = 14;
    /**
     * These fields are static, so every instance shares one set of paints and sizes. Each
     * constructor resets them. headdressInfo belongs to each view.
     */
    private static Paint paint;
    private static Paint paintString;
    private HeaddressInfo headdressInfo;
    private static float spaceBetweenEachTime;
    private static float heightOfTimes;
    private ArrayList<Integer> exeptionsList;
    /**
     * Read by both measureHeight and onDraw, so changing it reflows the grid and its height
     * together.
     */
    private static int countOfTimesPerRow = 5;


    /**
     * Only the (Context, AttributeSet) constructor exists, which is the one layout inflation uses.
     * The typeface is loaded from the asset path held in the font_vazir string on every
     * construction.
     */
    public ShowExeptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paintString = new Paint();
        spaceBetweenEachTime = getDIP(5);
        heightOfTimes = getDIP(25);

        exeptionsList = new ArrayList<Integer>();
        paintString.setAntiAlias(true);
        paintString.setTypeface(Typeface.createFromAsset(context.getAssets(), getContext().getString(R.string.font_vazir)));
    }

    public void setHeaddressInfo(HeaddressInfo hInfo) {
        // requestLayout is needed because the height depends on it.
        this.headdressInfo = hInfo;
        requestLayout();
        invalidate();
    }

    /**
     * The list is kept by reference and must not be null, because onDraw calls contains on it.
     * Entries are slot start minutes, matched against the autoboxed loop value t.
     */
    public void setExeptionsList(ArrayList<Integer> exeptionsList) {
        this.exeptionsList = exeptionsList;
        requestLayout();
        invalidate();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int calculatedWidth = measureWidth(widthMeasureSpec);
        int calculatedHeight = measureHeight(heightMeasureSpec);
        setMeasuredDimension(calculatedWidth, calculatedHeight);
    }

    private int measureWidth(int measureSpec) {

        // Preferred width is the full screen width, whatever the parent offers.
        int preferred = getResources().getDisplayMetrics().widthPixels;
        return getMeasurement(measureSpec, preferred);
    }

    private int measureHeight(int measureSpec) {
        int preferred = 0;
        if (headdressInfo != null) {
            // Float division keeps partial rows. For example, 480 to 720 with period 30 gives
            // 240/30 = 8 slots, 8/5 = 1.6, and the ceiling is 2 rows. getPriod() must be positive
            // here and in onDraw.
            int rowOfAm = (int) Math.ceil((float) (headdressInfo.getEndTimeAm() - headdressInfo.getStartTimeAm()) / headdressInfo.getPriod() / countOfTimesPerRow);
            int rowOfPm = (int) Math.ceil((float) (headdressInfo.getEndTimePm() - headdressInfo.getStartTimePm()) / headdressInfo.getPriod() / countOfTimesPerRow);
            int amH = 0;
            int pmH = 0;
            if (rowOfAm > 0)
                amH = (int) (heightOfTimes + rowOfAm * heightOfTimes + (rowOfAm - 1) * spaceBetweenEachTime);
            if (rowOfPm > 0)
                pmH = (int) (heightOfTimes + rowOfPm * heightOfTimes + (rowOfPm - 1) * spaceBetweenEachTime);

            preferred += (amH + pmH + getDIP(10));
        }
        return getMeasurement(measureSpec, preferred);
    }

    /**
     * EXACTLY takes the parent's size, AT_MOST caps the preferred size at it, and UNSPECIFIED uses
     * the preferred size as is.
     */
    private int getMeasurement(int measureSpec, int preferred) {
        int specSize = MeasureSpec.getSize(measureSpec);
        int measurement = 0;

        switch (MeasureSpec.getMode(measureSpec)) {
            case MeasureSpec.EXACTLY:
                measurement = specSize;
                break;
            case MeasureSpec.AT_MOST:
                measurement = Math.min(preferred, specSize);
                break;
            default:
                measurement = preferred;
                break;
        }
        return measurement;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (headdressInfo != null) {

            // Four gaps are removed and the rest is split five ways. The division is integer
            // before the float assignment. For example, 1080 px minus 4×15 px gaps gives 1020, so
            // each slot is 204 px.
            int viewGroupWidth = (int) (getMeasuredWidth() - spaceBetweenEachTime * (countOfTimesPerRow - 1));
            float widthOfOneTime = viewGroupWidth / countOfTimesPerRow;

            float height = 0;
            Rect bounds = new Rect();

            boolean isDrawAm;
            // A span shorter than one period draws nothing, not even its heading, and leaves
            // height at 0.
            if (headdressInfo.getEndTimeAm() - headdressInfo.getStartTimeAm() >= headdressInfo.getPriod()) {
                isDrawAm = true;
            } else {
                isDrawAm = false;
            }
            if (isDrawAm) {
                paintString.setColor(Color.rgb(66, 66, 66));
                paintString.setTextSize(getDIP(FONT_SIZE_AM_PM));
                String time = "نوبت صبح :";
                paintString.getTextBounds(time, 0, time.length(), bounds);
                // The heading is right-aligned 3 dp from the right edge, with its baseline at the
                // text's own height.
                canvas.drawText("نوبت صبح :", getMeasuredWidth() - bounds.width() - getDIP(3), bounds.height(), paintString);

                int positionCount = 0;
                for (int t = headdressInfo.getStartTimeAm(); t < headdressInfo.getEndTimeAm(); t += headdressInfo.getPriod()) {

                    // A slot that would run past the span end is skipped. With 480 to 700 and
                    // period 30, t = 690 gives 720 > 700, so the last slot drawn starts at 660.
                    if (t + headdressInfo.getPriod() > headdressInfo.getEndTimeAm())
                        break;

                    // The column is positionCount % 5 and the row is positionCount / 5. For
                    // example, slot 7 lands in column 2, row 1. Slots start below twice the
                    // heading height.
                    float left = 1 + widthOfOneTime * (positionCount % countOfTimesPerRow) + spaceBetweenEachTime * (positionCount % countOfTimesPerRow);
                    float top = bounds.height() * 2 + (positionCount / countOfTimesPerRow) * heightOfTimes + spaceBetweenEachTime * (positionCount / countOfTimesPerRow);
                    float right = widthOfOneTime * ((positionCount) % countOfTimesPerRow + 1) + spaceBetweenEachTime * (positionCount % countOfTimesPerRow);
                    float bottom = bounds.height() * 2 + (positionCount / countOfTimesPerRow) * heightOfTimes + heightOfTimes + spaceBetweenEachTime * (positionCount / countOfTimesPerRow);

                    paint.setColor(Color.BLUE);
                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawRect(left, top, right, bottom, paint);

                    // The red fill is painted over the blue outline just drawn, so exception slots
                    // lose their blue border.
                    if (exeptionsList.contains(t)) {
                        paint.setColor(getResources().getColor(R.color.xRed_400));
                        paint.setStyle(Paint.Style.FILL_AND_STROKE);

                        canvas.drawRect(left, top, right, bottom, paint);
                        // The label baseline sits two gaps above the slot bottom and one gap in
                        // from its left.
                        drawTextTime(canvas, t, left + spaceBetweenEachTime, bottom - spaceBetweenEachTime * 2, Color.WHITE);
                    } else {

                        drawTextTime(canvas, t, left + spaceBetweenEachTime, bottom - spaceBetweenEachTime * 2, Color.GRAY);
                    }
                    // Records the bottom of the last morning slot, which offsets the whole
                    // afternoon section.
                    height = bottom;
                    positionCount++;
                }
            }


            // The 5 dp separator is added only after a drawn morning section. Otherwise the
            // afternoon section starts at the top.
            if (isDrawAm)
                height += getDIP(5);

            if (headdressInfo.getEndTimePm() - headdressInfo.getStartTimePm() >= headdressInfo.getPriod()) {
                paintString.setColor(Color.rgb(66, 66, 66));
                paintString.setTextSize(getDIP(FONT_SIZE_AM_PM));
                String time = "نوبت عصر :";
                paintString.getTextBounds(time, 0, time.length(), bounds);
                // The afternoon heading's baseline is placed 3 dp plus its text height below the
                // morning block.
                canvas.drawText("نوبت عصر :", getMeasuredWidth() - bounds.width() - getDIP(3), height + bounds.height() + getDIP(3), paintString);

                int positionCount = 0;
                for (int t = headdressInfo.getStartTimePm(); t < headdressInfo.getEndTimePm(); t += headdressInfo.getPriod()) {

                    if (t + headdressInfo.getPriod() > headdressInfo.getEndTimePm())
                        break;
                    float left = 1 + widthOfOneTime * (positionCount % countOfTimesPerRow) + spaceBetweenEachTime * (positionCount % countOfTimesPerRow);
                    // The same grid as the morning loop, shifted down by height and measured
                    // against the afternoon heading's bounds.
                    float top = bounds.height() * 2 + height + (positionCount / countOfTimesPerRow) * heightOfTimes + spaceBetweenEachTime * (positionCount / countOfTimesPerRow);
                    float right = widthOfOneTime * ((positionCount) % countOfTimesPerRow + 1) + spaceBetweenEachTime * (positionCount % countOfTimesPerRow);
                    float bottom = bounds.height() * 2 + height + (positionCount / countOfTimesPerRow) * heightOfTimes + heightOfTimes + spaceBetweenEachTime * (positionCount / countOfTimesPerRow);

                    paint.setColor(Color.BLUE);
                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawRect(left, top, right, bottom, paint);

                    if (exeptionsList.contains(t)) {
                        paint.setColor(getResources().getColor(R.color.xRed_400));
                        paint.setStyle(Paint.Style.FILL_AND_STROKE);

                        canvas.drawRect(left, top, right, bottom, paint);
                        drawTextTime(canvas, t, left + spaceBetweenEachTime, bottom - spaceBetweenEachTime * 2, Color.WHITE);
                    } else {
                        drawTextTime(canvas, t, left + spaceBetweenEachTime, bottom - spaceBetweenEachTime * 2, Color.GRAY);
                    }
                    positionCount++;
                }
            }

        }
    }
    private float getDIP(float size) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, getResources().getDisplayMetrics());
    }

    private void drawTextTime(Canvas canvas, int t, float w, float h, int color) {
        // t counts minutes, so 545 prints as "09:05".
        String strTime = String.format("%02d:%02d", (t / 60), (t % 60));
        paintString.setColor(color);
        paintString.setTextSize(getDIP(FONT_SIZE_TIMES));
        canvas.drawText(strTime, w, h, paintString);
    }
}
