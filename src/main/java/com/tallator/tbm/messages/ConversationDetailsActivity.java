/*
 * Shows one team's message thread and lets the user send new messages to it. The team arrives as
 * an Intent extra in onCreate. Each onResume reloads the thread on a background task, swaps the
 * result into the shared messages list the adapter reads, scrolls to the end and then marks the
 * conversation read. Sending copies the input text before the background call and, on success,
 * appends a locally built message instead of reloading. A layout listener detects the soft
 * keyboard and scrolls to the latest message when it opens, and onStop cancels all three tasks.
 */
package com.tallator.tbm.messages;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallator.tbm.R;
import com.tallator.tbm.SessionData;
import com.tallator.tbm.components.LoadingAnimation;
import com.tallator.tbm.components.MyToolbar;
import com.tallator.tbm.data.Message;
import com.tallator.tbm.data.Team;
import com.tallator.tbm.service.messages.MessagesService;
import com.tallator.tbm.util.BaseActivity;
import com.tallator.tbm.util.Util;
import com.tallator.tbm.util.analytics.AnalyticsConstants;
import com.tallator.tbm.util.analytics.AnalyticsManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ConversationDetailsActivity extends BaseActivity {

    // Attributes
    private RelativeLayout rootLayout;
    private MyToolbar toolbar;
    private ListView messagesList;
    private EditText messageInput;
    private FrameLayout sendButton;

    /**
     * Shared with MessageAdapter, which is built over this list and counts from it; it is only
     * changed in place (add, clear, addAll), so the adapter always sees the current contents.
     */
    private List<Message> messages = new ArrayList<>();
    private MessageAdapter adapter;

    /**
     * Stays null if the Intent has no extras; updateTitle dereferences it in onCreate, so the
     * activity relies on being opened through ConversationDetailsLauncher.
     */
    private Team team;
    private LoadMessagesTask loadTask;
    private SendMessageTask sendTask;
    private ReadConversationTask readTask;
    /**
     * Recorded when the input is touched, before the keyboard resizes the layout, so it reflects
     * where the list was scrolled before the keyboard appeared.
     */
    private int lastVisiblePosition;
    /**
     * Lets onKeyboardOpened act once per opening, since the global layout listener fires on every
     * layout pass while the keyboard stays up.
     */
    private boolean keyboardOpen = false;

    // Methods
    private boolean isScrolledToEnd() {
        // Example: with 10 messages and row 9 last visible, 9 == 10 - 1 gives true and no extra
        // scroll is done.
        return lastVisiblePosition == adapter.getCount() - 1;
    }

    private void findViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.conversation_details_layoutRoot);
        toolbar = (MyToolbar) findViewById(R.id.conversation_details_myToolbar);
        messagesList = (ListView) findViewById(R.id.conversation_details_listMessages);
        messageInput = (EditText) findViewById(R.id.conversation_details_editMessage);
        sendButton = (FrameLayout) findViewById(R.id.conversation_details_btnSend);
    }

    private void loadTeamFromExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The key must match the one ConversationDetailsLauncher writes.
            team = (Team) extras.get("EXTRA_TEAM");
        }
    }

    private void setupListeners() {
        // A large height difference between root view and layout means the soft keyboard is shown
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The layout shrinks when the window resizes for the keyboard while the root view
                // keeps its height; e.g. 1920 - 1100 = 820 pixels, above 200, counts as opened.
                int heightDiff = rootLayout.getRootView().getHeight() - rootLayout.getHeight();

                if (heightDiff > 200) {
                    onKeyboardOpened();
                } else {
                    onKeyboardClosed();
                }
            }
        });

        messageInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Taken on ACTION_DOWN, before the keyboard opens, because the list's last
                    // visible row changes once the layout shrinks.
                    lastVisiblePosition = messagesList.getLastVisiblePosition();
                }
                // Returning false leaves the event to the EditText, so focus and cursor handling
                // still happen.
                return false;
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMessageInputValid()) {
                    sendMessage();
                }
            }
        });
    }

    private void sendMessage() {
        // Offline, no task is created, so no animation is shown and the input is kept.
        if (!Util.isOnline()) {
            Util.showOfflineMessage();
        } else {
            sendTask = new SendMessageTask();
            sendTask.execute();
        }
    }

    private boolean isMessageInputValid() {
        boolean result = true;

        String message = messageInput.getText().toString();
        // Only a zero-length text is rejected; text made only of spaces passes.
        if (message.isEmpty()) {
            Util.showToast(R.string.MESSAGES_ERROR_MESSAGE);
            result = false;
        }

        return result;
    }

    private void updateTitle() {
        toolbar.setTitle(team.getName());
    }

    private void setupAdapter() {
        adapter = new MessageAdapter(this);
        messagesList.setAdapter(adapter);
    }

    private void loadMessages() {
        if (!Util.isOnline()) {
            Util.showOfflineMessage();
        } else {
            loadTask = new LoadMessagesTask();
            loadTask.execute();
        }
    }

    /**
     * Runs only after a successful load; when offline the read mark is skipped silently, and the
     * task's result is never checked.
     */
    private void markConversationRead() {
        if (Util.isOnline()) {
            readTask = new ReadConversationTask();
            readTask.execute();
        }
    }

    private void close() {
        finish();
    }

    private void scrollToBottom() {
        messagesList.setSelection(adapter.getCount() - 1);
    }

    /**
     * Takes the text the task sent, not the input, and clears the input only after building the
     * message, and only while it still holds that text, so what was typed meanwhile stays. The
     * label needs a team, taken here from the session.
     */
    private void addSentMessage(final String messageText) {
        Message message = new Message();
        message.setText(messageText);
        message.setDate(new Date());
        // The session's own team is set because each row's date line prints the message team's
        // name.
        message.setTeam(SessionData.getInstance().getLeague().getMyTeam());

        if (messageInput.getText().toString().equals(messageText)) {
            messageInput.setText("");
        }
        messages.add(message);
        adapter.notifyDataSetChanged();
        scrollToBottom();
    }

    /**
     * Called from onStop. A cancelled AsyncTask does not run onPostExecute, so no list update
     * reaches a stopped activity; the loading animation it would hide is hidden here.
     */
    private void cancelTasks() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        if (sendTask != null) {
            sendTask.cancel(true);
        }
        if (readTask != null) {
            readTask.cancel(true);
        }
        LoadingAnimation.getInstance().hide(getWindow());
    }

    // Event Methods
    public void onKeyboardOpened() {
        if (!keyboardOpen) {
            // Scrolls only if the user was not already at the last message when touching the
            // input.
            if (!isScrolledToEnd()) {
                scrollToBottom();
            }
            keyboardOpen = true;
        }
    }

    public void onKeyboardClosed() {
        keyboardOpen = false;
    }

    // Lifecycle Methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation_details);

        findViews();
        loadTeamFromExtras();
        setupListeners();
        updateTitle();
        setupAdapter();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The toolbar's up button finishes the activity.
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
        // Reloads on every resume, so returning from the background refreshes the thread.
        loadMessages();
    }

    @Override
    protected void onStop() {
        super.onStop();
        cancelTasks();
    }

    // Nested Classes
    private class MessageAdapter extends ArrayAdapter<Message> {

        private Activity activity;

        MessageAdapter(final Activity activity) {
            // The list is passed in, but getCount is overridden to read the same messages field.
            super(activity, R.layout.row_message_sent, messages);
            this.activity = activity;
        }

        private class MessageViewHolder {
            TextView messageView;
            TextView dateView;
        }

        private View buildSentRow(int position, View row, ViewGroup parent) {
            MessageViewHolder holder;
            // A new row is inflated on every call, so a convertView from the other layout is never
            // reused for the wrong message type.
            row = activity.getLayoutInflater().inflate(R.layout.row_message_sent, parent, false);

            holder = new MessageViewHolder();
            holder.messageView = (TextView) row.findViewById(R.id.row_message_sent_txtMessage);
            holder.dateView = (TextView) row.findViewById(R.id.row_message_sent_txtDate);
            row.setTag(holder);

            Message message = messages.get(position);
            holder.messageView.setText(message.getText());
            // Shows the team name, three spaces, then the formatted date; the message must carry a
            // team.
            holder.dateView.setText(message.getTeam().getName() + "   " + message.getDateFormatted());

            return row;
        }

        private View buildReceivedRow(int position, View row, ViewGroup parent) {
            MessageViewHolder holder;
            row = activity.getLayoutInflater().inflate(R.layout.row_message_received, parent, false);

            holder = new MessageViewHolder();
            holder.messageView = (TextView) row.findViewById(R.id.row_message_received_txtMessage);
            holder.dateView = (TextView) row.findViewById(R.id.row_message_received_txtDate);
            row.setTag(holder);

            Message message = messages.get(position);
            holder.messageView.setText(message.getText());
            holder.dateView.setText(message.getTeam().getName() + "   " + message.getDateFormatted());

            return row;
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;

            Message message = messages.get(position);
            // Sent messages use the outgoing layout; all others use the received one.
            if (message.isSent()) {
                row = buildSentRow(position, row, parent);
            } else {
                row = buildReceivedRow(position, row, parent);
            }

            return row;
        }
    }

    private class LoadMessagesTask extends AsyncTask<Void, Void, List<Message>> {

        protected void onPreExecute() {
            super.onPreExecute();
            // Shown here and hidden in onPostExecute on both success and failure, or in
            // cancelTasks.
            LoadingAnimation.getInstance().show(getWindow());
        }

        @Override
        protected List<Message> doInBackground(Void... params) {
            // Runs off the main thread; onPostExecute treats a null result as no data and keeps
            // the current list.
            return MessagesService.getInstance().getMessages(team, ConversationDetailsActivity.this);
        }

        protected void onPostExecute(List<Message> result) {
            super.onPostExecute(result);
            LoadingAnimation.getInstance().hide(getWindow());

            if (result != null) {
                messages.clear();
                messages.addAll(result);
                adapter.notifyDataSetChanged();
                scrollToBottom();
                // Marked read only after the loaded list has been shown.
                markConversationRead();
            }
        }
    }

    private class ReadConversationTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            MessagesService service = MessagesService.getInstance();
            // The returned value is not used, as this task has no onPostExecute.
            return service.readConversation(team, ConversationDetailsActivity.this);
        }
    }

    private class SendMessageTask extends AsyncTask<Void, Void, Boolean> {

        private String messageText;

        protected void onPreExecute() {
            super.onPreExecute();
            LoadingAnimation.getInstance().show(getWindow());
            // Read here on the main thread because doInBackground must not touch views; this copy
            // is what is sent and later compared with the input in addSentMessage.
            messageText = messageInput.getText().toString();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            MessagesService service = MessagesService.getInstance();
            return service.sendMessage(team, messageText, ConversationDetailsActivity.this);
        }

        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            LoadingAnimation.getInstance().hide(getWindow());

            // On failure only the animation is hidden and the input text stays, so the user can
            // send again.
            if (result) {
                AnalyticsManager.sendEvent(AnalyticsConstants.ACTION_MESSAGES_SEND);
                Util.showToast(R.string.MESSAGES_SENT);
                addSentMessage(messageText);
            }
        }
    }

}
