/*
 * Represents one play-history entry: a story record plus the time it was played. setValue fills
 * the inherited story fields by copying each one from a given SysStoryInfo through its getters,
 * then stores the play date and the source record. Callers are expected to call setValue before
 * reading the inherited fields, since the bean starts with them unset.
 */
package com.evtetix.duoya.entity;

import java.util.Date;

/**
 * @Description: 播放历史
 */
public class SysStoryPlayHistoryInfo extends SysStoryInfo {
	/**
	 * Play time, null until setPlayDate or setValue runs.
	 */
	private Date playDate;

	/**
	 * Source record handed to setValue or setMp3Info.
	 */
	SysStoryInfo mp3Info;

	public Date getPlayDate() {
		return playDate;
	}

	public void setPlayDate(Date playDate) {
		this.playDate = playDate;
	}

	/**
	 * Returns this object itself, so callers see the story fields as setValue copied them into
	 * this entry.
	 */
	public SysStoryInfo getMp3Info() {
		return this;
	}

	public void setMp3Info(SysStoryInfo mp3Info) {
		this.mp3Info = mp3Info;
	}

	/**
	 * Copies the story fields from info one by one, then stores playDate and info. info must be
	 * non-null because its getters are called from the first line on. playDate may be null and is
	 * stored as given.
	 */
	public void setValue(SysStoryInfo info, Date playDate) {
		this.setSsiId(info.getSsiId());
		this.setSsiCode(info.getSsiCode());
		this.setSsiUser(info.getSsiUser());
		this.setSsiUserCode(info.getSsiUserCode());
		this.setSsiName(info.getSsiName());
		this.setSsiStatus(info.getSsiStatus());
		this.setSsiSize(info.getSsiSize());
		this.setSsiSecond(info.getSsiSecond());
		this.setSsiPlayNum(info.getSsiPlayNum());
		this.setSsiFavoritesNum(info.getSsiFavoritesNum());
		this.setSsiShareNum(info.getSsiShareNum());
		this.setSsiCommentNum(info.getSsiCommentNum());
		this.setSsiDownloadNum(info.getSsiDownloadNum());
		this.setSsiSstCode(info.getSsiSstCode());
		this.setSsiParentCode(info.getSsiParentCode());
		this.setSsiSuitAge(info.getSsiSuitAge());
		this.setSsiSource(info.getSsiSource());
		this.setSsiFileName(info.getSsiFileName());
		this.setSsiFileBucket(info.getSsiFileBucket());
		this.setSsiFileUrl(info.getSsiFileUrl());
		this.setSsiAuditUser(info.getSsiAuditUser());
		this.setSsiAuditRemark(info.getSsiAuditRemark());
		this.setSsiAuditDate(info.getSsiAuditDate());
		this.setSsiDescription(info.getSsiDescription());
		this.setSsiIcon(info.getSsiIcon());
		this.setSsiExtend1(info.getSsiExtend1());
		this.setSsiExtend2(info.getSsiExtend2());
		this.setSsiExtend3(info.getSsiExtend3());
		this.setSsiExtend4(info.getSsiExtend4());
		this.setSsiExtend5(info.getSsiExtend5());

		this.setPlayDate(playDate);
		this.setMp3Info(info);
	}
}
