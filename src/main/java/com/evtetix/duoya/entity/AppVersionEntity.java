/*
 * Holds one app version record as thirteen public String fields. The no-argument constructor
 * leaves every field null, and the full constructor copies its thirteen arguments into the fields
 * in parameter order.
 */
package com.evtetix.duoya.entity;

/**
 *版本升级信息
 */
public class AppVersionEntity {
	public String scvId;										//版本ID
	public String scvVersionName;							//版本名称
	/**
	 * Kept as text, so code that orders versions by this field must parse it first, since string
	 * order puts "10" before "9".
	 */
	public String scvVersionCode;							//版本代码
	public String scvType;									//类别（雅-01  多-02）
	public String scvWebUrl;								//浏览地址
	public String scvQrcodeUrl;							//二维码地址
	public String scvRemark;									//备注
	public String scvUserid;									//用户名
	public String scvSendTime;								//操作时间
	public String scvExtend1;								//扩展1
	public String scvExtend2;								//扩展2
	public String scvExtend3;								//扩展3
	public String scvStatus;									//状态：1-启用，0-停用

	public AppVersionEntity() {
		super();
	}

	/**
	 * Every parameter is a String, so passing two arguments in the wrong order still compiles but
	 * stores them in the wrong fields.
	 */
	public AppVersionEntity(String scvId, String scvVersionName,
			String scvVersionCode, String scvType, String scvWebUrl,
			String scvQrcodeUrl, String scvRemark, String scvUserid,
			String scvSendTime, String scvExtend1, String scvExtend2,
			String scvExtend3, String scvStatus) {
		super();
		this.scvId = scvId;
		this.scvVersionName = scvVersionName;
		this.scvVersionCode = scvVersionCode;
		this.scvType = scvType;
		this.scvWebUrl = scvWebUrl;
		this.scvQrcodeUrl = scvQrcodeUrl;
		this.scvRemark = scvRemark;
		this.scvUserid = scvUserid;
		this.scvSendTime = scvSendTime;
		this.scvExtend1 = scvExtend1;
		this.scvExtend2 = scvExtend2;
		this.scvExtend3 = scvExtend3;
		this.scvStatus = scvStatus;
	}
}
