/*
 * Stand-in for the ColorPalette library's zhou.colorpalette.ColorSelectDialog, which no package
 * registry serves. This is not the original library: it keeps only the members the app calls and
 * offers a few fixed colour swatches in a plain AlertDialog.
 */
package zhou.colorpalette;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.GridLayout;

public class ColorSelectDialog {
    private static final int[] COLORS = {
            Color.BLACK, Color.WHITE, Color.RED, Color.GREEN,
            Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA
    };

    private final Context context;
    private OnColorSelectListener listener;
    private int lastColor = Color.GREEN;
    private int pickedColor;

    public interface OnColorSelectListener {
        void onSelectFinish(int color);
    }

    public ColorSelectDialog(Context context) {
        this.context = context;
    }

    public void setOnColorSelectListener(OnColorSelectListener listener) {
        this.listener = listener;
    }

    public void setLastColor(int color) {
        this.lastColor = color;
    }

    /**
     * The last colour starts picked and carries the thick border; OK hands the picked colour to
     * the listener, Cancel hands nothing.
     */
    public void show() {
        pickedColor = lastColor;
        float density = context.getResources().getDisplayMetrics().density;
        int size = (int) (40 * density);
        int margin = (int) (6 * density);

        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(4);
        grid.setPadding(margin * 2, margin * 2, margin * 2, margin * 2);
        final View[] swatches = new View[COLORS.length];
        for (int i = 0; i < COLORS.length; i++) {
            final int color = COLORS[i];
            View swatch = new View(context);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickedColor = color;
                    markSwatches(swatches);
                }
            });
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(margin, margin, margin, margin);
            grid.addView(swatch, params);
            swatches[i] = swatch;
        }
        markSwatches(swatches);

        new AlertDialog.Builder(context)
                .setView(grid)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onSelectFinish(pickedColor);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void markSwatches(View[] swatches) {
        float density = context.getResources().getDisplayMetrics().density;
        for (int i = 0; i < swatches.length; i++) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(COLORS[i]);
            drawable.setStroke((int) ((COLORS[i] == pickedColor ? 4 : 1) * density), Color.GRAY);
            swatches[i].setBackgroundDrawable(drawable);
        }
    }
}
