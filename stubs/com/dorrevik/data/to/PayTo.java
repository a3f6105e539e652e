/* Stand-in for the dangle platform SDK's order (see com.dorrevik.Dorrevik). */
package com.dorrevik.data.to;

public class PayTo {
	private String transNo;
	private String dcnPayCode;

	public String getTransNo() {
		return transNo;
	}

	public void setTransNo(String transNo) {
		this.transNo = transNo;
	}

	public String getDcnPayCode() {
		return dcnPayCode;
	}

	public void setDcnPayCode(String dcnPayCode) {
		this.dcnPayCode = dcnPayCode;
	}
}
