/*
 * Holds a seller account and an RSA public key as mutable static strings that other code reads
 * through the getters and can replace at run time through the setters.
 */
package com.dortavo.payandshare.pay;

//此处需替换成开发者
public class ZfbConstants {

	//支付宝账户
	public static  String SELLER = "seller@mail.example";

	/*****************RSA******************/

	public static String RSA_PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnxj/9qwVfgoUh/y2W89L6BkRAFljhNhgPdyPuBV64bfQNN1PjbCzkIM6qRdKBoLPXmKKMiFYnkd6rAoprih3/PrQEB/VsW8OoM8fxn67UDYuyBTqA23MML9q1+ilIZwBC2AQ2UBVOrFXfFl75p6/B5KsiNG9zpgmLCUYuLkxpLQIDAQAB";

	public static String getSELLER() {
		return SELLER;
	}

	public static void setSELLER(String sELLER) {
		SELLER = sELLER;
	}

	/**
	 * Returns the same field as getRSA_PUBLIC, so both getters see any value set through
	 * setRSA_PUBLIC.
	 */
	public static String getRsaPublic() {
		return RSA_PUBLIC;
	}

	public static String getRSA_PUBLIC() {
		return RSA_PUBLIC;
	}

	public static void setRSA_PUBLIC(String rSA_PUBLIC) {
		RSA_PUBLIC = rSA_PUBLIC;
	}

}
