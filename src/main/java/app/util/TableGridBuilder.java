/*
 * Builds a TableLayout grid of count cells, itemsPerRow to a row, where each cell is a padded
 * LinearLayout that the CellBinder fills by its index. buildTable advances the start index by
 * itemsPerRow and asks buildRow for each row. buildRow fills a short final row with empty Views so
 * every column keeps the same width.
 */
package app.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

/**
 * 构造网格布局
 */
public class TableGridBuilder {

    public static TableLayout buildTable(Context context, int count, int itemsPerRow,
                                         int paddingHorizontal, int paddingVertical,
                                         CellBinder binder) {
        TableLayout tableLayout = new TableLayout(context);
        // itemsPerRow must be positive, since with zero the index never advances; count 7 with 3
        // per row gives rows starting at 0, 3 and 6, and count 0 gives an empty table.
        for (int i = 0; i < count; i += itemsPerRow) {
            TableRow row = buildRow(context, i, count, itemsPerRow, paddingHorizontal, paddingVertical, binder);
            tableLayout.addView(row, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return tableLayout;

    }

    public static TableRow buildRow(Context context, int startFrom, int count, int itemsPerRow,
                                    int paddingHorizontal, int paddingVertical, CellBinder binder) {
        TableRow row = new TableRow(context);
        int ph = DisplayUtils.dpToPx(context, paddingHorizontal);
        int pv = DisplayUtils.dpToPx(context, paddingVertical);
        for (int i = 0; i < itemsPerRow; i += 1) {
            View view;
            if (startFrom + i < count) {
                LinearLayout cell = new LinearLayout(context);
                view = cell;
                cell.setPadding(ph, pv, ph, pv);
                if (binder != null) {
                    binder.bind(cell, startFrom + i);
                }
            } else {
                // This placeholder keeps the last row's columns aligned; the row starting at 6 of
                // 7 holds one cell and two empty Views.
                view = new View(context);
            }
            // Zero width with weight 1 splits the row width equally among the itemsPerRow columns.
            TableRow.LayoutParams lp = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.weight = 1;
            row.addView(view, lp);
        }
        return row;
    }

    public interface CellBinder {
        void bind(LinearLayout cell, int index);
    }
}
