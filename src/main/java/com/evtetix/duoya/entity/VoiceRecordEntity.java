/*
 * A mutable data holder with no logic or validation; values go in through setters and come out
 * through getters.
 */
package com.evtetix.duoya.entity;

import java.util.Date;

/**
 * A voice clip recorded on this phone (an mp3 file), stored in the local database.
 */
public class VoiceRecordEntity {
    /**
     * Database key, assigned on save.
     */
    private int id;
    private String userCode;
    private String username;
    /**
     * The Date is kept by reference, and the getter returns that same object, so a caller who
     * changes it changes the record.
     */
    private Date recordAddTime;
    /**
     * Length in milliseconds.
     */
    private long recordPlayTime;
    private String recordFilePath;
    private String recordFileName;
    private String recordCoverImage;
    private String recordDescription;

    /**
     * userCode, username and recordDescription have setters but no getters here, so this class
     * never reads them back.
     */
    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public Date getRecordAddTime() {
        return recordAddTime;
    }

    public void setRecordAddTime(Date recordAddTime) {
        this.recordAddTime = recordAddTime;
    }

    public long getRecordPlayTime() {
        return recordPlayTime;
    }

    public void setRecordPlayTime(long recordPlayTime) {
        this.recordPlayTime = recordPlayTime;
    }

    public String getRecordFilePath() {
        return recordFilePath;
    }

    public void setRecordFilePath(String recordFilePath) {
        this.recordFilePath = recordFilePath;
    }

    public String getRecordFileName() {
        return recordFileName;
    }

    public void setRecordFileName(String recordFileName) {
        this.recordFileName = recordFileName;
    }

    public String getRecordCoverImage() {
        return recordCoverImage;
    }

    public void setRecordCoverImage(String recordCoverImage) {
        this.recordCoverImage = recordCoverImage;
    }

    public void setRecordDescription(String recordDescription) {
        this.recordDescription = recordDescription;
    }
}
