/*
 * Shows the SMS history for a date range as a paged list that loads more rows as the user scrolls.
 * The date pickers fill two text fields and clear any list already loaded. The search button
 * checks the range and calls loadHistory, and scrolling to the last row calls loadMore. Each load
 * runs loader.load on a new worker thread and posts the outcome to handler, which on the UI thread
 * replaces or extends items, advances pageIndex and resets canLoadMore. Dragging on the list
 * slides the date bar in or out, and onDestroy drops queued messages and cancels the loader.
 */
package com.ralreno.mas.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.mas.widget.HistoryItemView;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.widget.TitleView;

import java.util.ArrayList;
import java.util.Calendar;

import unnamed.HistoryItem;
import unnamed.HistoryResult;
import unnamed.NetworkUtil;

/**
 * Lists the SMS history between a chosen start date and end date.
 */
public class HistoryActivity extends BaseActivity implements OnScrollListener,
        OnTouchListener {
    /*-----------message label----------------*/
    public static final int MSG_SHOW_PROGRESS =  1;
    /**
     * These are the what codes handled by handler. onDestroy removes every queued one.
     */
    public static final int MSG_HISTORY_LOADED = 2;
    public static final int MSG_MORE_LOADED = 3;
    public static final int MSG_ERROR = 10;
    public static final int MSG_NO_NETWORK = 11;
    /**
     * MSG_LOAD_FAILED covers any response status other than "0" or "1", while MSG_ERROR carries
     * the server's message in obj.
     */
    public static final int MSG_LOAD_FAILED = 99;

    /**
     * Y positions from onTouch: downY is fixed at ACTION_DOWN and lastY follows each move, so the
     * sign of lastY - downY gives the drag direction since the finger went down.
     */
    float touchY;
    float downY;
    float lastY;

    /*------------------resources related------------------*/
    private TitleView titleView;
    private ListView listView;

    private TextView startDateView;
    private TextView endDateView;
    private LinearLayout dateLayout;
    private ImageView searchButton;
    private ImageView progressView;

    /**
     * Today's date, read once from calendar in initController. The month is zero-based as Calendar
     * gives it, so setValues adds 1 before showing it, and both pickers open on this date.
     */
    private int yearNow;
    private int monthNow;
    private int dayNow;

    private NetworkUtil networkHelper;

    /**
     * Shared by both load paths and called from worker threads; onDestroy cancels it.
     */
    private HistoryLoader loader;

    private String startDate;
    private String endDate;

    /**
     * items stays null until a first page arrives and is set back to null when either date
     * changes. The search button uses that null to choose between starting a search and showing a
     * toast.
     */
    private HistoryAdapter adapter = null;
    private ArrayList<HistoryItem> items = null;
    private Calendar calendar = Calendar.getInstance();

    /**
     * pageIndex is sent as the page number on every load and is only advanced by handler after a
     * page arrives. pageSize and totalCount come from the latest first-page result.
     */
    private int pageIndex = 0;    // index of the next page to load
    private int pageSize = 0;            // page size
    private int totalCount = 0;          // total count of records

    /**
     * animations
     */
    Animation slideInAnimation;
    Animation slideOutAnimation;

    LayoutInflater inflater;
    /**
     * Header row added to the list. It makes listView.getCount() one more than the number of data
     * rows, and whether it is shown tells if the list is scrolled to its top.
     */
    View headerView;

    public void initContentView() {
        setContentView(R.layout.activity_mas_sms_history);
    }

    public void initController() {
        // Runs before initContentView, which works here because it touches no views.
        yearNow = calendar.get(Calendar.YEAR);
        monthNow = calendar.get(Calendar.MONTH);
        dayNow = calendar.get(Calendar.DAY_OF_MONTH);
        networkHelper = new NetworkUtil(this);
        loader = new HistoryLoader(this);
    }

    public void initView() {
        titleView = findViewById(R.id.sms_history_title);
        listView = findViewById(R.id.sms_history_listview);
        dateLayout = findViewById(R.id.sms_history_choose_date);
        startDateView = findViewById(R.id.sms_history_time_start);
        endDateView = findViewById(R.id.sms_history_time_end);
        searchButton = findViewById(R.id.sms_history_go_search);
        progressView = findViewById(R.id.sms_history_date_pb);

        /*-------the headerView is simply to add the date chosen on the scrolled list------*/
        inflater = LayoutInflater.from(this);
        headerView = inflater.inflate(R.layout.sms_history_header, null);
        headerView.setOnTouchListener(new OnTouchListener() {
            // consume all touches on the header
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.common_title_TV_left) {
            // The left title button closes the screen; other ids get only the base class handling.
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initController comes first so the loader and today's date exist. initView must follow
        // initContentView, and setValues needs those views and the header before it sets the
        // adapter. initAnimations runs last, before any touch can start an animation.
        initController();
        initContentView();
        initView();
        setValues();
        setListener();
        initAnimations();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the queued messages so no result or toast is handled after the screen is gone.
        handler.removeCallbacksAndMessages(null);

        if (loader != null) {
            loader.cancel();
        }
        if (items != null && items.size() > 0) {
            // Clearing empties the same ArrayList the adapter holds, since both keep one shared
            // reference.
            items.clear();
            items = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back finishes the activity directly; returning false leaves other keys unhandled by
            // this method.
            this.finish();
        }
        return false;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // While the header row is on screen the list is at its top, so the date bar is forced
        // visible. Scrolling away does not hide it here; only an upward drag in onTouch does.
        if (headerView.isShown()) {
            dateLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Auto-load fires when scrolling stops on the last row while rows remain. listView.getCount()
        // includes the header, so 1 is taken off: with 20 rows loaded a totalCount of 21 loads more.
        // canLoadMore blocks a second request while one is pending.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            // auto load more if possible.
            if (view.getLastVisiblePosition() == view.getCount() - 1
                    && totalCount > listView.getCount() - 1 && this.canLoadMore) {
                this.loadMore(this.startDate, this.endDate);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // ev.getY is relative to the list, so each move is compared with the ACTION_DOWN position,
        // not with the previous move.
        touchY = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = touchY;
                break;
            case MotionEvent.ACTION_MOVE:
                lastY = touchY;
                // Example: a finger down at 200 and a move at 230 give 30, a downward drag; a move
                // at 170 gives -30, an upward drag; equal positions do nothing.
                if (lastY - downY > 0) {
                    // finger moves down, show the date chosen bar
                    if (!inAnimating
                            && dateLayout.getVisibility() == View.GONE
                            && listView.getChildCount() > 1) {
                        dateLayout.startAnimation(slideInAnimation);
                        inAnimating = true;
                    }
                } else if (lastY - downY < 0) {
                    // finger moves up, hide the date chosen bar
                    if (!outAnimating
                            && dateLayout.getVisibility() == View.VISIBLE
                            && listView.getChildCount() > 1
                            && !headerView.isShown()) {
                        dateLayout.startAnimation(slideOutAnimation);
                        outAnimating = true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Both flags are reset only on ACTION_UP, so a long drag starts each animation at
                // most once. The bar's visibility itself changes only when an animation ends.
                outAnimating = false;
                inAnimating = false;
                break;
        }

        // Returning false lets the list still scroll and handle clicks after this listener has
        // seen the event.
        return false;
    }

    /**
     * search history by startDate & endDate
     */
    public void search() {
        String startDateText = startDateView.getText().toString();
        String endDateText = endDateView.getText().toString();

        // The empty checks come before isValidDateRange, which would also reject empty dates, so
        // the user gets a specific toast for each missing date.
        if ("".equals(startDateText)) {
            toastToMessage(getString(R.string.sms_history_tip_time_start));
        } else if ("".equals(endDateText)) {
            toastToMessage(getString(R.string.sms_history_tip_time_end));
        } else {
            if (isValidDateRange(startDateText, endDateText)) {
                // The range is stored only when it passes, so loadMore keeps using the last
                // accepted range rather than whatever the fields show now.
                this.startDate = startDateText;
                this.endDate = endDateText;

                loadHistory(this.startDate, this.endDate);
            } else {
                toastToMessage(getString(R.string.sms_history_tip_time_error));
            }
        }
    }

    @SuppressWarnings("deprecation")
    public void setListener() {
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Runs the row view's getListener() action, which opens or closes its full text.
                ((HistoryItemView) view).getListener().onClick(view);
            }
        });
        // This activity serves as both the scroll listener, for auto-loading, and the touch
        // listener, for the date bar.
        listView.setOnScrollListener(this);
        listView.setOnTouchListener(this);

        startDateView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                new DatePickerDialog(HistoryActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // DatePicker months are zero-based, so 1 is added. Month and day
                                // are then padded to two digits, so month 3 and day 7 give "03"
                                // and "07", keeping the yyyy-MM-dd form that isValidDateRange
                                // relies on.
                                monthOfYear = monthOfYear + 1;
                                String month = monthOfYear + "";
                                String day = dayOfMonth + "";
                                if (monthOfYear < 10) {
                                    month = "0" + monthOfYear;
                                }
                                if (dayOfMonth < 10) {
                                    day = "0" + dayOfMonth;
                                }

                                /*-----------set date selected-----------*/
                                startDateView.setText(year + "-" + month + "-" + day);
                                // clear data stuff if StartDate changes , and wait start search.
                                if (items != null) {
                                    // notifyDataSetChanged runs before items is nulled, while the
                                    // adapter still holds the now-empty list, so the rows vanish
                                    // at once. The adapter keeps that empty list until a new
                                    // search replaces it.
                                    items.clear();
                                    adapter.notifyDataSetChanged();
                                    items = null;
                                }
                                // reset data status
                                pageSize = 0;
                                // pageIndex 0 makes the next search fetch the first page, and
                                // totalCount 0 makes updateTitle show the plain title.
                                pageIndex = 0;
                                totalCount = 0;
                                /*-----update title(init)--------*/
                                updateTitle(totalCount);
                            }
                        }, yearNow, monthNow, dayNow).show();
            }
        });
        endDateView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(HistoryActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // Same padding as the start picker, so both fields compare as
                                // eight-digit numbers.
                                monthOfYear = monthOfYear + 1;
                                String month = monthOfYear + "";
                                String day = dayOfMonth + "";
                                if (monthOfYear < 10) {
                                    month = "0" + monthOfYear;
                                }
                                if (dayOfMonth < 10) {
                                    day = "0" + dayOfMonth;
                                }

                                /*-----------set date selected-----------*/
                                endDateView.setText(year + "-" + month + "-" + day);
                                // clear data stuff if EndDate changes , and wait for a new search.
                                if (items != null) {
                                    items.clear();
                                    adapter.notifyDataSetChanged();
                                    items = null;
                                }
                                /*--------reset data status-------*/
                                pageSize = 0;
                                pageIndex = 0;
                                totalCount = 0;
                                /*-----update title(init)-----*/
                                updateTitle(totalCount);
                            }
                        }, yearNow, monthNow, dayNow).show();
            }
        });

        searchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // items == null means no list is shown yet, or a date changed since the last one,
                // so a new search is allowed. Otherwise the current range is kept and the toast
                // says whether rows are still to be auto-loaded.
                if (items == null) {
                    search();
                } else {
                    // still loading more. nothing to click now.
                    if (listView.getCount() - 1 < totalCount) {
                        toastToMessage(R.string.sms_history_auto_load);
                    } else {
                        // loaded all.
                        toastToMessage(R.string.sms_history_over);
                    }
                }
            }
        });
    }

    public void setValues() {
        // Sets the default range from the first of the current month through today, with month and
        // day padded to match the picker format.
        String monthStr = "" + (monthNow + 1);
        String dayStr = dayNow + "";
        if (monthNow + 1 < 10) {
            monthStr = "0" + (monthNow + 1);
        }
        if (dayNow < 10) {
            dayStr = "0" + dayNow;
        }

        startDateView.setText(yearNow + "-" + monthStr + "-01");
        endDateView.setText(yearNow + "-" + monthStr + "-" + dayStr);

        // The header is added before the adapter is set. items is still null here, so the adapter
        // starts with zero rows.
        listView.addHeaderView(headerView);
        adapter = new HistoryAdapter(HistoryActivity.this, items);
        listView.setAdapter(adapter);
    }

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_PROGRESS:
                    showProgress();
                    break;
                case MSG_HISTORY_LOADED:
                    HistoryResult result = (HistoryResult) msg.obj;
                    // pageSize and total arrive as strings and are parsed here; a value that is
                    // not a number throws NumberFormatException.
                    pageSize = Integer
                            .valueOf(result.pageSize);
                    totalCount = Integer.valueOf(result.total);
                    updateTitle(totalCount);

                    // A first page replaces items and gets a fresh adapter, because the adapter
                    // set earlier may hold a null or cleared list.
                    items = result.items;
                    if (items == null) {
                        toastToMessage(getString(R.string.sms_history_tip_no_data));
                    } else {
                        adapter = new HistoryAdapter(HistoryActivity.this, items);
                        listView.setAdapter(adapter);
                        // set next pageindex if we have more to load
                        if (totalCount - (pageIndex + 1) * pageSize > 0) {
                            pageIndex++;
                        }
                    }
                    hideProgress();
                    break;
                case MSG_MORE_LOADED:
                    ArrayList<HistoryItem> moreItems = ((HistoryResult) msg.obj).items;
                    // A page that arrives after a date change has nulled items is dropped, but
                    // canLoadMore is still reset below.
                    if (items != null && moreItems != null) {
                        items.addAll(moreItems);
                        adapter.notifyDataSetChanged();

                        // The title switches from the server total to the number of rows loaded so
                        // far.
                        updateTitle(items.size());

                        // set next pageindex if we have more to load
                        if (totalCount - (pageIndex + 1) * pageSize > 0) {
                            pageIndex++;
                        }
                    }
                    // Every reply branch that follows a loadMore sets canLoadMore back to true, so
                    // the next scroll to the bottom can fetch again.
                    canLoadMore = true;
                    hideProgress();
                    break;
                case MSG_NO_NETWORK:
                    // The no-network case only shows a toast and leaves canLoadMore alone;
                    // loadMore clears that flag only after the network check passes.
                    toastToMessage(getString(R.string.sms_history_tip_no_network));
                    break;
                case MSG_ERROR:
                    // message could be null, so use the default string if so.
                    if (!TextUtils.isEmpty((String) msg.obj)) {
                        toastToMessage((String) msg.obj);
                    } else {
                        toastToMessage(getString(R.string.sms_history_tip_fails));
                    }
                    canLoadMore = true;
                    hideProgress();
                    break;
                case MSG_LOAD_FAILED:
                    toastToMessage(getString(R.string.sms_history_tip_fails));
                    canLoadMore = true;
                    hideProgress();
                    break;
                default:
                    break;
            }
        }
    };

    boolean canLoadMore = true;
    boolean outAnimating = false;
    boolean inAnimating = false;

    /* --------hide loading progress------*/
    public void hideProgress() {
        searchButton.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
    }

    /**--------init animation------*/
    public void initAnimations() {
        slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.sms_history_in);
        slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.sms_history_out);

        slideInAnimation.setStartOffset(-1);
        slideOutAnimation.setStartOffset(0);

        // Visibility switches only in onAnimationEnd, so the bar is still GONE while sliding in
        // and still VISIBLE while sliding out. Those are the states the visibility checks in
        // onTouch see.
        slideInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // nothing now
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // nothing now
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dateLayout.setVisibility(View.VISIBLE);
            }
        });

        slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // nothing now
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // nothing now
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dateLayout.setVisibility(View.GONE);
            }
        });
    }

    /* ----------show loading progress--------*/
    public void showProgress() {
        // Showing progress hides the search button, so it cannot be tapped until a reply branch
        // calls hideProgress.
        searchButton.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
    }

    /**
     * use to history list adapter.
     */
    public class HistoryAdapter extends BaseAdapter {
        public Context context;
        public ArrayList<HistoryItem> items;

        public HistoryAdapter(Context context, ArrayList<HistoryItem> items) {
            super();
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows, which is how the list starts before any search.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items == null ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is ignored, so each call builds a new HistoryItemView; the item click
            // listener relies on every row being of this type.
            HistoryItemView ret = new HistoryItemView(context);
            ret.setHistoryData(items.get(position));
            return ret;
        }
    }

    /**
     * check if the date is valid: simply pick the empty and sequence.
     *
     * @param startDateTime start date (yyyy-MM-dd)
     * @param endDateTime   end date (yyyy-MM-dd)
     * @return true when it is valid.
     */
    private boolean isValidDateRange(String startDateTime, String endDateTime) {
        // Both strings are yyyy-MM-dd from the pickers or setValues. Removing the dashes gives an
        // eight-digit yyyyMMdd number, so numeric order matches calendar order and equal dates
        // pass.
        if (!"".equals(startDateTime) && !"".equals(endDateTime)) {
            String startDate = startDateTime.replace("-", "");
            String endDate = endDateTime.replace("-", "");

            // Any non-digit left after removing the dashes makes Integer.valueOf throw
            // NumberFormatException.
            Integer start = Integer.valueOf(startDate);
            Integer end = Integer.valueOf(endDate);

            return end >= start;
        }

        return false;
    }

    /*---------- steady loading operations -------------*/

    /**
     * use to new data but not by the auto load.
     *
     * @param startDate start date (yyyy-MM-dd).
     * @param endDate   end date (yyyy-MM-dd).
     */
    public void loadHistory(final String startDate, final String endDate) {
        // Without a network nothing is started and only MSG_NO_NETWORK is posted, so no progress
        // is shown.
        if (networkHelper.isNetworkAvailable()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Progress is posted at once, while the reply is delayed 1000 ms on success
                    // and 500 ms on errors, so the spinner stays up at least that long.
                    handler.sendEmptyMessage(MSG_SHOW_PROGRESS);

                    // pageIndex is read on the worker thread when the request runs. Status "0"
                    // means success with a HistoryResult, "1" means an error with a message, and
                    // anything else is a generic failure.
                    HistoryResponse response = loader.load(startDate, endDate, pageIndex + "");

                    Message message = new Message();
                    if ("0".equals(response.getStatus())) {
                        HistoryResult result = (HistoryResult) response.getData();
                        message.what = MSG_HISTORY_LOADED;
                        message.obj = result;
                        handler.sendMessageDelayed(message, 1000);
                    } else if ("1".equals(response.getStatus())) {
                        message.what = MSG_ERROR;
                        message.obj = response.getMessage();
                        handler.sendMessageDelayed(message, 500);
                    } else {
                        handler.sendEmptyMessageDelayed(MSG_LOAD_FAILED, 500);
                    }
                }
            }).start();
        } else {
            this.handler.sendEmptyMessage(MSG_NO_NETWORK);
        }
    }

    /**
     * auto load the next page using the pageIndex to indicate the next page.
     * the page index is advanced when a loaded page arrives.
     *
     * @param startDate start date (yyyy-MM-dd).
     * @param endDate   end date (yyyy-MM-dd).
     */
    public void loadMore(final String startDate, final String endDate) {
        if (networkHelper.isNetworkAvailable()) {
            // This flag is cleared on the UI thread before the worker starts, and handler sets it
            // back on every reply.
            canLoadMore = false;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(MSG_SHOW_PROGRESS);
                    // Sends the same kind of request as loadHistory but with the pageIndex
                    // advanced by earlier replies. Its reply goes to MSG_MORE_LOADED, which
                    // appends rows rather than replacing them.
                    HistoryResponse response = loader.load(startDate, endDate, pageIndex + "");
                    Message message = new Message();
                    if ("0".equals(response.getStatus())) {
                        HistoryResult result = (HistoryResult) response.getData();
                        message.what = MSG_MORE_LOADED;
                        message.obj = result;
                        handler.sendMessageDelayed(message, 1000);
                    } else if ("1".equals(response.getStatus())) {
                        message.what = MSG_ERROR;
                        message.obj = response.getMessage();
                        // An error reply here is posted at once, unlike the 500 ms delay in
                        // loadHistory.
                        handler.sendMessage(message);
                    } else {
                        handler.sendEmptyMessageDelayed(MSG_LOAD_FAILED, 500);
                    }
                }
            }).start();
        } else {
            this.handler.sendEmptyMessage(MSG_NO_NETWORK);
        }
    }

    /**
     * update the titleview by count.
     *
     * @param count number.
     */
    public void updateTitle(int count) {

        // show the number for each loaded
        if (count > 0) {
            // sms_history_total is a format string that takes the count. Zero or less falls back
            // to the plain title, as happens after a date change.
            this.titleView.setTitle(String.format(
                    getString(R.string.sms_history_total), count));
        } else {
            this.titleView.setTitle(getString(R.string.sms_history_title));
        }
    }
}
