/*
 * Validates a new post or a reply, packs it into a UTF-8 multipart request body and hands it to a
 * TieZiModel, showing a loading dialog until doAddTieZiEnd reports back. Both builders share the
 * same steps: check connectivity and required text, add the text fields, then choose a resource
 * type from 0 to 3 and attach any image, audio or video files. The model is created with this
 * presenter, and onDestroy clears the view so doAddTieZiEnd ignores a late result.
 */
package com.evtetix.duoya.Social.presenter;

import com.evtetix.comm.mvp.bean.RequestResult;
import com.evtetix.comm.mvp.v.BaseViewUI;
import com.evtetix.duoya.MainApplication;
import com.evtetix.duoya.Social.model.TieZiModeImpl;
import com.evtetix.duoya.Social.model.TieZiModel;
import com.evtetix.lib.util.HStringUtil;
import com.evtetix.lib.util.NetUtil;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.FileBody;
import com.lidroid.xutils.http.client.multipart.content.StringBody;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;

public class TieZiPresenterImpl implements TieZiPresenter {
    BaseViewUI tieziView;
    TieZiModel tieZiModel;
    public TieZiPresenterImpl(BaseViewUI tieziView) {
        this.tieziView = tieziView;
        // The model receives this presenter, giving it a way to report the finished request back.
        this.tieZiModel=new TieZiModeImpl(this);
    }

    @Override
    public void onDestroy() {
        tieziView = null;
    }

    @Override
    public void writeTieZi(String sccCode, String sctCode, String imName, String scsUserCode, String titleStr, String contentStr, String cityStr, String srcType, String srcName, String srcPath, long srcTime, ArrayList<String> pictures) {
        // NetUtil.isConnected returns the literal OK when the network is usable; any other string
        // is shown to the user as the reason, and the post is not sent.
        String status = NetUtil.isConnected();
        if(!status.equals("OK")){
            tieziView.showToastTip(status);
            return;
        }
        // Checks run in the order network, title, content, so only the first problem is reported.
        if(HStringUtil.isNullOrNothing(titleStr)){
            tieziView.showToastTip("请填写帖子标题");
            return;
        }
        if(HStringUtil.isNullOrNothing(contentStr)){
            tieziView.showToastTip("请填写帖子内容");
            return;
        }
        try {
            RequestParams params = new RequestParams();
            MultipartEntity mulParams = new MultipartEntity();
            // Every text part is encoded as UTF-8, so non-ASCII titles and content are sent in
            // that charset.
            mulParams.addPart("scsSccCode",new StringBody(sccCode, Charset.forName("UTF-8")));
            mulParams.addPart("scsSctCode",new StringBody(sctCode, Charset.forName("UTF-8")));
            mulParams.addPart("imName",new StringBody(imName, Charset.forName("UTF-8")));
            mulParams.addPart("scsUserCode",new StringBody(scsUserCode, Charset.forName("UTF-8")));
            mulParams.addPart("scsTitle",new StringBody(titleStr, Charset.forName("UTF-8")));
            mulParams.addPart("scsDescription",new StringBody(contentStr, Charset.forName("UTF-8")));
            mulParams.addPart("scsCityLocation",new StringBody(cityStr, Charset.forName("UTF-8")));
            //资源类型(0代表文字;1代表图片;2代表音频;3代表视频)
            if(srcType_TXT.equals(srcType)){
                mulParams.addPart("scsResourceType",new StringBody("0", Charset.forName("UTF-8")));
            }else if(srcType_IMG.equals(srcType)){
                // An image post with a null or empty picture list is downgraded to a text post,
                // type 0; otherwise each path is attached as a separate part named image.
                if(pictures!=null&&pictures.size()>0){
                    mulParams.addPart("scsResourceType",new StringBody("1", Charset.forName("UTF-8")));
                    for (String picPath:pictures){
                        mulParams.addPart("image",new FileBody(new File(picPath)));
                    }
                }else{
                    mulParams.addPart("scsResourceType",new StringBody("0", Charset.forName("UTF-8")));
                }
            }else if(!HStringUtil.isNullOrNothing(srcName)&&!HStringUtil.isNullOrNothing(srcPath)&&srcTime!=0){
                if(srcType_VOICE.equals(srcType)){
                    mulParams.addPart("scsResourceType",new StringBody("2", Charset.forName("UTF-8")));
                    mulParams.addPart("scsResourceName",new StringBody(srcName, Charset.forName("UTF-8")));
                    mulParams.addPart("scsResourceTime",new StringBody(srcTime+"", Charset.forName("UTF-8")));
                    mulParams.addPart("resourceFiles",new FileBody(new File(srcPath)));
                }else if(srcType_VIDEO.equals(srcType)){
                    mulParams.addPart("scsResourceType",new StringBody("3", Charset.forName("UTF-8")));
                    mulParams.addPart("scsResourceName",new StringBody(srcName, Charset.forName("UTF-8")));
                    mulParams.addPart("scsResourceTime",new StringBody(srcTime+"", Charset.forName("UTF-8")));
                    mulParams.addPart("resourceFiles",new FileBody(new File(srcPath)));
                    // For video, srcName is treated as a file path here as well as being sent as
                    // scsResourceName.
                    mulParams.addPart("image",new FileBody(new File(srcName)));
                }
            }else{
                mulParams.addPart("scsResourceType",new StringBody("0", Charset.forName("UTF-8")));
            }
            params.setBodyEntity(mulParams);
            // The dialog shown here is hidden again in doAddTieZiEnd.
            tieziView.showLoadingDialog(true);
            tieZiModel.writeTieZi(params);
        } catch (UnsupportedEncodingException e) {
            tieziView.showToastTip("发帖失败，请稍后重试");
            e.printStackTrace();
        }
    }
    @Override
    public void doAddTieZiEnd(RequestResult requestResult) {
        // The view may already have been cleared by onDestroy when the request finishes; the
        // result is then dropped.
        if (tieziView != null) {
            tieziView.showLoadingDialog(false);
            // Success shows the server message and closes the screen; any other code only shows
            // the message and keeps the screen open.
            if (requestResult.code == 1) {
                tieziView.showToastTip(requestResult.msg);
                tieziView.closeView();
            } else {
                tieziView.showToastTip(requestResult.msg);
            }
        }
    }

    @Override
    public void replyTieZi(String ssrsSctCode, String ssrCode, boolean isFirstItem, String scsCode, String imName, String ssrUserCode,String contentStr, String scsUserCode, String srcType, String srcName, String srcPath, long srcTime, ArrayList<String> pictures) {
        // Replies go through the same checks as posts, except that no title is required.
        String status = NetUtil.isConnected();
        if(!status.equals("OK")){
            tieziView.showToastTip(status);
            return;
        }
        if(HStringUtil.isNullOrNothing(contentStr)){
            tieziView.showToastTip("请填写帖子内容");
            return;
        }
        try {
            RequestParams params = new RequestParams();
            MultipartEntity mulParams = new MultipartEntity();
            mulParams.addPart("ssrsSctCode",new StringBody(ssrsSctCode, Charset.forName("UTF-8")));
            // When isFirstItem is true, the passed ssrCode is ignored and an empty one is sent
            // instead.
            if (isFirstItem){
                //添加第一楼时楼层code传空字符串
                mulParams.addPart("ssrCode",new StringBody("", Charset.forName("UTF-8")));
            }else{
                mulParams.addPart("ssrCode",new StringBody(ssrCode, Charset.forName("UTF-8")));
            }
            mulParams.addPart("ssrScsCode",new StringBody(scsCode, Charset.forName("UTF-8")));
            mulParams.addPart("imName",new StringBody(imName, Charset.forName("UTF-8")));
            mulParams.addPart("ssrUserCode",new StringBody(ssrUserCode, Charset.forName("UTF-8")));
            mulParams.addPart("ssrContent",new StringBody(contentStr, Charset.forName("UTF-8")));

            //是否为楼主 1是 0不是
            if(!HStringUtil.isNullOrNothing(scsUserCode)&&!HStringUtil.isNullOrNothing(MainApplication.currUserCode)&&(scsUserCode.equals(MainApplication.currUserCode))){
                mulParams.addPart("scsIsHost",new StringBody("1", Charset.forName("UTF-8")));
            }else{
                mulParams.addPart("scsIsHost",new StringBody("0", Charset.forName("UTF-8")));
            }

            //资源类型(0代表文字;1代表图片;2代表音频;3代表视频)
            if(srcType_TXT.equals(srcType)){
                mulParams.addPart("scsResourceType",new StringBody("0", Charset.forName("UTF-8")));
            }else if(srcType_IMG.equals(srcType)){
                if(pictures!=null&&pictures.size()>0){
                    mulParams.addPart("scsResourceType",new StringBody("1", Charset.forName("UTF-8")));
                    for (String picPath:pictures){
                        mulParams.addPart("image",new FileBody(new File(picPath)));
                    }
                }else{
                    mulParams.addPart("scsResourceType",new StringBody("0", Charset.forName("UTF-8")));
                }
            }else if(!HStringUtil.isNullOrNothing(srcName)&&!HStringUtil.isNullOrNothing(srcPath)&&srcTime!=0){
                if(srcType_VOICE.equals(srcType)){
                    mulParams.addPart("scsResourceType",new StringBody("2", Charset.forName("UTF-8")));
                    mulParams.addPart("scsResourceName",new StringBody(srcName, Charset.forName("UTF-8")));
                    mulParams.addPart("scsResourceTime",new StringBody(srcTime+"", Charset.forName("UTF-8")));
                    mulParams.addPart("resourceFiles",new FileBody(new File(srcPath)));
                }else if(srcType_VIDEO.equals(srcType)){
                    mulParams.addPart("scsResourceType",new StringBody("3", Charset.forName("UTF-8")));
                    mulParams.addPart("scsResourceName",new StringBody(srcName, Charset.forName("UTF-8")));
                    mulParams.addPart("scsResourceTime",new StringBody(srcTime+"", Charset.forName("UTF-8")));
                    mulParams.addPart("resourceFiles",new FileBody(new File(srcPath)));
                    mulParams.addPart("image",new FileBody(new File(srcName)));
                }
            }else{
                mulParams.addPart("scsResourceType",new StringBody("0", Charset.forName("UTF-8")));
            }
            params.setBodyEntity(mulParams);
            tieziView.showLoadingDialog(true);
            tieZiModel.replyTieZi(params);
        } catch (UnsupportedEncodingException e) {
            tieziView.showToastTip("回帖失败，请稍后重试");
            e.printStackTrace();
        }
    }

    /**
     * Local constants for the four resource types, compared against srcType; they equal the values
     * sent as scsResourceType.
     */
    String srcType_TXT = "0";
    String srcType_IMG = "1";
    String srcType_VOICE = "2";
    String srcType_VIDEO = "3";
}
