/*
 * Holds one article's data in private fields behind plain getters and setters, and defines value
 * equality for it. equals and hashCode walk the same 27 fields, comparing each one null-safely, so
 * two instances filled from the same values compare equal and hash alike. sciShowType, suiCode,
 * intelligentTType and id sit outside both methods, so articles that differ only in those still
 * count as equal. The class implements Serializable without declaring serialVersionUID, so the
 * runtime derives one from the class layout, and any field added or removed changes it.
 */
package com.evtetix.duoya.entity;

import java.io.Serializable;
import java.util.Date;

public class SysArticleInfo implements Serializable {

    /**
     * Compared first in equals and used as the starting value of hashCode; unlike id below, it
     * takes part in both.
     */
    private int sciId;
    private String sciCode;
    private String sciTitle;
    private String sciIntroduction;
    private String sciContent;
    private String sciUserName;
    private String sciUserCode;
    /**
     * Held by reference as a mutable Date, and equals compares it by millisecond value. Changing
     * that Date after the article is stored in a hash set or map changes its hash, and the entry
     * can then no longer be found.
     */
    private java.util.Date sciDate;
    /**
     * A boxed Integer, so it may be null; equals treats two nulls as a match and a null against a
     * number as a mismatch.
     */
    private Integer sciSendStatus;//0 草稿 1 已发送 2 审核通过  3 审核不通过
    private Integer sciStatus;
    /**
     * Stored as an Integer, so the yes/no codes are the numbers 0 and 1 rather than characters,
     * and the field may also be null.
     */
    private Integer sciPclass;//是否是父类型可以使他作为栏目目录，便于归类('0'是，'1'否)
    private String sciSacCode;
    /**
     * Kept as text, so sorting articles by it compares characters one by one: "10" comes before
     * "9" unless the caller parses it.
     */
    private String sciOrder;
    /**
     * These three counters are boxed and may be null; code that unboxes one into int arithmetic
     * throws NullPointerException when it is null.
     */
    private Integer sciFavoritesNum;
    private Integer sciShareNum;
    private Integer sciReadNum;
    /**
     * Primitive booleans default to false; equals compares them with != and hashCode adds 1 for
     * true and 0 for false.
     */
    private boolean sciTop;
    private String sciCover;
    private boolean sciOriginal;
    private String sciUpdUser;
    private java.util.Date sciUpdDate;
    private String sciShareUrl;

    /**
     * The five sciTxtend fields are compared in equals and hashed like the rest, so a change to
     * any of them changes the article's equality.
     */
    private String sciTxtend1;
    private String sciTxtend2;
    private String sciTxtend3;
    private String sciTxtend4;
    private String sciTxtend5;

    private String sciShowType;//文章展示样式类型  01 单图 02 三图  03  四图

    private String suiCode;  //发布用户名code

    /**
     * No access modifier, so code in the same package can read and write it directly as well as
     * through its accessors.
     */
    String intelligentTType; // 连续推荐栏目 显示 与 大文章的 类型  栏目id ： 点击文章 展示类型
    /**
     * A second int, separate from sciId. Only sciId counts toward equality, so two articles with
     * different id values but matching compared fields are equal.
     */
    private int id;
    public int getSciId() {
        return sciId;
    }

    public void setSciId(int sciId) {
        this.sciId = sciId;
    }

    public String getSciCode() {
        return sciCode;
    }

    public void setSciCode(String sciCode) {
        this.sciCode = sciCode;
    }

    public String getSciTitle() {
        return sciTitle;
    }

    public void setSciTitle(String sciTitle) {
        this.sciTitle = sciTitle;
    }

    public String getSciIntroduction() {
        return sciIntroduction;
    }

    public void setSciIntroduction(String sciIntroduction) {
        this.sciIntroduction = sciIntroduction;
    }

    public String getSciContent() {
        return sciContent;
    }

    public void setSciContent(String sciContent) {
        this.sciContent = sciContent;
    }

    public String getSciUserName() {
        return sciUserName;
    }

    public void setSciUserName(String sciUserName) {
        this.sciUserName = sciUserName;
    }

    public String getSciUserCode() {
        return sciUserCode;
    }

    public void setSciUserCode(String sciUserCode) {
        this.sciUserCode = sciUserCode;
    }

    public java.util.Date getSciDate() {
        return sciDate;
    }

    public void setSciDate(java.util.Date sciDate) {
        this.sciDate = sciDate;
    }

    public Integer getSciSendStatus() {
        return sciSendStatus;
    }

    public void setSciSendStatus(Integer sciSendStatus) {
        this.sciSendStatus = sciSendStatus;
    }

    public Integer getSciStatus() {
        return sciStatus;
    }

    public void setSciStatus(Integer sciStatus) {
        this.sciStatus = sciStatus;
    }

    public Integer getSciPclass() {
        return sciPclass;
    }

    public void setSciPclass(Integer sciPclass) {
        this.sciPclass = sciPclass;
    }

    public String getSciSacCode() {
        return sciSacCode;
    }

    public void setSciSacCode(String sciSacCode) {
        this.sciSacCode = sciSacCode;
    }

    public String getSciOrder() {
        return sciOrder;
    }

    public void setSciOrder(String sciOrder) {
        this.sciOrder = sciOrder;
    }

    public Integer getSciFavoritesNum() {
        return sciFavoritesNum;
    }

    public void setSciFavoritesNum(Integer sciFavoritesNum) {
        this.sciFavoritesNum = sciFavoritesNum;
    }

    public Integer getSciShareNum() {
        return sciShareNum;
    }

    public void setSciShareNum(Integer sciShareNum) {
        this.sciShareNum = sciShareNum;
    }

    public Integer getSciReadNum() {
        return sciReadNum;
    }

    public void setSciReadNum(Integer sciReadNum) {
        this.sciReadNum = sciReadNum;
    }

    public boolean getSciTop() {
        return sciTop;
    }

    public void setSciTop(boolean sciTop) {
        this.sciTop = sciTop;
    }

    public String getSciCover() {
        return sciCover;
    }

    public void setSciCover(String sciCover) {
        this.sciCover = sciCover;
    }

    public boolean getSciOriginal() {
        return sciOriginal;
    }

    public void setSciOriginal(boolean sciOriginal) {
        this.sciOriginal = sciOriginal;
    }

    public String getSciUpdUser() {
        return sciUpdUser;
    }

    public void setSciUpdUser(String sciUpdUser) {
        this.sciUpdUser = sciUpdUser;
    }

    public java.util.Date getSciUpdDate() {
        return sciUpdDate;
    }

    public void setSciUpdDate(java.util.Date sciUpdDate) {
        this.sciUpdDate = sciUpdDate;
    }

    public String getSciShareUrl() {
        return sciShareUrl;
    }

    public void setSciShareUrl(String sciShareUrl) {
        this.sciShareUrl = sciShareUrl;
    }

    public String getSciTxtend1() {
        return sciTxtend1;
    }

    public void setSciTxtend1(String sciTxtend1) {
        this.sciTxtend1 = sciTxtend1;
    }

    public String getSciTxtend2() {
        return sciTxtend2;
    }

    public void setSciTxtend2(String sciTxtend2) {
        this.sciTxtend2 = sciTxtend2;
    }

    public String getSciTxtend3() {
        return sciTxtend3;
    }

    public void setSciTxtend3(String sciTxtend3) {
        this.sciTxtend3 = sciTxtend3;
    }

    public String getSciTxtend4() {
        return sciTxtend4;
    }

    public void setSciTxtend4(String sciTxtend4) {
        this.sciTxtend4 = sciTxtend4;
    }

    public String getSciTxtend5() {
        return sciTxtend5;
    }

    public void setSciTxtend5(String sciTxtend5) {
        this.sciTxtend5 = sciTxtend5;
    }

    /**
     * Returns true at once when both refer to the same object. instanceof rejects null and other
     * types but lets a subclass instance through. The three primitives are checked before the
     * boxed and reference fields, and the method returns false at the first field that differs.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SysArticleInfo)) return false;
        SysArticleInfo that = (SysArticleInfo) o;
        if (sciId != that.sciId) return false;
        if (sciOriginal != that.sciOriginal) return false;
        if (sciTop != that.sciTop) return false;
        // Each reference check below follows one pattern: if this side is non-null it must
        // equals() the other side, otherwise the other side must also be null; for example null
        // against "a" fails and null against null passes.
        if (sciCode != null ? !sciCode.equals(that.sciCode) : that.sciCode != null) return false;
        if (sciContent != null ? !sciContent.equals(that.sciContent) : that.sciContent != null) return false;
        if (sciCover != null ? !sciCover.equals(that.sciCover) : that.sciCover != null) return false;
        if (sciDate != null ? !sciDate.equals(that.sciDate) : that.sciDate != null) return false;
        if (sciFavoritesNum != null ? !sciFavoritesNum.equals(that.sciFavoritesNum) : that.sciFavoritesNum != null)
            return false;
        if (sciIntroduction != null ? !sciIntroduction.equals(that.sciIntroduction) : that.sciIntroduction != null)
            return false;
        if (sciOrder != null ? !sciOrder.equals(that.sciOrder) : that.sciOrder != null) return false;
        if (sciPclass != null ? !sciPclass.equals(that.sciPclass) : that.sciPclass != null) return false;
        if (sciReadNum != null ? !sciReadNum.equals(that.sciReadNum) : that.sciReadNum != null) return false;
        if (sciSacCode != null ? !sciSacCode.equals(that.sciSacCode) : that.sciSacCode != null) return false;
        if (sciSendStatus != null ? !sciSendStatus.equals(that.sciSendStatus) : that.sciSendStatus != null)
            return false;
        if (sciShareNum != null ? !sciShareNum.equals(that.sciShareNum) : that.sciShareNum != null) return false;
        if (sciShareUrl != null ? !sciShareUrl.equals(that.sciShareUrl) : that.sciShareUrl != null) return false;
        if (sciStatus != null ? !sciStatus.equals(that.sciStatus) : that.sciStatus != null) return false;
        if (sciTitle != null ? !sciTitle.equals(that.sciTitle) : that.sciTitle != null) return false;
        if (sciTxtend1 != null ? !sciTxtend1.equals(that.sciTxtend1) : that.sciTxtend1 != null) return false;
        if (sciTxtend2 != null ? !sciTxtend2.equals(that.sciTxtend2) : that.sciTxtend2 != null) return false;
        if (sciTxtend3 != null ? !sciTxtend3.equals(that.sciTxtend3) : that.sciTxtend3 != null) return false;
        if (sciTxtend4 != null ? !sciTxtend4.equals(that.sciTxtend4) : that.sciTxtend4 != null) return false;
        if (sciTxtend5 != null ? !sciTxtend5.equals(that.sciTxtend5) : that.sciTxtend5 != null) return false;
        if (sciUpdDate != null ? !sciUpdDate.equals(that.sciUpdDate) : that.sciUpdDate != null) return false;
        if (sciUpdUser != null ? !sciUpdUser.equals(that.sciUpdUser) : that.sciUpdUser != null) return false;
        if (sciUserCode != null ? !sciUserCode.equals(that.sciUserCode) : that.sciUserCode != null) return false;
        if (sciUserName != null ? !sciUserName.equals(that.sciUserName) : that.sciUserName != null) return false;

        // Reached only when all 27 compared fields match.
        return true;
    }

    /**
     * Folds the fields into an int with the 31-multiplier scheme, starting from sciId. It includes
     * exactly the fields that equals compares, which keeps equal objects at equal hashes.
     */
    @Override
    public int hashCode() {
        int result = sciId;
        // Each step multiplies the running total by 31 and then adds the next field's hash, or 0
        // for null; with sciId 2 and a null sciCode this step gives 31*2+0 = 62. Products wrap on
        // int overflow without error.
        result = 31 * result + (sciCode != null ? sciCode.hashCode() : 0);
        result = 31 * result + (sciTitle != null ? sciTitle.hashCode() : 0);
        result = 31 * result + (sciIntroduction != null ? sciIntroduction.hashCode() : 0);
        result = 31 * result + (sciContent != null ? sciContent.hashCode() : 0);
        result = 31 * result + (sciUserName != null ? sciUserName.hashCode() : 0);
        result = 31 * result + (sciUserCode != null ? sciUserCode.hashCode() : 0);
        result = 31 * result + (sciDate != null ? sciDate.hashCode() : 0);
        result = 31 * result + (sciSendStatus != null ? sciSendStatus.hashCode() : 0);
        result = 31 * result + (sciStatus != null ? sciStatus.hashCode() : 0);
        result = 31 * result + (sciPclass != null ? sciPclass.hashCode() : 0);
        result = 31 * result + (sciSacCode != null ? sciSacCode.hashCode() : 0);
        result = 31 * result + (sciOrder != null ? sciOrder.hashCode() : 0);
        result = 31 * result + (sciFavoritesNum != null ? sciFavoritesNum.hashCode() : 0);
        result = 31 * result + (sciShareNum != null ? sciShareNum.hashCode() : 0);
        result = 31 * result + (sciReadNum != null ? sciReadNum.hashCode() : 0);
        // Booleans add 1 or 0. A field's position in the chain sets its weight, so swapping the
        // true and false values of sciTop and sciOriginal changes the result.
        result = 31 * result + (sciTop ? 1 : 0);
        result = 31 * result + (sciCover != null ? sciCover.hashCode() : 0);
        result = 31 * result + (sciOriginal ? 1 : 0);
        result = 31 * result + (sciUpdUser != null ? sciUpdUser.hashCode() : 0);
        result = 31 * result + (sciUpdDate != null ? sciUpdDate.hashCode() : 0);
        result = 31 * result + (sciShareUrl != null ? sciShareUrl.hashCode() : 0);
        result = 31 * result + (sciTxtend1 != null ? sciTxtend1.hashCode() : 0);
        result = 31 * result + (sciTxtend2 != null ? sciTxtend2.hashCode() : 0);
        result = 31 * result + (sciTxtend3 != null ? sciTxtend3.hashCode() : 0);
        result = 31 * result + (sciTxtend4 != null ? sciTxtend4.hashCode() : 0);
        result = 31 * result + (sciTxtend5 != null ? sciTxtend5.hashCode() : 0);
        return result;
    }

    /**
     * Accessors for the four fields left out of equals and hashCode; setting them never changes an
     * article's equality or hash.
     */
    public String getSciShowType() {
        return sciShowType;
    }

    public void setSciShowType(String sciShowType) {
        this.sciShowType = sciShowType;
    }

    public String getSuiCode() {
        return suiCode;
    }

    public void setSuiCode(String suiCode) {
        this.suiCode = suiCode;
    }

    public String getIntelligentTType() {
        return intelligentTType;
    }

    public void setIntelligentTType(String intelligentTType) {
        this.intelligentTType = intelligentTType;
    }

    /**
     * Returns id, which is independent of getSciId.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
