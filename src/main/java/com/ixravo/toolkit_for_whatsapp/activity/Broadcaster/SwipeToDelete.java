/*
 * An ItemTouchHelper callback that allows only horizontal swipes, with no dragging. A row must
 * move 70% of its width to count as swiped. While the row moves, it paints a rounded blue EDIT
 * panel behind a right swipe and a red DELETE panel behind a left swipe. onChildDraw stores the
 * offset and row size in fields that drawButtons and drawText read, so it must set them before
 * calling those methods.
 */
package com.ixravo.toolkit_for_whatsapp.activity.Broadcaster;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.ixravo.toolkit_for_whatsapp.Listeners.CrashReportListener;
import com.ixravo.toolkit_for_whatsapp.R;

public class SwipeToDelete extends ItemTouchHelper.Callback {
    Context mContext;
    private ColorDrawable mBackground;
    private int backgroundColor;
    private Paint mClearPaint;
    /**
     * Row size from the latest onChildDraw; drawButtons sizes its panel from itemWidth.
     */
    int itemWidth, itemHeight;
    /**
     * Latest horizontal offset; its sign selects the EDIT or DELETE panel and how the text is
     * aligned.
     */
    float xAxis;
    private Drawable deleteDrawable;
    private int intrinsicWidth;
    private int intrinsicHeight;

    SwipeToDelete(Context mContext) {
        this.mContext = mContext;
        mBackground = new ColorDrawable();
        backgroundColor = Color.parseColor("#FFFFFF");
        mClearPaint = new Paint();
        // CLEAR mode makes any rectangle drawn with this paint erase pixels to transparent.
        mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        deleteDrawable = ContextCompat.getDrawable(mContext, R.drawable.delete_icon);
        intrinsicWidth = deleteDrawable.getIntrinsicWidth();
        intrinsicHeight = deleteDrawable.getIntrinsicHeight();
        Thread.setDefaultUncaughtExceptionHandler(new CrashReportListener(mContext));
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

        // Zero drag flags mean long-press reordering never starts; only left and right swipes are
        // enabled.
        return makeMovementFlags(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public float getSwipeThreshold(@NonNull RecyclerView.ViewHolder viewHolder) {
        // With 0.7 a 1000px-wide row must travel 700px before it counts as swiped.
        return 0.7f;
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        System.out.println("dX: " + dX);
        System.out.println("dY: " + dY);
        xAxis = dX;
        View itemView = viewHolder.itemView;

        itemWidth = itemView.getWidth();
        itemHeight = itemView.getHeight();
        // An offset of zero with no active touch means the row has returned to rest, so the panel
        // is not drawn.
        boolean isCanceled = dX == 0f && !isCurrentlyActive;

        if (isCanceled) {
            clearCanvas(c, itemView.getRight() + dX, (float) itemView.getTop(), (float) itemView.getRight(), (float) itemView.getBottom());

            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            return;
        }
        drawButtons(c, viewHolder);
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

    }

    private void clearCanvas(Canvas c, Float left, Float top, Float right, Float bottom) {
        c.drawRect(left, top, right, bottom, mClearPaint);
    }

    private void drawButtons(Canvas c, RecyclerView.ViewHolder viewHolder) {
        // For a 1000px row the panel is 980px; EDIT spans from left+40 to left+980, and DELETE
        // from right-980 to right-40.
        float buttonWidthWithoutPadding = itemWidth - 20;
        View itemView = viewHolder.itemView;
        Paint p = new Paint();
        // A positive offset is a right swipe; a zero offset during an active touch falls to the
        // DELETE branch.
        if (xAxis > 0) {
            // The panel is inset 30px from the row's top and bottom, with a 30px corner radius.
            RectF editButton = new RectF(itemView.getLeft() + 40, itemView.getTop() + 30, itemView.getLeft() + buttonWidthWithoutPadding, itemView.getBottom() - 30);
            p.setColor(Color.BLUE);
            c.drawRoundRect(editButton, 30, 30, p);
            drawText("EDIT", c, editButton, p);
        } else {
            RectF deleteButton = new RectF(itemView.getRight() - buttonWidthWithoutPadding, itemView.getTop() + 30, itemView.getRight() - 40, itemView.getBottom() - 30);
            p.setColor(Color.RED);
            c.drawRoundRect(deleteButton, 30, 30, p);
            drawText("DELETE", c, deleteButton, p);
        }

    }

    private void drawText(String text, Canvas c, RectF button, Paint p) {
        float textSize = 40;
        p.setColor(Color.WHITE);
        p.setAntiAlias(true);
        boolean textBold = p.isFakeBoldText();
        p.setTextSize(textSize);
        // The measured width is used to right-align the DELETE text.
        float textWidth = p.measureText(text);
        if (xAxis > 0) {
            // EDIT starts 50px inside the left edge; the +20 on the baseline roughly centers 40px
            // text vertically.
            c.drawText(text, button.left + 50, button.centerY() + 20, p);
        } else {
            // DELETE ends 50px before the right edge; with the right edge at 960 and a 120px text
            // width, drawing starts at 790.
            c.drawText(text, button.right - (textWidth + 50), button.centerY() + 20, p);
        }
    }
}
