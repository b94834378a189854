/*
 * Lists UserActivity entries in a RecyclerView, each row showing the activity's table name,
 * question and content. Every row view is given the same feed click listener passed in by the
 * caller, so taps are handled by that shared listener rather than by the adapter.
 */
package com.milara.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milara.R;
import com.milara.dto.UserActivity;
import com.milara.fragment.feeds.FeedFragment;

import java.util.List;

public class UserActivityAdapter extends RecyclerView.Adapter<UserActivityAdapter.UserActivityViewHolder>{

    private Context mContext;
    private List<UserActivity> mUserActivityList;
    /**
     * Holds only whichever item was bound last; each onBindViewHolder call overwrites it.
     */
    private UserActivity mUserActivity;


    FeedFragment.FeedOnItemClick mFeedOnItemClickListener;

    public UserActivityAdapter(Context context, List<UserActivity> userActivityList, FeedFragment.FeedOnItemClick feedsOnItemClickListener) {
        mContext = context;
        mUserActivityList = userActivityList;
        mFeedOnItemClickListener = feedsOnItemClickListener;
    }

    public static class UserActivityViewHolder extends RecyclerView.ViewHolder {
        TextView activityTypeTextView, activityQuestionTextView, activityContentTextView;

        public UserActivityViewHolder(View itemView) {
            super(itemView);
            activityTypeTextView = (TextView)itemView.findViewById(R.id.ua_typeimpl);
            activityQuestionTextView = (TextView)itemView.findViewById(R.id.ua_question);
            activityContentTextView = (TextView)itemView.findViewById(R.id.ua_content);
        }
    }

    @Override
    public UserActivityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_useractivity, parent, false);

        UserActivityViewHolder dataObjectHolder = new UserActivityViewHolder(view);
        // One listener serves every row, so it has to tell rows apart from the clicked view.
        view.setOnClickListener(mFeedOnItemClickListener);
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(UserActivityViewHolder holder, int position) {
        mUserActivity = mUserActivityList.get(position);
        holder.activityTypeTextView.setText(mUserActivity.getTableName());
        holder.activityQuestionTextView.setText(mUserActivity.getQuestion());
        holder.activityContentTextView.setText(mUserActivity.getContent());
    }

    /**
     * The item is always appended, so callers pass the old list size as index to report the right
     * position.
     */
    public void addItem(UserActivity dataObj, int index) {
        mUserActivityList.add(dataObj);
        notifyItemInserted(index);
    }

    @Override
    public int getItemCount() {
        return mUserActivityList.size();
    }
}
