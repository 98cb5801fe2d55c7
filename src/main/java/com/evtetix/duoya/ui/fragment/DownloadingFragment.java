/*
 * Shows the download tasks that have not finished, taken from the download manager shared through
 * MainActivity.downloadManager. refresh filters the manager's list on an AsyncTask thread, and
 * onPostExecute swaps the result into the adapter. It runs on every resume, on pull-to-refresh and
 * on a tap of the empty view.
 */
package com.evtetix.duoya.ui.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evtetix.duoya.MainActivity;
import com.evtetix.duoya.R;
import com.evtetix.duoya.adapter.DownloadingListAdapter;
import com.evtetix.duoya.ui.activity.StoryDownloadListActivity;
import com.evtetix.duoya.ui.activity.base.BaseFragment;
import com.evtetix.duoya.ui.activity.base.IBaseFragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.welnevan.lib.download.DownloadInfo;
import com.welnevan.lib.download.DownloadService;
import com.welnevan.lib.view.refresh.fromX.XListView;

import java.util.ArrayList;
import java.util.List;

public class DownloadingFragment extends BaseFragment implements IBaseFragment {

    StoryDownloadListActivity activity;

    @ViewInject(R.id.listView)
    private XListView mListView;
    private DownloadingListAdapter adapter;

    @ViewInject(R.id.no_data_event_layout)
    private LinearLayout no_data_event_layout;

    @ViewInject(R.id.loading_layout)
    private RelativeLayout loading_layout;

    public static boolean isShowMore = false;

    List<DownloadInfo> dataList = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getActivity() instanceof StoryDownloadListActivity) {
            activity = (StoryDownloadListActivity) getActivity();
        }

        // The manager is a static field shared with MainActivity and built once. It is created
        // from activity, which is null when the host is not a StoryDownloadListActivity.
        if (MainActivity.downloadManager == null) {
            MainActivity.downloadManager = DownloadService.getDownloadManager(activity);
        }

        // Created here so onPostExecute can clear it on the first load.
        dataList = new ArrayList<>();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_story_downloading_list, container, false);

        ViewUtils.inject(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mListView.setPullRefreshEnable(true);
        // Load-more is off because each refresh reads the manager's full list.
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

        no_data_event_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the empty view shows the spinner and reads the task list again.
                loading_layout.setVisibility(View.VISIBLE);
                refresh();
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloads on each resume, so tasks added or finished elsewhere show up on return.
        refresh();
    }

    private void refresh() {

        new AsyncTask<Void, Void, List<DownloadInfo>>() {
            @Override
            protected List<DownloadInfo> doInBackground(Void... params) {
                List<DownloadInfo> list;
                try {

                    // If the manager or its list is null, the loop throws and the catch below
                    // returns null.
                    List<DownloadInfo> downloadAllList = MainActivity.downloadManager.getDownloadInfoList();
                    list = new ArrayList<>();
                    for (DownloadInfo downloadInfo : downloadAllList) {
                        // Only unfinished tasks are kept, each inserted at the front, which
                        // reverses the manager's order: A, B and C, all in progress, show as C, B,
                        // A.
                        if (downloadInfo.getState() != HttpHandler.State.SUCCESS) { // 添加不是下载成功的
                            list.add(0, downloadInfo);
                        }
                    }
                } catch (Exception e) {
                    // Null marks a failed read; onPostExecute then keeps the old rows.
                    list = null;
                }

                return list;
            }

            @Override
            protected void onPostExecute(List<DownloadInfo> result) {
                // Skips the UI update when the fragment has left its activity before the task
                // finished.
                if (getActivity() == null) {
                    return;
                }
                // When every download has finished, result is empty and it replaces the old rows,
                // so the list shows no entries.
                if (result != null) {
                    dataList.clear();
                    dataList = result;

                    // The adapter is created on the first successful read and reused afterwards.
                    if (adapter == null) {
                        adapter = new DownloadingListAdapter(getActivity().getApplicationContext(), dataList);
                        mListView.setAdapter(adapter);
                    } else {
                        adapter.setData(dataList);
                        adapter.notifyDataSetChanged();
                    }
                }

                // The indicator stops and its time updates even when the read failed.
                mListView.stopRefresh();
                mListView.setRefreshTime(getTime());

                loading_layout.setVisibility(View.GONE);
                super.onPostExecute(result);
            }
        }.execute();
    }

}
