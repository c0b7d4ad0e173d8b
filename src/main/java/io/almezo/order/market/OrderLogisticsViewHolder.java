/*
 * Draws one delivery-trace entry as a timeline row, showing the time and description next to a dot
 * joined by lines above and below. Bind sets the colours and every marker visibility on each call,
 * so a recycled row never keeps the look of its previous position.
 */
package io.almezo.order.market;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.almezo.models.Logistics;
import io.almezo.order.R;

public class OrderLogisticsViewHolder extends RecyclerView.ViewHolder {
    private View mTopLine;
    private View mBottomLine;
    private ImageView mPoint;
    private ImageView mPointRed;
    private TextView mContent;
    private TextView mTime;

    public OrderLogisticsViewHolder(Context context, View v) {
        super(v);

        mContent = v.findViewById(R.id.content_tv);
        mTime = v.findViewById(R.id.time_tv);
        mTopLine = v.findViewById(R.id.top_line);
        mBottomLine = v.findViewById(R.id.bottom_line);
        mPointRed = v.findViewById(R.id.point_red);
        mPoint = v.findViewById(R.id.point);

    }

    /**
     * The colours are reset to grey first, so a row that was drawn as the first row does not stay
     * red after recycling. The first flag wins over end. The first row gets red text, the red dot
     * and no top line. The end row gets the grey dot and no bottom line. A middle row shows both
     * lines.
     */
    public void Bind(Logistics mLogistics, Context context, boolean first, boolean end) {
        if (mLogistics == null) return;

        mTime.setText(mLogistics.Upload_Time);
        mContent.setText(mLogistics.ProcessInfo);
        mContent.setTextColor(Color.parseColor("#666666"));
        mTime.setTextColor(Color.parseColor("#666666"));
        if (first) {
            mContent.setTextColor(Color.parseColor("#e33030"));
            mTime.setTextColor(Color.parseColor("#e33030"));
            mPointRed.setVisibility(View.VISIBLE);
            mPoint.setVisibility(View.GONE);
            // INVISIBLE keeps the top line's space, so the dot stays in place. The end row uses
            // GONE for its bottom line, which removes that space as well.
            mTopLine.setVisibility(View.INVISIBLE);
            mBottomLine.setVisibility(View.VISIBLE);
        } else {
            if (end) {
                mPointRed.setVisibility(View.GONE);
                mPoint.setVisibility(View.VISIBLE);
                mTopLine.setVisibility(View.VISIBLE);
                mBottomLine.setVisibility(View.GONE);
            } else {
                mPointRed.setVisibility(View.GONE);
                mPoint.setVisibility(View.VISIBLE);
                mTopLine.setVisibility(View.VISIBLE);
                mBottomLine.setVisibility(View.VISIBLE);
            }

        }

    }

}
