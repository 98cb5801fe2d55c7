/*
 * Carries one record as fifteen public fields. Each field also has a getter and setter that read
 * or write it directly, so going through the field or the accessor has the same effect. The class
 * implements Serializable without declaring serialVersionUID, so the runtime derives one from the
 * class layout, and adding or removing a field changes it.
 */
package com.evtetix.duoya.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 
 * @description 与我相关：帖子+评论+答复
 *
 */
public class RelatedToMeDto implements Serializable {

	public String sctCode;		//帖子code
	public String scsId;		//评论ID
	public String scsCode;		//评论CODE
	public String postUserCode;	//帖子发布用户code
	public String scsTitle;		//帖子标题
	public String content;		//评论内容
	/**
	 * getScsDate hands back this same mutable Date object, so a caller that changes it also
	 * changes the value held here.
	 */
	public Date scsDate;
	public String userCode;		//评论人code
	public String nickName;		//昵称
	public String suiHead;		//头像
	/**
	 * A primitive int, so it reads 0 until a value is set.
	 */
	public int nowPage;
	public int oderIndex;		//相对帖子来说 是第几条楼 用于跳转到相应的楼
	public int tzType;			//帖子类型
	/**
	 * The field name starts with "is", so the bean accessors become isRelated() and setRelated(),
	 * and introspection sees a property called related, not isRelated.
	 */
	public boolean isRelated;
	public String shareUrl;
	
	public String getShareUrl() {
		return shareUrl;
	}
	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}
	public String getSctCode() {
		return sctCode;
	}
	public void setSctCode(String sctCode) {
		this.sctCode = sctCode;
	}
	public String getScsId() {
		return scsId;
	}
	public void setScsId(String scsId) {
		this.scsId = scsId;
	}
	public String getScsCode() {
		return scsCode;
	}
	public void setScsCode(String scsCode) {
		this.scsCode = scsCode;
	}
	public String getPostUserCode() {
		return postUserCode;
	}
	public void setPostUserCode(String postUserCode) {
		this.postUserCode = postUserCode;
	}
	public String getScsTitle() {
		return scsTitle;
	}
	public void setScsTitle(String scsTitle) {
		this.scsTitle = scsTitle;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public Date getScsDate() {
		return scsDate;
	}
	public void setScsDate(Date scsDate) {
		this.scsDate = scsDate;
	}
	public String getUserCode() {
		return userCode;
	}
	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getSuiHead() {
		return suiHead;
	}
	public void setSuiHead(String suiHead) {
		this.suiHead = suiHead;
	}
	public int getNowPage() {
		return nowPage;
	}
	public void setNowPage(int nowPage) {
		this.nowPage = nowPage;
	}
	public int getOderIndex() {
		return oderIndex;
	}
	public void setOderIndex(int oderIndex) {
		this.oderIndex = oderIndex;
	}
	public int getTzType() {
		return tzType;
	}
	public void setTzType(int tzType) {
		this.tzType = tzType;
	}
	/**
	 * Returns the field directly; a new instance reads false until setRelated is called.
	 */
	public boolean isRelated() {
		return isRelated;
	}
	public void setRelated(boolean isRelated) {
		this.isRelated = isRelated;
	}
	

}
