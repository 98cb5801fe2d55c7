/*
 * Shows the stories already downloaded, read from the local database. It reloads them when the
 * fragment resumes, when the list is pulled down, or when the empty view is tapped. refresh
 * queries every SysStoryDownloadInfo row in an AsyncTask, ordered by downloadDate with the
 * descending flag set, and turns each row into its SysStoryInfo. onPostExecute then swaps the
 * result into the adapter. Tapping a row hands the list and the row index to the host activity for
 * playback.
 */
package com.evtetix.duoya.ui.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evtetix.duoya.MainApplication;
import com.evtetix.duoya.R;
import com.evtetix.duoya.adapter.StoryDownloadedListAdapter;
import com.evtetix.duoya.entity.SysStoryDownloadInfo;
import com.evtetix.duoya.entity.SysStoryInfo;
import com.evtetix.duoya.ui.activity.StoryDownloadListActivity;
import com.evtetix.duoya.ui.activity.base.BaseFragment;
import com.evtetix.duoya.ui.activity.base.IBaseFragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.welnevan.lib.view.refresh.fromX.XListView;

import java.util.ArrayList;
import java.util.List;

public class DownloadedFragment extends BaseFragment implements IBaseFragment {

    /**
     * Null unless the host is a StoryDownloadListActivity. In that case a tap throws inside the
     * click handler's try block and does nothing.
     */
    StoryDownloadListActivity activity;

    @ViewInject(R.id.listView)
    private XListView mListView;
    private StoryDownloadedListAdapter adapter;

    @ViewInject(R.id.no_data_event_layout)
    private LinearLayout no_data_event_layout;

    @ViewInject(R.id.loading_layout)
    private RelativeLayout loading_layout;

    public static boolean isShowMore = false;

    ArrayList<SysStoryInfo> dataList = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getActivity() instanceof StoryDownloadListActivity) {
            activity = (StoryDownloadListActivity) getActivity();
        }

        // Created here so that the click handler and onPostExecute see a list before the first
        // load finishes.
        dataList = new ArrayList<SysStoryInfo>();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_story_download_list, container, false);

        ViewUtils.inject(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Pull-to-refresh is the only list gesture, and it calls refresh().
        mListView.setPullRefreshEnable(true);
        // Load-more is off because each refresh reads the whole table at once.
        mListView.setPullLoadEnable(false);
        mListView.setAutoLoadEnable(false);
        mListView.setEmptyView(view.findViewById(R.id.no_data_layout));
        mListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refresh();
            }

            @Override
            public void onLoadMore() {
            }
        });

        // 列表点击事件
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Subtracts the header rows; with one header, position 1 is index 0.
                    int i = position - mListView.getHeaderViewsCount();
                    // Taps before any data has loaded are ignored.
                    if (dataList == null || dataList.size() == 0 || i < 0) {
                        return;
                    }

                    int text_page = i;

                    if (dataList != null && text_page >= 0) {
                        activity.doCreatePlay(dataList, text_page);
                    }
                } catch (Exception e) {
                }
            }
        });

        // Tapping the empty view shows the spinner and reads the database again.
        no_data_event_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loading_layout.setVisibility(View.VISIBLE);
                refresh();
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so downloads that finished while another screen was open appear
        // on return.
        refresh();
    }

    public void refresh() {

        new AsyncTask<Void, Void, List<SysStoryInfo>>() {
            @Override
            protected List<SysStoryInfo> doInBackground(Void... params) {
                List<SysStoryInfo> list = null;
                try {
                    // Reads every download record; the query does the sorting, not code in memory.
                    List<SysStoryDownloadInfo> temp = MainApplication.dbUtils.findAll(Selector.from(SysStoryDownloadInfo.class).orderBy("downloadDate", true));
                    list = new ArrayList<SysStoryInfo>();

                    if (temp != null && temp.size() > 0) {
                        for (SysStoryDownloadInfo entity : temp) {
                            // Null records are skipped; each remaining one contributes the story
                            // object returned by getMp3Info.
                            if (entity != null) {
                                list.add(entity.getMp3Info());
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any database error yields null rather than an empty list, so onPostExecute
                    // can tell a failed read from an empty table.
                    list = null;
                }
                return list;
            }

            @Override
            protected void onPostExecute(List<SysStoryInfo> result) {
                // The task may finish after the fragment has left its activity; then nothing is
                // touched.
                if (getActivity() == null) {
                    return;
                }
                // A failed read leaves the previous rows in place. The refresh indicator
                // and the spinner are still cleared below.
                if (result != null) {
                    dataList.clear();
                    // The cast holds because doInBackground builds an ArrayList whenever it
                    // returns a list.
                    dataList = (ArrayList<SysStoryInfo>) result;

                    // The adapter is created on the first successful read and reused afterwards
                    // with the new list.
                    if (adapter == null) {
                        adapter = new StoryDownloadedListAdapter(getActivity().getApplicationContext(), dataList);
                        mListView.setAdapter(adapter);
                    } else {
                        adapter.init();
                        adapter.setData(dataList);
                        adapter.notifyDataSetChanged();
                    }
                }
                // The refresh indicator stops and its time is updated whether the read worked or
                // not.
                mListView.stopRefresh();
                mListView.setRefreshTime(getTime());
                loading_layout.setVisibility(View.GONE);
                super.onPostExecute(result);
            }
        }.execute();
    }

}
