package com.evtetix.duoya.Social.bean;

import java.util.ArrayList;

public class TieZiAddRequestBean {
    public String imName;//IM用户名
    /**
     * Local paths of the images to upload with the post.
     */
    public ArrayList<String> image;//上传图片list
    //发贴人RequestParams
    public String scsResourceName;//帖子名称
    public String scsResourceTime;//创建时间
    public String scsResourceType;//类型0：帖子1：留言
    public String scsUserCode;//用户编码
    public String scsSccCode;//话题编码
    public String scsSctCode;//定位
    public String scsTitle;//帖子标题
    public String scsDescription;//帖子内容

    /**
     * Sent as a single string, not a list.
     */
    public String resourceFiles;//视频相关信息以数组方式上传点对点发送RequestParams
    public String scsCityLocation;//定位RequestParams

    public TieZiAddRequestBean() {

    }
}
