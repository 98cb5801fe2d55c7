package com.evtetix.duoya.Social.presenter;

import com.evtetix.comm.mvp.bean.RequestResult;
import com.evtetix.comm.mvp.p.BasePresenter;

import java.util.ArrayList;

/**
 *Description:帖子Presenter接口
 */
public interface TieZiPresenter extends BasePresenter{
    /**
     * 写帖
     * @param sccCode 精选code
     * @param sctCode 分类code
     * @param imName  环信用户目前所处环信组名称
     * @param scsUserCode 楼主帖子所属用户code
     * @param titleStr    标题
     * @param contentStr  内容
     * @param cityStr     城市
     * @param srcType     发帖类型：文本、图片、音频、视频
     * @param srcName 音频视频的时候表示音频和视频名称
     * @param srcPath 音频视频的时候表示资源路径
     * @param srcTime 音频视频的时候音频和视频时间
     * @param pictures 图片集合
     */
    void writeTieZi(final String sccCode, final String sctCode,final String imName, final String scsUserCode, String titleStr, String contentStr, final String cityStr,String srcType,String srcName,String srcPath,long srcTime,ArrayList<String> pictures);
    /**
     * Called by the model when a post request finishes; the result's msg is shown to the user.
     */
    void doAddTieZiEnd(RequestResult result);
    /**
     * 回帖
     * @param ssrsSctCode 分类code
     * @param ssrCode 楼层code
     * @param isFirstItem 是否添加第一楼
     * @param scsCode 帖子code
     * @param imName 环信群ID
     * @param ssrUserCode 楼层用户code
     * @param contentStr 回复的内容
     * @param scsUserCode 楼主编号
     * @param srcType 回复的类型：文本、图片、音频、视频
     * @param srcName 资源名
     * @param srcPath 资源路径
     * @param srcTime 资源时间
     * @param pictures 图片集合
     */
    void replyTieZi(String ssrsSctCode,String ssrCode,boolean isFirstItem,String scsCode,String imName,String ssrUserCode,String contentStr,String scsUserCode,String srcType,String srcName,String srcPath,long srcTime,ArrayList<String> pictures);
}
