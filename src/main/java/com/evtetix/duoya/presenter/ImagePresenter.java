/*
 * Uploads and fetches the user's large cover image for the main tab screen. Each request sends
 * RequestParams keyed by the current user's code to an ImageMdel built with this presenter.
 * setDuoyaBigMapCallBack turns a result into either the displayed image or a toast. All feedback
 * casts the activity to TabDuoyaMainActivity, so only that screen can host this presenter.
 */
package com.evtetix.duoya.presenter;

import android.app.Activity;

import com.evtetix.comm.mvp.bean.RequestResult;
import com.evtetix.duoya.MainApplication;
import com.evtetix.duoya.bean.SysIndexPohoto;
import com.evtetix.duoya.model.ImageMdel;
import com.evtetix.duoya.model.inter.IImageMdel;
import com.evtetix.duoya.ui.tabs.TabDuoyaMainActivity;
import com.evtetix.lib.util.HStringUtil;
import com.evtetix.lib.util.NetUtil;
import com.lidroid.xutils.http.RequestParams;

import java.io.File;

public class ImagePresenter {
	Activity activity;
	IImageMdel iImageMdel;
	
	public ImagePresenter(Activity activity){
		this.activity = activity;
		iImageMdel = new ImageMdel(this);
	}
	
	/**
	 * 
	 * setDuoyaBigMap:设置夺芽大图灵 . <br/>
	 *
	 */
	public void setDuoyaBigMap(String path){
		String netStatus = NetUtil.isConnected();
		if (!netStatus.equals("OK")) {
			((TabDuoyaMainActivity)activity).showToastTip(netStatus);
		} else {
			if(HStringUtil.isNullOrNothing(path)){
				((TabDuoyaMainActivity)activity).showToastTip("图片地址不可用");
			}else{
				RequestParams params = new RequestParams();
				params.addBodyParameter("suiCode", MainApplication.currUserCode);
				// The file is sent as a multipart part named image. The path is only checked for
				// being non-empty, not for existing.
				params.addBodyParameter("image", new File(path));
				iImageMdel.setDuoyaBigMap(params);
			}
		}
	}
	
	public void setDuoyaBigMapCallBack(RequestResult obj){
		// Code 1 still needs a non-empty sipFileUrl in the SysIndexPohoto data to show the image;
		// otherwise the server message is toasted.
		if(obj.code==1){
			SysIndexPohoto data = (SysIndexPohoto)obj.data;
			String imgPath = data.getSipFileUrl();
			if (!HStringUtil.isNullOrNothing(imgPath)) {
				((TabDuoyaMainActivity)activity).showDuoyaBigMap(imgPath);
			} else {
				((TabDuoyaMainActivity)activity).showToastTip(obj.msg);
			}
		}else{
			((TabDuoyaMainActivity)activity).showToastTip(obj.msg);
		}
	}
	
	public void getDuoyaBigMap(){
		// Unlike the upload, being offline ends this call silently, with no toast.
		String netStatus = NetUtil.isConnected();
		if (netStatus.equals("OK")) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("suiCode", MainApplication.currUserCode);
			
			iImageMdel.getDuoyaBigMap(params);
		} 
	}
}
