/*
 * Shows express tracking entries as a vertical timeline in a RecyclerView. Each row's view type
 * comes from TimelineView based on its position and the item count, and that type is passed to the
 * holder so the timeline marker is set up once when the row is created. The row at position 0 is
 * drawn in green and every other row in gray. A null feed list counts as zero rows.
 */
package cn.norlenor.android.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.norlenor.android.R;
import cn.norlenor.android.base.BaseActivity;
import cn.norlenor.android.view.timeline.TimelineView;
import cn.norlenor.android.vo.ExpressDetailVO;

import java.util.List;

public class TimeLineAdapter extends RecyclerView.Adapter<TimeLineAdapter.TimeLineViewHolder> {

    private static final String TAG = "TimeLineAdapter";
    private List<ExpressDetailVO> mFeedList;
    private LayoutInflater mInflater;
    private int grayColor;
    private int greenColor;

    public TimeLineAdapter( BaseActivity activity, List<ExpressDetailVO> feedList) {
        mFeedList = feedList;
        mInflater = LayoutInflater.from( activity );
        // Both colors are resolved once here rather than on every bind.
        grayColor = activity.getApplicationContext().getResources().getColor(R.color.gray_word );
        greenColor = activity.getApplicationContext().getResources().getColor(R.color.green_word);
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends on both position and total count, so it is taken from TimelineView's
        // helper and handed on to onCreateViewHolder.
        return TimelineView.getTimeLineViewType(position,getItemCount());
    }

    @Override
    public TimeLineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    	
        View view = mInflater.inflate( R.layout.item_express_info, parent, false);
        return new TimeLineViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(TimeLineViewHolder holder, int position) {

        ExpressDetailVO timeLineModel = mFeedList.get(position);

        holder.expressInfo.setText( timeLineModel.getInfo() );
        holder.expressTime.setText( timeLineModel.getTime() );

        // Gray is set again on every other row because holders are recycled and may still carry
        // the green of position 0.
        if( position == 0 ) {
        	holder.expressInfo.setTextColor( greenColor );
            holder.expressTime.setTextColor( greenColor );
        } else {
            holder.expressInfo.setTextColor(grayColor);
            holder.expressTime.setTextColor(grayColor);
        }
    }

    @Override
    public int getItemCount() {
        return (mFeedList != null ? mFeedList.size() : 0);
    }


    class TimeLineViewHolder extends RecyclerView.ViewHolder {
        
    	public TextView expressInfo;
        public TextView expressTime;
        public TimelineView mTimelineView;

        public TimeLineViewHolder(View itemView, int viewType) {
            super(itemView);
            expressInfo = (TextView) itemView.findViewById(R.id.expressInfo);
            expressTime = (TextView) itemView.findViewById(R.id.expressTime);
            mTimelineView = (TimelineView) itemView.findViewById(R.id.time_marker);
            // The marker line is set up from the view type once, at creation; rows bound later to
            // this holder keep it.
            mTimelineView.initLine(viewType);
        }
    }
}
