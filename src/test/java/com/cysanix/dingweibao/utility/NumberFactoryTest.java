package com.cysanix.dingweibao.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NumberFactoryTest {

	@Test
	public void phoneRulesRefuseWhatIsNoMobile() {
		assertNull(NumberFactory.getPhoneNumber("23912345678"));
		assertFalse(NumberFactory.isPhoneNumber(null));
		// a landline stored as a number gets its leading zero back
		assertEquals("02112345678", NumberFactory.fillPhoneNumber("2112345678"));
	}

	@Test
	public void confirmCodeIsPaddedToSixAndCheckedAsDigits() {
		assertEquals("004213", NumberFactory.fillConfirmCode("4213"));
		assertEquals("123456", NumberFactory.fillConfirmCode("123456"));
		assertTrue(NumberFactory.isNumeric("004213"));
		assertFalse(NumberFactory.isNumeric("0042l3"));
	}
}
