/*
 * Static helpers for random codes, number and phone-text checks, rounding and small layout
 * offsets. No method keeps state; each call compiles its own Pattern or makes its own
 * SecureRandom.
 */
package com.cysanix.dingweibao.utility;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NumberFactory {
	public static int generateRandomNum(){
		Random ran = new SecureRandom();   
		// nextInt(9) gives 0 to 8, never 9.
		int ri = ran.nextInt(9);   
		return ri;
	}
	
	public static int generateRandomFourNum(){
		Random ran = new SecureRandom();   
		// nextInt(9999) gives 0 to 9998, and values up to 1000 get 1000 added: 0 becomes 1000 and
		// 1000 becomes 2000, so the result is always four digits, 1000 to 9998.
		int ri = ran.nextInt(9999);   
		if(ri <=1000)
			ri +=1000;
		return ri;
	}
	
	public static int generateRandomSixNum(){
		Random ran = new SecureRandom();   
		// The same lift for six digits gives results from 100000 to 999998.
		int ri = ran.nextInt(999999);   
		if(ri <=100000)
			ri +=100000;
		return ri;
	}
	
	public static boolean isNumeric(String content){
		  // The star also matches nothing, so "" counts as numeric.
		  Pattern p = Pattern.compile("[0-9]*");
		  Matcher m = p.matcher(content);
		  return m.matches();
	}
	  
	public static boolean isDouble(String content){
		// Accepts an optional sign, then any mix of digits and dots, so "", "-" and "1.2.3" all
		// pass.
		Pattern pattern = Pattern.compile("^[-\\+]?[.\\d]*$");
		Matcher m = pattern.matcher(content);
		return m.matches();
	}
	  
	public static double getDouble(String content){
		// find takes the first digits-dot-two-digits run anywhere in the text and drops any sign
		// or later digits: "cost -3.14159" gives 3.14; text with no such run gives 0.
		Pattern pattern = Pattern.compile("\\d+\\.\\d{2}");
		Matcher m = pattern.matcher(content);
		if(m.find()){
			 return Double.valueOf(m.group(0)).doubleValue();
		}
		else
			return 0;
	}
	
	public static String getPhoneNumber(String str){
		if(str!=null){
			// The whole text must be an optional 86 or +86, then 1 and ten more digits; the second
			// pattern strips only that leading prefix, so "+8610000000000" returns "10000000000"
			// and any other text returns null.
			Pattern pattern = Pattern.compile("^((\\+{0,1}86){0,1})1[0-9]{10}");
			if(pattern!=null){
				Matcher m = pattern.matcher(str);
				if(m!=null){
					StringBuffer sb = new StringBuffer();
					if(m.matches()){
						pattern = Pattern.compile("^((\\+{0,1}86){0,1})");
						if(pattern!=null){
							m = pattern.matcher(str);
							if(m!=null){
								while (m.find()) {   
									m.appendReplacement(sb, "");   
			                    }   
								m.appendTail(sb);   
								return sb.toString();
							}
						}
					}
				}
			}
		}
		return null;
	}

	public static String fillPhoneNumber(String str){
		String sb = getPhoneNumber(str);
		// Other numbers, such as a landline that lost its leading zero, are padded as they are
		if(sb==null)
			sb = str;
		StringBuffer retsb = new StringBuffer();
		retsb.append(sb);
		// Pads with zeros on the left up to 11 characters; longer text is returned unchanged.
		while(retsb.length()<11)
			retsb.insert(0, '0');
		return retsb.toString();
	}
	
	public static boolean isPhoneNumber(String str){
		if(str==null || str.length()==0)
			  return false;
		String phonenumber = getPhoneNumber(str);
		if(phonenumber!=null && phonenumber.length()==11)
			  return true;
		return false;
	}
	
	public static String fillConfirmCode(String str){
		StringBuffer sb = new StringBuffer();
		sb.append(str);
		// Pads with zeros on the left to six characters, so "42" becomes "000042".
		while(sb.length()<6)
			sb.insert(0, '0');
		return sb.toString();
	}
	
	public static boolean checkSerialNumber(String sernum){
		Pattern pattern = Pattern.compile("[0-9]{4}\\-[0-9]{4}\\-[0-9]{4}\\-[0-9]{4}");
		Matcher m = pattern.matcher(sernum);
		StringBuffer sb = new StringBuffer();
		return m.matches();
	}
	
	public static int genDrawTextX(int index){
		return (index%2==0)?20:50;
	}
	
	public static int genDrawTextY(int index){
		// An index above 5 is reduced by 5 once: 3 gives 30, 7 gives 20, 12 gives 70.
		int mod = index>5?(index-5):index;
		return mod*10;
	}
	
	public static double getRound(int scale,double tmpnum){
		double longfivenum;
		// new BigDecimal(double) keeps the exact binary value, so getRound(2, 2.675) gives 2.67,
		// because 2.675 is stored just below that value.
		BigDecimal setScale = new BigDecimal(tmpnum);
		longfivenum = setScale.setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
		return longfivenum;
	}
	
	public static double getNum(int scale,double tmpnum){
		double longfivenum;
		BigDecimal setScale = new BigDecimal(tmpnum);
		// ROUND_DOWN cuts toward zero: getNum(2, -1.239) gives -1.23.
		longfivenum = setScale.setScale(scale, BigDecimal.ROUND_DOWN).doubleValue();
		return longfivenum;
	}
	
	public static boolean isScaleDouble(int scale,double firstnum,double secondnum){
		// Compares after cutting both numbers to scale digits, so with scale 3, 116.40351 and
		// 116.40389 are equal.
		if(Double.compare(getNum(scale,firstnum), getNum(scale,secondnum))==0){
			return true;
		}
		else
			return false;
	}
	
	public static int getValueSum(String value){
		if(value==null)
			return 0;
		Float floatvalue = Float.valueOf(value);
		int intvalue = 0;
		while(floatvalue/10!=0){
			intvalue += floatvalue%10;
			floatvalue = floatvalue/10;
		}
		return intvalue;
	}
	
	public static int getMinsSum(Date now){
		// These Date getters read the default time zone; 13:05 gives 785 minutes.
		int hour = now.getHours();
		int mins = now.getMinutes();
		int sum = hour*60+mins;
		return sum;
	}
	
	public static String replacePhone(String str){
		// Needs at least 11 characters; keeps the first three and characters 7 to 10 and masks the
		// four between, so "12345678901" becomes "123****8901"; anything past the eleventh
		// character is dropped.
		String pre = str.substring(0, 3);
		String end = str.substring(7, 11);
		String retPhone = pre;
		StringBuffer sb = new StringBuffer();
		for(int i=0;i<4;i++)
			sb = sb.append("*");
		retPhone += 	sb.toString();
		retPhone += end;
		return retPhone;
	}
}
