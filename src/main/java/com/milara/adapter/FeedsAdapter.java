/*
 * Shows Feed items in a RecyclerView, filling each row with user, question, post time and reply
 * count. Every row view shares the one click listener passed in by the caller. Rows whose feed
 * reports an emergency value of 200 get a repeating background colour animation; the animator is
 * kept as the row view's tag so a recycled row can restart or stop it instead of building a new
 * one each bind.
 */
package com.milara.adapter;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.milara.R;
import com.milara.fragment.feeds.Feed;
import com.milara.fragment.feeds.FeedFragment;

import java.util.List;

public class FeedsAdapter extends RecyclerView.Adapter<FeedsAdapter.FeedsViewHolder>{

    private static final String TAG = FeedsAdapter.class.getSimpleName();
    private Context mContext;
    /**
     * Owned by the caller as well; changes made outside addItem and deleteItem need their own
     * notify call.
     */
    public List<Feed> mFeedList;
    FeedFragment.FeedOnItemClick mFeedOnItemClickListener;
    View mView;

    public FeedsAdapter(Context context, List<Feed> feedList, FeedFragment.FeedOnItemClick feedsOnItemClickListener) {
        mContext = context;
        mFeedList = feedList;
        mFeedOnItemClickListener = feedsOnItemClickListener;
    }



    @Override  
    public FeedsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_feed, parent, false);

        FeedsViewHolder dataObjectHolder = new FeedsViewHolder(view);
        // The same listener object handles every row, so it must work out which feed was tapped
        // from the clicked view.
        view.setOnClickListener(mFeedOnItemClickListener);
        // Holds only the most recently inflated row view.
        mView=view;
        return dataObjectHolder;
    }

    public static class FeedsViewHolder extends RecyclerView.ViewHolder {
        TextView userNameTextView;
        TextView feedQuestionTextView;
        TextView feedPostTimeTextView;
        TextView replyCountTextView;


        public FeedsViewHolder(View itemView) {
            super(itemView);
            userNameTextView = (TextView)itemView.findViewById(R.id.feed_usrname);
            feedQuestionTextView = (TextView)itemView.findViewById(R.id.internsubcat);
            feedPostTimeTextView = (TextView)itemView.findViewById(R.id.feed_posttime);
            replyCountTextView = (TextView)itemView.findViewById(R.id.feed_replyCnt);

        }
    }

    @Override
    public void onBindViewHolder(FeedsViewHolder holder, int position) {
        Feed feed = mFeedList.get(position);
        holder.userNameTextView.setText(feed.getUser());
        holder.feedQuestionTextView.setText(feed.getQuestion());
        holder.feedPostTimeTextView.setText(feed.getPostTime());
        holder.replyCountTextView.setText(String.valueOf(feed.getReplyCnt()));
        holder.itemView.clearAnimation();
        int colorFrom = Color.parseColor("#7FF44336");
        int colorTo = Color.WHITE;
        ObjectAnimator animation;
        // Null on a freshly inflated row; otherwise the animator created when this row view last
        // showed an emergency feed.
        animation = (ObjectAnimator) holder.itemView.getTag();
        // Emergency feeds pulse their background between red and white
        if(feed.getEmergency()==200)
        {
            if (animation == null)

            {
                // Animates the view's backgroundColor property from the first ARGB value to white
                // over 2 seconds, then back, forever, at a steady rate.
                animation = ObjectAnimator.ofObject(holder.itemView, "backgroundColor", new ArgbEvaluator(), colorFrom, colorTo);
                animation.setDuration(2000);
                animation.setRepeatCount(ObjectAnimator.INFINITE);
                animation.setRepeatMode(ObjectAnimator.REVERSE);
                animation.setInterpolator(new LinearInterpolator());
                animation.start();
                holder.itemView.setTag(animation);
            }
            else if(!animation.isRunning())
                animation.start();

        }
        else
        {
            // For a normal feed a row carrying an animator is stopped; the animator stays in the
            // tag, so a later emergency bind on this row restarts it through the branch above.
            if(animation!=null) {
                animation.removeAllListeners();
                animation.cancel();
                animation.end();
                holder.itemView.clearAnimation();
            }
        }
    }
    /**
     * The item is always appended, so callers pass the old list size as index to report the right
     * position.
     */
    public void addItem(Feed dataObj, int index) {
        mFeedList.add(dataObj);
        notifyItemInserted(index);
    }

    public void deleteItem(int index) {
        mFeedList.remove(index);
        notifyItemRemoved(index);
    }

    public void clearView()
    {
        // Count is read once because each deleteItem shrinks the list; removing index 0 that many
        // times empties it, e.g. 3 items give three removals at position 0, each reported with
        // notifyItemRemoved.
        int itemCount=mFeedList.size();
        if(itemCount>0)
        {
            for( int i=0;i<itemCount;i++)
            {
                this.deleteItem(0);
            }
        }
    }
    @Override
    public int getItemCount() {
        return mFeedList.size();
    }


}
