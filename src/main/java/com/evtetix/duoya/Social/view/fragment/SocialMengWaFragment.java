/*
 * Shows a pull-to-refresh list of community topics for one community class and opens a topic's
 * detail screen when a row is tapped. setCode supplies the class. On each refresh, its sccCode and
 * the current user code go to the presenter. The presenter answers through refreshView, which
 * replaces the shared dataList and feeds the adapter on the UI thread. The inflated root view is
 * cached across view recreation, and onViewCreated starts the first refresh, so setCode has to be
 * called before the view is created.
 */
package com.evtetix.duoya.Social.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evtetix.comm.mvp.bean.RequestResult;
import com.evtetix.comm.mvp.v.BaseListViewUI;
import com.evtetix.duoya.MainApplication;
import com.evtetix.duoya.R;
import com.evtetix.duoya.Social.presenter.TieZiShowPresenter;
import com.evtetix.duoya.Social.presenter.TieZiShowPresenterImpl;
import com.evtetix.duoya.Social.view.SocialMainListActivity;
import com.evtetix.duoya.adapter.SocialDaHuaListAdapter;
import com.evtetix.duoya.entity.SysCommunityClass;
import com.evtetix.duoya.entity.SysCommunityTopic;
import com.evtetix.duoya.ui.activity.base.BaseFragment;
import com.evtetix.duoya.ui.activity.base.IBaseFragment;
import com.evtetix.duoya.ui.tabs.TabSocialInfoMainActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.welnevan.lib.view.refresh.fromX.XListView;

import java.util.ArrayList;

public class SocialMengWaFragment extends BaseFragment implements BaseListViewUI, IBaseFragment {
    
    /**
     * Holds the host activity when it is a TabSocialInfoMainActivity and stays null otherwise; it
     * is handed to the adapter when the adapter is first built.
     */
    TabSocialInfoMainActivity activity;
    
    @ViewInject(R.id.no_data_event_layout)
    private LinearLayout no_data_event_layout;
    
    @ViewInject(R.id.loading_layout)
    private RelativeLayout loading_layout;
    
    @ViewInject(R.id.listView)
    XListView listView;
    
    private SocialDaHuaListAdapter adapter;
    
    TieZiShowPresenter tieZiShowPresenter;
    
    /**
     * This community class scopes every refresh request through its sccCode, and item clicks
     * forward it to the detail screen.
     */
    SysCommunityClass topEntity;
    
    public void setCode(SysCommunityClass topEntity) {
        this.topEntity = topEntity;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if (getActivity() instanceof TabSocialInfoMainActivity) {
            this.activity = (TabSocialInfoMainActivity) getActivity();
        }
        
        // Starts empty so that a tap before the first response finds no rows and does nothing.
        dataList = new ArrayList<SysCommunityTopic>();
        
        tieZiShowPresenter = new TieZiShowPresenterImpl(this);
    }
    
    View rootView = null;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated and injected only once and then reused on later onCreateView
        // calls, so the injected widget fields keep pointing at the same views.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_list_nodata_loading, container, false);
            ViewUtils.inject(this, rootView);
        }
        
        return rootView;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        listView.setPullRefreshEnable(true);
        // Only pull-to-refresh is used here; load-more is turned off, and its callback below is
        // left empty.
        listView.setPullLoadEnable(false);
        listView.setAutoLoadEnable(false);
        listView.setEmptyView(view.findViewById(R.id.no_data_layout));
        listView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                doRefresh();
            }

            @Override
            public void onLoadMore() {
                
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    SysCommunityTopic temp = null;

                    // List positions count header rows, so with one header a tap at position 1
                    // maps to dataList index 0, and a tap on the header gives -1, which is
                    // ignored.
                    int selectPosition = position - listView.getHeaderViewsCount();

                    if (dataList != null && dataList.size() != 0) {
                        if (selectPosition >= 0) {
                            temp = dataList.get(selectPosition);

                            if (temp != null) {
                                // 查看话题详情
                                Intent intent = new Intent(getActivity().getApplicationContext(), SocialMainListActivity.class);

                                Bundle bundle = new Bundle();
                                bundle.putSerializable("topEntity", topEntity);

                                bundle.putSerializable("entity", temp);

                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
        
        // Tapping the no-data area shows the loading overlay again and retries; refreshView hides
        // the overlay once a response arrives.
        no_data_event_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loading_layout.setVisibility(View.VISIBLE);
                doRefresh();
            }
        });
        
        // This runs on every view creation, so a recreated view fetches again instead of showing
        // the last list straight away.
        doRefresh();
    }
    
    public void doRefresh() {

        try {
            String userCode = MainApplication.currUserCode;

            // If topEntity is null this line throws, and the catch only stops the refresh
            // indicator so the list does not keep spinning.
            String sccCode = topEntity.getSccCode();

            tieZiShowPresenter.getRefresh(userCode, sccCode);
        } catch (Exception e) {
            listView.stopRefresh();
        }
    }
    
    @Override
    public void onDestroyView() {
        // The cached root is removed from its old parent so the next onCreateView can return it
        // without it still being attached elsewhere.
        super.onDestroyView();
        ((ViewGroup) rootView.getParent()).removeView(rootView);
    }
    
    ArrayList<SysCommunityTopic> dataList = null;
    
    @Override
    public void showLoadingView(boolean isLoading) {
    }
    
    @Override
    public void refreshView(final RequestResult result) {
        
        // A response that arrives after the fragment has left its activity finds no host and is
        // dropped.
        final Activity hostActivity = getActivity();
        if (hostActivity == null) {
            return;
        }
        hostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                
                // The indicator and the loading overlay are reset before any parsing, so they
                // clear even when the data handling below fails.
                listView.stopRefresh();
                listView.setRefreshTime(getTime());
                loading_layout.setVisibility(View.GONE);
    
                try {
                    // The previous list is emptied and then replaced by the response list; a null
                    // result becomes an empty list, which lets the empty view show.
                    if (dataList != null) {
                        dataList.clear();
                    }
    
                    // If data is not an ArrayList, the cast throws and the catch leaves the
                    // already-cleared list in place with the adapter untouched.
                    dataList = (ArrayList<SysCommunityTopic>) result.data;
    
                    if (dataList == null) {
                        dataList = new ArrayList<SysCommunityTopic>();
                    }
    
                    // The first response creates and attaches the adapter; later responses hand it
                    // the new list and notify it.
                    if (adapter == null) {
                        adapter = new SocialDaHuaListAdapter(activity, dataList);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.setData(dataList);
                        adapter.notifyDataSetChanged();
                    }
    
                } catch (Exception e) {
                }
            }
        });
    }
    
    @Override
    public void loadMoreView(RequestResult result) {
        
    }
    
    @Override
    public void showToastTip(String msg) {
        
    }
    
    @Override
    public void hasMore(boolean hasMore) {
        
    }
}
