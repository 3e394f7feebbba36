/*
 * Lists the user's conversations and opens a team's message thread when one is tapped. Each
 * onResume reloads the list on a background task and replaces the contents of the shared
 * conversations list the adapter reads. The loading animation appears only on the first load, so
 * later refreshes update quietly. Unread conversations get a highlighted row background. onStop
 * cancels a pending load and hides the animation.
 */
package com.tallator.tbm.messages;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tallator.tbm.R;
import com.tallator.tbm.components.LoadingAnimation;
import com.tallator.tbm.data.Conversation;
import com.tallator.tbm.service.messages.MessagesService;
import com.tallator.tbm.util.BaseActivity;
import com.tallator.tbm.util.Util;

import java.util.ArrayList;
import java.util.List;

public class ConversationsActivity extends BaseActivity {

    // Attributes
    private ListView conversationList;
    private ConversationAdapter adapter;

    /**
     * Read directly by the adapter's getCount and getView; the adapter is built without a list, so
     * these overrides are what make rows appear.
     */
    private List<Conversation> conversations = new ArrayList<>();
    private LoadConversationsTask loadTask;
    /**
     * Cleared by the first load that completes, even one returning null; a cancelled load leaves
     * it true.
     */
    private boolean firstLoad = true;

    // Methods
    private void findViews() {
        conversationList = (ListView) findViewById(R.id.conversations_listConversations);
    }

    private void setupListeners() {
        conversationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions match this list because the adapter renders rows from it in the same
                // order.
                Conversation conversation = conversations.get(position);

                Intent intent = ConversationDetailsLauncher.createIntent(conversation.getTeam());
                startActivity(intent);
            }
        });
    }

    private void setupAdapter() {
        adapter = new ConversationAdapter(this);
        conversationList.setAdapter(adapter);
    }

    private void loadConversations() {
        if (!Util.isOnline()) {
            Util.showOfflineMessage();
        } else {
            loadTask = new LoadConversationsTask();
            loadTask.execute();
        }
    }

    private void close() {
        finish();
    }

    private void cancelLoad() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        LoadingAnimation.getInstance().hide(getWindow());
    }

    // Lifecycle Methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversations);

        findViews();
        setupListeners();
        setupAdapter();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                close();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadConversations();
    }

    @Override
    protected void onStop() {
        super.onStop();
        cancelLoad();
    }

    // Nested Classes
    private class ConversationAdapter extends ArrayAdapter<Conversation> {

        private Activity activity;

        ConversationAdapter(final Activity activity) {
            // No backing list is given to ArrayAdapter; rows come from the conversations field
            // instead.
            super(activity, R.layout.row_conversation);
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return conversations.size();
        }

        @Override
        public View getView(int position, View row, ViewGroup parent) {
            ConversationViewHolder holder;

            // Inflates and builds a holder only when there is no convertView to recycle; otherwise
            // the holder stored in the row's tag is reused.
            if (row == null) {
                row = activity.getLayoutInflater().inflate(R.layout.row_conversation, parent, false);

                holder = new ConversationViewHolder();
                holder.rootLayout = (LinearLayout) row.findViewById(R.id.conversation_row_layoutRoot);
                holder.teamText = (TextView) row.findViewById(R.id.conversation_row_txtTeam);
                holder.userText = (TextView) row.findViewById(R.id.conversation_row_txtUser);
                holder.dateText = (TextView) row.findViewById(R.id.conversation_row_txtLastMessageDate);
                row.setTag(holder);
            } else {
                holder = (ConversationViewHolder) row.getTag();
            }

            Conversation conversation = conversations.get(position);
            holder.teamText.setText(conversation.getTeam().getName());
            holder.userText.setText(conversation.getUser());
            holder.dateText.setText(conversation.getLastMessageDateFormatted());

            // Both branches set a colour because a recycled row may still carry the other one.
            if (conversation.isRead()) {
                holder.rootLayout.setBackgroundColor(getResources().getColor(R.color.background));
            } else {
                holder.rootLayout.setBackgroundColor(getResources().getColor(R.color.row_selected_background));
            }

            return row;
        }

        // Nested Classes
        private class ConversationViewHolder {
            LinearLayout rootLayout;
            TextView teamText;
            TextView userText;
            TextView dateText;
        }
    }

    private class LoadConversationsTask extends AsyncTask<Void, Void, List<Conversation>> {

        protected void onPreExecute() {
            super.onPreExecute();

            if (firstLoad) {
                // Later reloads on resume refresh the list without blocking it.
                LoadingAnimation.getInstance().show(getWindow());
            }
        }

        @Override
        protected List<Conversation> doInBackground(Void... params) {
            return MessagesService.getInstance().getConversations(ConversationsActivity.this);
        }

        protected void onPostExecute(List<Conversation> result) {
            super.onPostExecute(result);
            // Hidden on every load, including those where it was never shown.
            LoadingAnimation.getInstance().hide(getWindow());
            firstLoad = false;

            // A null result keeps the previous list shown.
            if (result != null) {
                conversations.clear();
                conversations.addAll(result);
                adapter.notifyDataSetChanged();
            }
        }
    }

}
