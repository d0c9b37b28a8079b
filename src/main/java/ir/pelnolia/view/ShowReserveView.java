/*
 * Draws one date's reservation grid as an AM block and a PM block of cells, five per row, with one
 * cell per chair for each time slot. Callers pass the day's schedule through
 * setHeaddressInfoAndDate and the booked times through setTimeReserve, and each call starts a new
 * measure and draw. onMeasure works out the height from the same slot and chair counts that onDraw
 * lays out. onDraw colors booked cells by reservation state and rebuilds the free-time list that
 * getFreeTimes returns, so that list is only current after a draw. Times are minutes since
 * midnight throughout.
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

import ir.pelnolia.database.DBConfig;
import ir.pelnolia.objects.HeaddressInfo;
import ir.pelnolia.objects.TimeReserve;
import ir.pelnolia.rokh2.R;

import java.util.ArrayList;

public class ShowReserveView extends AppCompatImageView {

    /**
     * Text sizes in dp for the block headings and the cell times, turned into pixels with getDIP
     * each time they are applied.
     */
    private static int FONT_SIZE_AM_PM = 13;
    private static int FONT_SIZE_TIMES = 14;

    /**
     * These fields are static, so every instance shares one pair of Paint objects and one spacing
     * value, and each constructor sets them again.
     */
    private static float spaceBetweenEachTime;
    private static Paint paint, paintString;
    /**
     * Both measureHeight and onDraw divide by this value, which keeps the measured height and the
     * drawn rows in step.
     */
    private static int countOfTimesPerRow = 5;
    private static float heightOfTimes;
    private String date;
    private HeaddressInfo headdressInfo;
    private ArrayList<TimeReserve> timeReserves;
    /**
     * One entry is added per free chair cell, so a time with several free chairs appears once for
     * each chair.
     */
    private ArrayList<String> freeTimes;

    /**
     * Read once from the stored login. When true, today's passed slots are not trimmed and the
     * lock-hours window is not applied to free times.
     */
    private boolean isModir;

    public ShowReserveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paintString = new Paint();
        spaceBetweenEachTime = getDIP(5);
        heightOfTimes = getDIP(25);
        timeReserves = new ArrayList<>();
        freeTimes = new ArrayList<>();
        paintString.setAntiAlias(true);
        paintString.setTypeface(Typeface.createFromAsset(context.getAssets(), getContext().getString(R.string.font_vazir)));

        DBConfig dbConfig = new DBConfig(context);
        isModir = dbConfig.getLogin().getIsModir() == 1;
    }

    /**
     * Keeps a clone so the trimming below changes only the view's copy and never the caller's
     * object. For a non-manager viewing today, the earliest bookable time is now plus the lock
     * hours. Each session in the copy then starts at the first slot after that time, or is emptied
     * if it has already ended.
     */
    public void setHeaddressInfoAndDate(String date, HeaddressInfo hInfo) {
        this.date = date;
        headdressInfo = hInfo.clone();
        if (!isModir && date.equals(hInfo.getTodayDate())) {
            // Example: current time 590 (09:50) with 1 lock hour gives 650. AM 480–720 in
            // 30-minute periods has slots 480…690, and the first one above 650 is 660, so the
            // copy's AM block starts at 11:00.
            int currentTime = hInfo.getCurrentTime() + hInfo.getLockHours() * 60;
            boolean setCurrentTime = false;
            int i = 0;
            // A slot counts only if it ends by the session end. The test is strict, so a slot
            // starting exactly at currentTime is passed over.
            for (int j = hInfo.getStartTimeAm(); j < hInfo.getEndTimeAm() && (j + hInfo.getPriod()) <= hInfo.getEndTimeAm(); j += hInfo.getPriod(), i++) {
                if (currentTime < j) {
                    currentTime = j;
                    setCurrentTime = true;
                    break;
                }
            }
            // The PM session is searched only when no AM slot remains.
            if (!setCurrentTime) {
                i = 0;
                for (int j = hInfo.getStartTimePm(); j < hInfo.getEndTimePm() && (j + hInfo.getPriod()) <= hInfo.getEndTimePm(); j += hInfo.getPriod(), i++) {
                    if (currentTime < j) {
                        currentTime = j;
                        setCurrentTime = true;
                        break;
                    }
                }
            }
            // With no later slot in either session, both sessions are past and are emptied below.
            if (!setCurrentTime)
                currentTime = Math.max(hInfo.getEndTimeAm(), hInfo.getEndTimePm());
            // A session shorter than one period or with no chairs is left as it is. onDraw uses
            // the same test to skip such a session.
            if (hInfo.getEndTimeAm() - hInfo.getStartTimeAm() >= hInfo.getPriod()
                    && hInfo.getChairsAm() > 0) {
                // The start moves only for the session that holds the found slot. A session lying
                // entirely after currentTime keeps its own start.
                if (currentTime >= hInfo.getStartTimeAm() && currentTime < hInfo.getEndTimeAm() && setCurrentTime)
                    headdressInfo.setStartTimeAm(currentTime);
                // Zeroing start, end and chairs makes measureHeight count no rows and makes onDraw
                // skip this session.
                if (currentTime >= hInfo.getEndTimeAm()) {
                    headdressInfo.setStartTimeAm(0);
                    headdressInfo.setEndTimeAm(0);
                    headdressInfo.setChairsAm(0);
                }
            }
            if (hInfo.getEndTimePm() - hInfo.getStartTimePm() >= hInfo.getPriod()
                    && hInfo.getChairsPm() > 0) {
                if (currentTime >= hInfo.getStartTimePm() && currentTime < hInfo.getEndTimePm() && setCurrentTime)
                    headdressInfo.setStartTimePm(currentTime);
                if (currentTime >= hInfo.getEndTimePm()) {
                    headdressInfo.setStartTimePm(0);
                    headdressInfo.setEndTimePm(0);
                    headdressInfo.setChairsPm(0);
                }
            }
        }
        // The height depends on the trimmed schedule, so a layout pass is requested as well as a
        // redraw.
        requestLayout();
        invalidate();
    }

    public void setTimeReserve(ArrayList<TimeReserve> timeReserves) {
        // The caller's list itself is stored. onDraw works on a copy of it.
        this.timeReserves = timeReserves;
        requestLayout();
        invalidate();
    }

    /**
     * This is the same list onDraw clears and refills. It is empty until a draw has run with a
     * schedule, and holders of the reference see every later draw's result.
     */
    public ArrayList<String> getFreeTimes() {
        return freeTimes;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private int measureWidth(int measureSpec) {
        // The preferred width is the full display width.
        int preferred = getResources().getDisplayMetrics().widthPixels;
        return getMeasurement(measureSpec, preferred);
    }

    private int measureHeight(int measureSpec) {
        int preferred = 0;
        if (headdressInfo != null) {
            // Rows are ceil(slots × chairs / 5). Example: 480–720 in 30-minute periods is 8 slots,
            // and with 2 chairs that makes 16 cells, or 3.2 rows, rounded up to 4.
            int amRows = (int) Math.ceil((headdressInfo.getEndTimeAm() - headdressInfo.getStartTimeAm()) / (float) headdressInfo.getPriod() * headdressInfo.getChairsAm() / (float) countOfTimesPerRow);
            int pmRows = (int) Math.ceil((headdressInfo.getEndTimePm() - headdressInfo.getStartTimePm()) / (float) headdressInfo.getPriod() * headdressInfo.getChairsPm() / (float) countOfTimesPerRow);
            int amHeight = 0, pmHeight = 0;
            if (amRows > 0)
                amHeight = (int) (heightOfTimes + (amRows * heightOfTimes) + (amRows - 1) * spaceBetweenEachTime);
            if (pmRows > 0)
                pmHeight = (int) (heightOfTimes + (pmRows * heightOfTimes) + (pmRows - 1) * spaceBetweenEachTime);
            // 10 dp is added once over both sessions. With no schedule set, the preferred height
            // stays 0.
            preferred += amHeight + pmHeight + (int) getDIP(10);
        }
        return getMeasurement(measureSpec, preferred);
    }

    /**
     * EXACTLY takes the parent's size, AT_MOST caps the preferred size at it, and UNSPECIFIED uses
     * the preferred size.
     */
    private int getMeasurement(int measureSpec, int preferred) {
        int specSize = MeasureSpec.getSize(measureSpec);
        int measurement;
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
            // The list is cleared so each draw reports only the free times it draws itself.
            freeTimes.clear();
            // A copy is needed because matched normal and own reservations are removed as they are
            // drawn, while the stored list must stay whole for the next draw.
            ArrayList<TimeReserve> cloneTimeReserves = new ArrayList<>(timeReserves);
            int chairsAm = headdressInfo.getChairsAm(), chairsPm = headdressInfo.getChairsPm();
            // The gaps between five columns are subtracted first. The division on the next line is
            // integer division, so for 1080 px with 15 px gaps the cell width is 1020 / 5 = 204
            // px.
            int screenWidth = (int) (getMeasuredWidth() - (countOfTimesPerRow - 1) * spaceBetweenEachTime);
            float timeWidth = screenWidth / countOfTimesPerRow;

            float lastDraw = 0;
            Rect bounds = new Rect();
            boolean isDraw = false;
            if (headdressInfo.getEndTimeAm() - headdressInfo.getStartTimeAm() >= headdressInfo.getPriod()
                    && chairsAm > 0) {
                isDraw = true;
            }
            if (isDraw) {
                paintString.setColor(Color.rgb(66, 66, 66));
                // The size is set again here because drawTextTime leaves the paint at the
                // cell-time size.
                paintString.setTextSize(getDIP(FONT_SIZE_AM_PM));
                String txtAM = "نوبت صبح :";
                paintString.getTextBounds(txtAM, 0, txtAM.length(), bounds);
                // The heading is right-aligned 3 dp from the edge, with its baseline at its own
                // height. The cells then begin at twice that height.
                canvas.drawText(txtAM, getMeasuredWidth() - bounds.width() - getDIP(3), bounds.height(), paintString);

                int i = 0;
                // j is the slot start and i is its index. Each slot takes chairsAm consecutive
                // cells.
                for (int j = headdressInfo.getStartTimeAm(); j < headdressInfo.getEndTimeAm() && (j + headdressInfo.getPriod()) <= headdressInfo.getEndTimeAm(); j += headdressInfo.getPriod(), i++) {
                    for (int c = 0; c < chairsAm; c++) {
                        // counter numbers the cells in reading order, with column counter % 5 and
                        // row counter / 5. Example with 2 chairs: slot 3, chair 1 gives counter 7,
                        // which is column 2, row 1.
                        int counter = i * chairsAm + c;
                        // left has a 1 px inset. Each column moves right by one cell width plus
                        // one gap.
                        float left = 1 + (counter % countOfTimesPerRow) * timeWidth + spaceBetweenEachTime * (counter % countOfTimesPerRow);
                        float top = bounds.height() * 2 + counter / countOfTimesPerRow * heightOfTimes + spaceBetweenEachTime * (counter / countOfTimesPerRow);
                        float right = ((counter % countOfTimesPerRow) + 1) * timeWidth + spaceBetweenEachTime * (counter % countOfTimesPerRow);
                        float bottom = bounds.height() * 2 + counter / countOfTimesPerRow * heightOfTimes + heightOfTimes + spaceBetweenEachTime * (counter / countOfTimesPerRow);

                        // Every cell first gets a blue outline. A reserve with none of the flags
                        // below keeps this color and is filled blue.
                        paint.setColor(Color.BLUE);
                        paint.setStyle(Paint.Style.STROKE);
                        canvas.drawRect(left, top, right, bottom, paint);
                        boolean found = false;
                        // A linear search finds the first remaining reserve at this start time. A
                        // booked cell is filled and its time is drawn in white.
                        for (int k = 0; k < cloneTimeReserves.size(); k++) {
                            TimeReserve altTimeReserve = cloneTimeReserves.get(k);
                            if (j == altTimeReserve.getValue()) {
                                found = true;
                                if (altTimeReserve.getIsNormal()) {
                                    paint.setColor(getResources().getColor(R.color.xReserveNormal));
                                    // Normal and own reserves are used up here, so a second
                                    // reserve at the same time fills the next chair's cell. Closed
                                    // and full reserves stay in the list and color every chair
                                    // cell for that time.
                                    cloneTimeReserves.remove(k);
                                } else if (altTimeReserve.getIsClose()) {
                                    paint.setColor(getResources().getColor(R.color.xReserveClose));
                                } else if (altTimeReserve.getIsMyReserve()) {
                                    paint.setColor(getResources().getColor(R.color.xReserveMy));
                                    cloneTimeReserves.remove(k);
                                } else if (altTimeReserve.getIsFulled()) {
                                    paint.setColor(Color.BLUE);
                                }
                                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                                canvas.drawRect(left, top, right, bottom, paint);

                                drawTextTime(canvas, j, left + spaceBetweenEachTime, bottom - spaceBetweenEachTime * 2, Color.WHITE);
                                break;
                            }
                        }

                        if (!found) {
                            boolean blnCondition;
                            // A cell counts as free when the date is not today, or when the slot
                            // starts after now for managers, or after now plus the lock hours for
                            // everyone else. The time is drawn in gray in every case.
                            if (isModir)
                                blnCondition = (date.equals(headdressInfo.getTodayDate()) && j > headdressInfo.getCurrentTime()) || !date.equals(headdressInfo.getTodayDate());
                            else
                                blnCondition = (date.equals(headdressInfo.getTodayDate()) && j > (headdressInfo.getCurrentTime() + headdressInfo.getLockHours() * 60)) || !date.equals(headdressInfo.getTodayDate());
                            if (blnCondition) {
                                String strTime = String.format("%02d:%02d", j / 60, j % 60);
                                freeTimes.add(strTime);
                            }

                            drawTextTime(canvas, j, left + spaceBetweenEachTime, bottom - spaceBetweenEachTime * 2, Color.GRAY);
                        }

                        // This ends up as the bottom of the last AM cell, where the PM block is
                        // placed.
                        lastDraw = bottom;
                    }
                }
            }

            if (isDraw) {
                // The 5 dp gap is added only when the AM block was drawn. Otherwise the PM block
                // starts at the top.
                lastDraw += getDIP(5);
            }

            if (headdressInfo.getEndTimePm() - headdressInfo.getStartTimePm() >= headdressInfo.getPriod()
                    && chairsPm > 0) {
                paintString.setColor(Color.rgb(66, 66, 66));
                paintString.setTextSize(getDIP(FONT_SIZE_AM_PM));
                String txtPM = "نوبت عصر :";
                paintString.getTextBounds(txtPM, 0, txtPM.length(), bounds);
                // The PM heading goes below lastDraw. Its bounds replace the AM ones, and the PM
                // cell offsets use them.
                canvas.drawText(txtPM, getMeasuredWidth() - bounds.width() - getDIP(3), bounds.height() + lastDraw + getDIP(3), paintString);

                int i = 0;
                for (int j = headdressInfo.getStartTimePm(); j < headdressInfo.getEndTimePm() && (j + headdressInfo.getPriod()) <= headdressInfo.getEndTimePm(); j += headdressInfo.getPriod(), i++) {
                    for (int c = 0; c < chairsPm; c++) {
                        int counter = i * chairsPm + c;
                        float left = 1 + (counter % countOfTimesPerRow) * timeWidth + spaceBetweenEachTime * (counter % countOfTimesPerRow);
                        // The layout matches the AM block shifted down by lastDraw. counter starts
                        // again at 0, so the first PM cell sits in column 0.
                        float top = bounds.height() * 2 + lastDraw + counter / countOfTimesPerRow * heightOfTimes + spaceBetweenEachTime * (counter / countOfTimesPerRow);
                        float right = ((counter % countOfTimesPerRow) + 1) * timeWidth + spaceBetweenEachTime * (counter % countOfTimesPerRow);
                        float bottom = bounds.height() * 2 + lastDraw + counter / countOfTimesPerRow * heightOfTimes + heightOfTimes + spaceBetweenEachTime * (counter / countOfTimesPerRow);

                        paint.setColor(Color.BLUE);
                        paint.setStyle(Paint.Style.STROKE);
                        canvas.drawRect(left, top, right, bottom, paint);
                        boolean found = false;
                        for (int k = 0; k < cloneTimeReserves.size(); k++) {
                            TimeReserve altTimeReserve = cloneTimeReserves.get(k);
                            if (j == altTimeReserve.getValue()) {
                                found = true;
                                if (altTimeReserve.getIsNormal()) {
                                    paint.setColor(getResources().getColor(R.color.xReserveNormal));
                                    cloneTimeReserves.remove(k);
                                } else if (altTimeReserve.getIsClose()) {
                                    paint.setColor(getResources().getColor(R.color.xReserveClose));
                                } else if (altTimeReserve.getIsMyReserve()) {
                                    paint.setColor(getResources().getColor(R.color.xReserveMy));
                                    cloneTimeReserves.remove(k);
                                } else if (altTimeReserve.getIsFulled()) {
                                    paint.setColor(Color.BLUE);
                                }
                                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                                canvas.drawRect(left, top, right, bottom, paint);

                                drawTextTime(canvas, j, left + spaceBetweenEachTime, bottom - spaceBetweenEachTime * 2, Color.WHITE);
                                break;
                            }
                        }

                        // The free-time rule matches the AM block, and PM times are added after
                        // all the AM ones.
                        if (!found) {
                            boolean blnCondition;
                            if (isModir)
                                blnCondition = (date.equals(headdressInfo.getTodayDate()) && j > headdressInfo.getCurrentTime()) || !date.equals(headdressInfo.getTodayDate());
                            else
                                blnCondition = (date.equals(headdressInfo.getTodayDate()) && j > (headdressInfo.getCurrentTime() + headdressInfo.getLockHours() * 60)) || !date.equals(headdressInfo.getTodayDate());
                            if (blnCondition) {
                                String strTime = String.format("%02d:%02d", j / 60, j % 60);
                                freeTimes.add(strTime);
                            }

                            drawTextTime(canvas, j, left + spaceBetweenEachTime, bottom - spaceBetweenEachTime * 2, Color.GRAY);
                        }
                    }
                }
            }
        }
    }

    /**
     * Converts dp to pixels using the display density, so 5 dp at density 3 gives 15 px.
     */
    private float getDIP(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Formats minutes since midnight as HH:MM, so 545 becomes 09:05. The text is drawn with its
     * baseline at (x, y), which onDraw puts one gap in from the cell's left edge and two gaps
     * above its bottom.
     */
    private void drawTextTime(Canvas canvas, int time, float x, float y, int color) {
        String strTime = String.format("%02d:%02d", time / 60, time % 60);
        paintString.setColor(color);
        paintString.setTextSize(getDIP(FONT_SIZE_TIMES));
        canvas.drawText(strTime, x, y, paintString);
    }
}
