/*
 * Lists the downloads known to MainActivity.downloadManager that are not in the SUCCESS state,
 * with a progress bar and a stop/resume button per row. Because rows are recycled, each bind
 * registers the row's holder as a weak user tag on that download's request callback. Progress
 * updates can then reach whichever row currently shows the download. refresh turns bytes done into
 * a percentage. When a download hits 100%, or the button toggles its state, the list is rebuilt
 * from the manager and redrawn.
 */
package com.evtetix.duoya.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evtetix.duoya.MainActivity;
import com.evtetix.duoya.R;
import com.evtetix.lib.util.CFileUtil;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.HttpHandler;
import com.welnevan.lib.download.BaseDownloadHolder;
import com.welnevan.lib.download.DownloadInfo;
import com.welnevan.lib.download.DownloadManager;
import com.welnevan.lib.download.DownloadRequestCallBack;
import com.squareup.picasso.Picasso;
import com.welnevan.lib.util.StringUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DownloadingListAdapter extends BaseAdapter {
	Context mContext;
	List<DownloadInfo> data;

	/**
	 * A null list is swapped for an empty one, so getCount and initData can use data from the
	 * start.
	 */
	public DownloadingListAdapter(Context mContext, List<DownloadInfo> dataList) {
		this.mContext = mContext;
		if (dataList == null) {
			data = new ArrayList<>();
		} else {
			data = dataList;
		}
	}

	/**
	 * Clears the held list in place, which is the same list the caller passed in, then refills it.
	 * Each entry is inserted at index 0, which reverses the manager's order: [A, B(success), C]
	 * becomes [C, A]. Any exception ends the loop and keeps only what was added so far.
	 */
	public void initData() {
		data.clear();

		try {
			List<DownloadInfo> downloadAllList = MainActivity.downloadManager.getDownloadInfoList();
			for (DownloadInfo downloadInfo : downloadAllList) {
				if (downloadInfo.getState() != HttpHandler.State.SUCCESS) {
					data.add(0, downloadInfo);
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseDownloadHolder holder = null;

		if (convertView == null) {
			// Inflated without a parent; the list view sets the layout params when it attaches the
			// row.
			convertView = View.inflate(mContext, R.layout.fragment_story_downloading_list_item, null);
			holder = new Hodler3();

			((Hodler3) holder).icon_iv = (ImageView) convertView.findViewById(R.id.icon_iv);

			((Hodler3) holder).download_label = (TextView) convertView.findViewById(R.id.download_label);
			((Hodler3) holder).download_state = (TextView) convertView.findViewById(R.id.download_state);

			((Hodler3) holder).download_pb = (ProgressBar) convertView.findViewById(R.id.download_pb);

			((Hodler3) holder).download_stop_btn = (TextView) convertView.findViewById(R.id.download_stop_btn);

			convertView.setTag(holder);
		} else {
			holder = (Hodler3) convertView.getTag();
		}

		DownloadInfo downloadInfo = data.get(position);
		holder.update(downloadInfo);
		// Rebinds the icon, label, button listener and callback tag on every bind, including for
		// recycled rows.
		setHolderData((Hodler3) holder, downloadInfo, MainActivity.downloadManager);

		return convertView;
	}

	private void setHolderData(final Hodler3 holder, final DownloadInfo downloadInfo, final DownloadManager downloadManager) {

		if (downloadInfo != null) {
			try {
				Picasso.with(mContext).load(StringUtil.isNullOrNothing(downloadInfo.getFileIcon()) ? null : downloadInfo.getFileIcon())
						.placeholder(R.mipmap.user_avatar_def)
						.error(R.mipmap.user_avatar_def).into(holder.icon_iv);
			} catch (Exception e) {
			}

			holder.download_label.setText(downloadInfo.getFileName());
			holder.download_stop_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					try {

						// A LOADING download is stopped and the button relabeled "开始" (start). Any
						// other state resumes it and relabels the button "取消" (cancel).
						if (downloadInfo.getState() == HttpHandler.State.LOADING) {
							holder.download_stop_btn.setText("开始");
							downloadManager.stopDownload(downloadInfo);

						} else {
							holder.download_stop_btn.setText("取消");
							// Keeps the callback the download was added with, which records the finished story.
							HttpHandler<File> handler = downloadInfo.getHandler();
							downloadManager.resumeDownload(downloadInfo, handler == null ? new DownloadRequestCallBack()
									: ((DownloadManager.ManagerCallBack) handler.getRequestCallBack()).getBaseCallBack());
						}

						// The state change can alter which downloads qualify, so the list is
						// rebuilt from the manager and redrawn.
						initData(); // 重新初始化数据
						notifyDataSetChanged();

					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			});
		}

		// 因为涉及到listview的重用机制,所以每次要将最新的holder赋值给callback的userTag
		HttpHandler<File> handler = downloadInfo.getHandler();
		if (handler != null) {

			// baseCallBack如果为null则新建
			DownloadManager.ManagerCallBack requestCallBack = (DownloadManager.ManagerCallBack) handler.getRequestCallBack();
			if (requestCallBack.getBaseCallBack() == null) {
				requestCallBack.setBaseCallBack(new DownloadRequestCallBack());
			}
			// Through a WeakReference, the callback does not keep a scrolled-away row alive.
			requestCallBack.setUserTag(new WeakReference<>(holder));
		}
	}

	private class Hodler3 extends BaseDownloadHolder {

		public ImageView icon_iv;

		public TextView download_label;

		// 文件大小
		public TextView download_state;

		// 下载进度
		public ProgressBar download_pb;

		// 下载状态按钮
		public TextView download_stop_btn;

		@Override
		public void refresh() {

			if (downloadInfo != null) {

				if (downloadInfo.getFileLength() > 0) {
					// 已下载总数 / 总大小 = 当前进度
					int prosress = (int) (downloadInfo.getProgress() * 100 / downloadInfo.getFileLength());
					
					// At 100 or more the row shows complete and the list is rebuilt. The item
					// drops out only once the manager reports SUCCESS for it.
					if (prosress>=100){
						download_pb.setProgress(100);
						download_state.setText("下载完成");
						initData(); // 重新初始化数据
						notifyDataSetChanged();
					}
					else{
						download_pb.setProgress(prosress);
						// Shows the current size over the total size, both formatted by
						// CFileUtil.getFileSize.
						String allSize = CFileUtil.getFileSize(downloadInfo.getFileLength());
						String currSize = CFileUtil.getFileSize(downloadInfo.getProgress());
						download_state.setText(currSize+" / "+allSize);
					}
				} else {
					// With no known length, the bar is emptied and the state text is left as it
					// was.
					download_pb.setProgress(0);
				}
			}
		}
	}

	public List<DownloadInfo> getData() {
		return data;
	}

	/**
	 * Replaces the list reference; a later initData clears and refills whatever list is set here.
	 */
	public void setData(List<DownloadInfo> data) {
		this.data = data;
	}
}
