/*
 * Fragment that inflates the same list layout as the story list screen, but leaves its view setup
 * and its refresh and load-more callbacks empty. newInstance stores a string from the caller under
 * the argument key "hello", and getData returns a fixed list of eight story entries built in code,
 * with no network access. None of the methods shown here read the arguments or call getData.
 */
package com.evtetix.duoya.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evtetix.duoya.R;
import com.evtetix.duoya.entity.SysStoryInfo;
import com.evtetix.duoya.ui.activity.base.IBaseFragment;
import com.lidroid.xutils.ViewUtils;
import com.welnevan.lib.view.listview.refresh.v1.PullRefreshAndLoadMoreListView;
import com.welnevan.lib.view.listview.refresh.v1.PullToRefreshListView;

import java.util.ArrayList;

/**
 * Declares the refresh and load-more listener interfaces, but this class's onViewCreated attaches
 * no listener to a list view.
 */
public class TFragment extends Fragment implements IBaseFragment,
        PullToRefreshListView.OnRefreshListener, PullRefreshAndLoadMoreListView.OnLoadMoreListener {

    /**
     * Puts the value in the arguments bundle, which Android keeps with the fragment and restores
     * when it re-creates the fragment, unlike constructor parameters.
     */
    public static TFragment newInstance(String value) {
        TFragment newFragment = new TFragment();

        Bundle bundle = new Bundle();
        bundle.putString("hello", value);

        newFragment.setArguments(bundle);

        return newFragment;
    }

    public TFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_bath_music_like_list, container, false);
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {


    }


    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Builds a new list of new SysStoryInfo objects on every call, so changing the returned
     * entries does not affect later calls. Only the name, audit user, icon address and file
     * address are set; other fields keep the defaults that SysStoryInfo gives them.
     */
    public ArrayList<SysStoryInfo> getData() {
        ArrayList<SysStoryInfo> data = new ArrayList<SysStoryInfo>();


        // Every entry is built the same way: a display name, an audit user value, an icon image
        // address and an audio file address.
        SysStoryInfo s1 = new SysStoryInfo() ;
        s1.setSsiFileName("玻璃品");
        s1.setSsiAuditUser("AAAAAA");
        s1.setSsiIcon("http://img10.360buyimg.com/bookDetail/g5/M00/01/02/rBEIDE_DUW" +
                "AIAAAAAADAhJKFLW0AAANfgO8M3AAAMCc849.jpg") ;
        s1.setSsiFileUrl("http://media.example/shucaiku/story/mp3/upl" +
                "oad_0e3d8db4_e7f3_4eab_ad8f_214b40966c66_000000085c403b7b121f404faeb492ac9160" +
                "ea9a");

        SysStoryInfo s2 = new SysStoryInfo() ;
        s2.setSsiFileName("不莱梅");
        s2.setSsiAuditUser("VBBBB");
        s2.setSsiIcon("http://img383.ph.126.net/9GMQS6hYsmolxHLA6" +
                "LVBYw==/2418714474875741502.jpg") ;
        s2.setSsiFileUrl("http://media.example/sh" +
                "ucaiku/story/mp3/upload_0e3d8db4_e7f3_4eab_ad8f_214b409" +
                "66c66_000000137f1e78086e3048238b97b5ded1603923");


        SysStoryInfo s3 = new SysStoryInfo() ;
        s3.setSsiFileName("红玫瑰");
        s3.setSsiAuditUser("陈奕迅");
        s3.setSsiIcon("http://i.shangc.net/allimg/140809/65-140P9193439.jpg");
        s3.setSsiFileUrl("http://media.example/sh" +
                "ucaiku/story/mp3/upload_0e3d8db4_e7f3_4eab_ad8f_214b409" +
                "66c66_0000001834c3410297944dee947e3f5e97a05afa");

        SysStoryInfo s4 = new SysStoryInfo() ;
        s4.setSsiFileName("洗洗脑嘻嘻");
        s4.setSsiAuditUser("asdsada");
        s4.setSsiIcon("http://pic1.workercn.cn/gfile/201309/2013090209473947702_0.jpg");
        s4.setSsiFileUrl("http://media.example/sh" +
                "ucaiku/story/mp3/upload_0e3d8db4_e7f3_4eab_ad8f_214b409" +
                "66c66_0000002805810142f80a4d8986157662ee3b2e8e");

        // Entries s5 to s8 copy s1 to s4 field for field, so the eight rows hold four distinct
        // contents, each one twice.
        SysStoryInfo s5 = new SysStoryInfo() ;
        s5.setSsiFileName("玻璃品");
        s5.setSsiAuditUser("AAAAAA");
        s5.setSsiIcon("http://img10.360buyimg.com/bookDetail/g5/M00/01/02/rBEIDE_DUW" +
                "AIAAAAAADAhJKFLW0AAANfgO8M3AAAMCc849.jpg") ;
        s5.setSsiFileUrl("http://media.example/shucaiku/story/mp3/upl" +
                "oad_0e3d8db4_e7f3_4eab_ad8f_214b40966c66_000000085c403b7b121f404faeb492ac9160" +
                "ea9a");

        SysStoryInfo s6 = new SysStoryInfo() ;
        s6.setSsiFileName("不莱梅");
        s6.setSsiAuditUser("VBBBB");
        s6.setSsiIcon("http://img383.ph.126.net/9GMQS6hYsmolxHLA6" +
                "LVBYw==/2418714474875741502.jpg") ;
        s6.setSsiFileUrl("http://media.example/sh" +
                "ucaiku/story/mp3/upload_0e3d8db4_e7f3_4eab_ad8f_214b409" +
                "66c66_000000137f1e78086e3048238b97b5ded1603923");


        SysStoryInfo s7 = new SysStoryInfo() ;
        s7.setSsiFileName("红玫瑰");
        s7.setSsiAuditUser("陈奕迅");
        s7.setSsiIcon("http://i.shangc.net/allimg/140809/65-140P9193439.jpg");
        s7.setSsiFileUrl("http://media.example/sh" +
                "ucaiku/story/mp3/upload_0e3d8db4_e7f3_4eab_ad8f_214b409" +
                "66c66_0000001834c3410297944dee947e3f5e97a05afa");


        SysStoryInfo s8 = new SysStoryInfo() ;
        s8.setSsiFileName("洗洗脑嘻嘻");
        s8.setSsiAuditUser("asdsada");
        s8.setSsiIcon("http://pic1.workercn.cn/gfile/201309/2013090209473947702_0.jpg");
        s8.setSsiFileUrl("http://media.example/sh" +
                "ucaiku/story/mp3/upload_0e3d8db4_e7f3_4eab_ad8f_214b409" +
                "66c66_0000002805810142f80a4d8986157662ee3b2e8e");

        // The list keeps insertion order, from s1 first to s8 last, so indexes 0 to 3 and 4 to 7
        // hold matching entries.
        data.add(s1) ;
        data.add(s2) ;
        data.add(s3) ;
        data.add(s4) ;
        data.add(s5) ;
        data.add(s6) ;
        data.add(s7) ;
        data.add(s8) ;

        return data ;
    }
}
