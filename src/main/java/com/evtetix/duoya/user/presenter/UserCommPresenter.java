package com.evtetix.duoya.user.presenter;

/**
 * 用户主页：帖子、声音、视频、照片列表
 */
public interface UserCommPresenter{
    /*************************************************************************************************/
    /**用户主页-帖子 */
    /**
     * 加载数据 用户主页-帖子
     * @param imName 聊天账号 好友的聊天账号
     * @param suiCode 好友的用户代码
     */
    public void getUserTieZiRefreshListData(String currUserCode, String suiCode, String type, String imName);
    /**
     * 加载数据 用户主页-帖子
     * @param imName 聊天账号 好友的聊天账号
     * @param suiCode 好友的用户代码
     */
    public void getUserTieZiLoadMoreListData(String currUserCode, String suiCode, String type, String imName);
    /*************************************************************************************************/
    /**用户主页-声音 */
    /**
     * 加载数据 用户主页-声音
     * @param imName 聊天账号 好友的聊天账号
     * @param suiCode 好友的用户代码
     */
    public void getUserVoiceRefreshListData(String currUserCode, String suiCode, String type, String imName);
    /**
     * 加载数据 用户主页-声音
     * @param imName 聊天账号 好友的聊天账号
     * @param suiCode 好友的用户代码
     */
    public void getUserVoiceLoadMoreListData(String currUserCode, String suiCode, String type, String imName);
    /*************************************************************************************************/
    /**用户主页-视频 */
    /**
     * 加载数据 用户主页-视频
     * @param imName 聊天账号 好友的聊天账号
     * @param suiCode 好友的用户代码
     */
    public void getUserVideoRefreshListData(String currUserCode, String suiCode, String type, String imName);
    /**
     * 加载数据 用户主页-视频
     * @param imName 聊天账号 好友的聊天账号
     * @param suiCode 好友的用户代码
     */
    public void getUserVideoLoadMoreListData(String currUserCode, String suiCode, String type, String imName);
    /*************************************************************************************************/
    /**用户主页-照片 */
    /**
     * 加载数据 用户主页-照片
     * @param imName 聊天账号 好友的聊天账号
     * @param suiCode 好友的用户代码
     */
    public void getUserPhotosRefreshListData(String currUserCode, String suiCode, String type, String imName);
    /**
     * 加载数据 用户主页-照片
     * @param imName 聊天账号 好友的聊天账号
     * @param suiCode 好友的用户代码
     */
    public void getUserPhotosLoadMoreListData(String currUserCode, String suiCode, String type, String imName);
    /*************************************************************************************************/


}
