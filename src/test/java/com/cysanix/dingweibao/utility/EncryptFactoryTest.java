package com.cysanix.dingweibao.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class EncryptFactoryTest {

	@Test
	public void confirmCodeEncodingLeavesNoDigitAndUndoesItself() {
		EncryptFactory encryptFactory = new EncryptFactory();
		String encoded = encryptFactory.convertMD5("004213");
		assertFalse(encoded.matches(".*[0-9].*"));
		assertEquals("004213", encryptFactory.convertMD5(encoded));
	}
}
