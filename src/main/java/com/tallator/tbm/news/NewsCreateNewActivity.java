/*
 * Form screen that creates a message-type news item from a title and a body field. Tapping submit
 * checks that the body is non-empty and the device is online, then starts CreateNewsTask. The task
 * copies the inputs on the UI thread in onPreExecute, sends the item through NewsService in the
 * background, and on success reports analytics, shows a toast and closes the screen. Leaving the
 * screen runs onStop, which cancels the task and hides the loading animation, so a cancelled
 * creation neither toasts nor finishes.
 */
package com.tallator.tbm.news;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.tallator.tbm.R;
import com.tallator.tbm.components.LoadingAnimation;
import com.tallator.tbm.data.NewsItem;
import com.tallator.tbm.service.news.NewsService;
import com.tallator.tbm.util.BaseActivity;
import com.tallator.tbm.util.Util;
import com.tallator.tbm.util.analytics.AnalyticsConstants;
import com.tallator.tbm.util.analytics.AnalyticsManager;

public class NewsCreateNewActivity extends BaseActivity {

    // Interface elements
    private EditText mTitleInput;
    private EditText mBodyInput;
    private Button mSubmitButton;

    // Others
    private CreateNewsTask mCreateTask;

    /**
     * Get references for interface components
     */
    private void bindViews() {
        mTitleInput = (EditText) findViewById(R.id.news_create_editTitle);
        mBodyInput = (EditText) findViewById(R.id.news_create_editNew);
        mSubmitButton = (Button) findViewById(R.id.news_create_btnCreateNew);
    }

    /**
     * Close this screen, returning to previous one
     */
    private void closeScreen() {
        finish();
    }

    /**
     * Initialize listeners
     */
    private void setupListeners() {
        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * Create the new. Verify the info first and show some message if there's some problem
     * (ex: missing message, offline...)
     */
    private void submit() {
        // Only the body is required; an empty title passes validation.
        if (mBodyInput.getText().toString().isEmpty()) {
            Toast.makeText(this, getString(R.string.NEWS_CREATE_ERROR), Toast.LENGTH_SHORT).show();
        } else if (!Util.isOnline()) {
            Toast.makeText(this, getString(R.string.UTIL_OFFLINE), Toast.LENGTH_SHORT).show();
        } else {
            // Each submit creates a fresh task, since an AsyncTask instance can be executed only
            // once.
            mCreateTask = new CreateNewsTask();
            mCreateTask.execute();
        }
    }

    /**
     * Cancel the creation of the new, and hide the loading animation it would hide
     */
    private void cancelSubmit() {
        // mCreateTask is null if nothing was submitted; a cancelled task skips onPostExecute, so
        // the animation is hidden here.
        if (mCreateTask != null) {
            mCreateTask.cancel(true);
        }
        LoadingAnimation.getInstance().hide(getWindow());
    }

    @Override
    public void onBackPressed() {
        closeScreen();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_create);

        // Initialization
        bindViews();
        // bindViews must run first, since setupListeners uses the submit button reference.
        setupListeners();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                handled = true;
                closeScreen();
                break;
            default:
                // Only the home button is handled here; other items go to the base activity.
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen abandons a creation in progress rather than applying its result
        // later.
        cancelSubmit();
    }

    /**
     * Task to create a new
     */
    private class CreateNewsTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Copied from the inputs in onPreExecute; doInBackground reads only these fields, never
         * the views.
         */
        private String title;
        private String message;

        @Override
        protected Boolean doInBackground(Void... voids) {
            NewsItem item = new NewsItem();
            item.setType(NewsItem.TYPE_MESSAGE);
            item.setTitle(title);
            item.setMessage(message);

            // The service's boolean result decides in onPostExecute whether the screen closes.
            return NewsService.getInstance().createNew(item, NewsCreateNewActivity.this);
        }

        @Override
        protected void onPostExecute(Boolean created) {
            super.onPostExecute(created);
            // Hidden in every outcome; on failure the screen stays open with the inputs intact so
            // the user can submit again.
            LoadingAnimation.getInstance().hide(getWindow());
            if (created) {
                AnalyticsManager.sendEvent(AnalyticsConstants.ACTION_NEWS_CREATE_COMPLETE);
                Toast.makeText(NewsCreateNewActivity.this, getString(R.string.NEWS_NEW_CREATED), Toast.LENGTH_SHORT).show();
                // Closing on success returns to the previous screen.
                NewsCreateNewActivity.this.finish();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The animation stays up until onPostExecute (or cancelSubmit) hides it.
            LoadingAnimation.getInstance().show(getWindow());

            // The input info must be read from the UI thread
            title = mTitleInput.getText().toString();
            message = mBodyInput.getText().toString();
        }
    }
}
