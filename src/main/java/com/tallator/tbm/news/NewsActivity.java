/*
 * Shows a news feed grouped by day, with a banner ad unless the no-ads purchase was bought, and a
 * menu action that opens the news creation screen. Each onResume starts a NewsLoadTask when the
 * device is online. Its result replaces mNews, and buildRows then sorts it and interleaves
 * DateHeader markers into mRows. NewsAdapter reads mRows by position to choose between header and
 * item layouts. The loading animation appears only on the first load, and is hidden when a load
 * completes or when onStop cancels the running task.
 */
package com.tallator.tbm.news;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.tallator.tbm.R;
import com.tallator.tbm.components.LoadingAnimation;
import com.tallator.tbm.data.NewsItem;
import com.tallator.tbm.service.news.NewsService;
import com.tallator.tbm.util.BaseActivity;
import com.tallator.tbm.util.CircleBitmapDisplay;
import com.tallator.tbm.util.ImageUtils;
import com.tallator.tbm.util.Util;
import com.tallator.tbm.util.analytics.AnalyticsConstants;
import com.tallator.tbm.util.analytics.AnalyticsManager;
import com.tallator.tbm.util.inapp_purchase.IabManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NewsActivity extends BaseActivity {

    /**
     * Marker row placed in mRows before each run of news items that fall on the same calendar day;
     * it holds the date of the first item of that run.
     */
    private static class DateHeader {
        private Date date;
    }

    /**
     * Items from the latest successful load, cleared and refilled in place by NewsLoadTask and
     * reordered by buildRows.
     */
    private List<NewsItem> mNews = new ArrayList<NewsItem>();
    /**
     * Mixed list of DateHeader and NewsItem objects in display order; the adapter indexes it
     * directly, so it is changed only through buildRows followed by notifyDataSetChanged.
     */
    private List<Object> mRows = new ArrayList<Object>();
    /**
     * Built in onCreate: a white circular placeholder while loading or for an empty URI, caching
     * in memory and on disk, EXIF orientation honoured, and circular display.
     */
    private DisplayImageOptions mImageOptions;

    // Interface elements
    private AdView mAdView;
    private ListView mListView;
    private NewsAdapter mAdapter;
    private NewsLoadTask mLoadTask;
    /**
     * Cleared after the first load finishes, even when it returned null, so later reloads from
     * onResume run without the blocking animation.
     */
    private boolean mFirstLoad = true;

    /**
     * Initialize image loading library options
     */
    private void initImageOptions() {
        Drawable iconWhite = ImageUtils.createUserImageDrawableCircleWhite();
        mImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(iconWhite)
                .showImageForEmptyUri(iconWhite)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new CircleBitmapDisplay())
                .build();
    }

    /**
     * Get references to interface elements
     */
    private void bindViews() {
        mAdView = (AdView) findViewById(R.id.news_adView);
        mListView = (ListView) findViewById(R.id.news_listNews);
    }

    /**
     * Load and show ad
     */
    private void setupAds() {
        // A bought no-ads purchase means no ad is requested at all and the banner is removed from
        // the layout.
        if (IabManager.isNoAdsPurchased()) {
            mAdView.setVisibility(View.GONE);
        } else {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

            // A failed ad load removes the banner so it takes no space; a loaded or opened ad is
            // only reported to analytics.
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    AnalyticsManager.sendEvent(AnalyticsConstants.ACTION_NEWS_AD_SHOWN);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    mAdView.setVisibility(View.GONE);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    AnalyticsManager.sendEvent(AnalyticsConstants.ACTION_NEWS_AD_OPENED);
                }
            });
        }
    }

    /**
     * Close this screen, returning to previous one
     */
    private void closeScreen() {
        finish();
    }

    /**
     * Setup list adapter
     */
    private void setupList() {
        mAdapter = new NewsAdapter(this);
        mListView.setAdapter(mAdapter);
    }

    /**
     * Load news. Show "no internet connection" message if device is offline.
     */
    private void loadNews() {
        // When offline no task is created, so mLoadTask keeps whatever task it referenced before.
        if (!Util.isOnline()) {
            Util.showOfflineMessage();
        } else {
            mLoadTask = new NewsLoadTask();
            mLoadTask.execute();
        }
    }

    /**
     * Start showing loaded news
     */
    private void onNewsLoaded() {
        // Rows must be rebuilt before notifying, because the adapter reads mRows when the list
        // redraws.
        buildRows();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Create the rows to be shown. A row can be a date header or one news item.
     */
    private void buildRows() {
        // Sort by date
        Collections.sort(mNews, NewsItem.comparatorDate);

        // Clearing first keeps repeated loads from each onResume from stacking duplicate rows.
        mRows.clear();

        // With no news mRows stays empty, so the list shows nothing rather than a lone header.
        if (!mNews.isEmpty()) {
            // Create first date header
            Date lastDate = mNews.get(0).getDate();
            // The first item always opens a header, since there is no earlier day to compare with.
            DateHeader lastDateHeader = new DateHeader();
            lastDateHeader.date = lastDate;
            mRows.add(lastDateHeader);
            mRows.add(mNews.get(0));

            // Add the news and create date headers
            for (int i = 1; i < mNews.size(); i++) {
                NewsItem item = mNews.get(i);
                // Each item is compared with the last header's date, not the previous item's;
                // because mNews is sorted by date, items of one day sit together and share one
                // header. The day, month and year fields are read in the default time zone.
                Date newDate = item.getDate();
                // A header is added whenever the day, month or year differs from the last
                // header's. For example, items on days 7, 7, 8 give header, item, item, header, item.
                if (newDate.getDate() != lastDate.getDate() || newDate.getMonth() != lastDate.getMonth() || newDate.getYear() != lastDate.getYear()) {
                    // Create new date header
                    lastDate = newDate;
                    lastDateHeader = new DateHeader();
                    lastDateHeader.date = lastDate;
                    mRows.add(lastDateHeader);
                    mRows.add(item);
                } else {
                    mRows.add(item);
                }
            }
        }
    }

    /**
     * Cancel loading news data, and hide the loading animation it would hide
     */
    private void cancelLoad() {
        // mLoadTask is null if every resume so far was offline. A cancelled AsyncTask does not run
        // onPostExecute, so the animation is hidden here instead.
        if (mLoadTask != null) {
            mLoadTask.cancel(true);
        }
        LoadingAnimation.getInstance().hide(getWindow());
    }

    /**
     * Go to the create news screen
     */
    private void openCreateNews() {
        Intent intent = new Intent(this, NewsCreateNewActivity.class);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back takes the same path as the toolbar home button.
        closeScreen();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        // Initialization
        initImageOptions();
        // bindViews must run before setupAds and setupList, since both use the view references it
        // sets.
        bindViews();
        setupAds();
        setupList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_news, menu);
        // Returning true makes the inflated menu, including the add action, visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                handled = true;
                closeScreen();
                break;
            case R.id.menu_news_action_add:
                handled = true;
                openCreateNews();
                break;
            default:
                // Items other than home and add fall through to the base activity.
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume also refreshes the list after returning from
        // NewsCreateNewActivity.
        loadNews();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling here keeps a late result from being applied while the screen is not visible.
        cancelLoad();
    }

    /**
     * View types for the list rows
     */
    private final static int DATE_INDEX = 0;
    /**
     * Values returned by getItemViewType; they must stay within 0 to getViewTypeCount() - 1 for
     * ListView recycling to work.
     */
    private final static int ITEM_INDEX = 1;

    /**
     * Adapter to show NewsItems and Headers with date
     */
    private class NewsAdapter extends ArrayAdapter<Object> {

        private Activity activity;

        /**
         * Header dates show as day/month/four-digit year and item times as 24-hour hours:minutes,
         * both in the device locale.
         */
        private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

        NewsAdapter(Activity act) {
            // The base adapter receives mRows, but count, type and binding are overridden to read
            // the activity's mRows field.
            super(act, R.layout.row_news, mRows);
            this.activity = act;
        }

        @Override
        public int getViewTypeCount() {
            // Two types give headers and items separate recycling pools, so the oldView passed to
            // each bind method already has the matching layout and holder tag.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Any row that is not a NewsItem, which in buildRows means a DateHeader, is drawn as a
            // header.
            return mRows.get(position) instanceof NewsItem
                    ? ITEM_INDEX
                    : DATE_INDEX;
        }

        @Override
        public int getCount() {
            return mRows.size();
        }

        @Override
        public View getView(int position, View oldView, ViewGroup parent) {
            LayoutInflater inflater = activity.getLayoutInflater();

            return getItemViewType(position) == ITEM_INDEX ?
                    bindItem(position, oldView, parent, inflater) :
                    bindHeader(position, oldView, parent, inflater);
        }

        /**
         * Set values to an item section
         */
        public View bindItem(int position, View oldView, ViewGroup parent, LayoutInflater inflater) {
            View rowView = oldView;
            ItemViewHolder holder;

            // A new row is inflated only when nothing is recycled; a recycled row already carries
            // its holder as its tag, which avoids repeated findViewById lookups.
            if (rowView == null) {
                // Get interface references
                rowView = inflater.inflate(R.layout.row_news, parent, false);
                holder = new ItemViewHolder();
                holder.icon = (ImageView) rowView.findViewById(R.id.news_row_imgIcon);
                holder.title = (TextView) rowView.findViewById(R.id.news_row_txtTitle);
                holder.user = (TextView) rowView.findViewById(R.id.news_row_txtUser);
                holder.hour = (TextView) rowView.findViewById(R.id.news_row_txtHour);
                holder.message = (TextView) rowView.findViewById(R.id.news_row_txtMessage);
                rowView.setTag(holder);
            } else {
                holder = (ItemViewHolder) rowView.getTag();
            }

            NewsItem news = (NewsItem) mRows.get(position);

            // Every text field is set on each bind so that a recycled row never keeps values from
            // its previous position.
            holder.title.setText(news.getTitle());
            holder.user.setText(news.getUser());
            // For example, an item posted at 09:05 shows "09:05 H".
            holder.hour.setText(timeFormat.format(news.getDate()) + " H");
            holder.message.setText(news.getMessage());

            return rowView;
        }

        /**
         * Set values to a header section
         */
        private View bindHeader(int position, View oldView, ViewGroup parent, LayoutInflater inflater) {
            View rowView = oldView;
            HeaderViewHolder holder;

            if (rowView == null) {
                // Get interface references
                rowView = inflater.inflate(R.layout.row_news_header, parent, false);
                holder = new HeaderViewHolder();
                holder.dateText = (TextView) rowView.findViewById(R.id.row_news_header_txtDate);
                rowView.setTag(holder);
            } else {
                holder = (HeaderViewHolder) rowView.getTag();
            }

            // The cast holds because getView only routes non-NewsItem rows here.
            DateHeader data = (DateHeader) mRows.get(position);

            holder.dateText.setText(dateFormat.format(data.date));

            return rowView;
        }

        /**
         * Holder for an item in the list
         */
        private class ItemViewHolder {
            ImageView icon;
            TextView title;
            TextView user;
            TextView hour;
            TextView message;
        }

        /**
         * Holder for a header in the list
         */
        private class HeaderViewHolder {
            TextView dateText;
        }
    }

    /**
     * Task for loading news
     */
    private class NewsLoadTask extends AsyncTask<Void, Void, List<NewsItem>> {

        @Override
        protected List<NewsItem> doInBackground(Void... voids) {
            // Runs off the UI thread with null as the first argument; a null result is treated as
            // a failed load in onPostExecute.
            return NewsService.getInstance().getNews(null, NewsActivity.this);
        }

        @Override
        protected void onPostExecute(List<NewsItem> news) {
            super.onPostExecute(news);
            // The animation is hidden even when it was never shown; only the first load shows it.
            LoadingAnimation.getInstance().hide(getWindow());
            mFirstLoad = false;
            // On a null result the previous news and rows stay on screen.
            if (news != null) {
                mNews.clear();
                mNews.addAll(news);
                onNewsLoaded();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only the initial load blocks the screen; reloads on later resumes update the list
            // silently.
            if (mFirstLoad) {
                LoadingAnimation.getInstance().show(getWindow());
            }
        }
    }
}
