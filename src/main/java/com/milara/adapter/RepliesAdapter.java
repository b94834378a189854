/*
 * Binds Reply items to RecyclerView rows showing author, text, time, vote count and up/down
 * arrows, and sends vote changes to the server. Arrow taps are passed to the Voteable callback by
 * row position; the adapter acts on a vote only when a reply carries a pending up or down flag at
 * bind time. Binding then posts the new vote state through postVoteTask and clears the flag, and a
 * successful response adjusts the reply's count and vote state locally and redraws the list. A
 * user's vote on a reply is held as 1 for up, 0 for none and -1 for down.
 */
package com.milara.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.milara.MilaraApplication;
import com.milara.R;
import com.milara.dto.Reply;
import com.milara.dto.UserAttrib;
import com.milara.dto.UserReply;
import com.milara.dto.WebResponseWrapper;
import com.milara.utils.AppConstants;
import com.milara.utils.PreferenceManager;
import com.milara.utils.StringParamsRequest;
import com.milara.utils.UrlConstants;

import java.lang.reflect.Type;
import java.util.List;

public class RepliesAdapter extends RecyclerView.Adapter<RepliesAdapter.RepliesViewHolder>{

    private static final String TAG = RepliesAdapter.class.getSimpleName();
    private Context mContext;
    private List<Reply> mRepliesList;
    PreferenceManager mPreferenceManager;
    /**
     * Receives arrow taps; a tap alone never changes vote state here.
     */
    Voteable mVoteable;

    public RepliesAdapter(Context context, List<Reply> repliesList,PreferenceManager preferenceManager,Voteable voteable) {
        mContext = context;
        mRepliesList = repliesList;
        mVoteable=voteable;
        mPreferenceManager = preferenceManager;
    }

    public static class RepliesViewHolder extends RecyclerView.ViewHolder {
        TextView replyUserTextView, replyContentTextView, replyTimeTextView, replyVoteCountTextView;
        ImageView replyUpvoteImageView, replyDownvoteImageView;

        public RepliesViewHolder(View itemView) {
            super(itemView);
            replyUserTextView = (TextView)itemView.findViewById(R.id.reply_user);
            replyContentTextView = (TextView)itemView.findViewById(R.id.reply_reply);
            replyTimeTextView = (TextView)itemView.findViewById(R.id.reply_posttime);
            replyVoteCountTextView = (TextView)itemView.findViewById(R.id.reply_voteCount);
            replyUpvoteImageView = (ImageView)itemView.findViewById(R.id.reply_upvote);
            replyDownvoteImageView = (ImageView)itemView.findViewById(R.id.reply_downvote);
        }
    }

    @Override
    public RepliesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_reply, parent, false);

        return new RepliesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RepliesViewHolder holder, final int position) {
        final Reply reply = mRepliesList.get(position);
        holder.replyUserTextView.setText(reply.getReplyUserName());
        holder.replyContentTextView.setText(reply.getReplyContent());
        holder.replyTimeTextView.setText(reply.getPostTime());
        UserAttrib userAttrib = new UserAttrib();
        // A pending vote is sent to the server once, then the flag is cleared
        if(reply.isUpvoted()){
            // An up request toggles: an existing upvote (1) goes to 0, while no vote (0) or a
            // downvote (-1) goes to 1.
            if(reply.getIsUserReplyUpvoted() == 1){
                postVoteTask(UrlConstants.URL_POSTUPVOTE, position, 1, 0);
            } else if(reply.getIsUserReplyUpvoted() == 0){
                postVoteTask(UrlConstants.URL_POSTUPVOTE, position, 0, 1);
            } else if(reply.getIsUserReplyUpvoted() == -1){
                postVoteTask(UrlConstants.URL_POSTUPVOTE, position, -1,1);
            }
            // Cleared before the response arrives, so the re-bind triggered by
            // notifyDataSetChanged in the response does not post the vote again.
            reply.setIsUpvoted(false);
        } else if(reply.isDownVoted()){
            // A down request mirrors the up case: 1 or 0 goes to -1, and an existing downvote (-1)
            // returns to 0.
            if(reply.getIsUserReplyUpvoted() == 1){
                postVoteTask(UrlConstants.URL_POSTUPVOTE, position, 1, -1);
            } else if (reply.getIsUserReplyUpvoted() == 0){
                postVoteTask(UrlConstants.URL_POSTUPVOTE, position, 0, -1);
            } else if (reply.getIsUserReplyUpvoted() == -1){
                postVoteTask(UrlConstants.URL_POSTUPVOTE, position, -1, 0);
            }
            reply.setIsDownvoted(false);
        }else{
            // The count text is refreshed only on a bind with no pending vote; a pending bind
            // leaves what the view last showed until the response redraws the list.
            holder.replyVoteCountTextView.setText(String.valueOf(reply.getReplyUpvotes()));
        }
        holder.replyUpvoteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the one captured at this bind, not looked up again at tap time.
                mVoteable.clickUpVote(position);
            }
        });
        holder.replyDownvoteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mVoteable.clickDownVote(position);
            }
        });
        // Highlights the arrow matching the current vote; a value other than -1, 0 or 1 leaves the
        // previous tint in place.
        switch (reply.getIsUserReplyUpvoted()){
            case 0:
                holder.replyUpvoteImageView.setColorFilter(Color.BLACK);
                holder.replyDownvoteImageView.setColorFilter(Color.BLACK);
                break;
            case 1:
                holder.replyUpvoteImageView.setColorFilter(Color.parseColor("#7ED143"));
                holder.replyDownvoteImageView.setColorFilter(Color.BLACK);
                break;
            case -1:
                holder.replyUpvoteImageView.setColorFilter(Color.BLACK);
                holder.replyDownvoteImageView.setColorFilter(Color.parseColor("#7ED143"));
                break;
        }
    }

    public Reply getItemAtPosition(int position){
        return mRepliesList.get(position);

    }

    public void addItem(Reply dataObj, int index) {
        mRepliesList.add(dataObj);
        notifyItemInserted(index);
    }

    public void deleteItem(int index) {
        mRepliesList.remove(index);
        notifyItemRemoved(index);
    }

    @Override
    public int getItemCount() {
        return mRepliesList.size();
    }

    /**
     * Posts a UserReply made of the user id from preferences, the reply id and the target vote
     * toVote; fromVote stays local and is used only to work out the count change once the server
     * answers.
     */
    public void postVoteTask(String url,final int replyPosition,final int fromVote, final int toVote){
        Reply currentReply = mRepliesList.get(replyPosition);
        int userId = mPreferenceManager.getInt("USER_ID");
        UserReply userReply = new UserReply();
        userReply.setUserI(userId);
        userReply.setReplyI(currentReply.getReplyId());
        userReply.setIsUserReplyUpvoted(toVote);
        String jsonString = AppConstants.getGson().toJson(userReply);
         StringParamsRequest strRequest = new StringParamsRequest(Request.Method.POST, url,
                 new Response.Listener<String>() {
                              @Override
                              public void onResponse(String response) {
                                  // The reply is looked up again by the position captured when the
                                  // request was built.
                                  Reply reply = mRepliesList.get(replyPosition);
                                  Type type = new TypeToken<WebResponseWrapper<Integer>>() {
                                  }.getType();
                                  WebResponseWrapper<Integer> serverResponse = AppConstants.getGson().fromJson(response, type);
                                  // The count moves by the difference between states, e.g.
                                  // switching a downvote to an upvote is 1 - (-1) = +2, and
                                  // withdrawing an upvote is 0 - 1 = -1.
                                  int voteChange = toVote-fromVote;
                                  reply.setReplyUpvotes( reply.getReplyUpvotes() + voteChange);
                                  reply.setIsUserReplyUpvoted(toVote);
                                  // Redraws every row, re-binding this one with its flags already
                                  // cleared so its new count and arrow tint show.
                                  RepliesAdapter.this.notifyDataSetChanged();
                                  Integer vcount = serverResponse.getResponse();

                              }
                          },
                 new Response.ErrorListener() {
                              @Override
                              public void onErrorResponse(VolleyError error) {
                                  // On failure the reply's count and vote state are left as they
                                  // were and only a toast is shown.
                                  Log.d(TAG, "onErrorResponse: " + error.getMessage());
                                  Toast.makeText(mContext, "Error while voting", Toast.LENGTH_SHORT).show();
                              }
                          }, jsonString);

        int socketTimeout = 30000;//30 seconds
        // Volley's DefaultRetryPolicy: 30 s initial timeout, up to 3 retries, with the timeout
        // grown by the 3.0 backoff multiplier before each retry.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, 3.0f);
        strRequest.setRetryPolicy(policy);
        // Response caching is turned off for the vote request.
        strRequest.setShouldCache(false);
        MilaraApplication.getInstance().addToRequestQueue(strRequest);
    }
    /**
     * Implemented by the caller to react to arrow taps; each method receives the adapter position
     * bound when the listener was set.
     */
    public interface Voteable{
        public void clickUpVote(int position);
        public void clickDownVote(int position);
    }

}
