/*
 * Loads one page of question feed items in the background and appends them to a FeedsAdapter. The
 * constructor sets the request's limit from the from/to range. doInBackground posts that request
 * as JSON to the URL given to execute, turns the response.list array into Feed objects and records
 * the lastPage flag. onPostExecute, on the main thread, adds the items at the end of the adapter
 * and refreshes it. A network or parse failure yields an empty or partial list rather than an
 * exception.
 */
package com.milara.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.milara.adapter.FeedsAdapter;
import com.milara.dto.QstnFeedRequest;
import com.milara.fragment.feeds.Feed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoaderTask extends AsyncTask<String, Void, List<Feed>> {

    private static final String TAG = LoaderTask.class.getSimpleName();
    private final Context mContext;
    private final int mFrom;
    private final int mTo;
    private final FeedsAdapter mAdapter;
    /**
     * Serialized as the POST body in fetch; the constructor overwrites its limit, so the caller's
     * object is changed too.
     */
    QstnFeedRequest mFeedRequest;
    private boolean mReachedLastPage;

    public LoaderTask(int from, int to, QstnFeedRequest feedRequest, Context context, FeedsAdapter adapter) {
        mFrom = from;
        mTo = to;
        mFeedRequest = feedRequest;
        // The page size is the range width clamped at zero: from 20 and to 30 gives 10, and from
        // 30 and to 20 gives 0 instead of -10.
        mFeedRequest.setLimit(Math.max(mTo - mFrom, 0));
        mContext = context;
        mAdapter = adapter;
        mReachedLastPage = false;
    }

    @Override
    protected List<Feed> doInBackground(String... params) {
        List<Feed> list = new ArrayList<>();
        try {
            String url = params[0];
            // params[0] must be the endpoint URL. If fetch returns an empty or non-JSON string,
            // this throws, and the catch below returns an empty list.
            JSONObject response = new JSONObject(fetch(url));
            JSONArray questions = response.getJSONObject("response").getJSONArray("list");

            // A missing or mistyped field in any entry throws, yet the items parsed before it are
            // still returned.
            for (int i = 0; i < questions.length(); i++) {
                JSONObject p = questions.getJSONObject(i);
                int questionId = p.getInt("questionId");
                String user = p.getString("userName");
                String question = p.getString("question");
                long postTime = p.getLong("created");
                int replyCnt = p.getInt("replyCnt");
                String location = p.getString("qstnLocName");
                list.add(new Feed(questionId, user, question, 201, postTime, replyCnt, location));
            }

            // This is checked only after the whole list parses, so a failure in the loop leaves
            // mReachedLastPage false.
            if (response.getJSONObject("response").getBoolean("lastPage")) {
                mReachedLastPage = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "Error fetching feeds list", e);
        }
        return list;
    }

    @Override
    protected void onPostExecute(List<Feed> feeds) {
        super.onPostExecute(feeds);
        for (Feed p : feeds) {
            // Inserting at the current count appends in server order; a single
            // notifyDataSetChanged below then redraws the list.
            mAdapter.addItem(p, mAdapter.getItemCount());
        }
        mAdapter.notifyDataSetChanged();
        if (mReachedLastPage) {
        }
    }

    private String fetch(String urlString) throws InterruptedException {
        Gson gson = new Gson();
        String postData = gson.toJson(mFeedRequest);

        // This initial text is returned only if an exception occurs before the request is written;
        // after that, the builder is replaced by an empty one.
        StringBuilder response = new StringBuilder("SERVER_EMPTY_RESPONSE");
        HttpURLConnection con = null;
        try {
            URL url = new URL(urlString);
            con = (HttpURLConnection) url.openConnection();
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("Accept", "application/json");
            con.setRequestMethod("POST");
            OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
            wr.write(postData);
            wr.flush();
            wr.close();

            // From here on, the result stays empty unless the status is 200.
            response = new StringBuilder();
            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(con.getInputStream(), "utf-8"));
                String responseLine = null;
                while ((responseLine = br.readLine()) != null) {
                    response.append(responseLine + "\n");
                }
                br.close();
            }
        } catch (MalformedURLException e) {
            Log.e(TAG, "Unable to create user ", e);
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "Unable to create user ", e);
            e.printStackTrace();
        } catch (ProtocolException e) {
            Log.e(TAG, "Unable to create user ", e);
            e.printStackTrace();
        } catch (IOException e) {
            Log.e(TAG, "Unable to create user ", e);
            e.printStackTrace();
        } finally {
            if (con != null)
                con.disconnect();
        }
        return response.toString();
    }
}
