/*
 * Shows one question with its replies and a box for sending a new reply, rebuilding the question
 * from JSON stored in the fragment arguments. onCreateView wires the views and sends the first
 * replies request, and a scroll listener asks for further pages of 10 as the list nears its end.
 * Each page handler adds replies to RepliesAdapter and records their IDs in mLoadedReplyIdList,
 * which the next page request carries. Sending a reply posts it; on success a locally built copy
 * is inserted at the top of the list and the reply box is hidden. Network calls go through
 * StringParamsRequest on the application's request queue, and analytics events go through the
 * tracker obtained in onCreate.
 */
package com.milara.fragment.question;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.milara.MilaraApplication;
import com.milara.R;
import com.milara.adapter.RepliesAdapter;
import com.milara.dto.ListResponse;
import com.milara.dto.QstnRepliesResponse;
import com.milara.dto.QuestionRepliesRequest;
import com.milara.dto.Reply;
import com.milara.dto.ReplyMain;
import com.milara.dto.WebResponseWrapper;
import com.milara.fragment.feeds.Feed;
import com.milara.utils.AppConstants;
import com.milara.utils.PreferenceManager;
import com.milara.utils.StringParamsRequest;
import com.milara.utils.UrlConstants;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as the adapter's Voteable callback, so vote clicks in a reply row come back here by adapter
 * position.
 */
public class QuestionFragment extends Fragment implements RepliesAdapter.Voteable {

	private static final String TAG = QuestionFragment.class.getSimpleName();

	EditText mReplyEditText;
	ImageView mReplySendImageView;
	ImageView mReplyAddContactImageView;
	SpinKitView mReplySendProgressView;
	Button mReplyButton;
	TextView mReplyCharCountTextView;
	TextView mQstnSummaryTextView;
	TextView mQstnPostTimeTextView;
	TextView mQstnPosterTextView;
	TextView mReplyCountTextView;
	RecyclerView mRepliesRecyclerView;
	RelativeLayout mReplyContainerLayout;
	RelativeLayout mRepliesEmptyView;
	SpinKitView mQstnRepliesProgressView;

	LinearLayoutManager mLayoutManager;
	RepliesAdapter mAdapter;

	List<Reply> mRepliesList = new ArrayList<>();
	/**
	 * IDs of every reply added from a server page; loadRepliesTask sends this list with each later
	 * page request, and it only grows.
	 */
	List<Integer> mLoadedReplyIdList = new ArrayList<>();

	/**
	 * Static because newInstance uses it before any instance exists; onCreateView uses it to read
	 * the question back.
	 */
	static Gson gson = AppConstants.getGson();

	PreferenceManager preferenceManager;
	Feed qstnDetails;

	/**
	 * Guards the check-and-set of preLoadLastItem in the scroll listener.
	 */
	Object mutex = new Object();
	/**
	 * Set from each page response's last-page flag; while true the scroll listener requests no
	 * more pages.
	 */
	boolean mReachedLastPage = false;
	/**
	 * Last-visible position that already triggered a page load, so repeated scroll events at the
	 * same position send one request rather than many; -1 means none yet.
	 */
	int preLoadLastItem = -1;
    View mView;
	QuestionRepliesRequest repliesRequest;
    private Tracker mTracker;
	/**
	 * Text of the reply being sent, kept in a field because the success handler in postReplyTask
	 * builds the local reply from it after the request returns.
	 */
	private String reply;

	/**
	 * The question is serialized to JSON under the key that onCreateView reads, so it is restored
	 * whenever the fragment is recreated from its arguments.
	 */
	public static QuestionFragment newInstance(Feed qstnDetails) {

		Bundle args = new Bundle();
		args.putString("DATA_QUESTIONFRAG_INSTANCE",gson.toJson(qstnDetails));

		QuestionFragment fragment = new QuestionFragment();
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * Marks the reply upvoted and clears its downvote so at most one flag is set, then redraws the
	 * whole list; no request is sent from here.
	 */
	@Override
	public void clickUpVote(int position) {
		mAdapter.getItemAtPosition(position).setIsUpvoted(true);
        mAdapter.getItemAtPosition(position).setIsDownvoted(false);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Mirror of clickUpVote: sets the downvote flag and clears the upvote.
	 */
	@Override
	public void clickDownVote(int position) {
		mAdapter.getItemAtPosition(position).setIsUpvoted(false);
		mAdapter.getItemAtPosition(position).setIsDownvoted(true);
        mAdapter.notifyDataSetChanged();
	}

	/**
	 * The tracker is fetched here because onResume, which follows onCreate in the lifecycle, sends
	 * the screen view through it.
	 */
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MilaraApplication application = (MilaraApplication) getActivity().getApplication();
		mTracker = application.getDefaultTracker();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "Setting screen: " + TAG);
		mTracker.setScreenName("Screen~" + TAG);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_question, null, false);
		// Hides the keyboard on any touch of the root view; returning false leaves the event
		// unconsumed, so it still reaches the views beneath.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				AppConstants.hideSoftKeyboard(getActivity());
				return false;
			}
		});

		preferenceManager = new PreferenceManager(getContext());

		// Starts with an empty list each time the view is built.
		mRepliesList = new ArrayList<>();
		qstnDetails = gson.fromJson(getArguments().getString("DATA_QUESTIONFRAG_INSTANCE"), Feed.class);

		mReplySendProgressView = (SpinKitView) view.findViewById(R.id.replysnd_progress);

		mQstnSummaryTextView = (TextView) view.findViewById(R.id.qstn_qstn);
		mQstnSummaryTextView.setText(qstnDetails.getQuestion());

		mQstnPostTimeTextView = (TextView) view.findViewById(R.id.qstn_posttime);
		mQstnPostTimeTextView.setText(qstnDetails.getPostTime());

		mQstnPosterTextView = (TextView) view.findViewById(R.id.qstn_user);
		mQstnPosterTextView.setPaintFlags(mQstnPosterTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		mQstnPosterTextView.setText(qstnDetails.getUser());

		mReplyCountTextView = (TextView) view.findViewById(R.id.qstn_replycount);
		mReplyCountTextView.setText(String.valueOf(qstnDetails.getReplyCnt()));

		qstnDetails.getQuestionId();
		mRepliesRecyclerView = (RecyclerView) view.findViewById(R.id.qstn_reply_list);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRepliesRecyclerView.setLayoutManager(mLayoutManager);

		mQstnRepliesProgressView = (SpinKitView) view.findViewById(R.id.qstn_replyprogress);
		// Loads the next page when scrolling down brings the last visible position to one before
		// the adapter's count. Example: first visible 5 and 4 children laid out give lastItem 9;
		// with 10 items the request fires, and preLoadLastItem = 9 then blocks a second request
		// until the position changes.
		mRepliesRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// Only downward scrolls can need a new page.
				if (dy > 0) {
					// Recycle view scrolling downwards...
					int visibleItemCount = mLayoutManager.getChildCount();
					int totalItemCount = mAdapter.getItemCount();
					int pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

					int lastItem = pastVisiblesItems + visibleItemCount;
					if (lastItem == totalItemCount - 1) {
						synchronized (mutex) {
							if (!mReachedLastPage && preLoadLastItem != lastItem) {
								preLoadLastItem = lastItem;
								if (mRepliesRecyclerView.getVisibility() != View.GONE) {
									loadRepliesTask(UrlConstants.URL_GETREPLIES, 10, repliesRequest, getActivity(), mAdapter);
								}
							}
						}
					}
				}
			}
		});

		// Built once and reused for every page; loadRepliesTask adds the loaded IDs and the limit
		// to it before each send.
		repliesRequest = new QuestionRepliesRequest();
		repliesRequest.setQstnI(qstnDetails.getQuestionId());
		int userId = preferenceManager.getInt("USER_ID");
		repliesRequest.setUserI(userId);
		// On a fresh fragment the first page is requested while mAdapter is still unset; the
		// response handler creates the adapter when it finds none.
		if (mRepliesRecyclerView.getVisibility() != View.GONE){
			mQstnRepliesProgressView.setVisibility(View.VISIBLE);
			loadRepliesTask(UrlConstants.URL_GETREPLIES, 10, repliesRequest,getActivity(), mAdapter);
		}

		mRepliesEmptyView = (RelativeLayout) view.findViewById(R.id.reply_empty);

		//Reply structure of an existing question
		mReplyContainerLayout = (RelativeLayout) view.findViewById(R.id.qstn_replycontent);
		mReplyEditText = (EditText) view.findViewById(R.id.qstn_replybox);
		mRepliesRecyclerView = (RecyclerView) view.findViewById(R.id.qstn_reply_list);
		mReplyCharCountTextView = (TextView) view.findViewById(R.id.qstn_reply_charcount);
		// The watcher refreshes the remaining-character count on every edit, including the setText
		// calls from the contact picker and after a successful send.
		mReplyEditText.addTextChangedListener(mTextEditorWatcher);

		mReplySendImageView = (ImageView) view.findViewById(R.id.qstn_replysend);
		mReplySendImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Input is locked and the spinner shown before the empty check, so that check must
				// undo all four steps on its way out.
				mReplySendImageView.setEnabled(false);
				mReplyEditText.setEnabled(false);
				mReplyEditText.setAlpha(0.38f);
				mReplySendProgressView.setVisibility(View.VISIBLE);
				reply = mReplyEditText.getText().toString();
				// Only an exactly empty string is refused here; text of spaces alone goes on to be
				// posted.
				if("".equals(reply)){
					Toast.makeText(getActivity(),"Cant reply with silence...",Toast.LENGTH_LONG).show();
					mReplySendImageView.setEnabled(true);
					mReplyEditText.setEnabled(true);
					mReplyEditText.setAlpha(1f);
					mReplySendProgressView.setVisibility(View.GONE);
					return;
				}
				mTracker.send(new HitBuilders.EventBuilder().setCategory("Reply").setAction("Clicked").build());
				postReplyTask(UrlConstants.URL_POSTREPLY, reply);
			}
		});

		mReplyAddContactImageView = (ImageView) view.findViewById(R.id.qstn_reply_addcontact);
		mReplyAddContactImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks an app that offers phone-number content to pick one; the result arrives in
				// onActivityResult under request code 1.
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
				startActivityForResult(intent, 1);
			}
		});

        // Kept for the replies handlers, which look up the empty-state view through it.
        mView = view;
		return view;

	}
	
//Retrieve contact details for the reply box
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode and resultCode are not checked; any result carrying a data URI is treated as
		// a picked contact.
		super.onActivityResult(requestCode, resultCode, data);

		if (data != null) {
			Uri uri = data.getData();
			if (uri != null) {
				Cursor c = null;
				try {
					// Only the NUMBER column is requested, so index 0 below is that number.
					c = getActivity().getContentResolver().query(uri, new String[]{
									ContactsContract.CommonDataKinds.Phone.NUMBER},
							null, null, null);

					// Only the first row is used; an empty cursor leaves the reply untouched.
					if (c != null && c.moveToFirst()) {

						String number = c.getString(0);
						appendNumberToReply(number);
					}
				} finally {

					// The finally block closes the cursor even when reading it throws.
					if (c != null) {
						c.close();
					}
				}
			}
		}
	}
	
//Allows contact to be appended to reply textbox
	private void appendNumberToReply(String number) {
		// The number is joined with no separator: text "Call " plus number "123" gives "Call 123",
		// and text "Hi" gives "Hi123".
		mReplyEditText.setText(mReplyEditText.getText() + number);
	}
	
//Updates the reply box with the count of remaining characters
	private final TextWatcher mTextEditorWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Shows how many of 532 characters remain: 500 typed characters give 32; nothing in
			// this watcher clamps it, so text longer than 532 shows a negative count.
			mReplyCharCountTextView.setText(String.valueOf(532 - s.length()));
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Posts the question ID as a bare JSON value and, on a response, records a load event;
	 * failures are logged and shown as a toast only while the fragment still has a context.
	 */
	private void getQstnDescTask(String url, int qstnId){
		String params = AppConstants.getGson().toJson(qstnId);
		StringParamsRequest strRequest = new StringParamsRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Type responseType = new TypeToken<WebResponseWrapper<String>>() {}.getType();
				WebResponseWrapper<String> webResponse = AppConstants.getGson().fromJson(response,responseType);
				String responseText = webResponse.getResponse();

				mTracker.send(new HitBuilders.EventBuilder().setCategory("QuestionDescription").setAction("Loaded").build());
			   
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d(TAG, "onErrorResponse: " + error.getMessage());

			   mTracker.send(new HitBuilders.EventBuilder().setCategory("QuestionDescription").setAction("Failed").build());
				if (getContext() != null)
					Toast.makeText(getContext(),"Unable to get question description",Toast.LENGTH_SHORT).show();
			}
		}, params);

		// Volley's DefaultRetryPolicy grows the timeout by the multiplier after each try: 30 s,
		// then 75 s, then 187.5 s, then about 469 s, for up to four attempts.
		int socketTimeout = 30000;//30 seconds
		RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
				3,
				1.5f);
		strRequest.setRetryPolicy(policy);
		// Caching is off so every call reaches the server.
		strRequest.setShouldCache(false);

		MilaraApplication.getInstance().addToRequestQueue(strRequest);
	}

	/**
	 * Sends the user ID, question ID and text as a ReplyMain body; a non-null reply ID in the
	 * response counts as success, and a null one restores the input for another try.
	 */
	private void postReplyTask(String url, String reply){
		int userId = preferenceManager.getInt("USER_ID");

		final ReplyMain replyMain = new ReplyMain();
		replyMain.setReplyUserI(userId);
		replyMain.setQstnI(qstnDetails.getQuestionId());
		replyMain.setReplyContent(reply);


		String params = AppConstants.getGson().toJson(replyMain);

		StringParamsRequest strRequest = new StringParamsRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Type responseType = new TypeToken<WebResponseWrapper<Integer>>() {}.getType();
				WebResponseWrapper<Integer> webResponse = AppConstants.getGson().fromJson(response,responseType);
				if(webResponse.getResponse() != null){

					int replyId = webResponse.getResponse();
					// On success the send icon and text box stay disabled while the whole reply
					// box fades out and is set GONE at the end of the fade, so one reply can be
					// sent per view.
					mReplyEditText.setAlpha(1f);
					mReplySendProgressView.setVisibility(View.GONE);
					// The list fades in and is made visible at the start of its animation, which
					// matters if it had been hidden.
					mRepliesRecyclerView.animate().alpha(1.0f).setDuration(300).setListener(new AnimatorListenerAdapter() {

						@Override
						public void onAnimationStart(Animator animation) {
							mRepliesRecyclerView.setVisibility(View.VISIBLE);
						}

					}).setInterpolator(new AccelerateInterpolator()).start();

					mReplyContainerLayout.animate().alpha(0.0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							mReplyContainerLayout.setVisibility(View.GONE);
						}
					}).setInterpolator(new AccelerateInterpolator()).start();

					if (getActivity() != null)
						Toast.makeText(getActivity(), "Reply in moderation..", Toast.LENGTH_SHORT).show();
					// Clearing the box fires the text watcher, resetting the count to 532.
					mReplyEditText.setText("");
					// qstnDetails is not updated, so this always shows the count from the
					// arguments plus one, e.g. 7 becomes "8 replies", with a " replies" suffix the
					// initial label lacks.
					mReplyCountTextView.setText(String.valueOf(qstnDetails.getReplyCnt() + 1) + " replies");

					//add reply to recyclerView
					QstnRepliesResponse myReply = new QstnRepliesResponse();
					myReply.setReplyId(replyId);
					myReply.setIsUserReplyUpvoted(0);
					myReply.setQstnI(qstnDetails.getQuestionId());
					myReply.setReplyContent(QuestionFragment.this.reply);
					myReply.setReplyUpvotes(0);

					myReply.setCreated(new Date());
					myReply.setReplyUserI(preferenceManager.getInt("USER_ID"));
					myReply.setReplyUserName(preferenceManager.getString("USER_NAME"));

					Reply userReply = new Reply(myReply);
					// The adapter may not exist yet if no replies page has arrived, so it is
					// created here the same way as in loadRepliesTask.
					if (mAdapter == null) {
						mAdapter = new RepliesAdapter(getActivity(), new ArrayList<Reply>(), preferenceManager, QuestionFragment.this);
						mRepliesRecyclerView.setAdapter(mAdapter);
					}
					// Index 0 puts the user's reply at the top of the list.
					mAdapter.addItem(userReply, 0);
					mAdapter.notifyDataSetChanged();

					mTracker.send(new HitBuilders.EventBuilder().setCategory("Reply").setAction("Sent").build());
				} else {
					mReplySendImageView.setEnabled(true);
					mReplyEditText.setEnabled(true);
					mReplyEditText.setAlpha(1f);
					mReplySendProgressView.setVisibility(View.GONE);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d(TAG, "onErrorResponse: " + error.getMessage());
				if (getActivity() != null)
					Toast.makeText(getActivity(), "Unable to reply..", Toast.LENGTH_SHORT).show();
				mReplySendImageView.setEnabled(true);
				mReplyEditText.setEnabled(true);
				mReplyEditText.setAlpha(1f);
				mReplySendProgressView.setVisibility(View.GONE);
				mTracker.send(new HitBuilders.EventBuilder().setCategory("Reply").setAction("Failed").build());
			}
		}, params);

		// Zero retries makes Volley send the post once; a timeout after 30 s goes to the error
		// handler instead of a second post.
		int socketTimeout = 30000;//30 seconds
		RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
				0,
				1.5f);
		strRequest.setRetryPolicy(policy);
		strRequest.setShouldCache(false);

		MilaraApplication.getInstance().addToRequestQueue(strRequest);
	}

	/**
	 * Posts the question and user IDs and reads an Integer count of the user's replies for that
	 * question; errors only log and show a toast.
	 */
	public void getUserReplyTask(final String url){
		int userId =  preferenceManager.getInt("USER_ID");

		final ReplyMain replyMain = new ReplyMain();
		replyMain.setQstnI(qstnDetails.getQuestionId());
		replyMain.setReplyUserI(userId);

		String params = AppConstants.getGson().toJson(replyMain);

		StringParamsRequest strRequest = new StringParamsRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Type responseType = new TypeToken<WebResponseWrapper<Integer>>() {}.getType();
				WebResponseWrapper<Integer> webResponse = AppConstants.getGson().fromJson(response, responseType);
				Integer userRepliesCount = webResponse.getResponse();
				if(userRepliesCount == 0){

				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d(TAG, "onErrorResponse: " + error.getMessage());
				if (getContext() != null)
					Toast.makeText(getContext(), "Unable to check if user replied", Toast.LENGTH_SHORT).show();
			}
		}, params);


		int socketTimeout = 30000;//30 seconds
		RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
				3,
				1.5f);


		strRequest.setRetryPolicy(policy);
		strRequest.setShouldCache(false);
		MilaraApplication.getInstance().addToRequestQueue(strRequest);
	}

	/**
	 * Sends one request for up to limit replies; the response appends replies to the adapter,
	 * records their IDs and shows the empty-state view when there is nothing to show.
	 */
	public void loadRepliesTask(String url, int limit, QuestionRepliesRequest repliesRequest, final Context context, RepliesAdapter adapter){
		// The ID list is attached only once something has loaded, so the first request goes
		// without it; after that the same list object is passed each time.
		if(!mLoadedReplyIdList.isEmpty()) {
			repliesRequest.setLoadedReplyIdList(mLoadedReplyIdList);
		}
		repliesRequest.setLimit(limit);
		// Replaces the field with the caller's adapter; both callers in this class pass mAdapter
		// itself.
		this.mAdapter = adapter;
		// Cleared before the request so the flag reflects only the coming response.
		mReachedLastPage = false;

		String params = AppConstants.getGson().toJson(repliesRequest);

		StringParamsRequest strRequest = new StringParamsRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Type responseType = new TypeToken<WebResponseWrapper<ListResponse<QstnRepliesResponse>>>(){}.getType();
				WebResponseWrapper<ListResponse<QstnRepliesResponse>> webResponse = AppConstants.getGson().fromJson(response, responseType);
				ListResponse<QstnRepliesResponse> serviceResponse = webResponse.getResponse();

				// Creates the adapter on the first response, since the list has none until then.
				if (mAdapter == null){
					mAdapter = new RepliesAdapter(getActivity(), new ArrayList<Reply>(), preferenceManager, QuestionFragment.this);
					mRepliesRecyclerView.setAdapter(mAdapter);
				}
				mQstnRepliesProgressView.setVisibility(View.GONE);
				mReachedLastPage = serviceResponse.isLastPage();

				//server should indicate if it is last page

				if ((mAdapter == null || mAdapter.getItemCount() == 0) && (serviceResponse.getList() == null || serviceResponse.getList().isEmpty())){
					mView.findViewById(R.id.reply_empty).setVisibility(View.VISIBLE);
					return;
				} else{
					mView.findViewById(R.id.reply_empty).setVisibility(View.GONE);
				}

				mReachedLastPage = serviceResponse.isLastPage();
				List<QstnRepliesResponse> repliesResponse = serviceResponse.getList();
				for (QstnRepliesResponse qstnReply : repliesResponse){
					Reply reply = new Reply(qstnReply);
					// Each reply is passed getItemCount() - 1 as its index, e.g. 2 when the
					// adapter holds 3 items.
					mAdapter.addItem(reply, mAdapter.getItemCount() - 1);
					// Recording the ID here is what lets the next page request carry it.
					mLoadedReplyIdList.add(reply.getReplyId());
					mRepliesList.add(reply);
				}
                mAdapter.notifyDataSetChanged();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d(TAG, "onErrorResponse: " + error.getMessage());
				mQstnRepliesProgressView.setVisibility(View.GONE);
				// A failed page keeps whatever is already shown; the empty-state view appears only
				// if nothing has loaded.
				if (mAdapter == null || mAdapter.getItemCount() ==  0) {
					mView.findViewById(R.id.reply_empty).setVisibility(View.VISIBLE);
					return;
				}
				mView.findViewById(R.id.reply_empty).setVisibility(View.GONE);
			}
		}, params);

		// Same 30 s timeout and three retries as the other read requests, so a slow page can take
		// up to four attempts.
		int socketTimeout = 30000;//30 seconds
		RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
				3,
				1.5f);

		strRequest.setRetryPolicy(policy);
		strRequest.setShouldCache(false);
		MilaraApplication.getInstance().addToRequestQueue(strRequest);
	}

}
