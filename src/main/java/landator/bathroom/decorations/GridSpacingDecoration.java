package landator.bathroom.decorations;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Spaces a grid's cells evenly: the same gap between cells and half of it at the edges. */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
	private final int halfGap;

	public GridSpacingDecoration(Context context) {
		halfGap = Math.round(context.getResources().getDisplayMetrics().density);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		outRect.set(halfGap, halfGap, halfGap, halfGap);
	}
}
