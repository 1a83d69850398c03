package com.cysanix.dingweibao.utility;

/**
 * The confirm code's encoding. Despite its name convertMD5 is no hash: it turns each character
 * with one fixed key, so the same call both encodes and decodes, and a digit becomes a letter
 * ('0' to '9' give 'D' to 'M').
 */
public class EncryptFactory {
	private static final char KEY = 't';

	//加密、解密共用
	public String convertMD5(String inStr) {
		char[] chars = inStr.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) (chars[i] ^ KEY);
		}
		return new String(chars);
	}
}
