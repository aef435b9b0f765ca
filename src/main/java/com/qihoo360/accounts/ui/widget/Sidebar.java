/*
 * Draws a vertical strip of section labels, such as index letters, beside a ListView. Touching or
 * dragging maps the finger's y position to a label, shows that label in the header TextView and
 * scrolls the list to the position the CountryListAdapter reports for it. Lifting or cancelling
 * hides the header. Touch mapping depends on sectionHeight, which only onDraw sets, so the view
 * must have been drawn with the current sections before touches map correctly. setListView,
 * setHeader and setSections may come in any order, followed by refresh.
 */
package com.qihoo360.accounts.ui.widget;

import accountx.AccountResources;
import accountx.ThemeAttrs;

import com.qihoo360.accounts.ui.CountryListAdapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Sidebar
 *
 */
public class Sidebar extends View {

    /**
     * 概要：显示当前索引的提示框
     */
    private TextView header;
    /**
     * 概要：关联的列表
     */
    private ListView listView;
    /**
     * 概要：每个索引的高度
     */
    private float sectionHeight;
    /**
     * 概要：画笔
     */
    private Paint paint;
    /**
     * 概要：画笔基线
     */
    private float textBaseline;
    private List<String> sections = new ArrayList<String>();

    private Context context = null;

    public Sidebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaint();
    }

    /**
     * 概要：获取y轴对应的位置
     */
    private int getSectionIndex(float y) {
        // Maps a y position to a slot of sectionHeight pixels and clamps it to the label range.
        // For example, with a height of 9 and 26 labels, y = 30 gives 3, and y = 245 gives 27,
        // which is clamped to 25.
        int position = (int) (y / sectionHeight);
        if (position < 0) {
            position = 0;
        }
        if (position > sections.size() - 1) {
            position = sections.size() - 1;
        }
        return position;
    }

    private void showHeader(String text) {
        if (header != null) {
            header.setText(text);
            header.setVisibility(View.VISIBLE);
        }

    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        int textColor = ThemeAttrs.getThemeColor(context.getTheme(),
                AccountResources.StyleableRes.QihooAccountThemeAttr_qihoo_accounts_country_slide_bar_txt_color);

        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.CENTER);
        float scale = context.getResources().getDisplayMetrics().density;
        // Converts 10dp to pixels with rounding; at density 2.75, 27.5 + 0.5 gives 28.
        int textSize = (int) (10 * scale + 0.5f);
        paint.setTextSize(textSize);

        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // top is negative and bottom positive, so this is the offset from the baseline to the
        // text's vertical middle; subtracting it in onDraw centres each label in its slot.
        textBaseline = (fontMetrics.bottom + fontMetrics.top) / 2;
    }

    private void hideHeader() {
        if (header != null) {
            header.setVisibility(INVISIBLE);
        }
    }

    private void setHeaderTextAndscroll(MotionEvent event) {
        if (listView == null || sections == null || sections.size() <= 0) {
            return;
        }

        // The early return guarantees at least one label, so the clamped index is valid for
        // sections.get.
        int position = getSectionIndex(event.getY());
        String section = sections.get(position);
        showHeader(section);
        CountryListAdapter adapter = (CountryListAdapter) listView.getAdapter();
        String[] sectionArr = (String[]) adapter.getSections();
        try {
            // Searches the adapter's own section names from last to first for the touched label
            // and selects the row where that section starts; a label with no match leaves the list
            // where it is.
            for (int i = sectionArr.length - 1; i > -1; i--) {
                if (sectionArr[i].equals(section)) {
                    listView.setSelection(
                            adapter.getPositionForSection(i));
                    break;
                }
            }
        } catch (Exception e) {
            // 容错处理
        }
    }

    /**
     * 概要：刷新布局，重新绘制
     */
    public void refresh() {
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (sections == null || (sections.size() <= 0)) {
            return;
        }

        float centerX = getWidth() / 2;
        // Integer division fixes the slot height that getSectionIndex also uses. For example, 250px with
        // 26 sections gives 9, leaving 16px unused at the bottom.
        sectionHeight = getHeight() / sections.size();
        for (int i = sections.size() - 1; i > -1; i--) {
            canvas.drawText(sections.get(i),
                    centerX,
                    sectionHeight * i + sectionHeight / 2 - textBaseline,
                    paint);
        }
    }

    /**
     * 概要：处理触摸事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        // Returning true for the down event makes this view receive the following move and up
        // events of the gesture.
        case MotionEvent.ACTION_DOWN:
            setHeaderTextAndscroll(event);

            int pressedBgId = AccountResources.IntegerRes.qihoo_accounts_sidebar_background_pressed;
            setBackgroundResource(pressedBgId);
            return true;
        case MotionEvent.ACTION_MOVE:
            setHeaderTextAndscroll(event);
            return true;
        case MotionEvent.ACTION_CANCEL:
        // Cancel and up both restore the idle look: the header is hidden and the background is
        // made transparent.
        case MotionEvent.ACTION_UP:
            hideHeader();
            setBackgroundColor(Color.TRANSPARENT);
            return true;
        }
        // Other actions, such as extra pointers, are left to the default View handling.
        return super.onTouchEvent(event);
    }

    /**
     * 概要：设置索引提示框
     */
    public void setHeader(TextView header) {
        this.header = header;
    }

    /**
     * 概要：设置关联的列表
     */
    public void setListView(ListView _listView) {
        listView = _listView;
    }

    /**
     * Stores the given list itself, and null is tolerated. Call refresh() afterwards to redraw.
     */
    public void setSections(List<String> _sections) {
        sections = _sections;
    }
}
