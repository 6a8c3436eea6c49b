/*
 * Converts a card number to and from an 11-character form. That form is a computed check digit
 * followed by the last ten digits, written as five two-character pairs in reverse pair order.
 * decode() reverses the pairs again and drops the check digit without verifying it.
 */
package com.jy.sptcc.nfc;

public abstract class CardNumberCodec {

	/**
	 * Example: "1234567890" gets check digit 3 and pairs 90 78 56 34 12, giving "39078563412".
	 * Input "12345" is first padded to "0000012345", and longer input keeps only its last ten
	 * characters.
	 */
	public static String encode(String cardNumber) {
		cardNumber = cardNumber.trim();
		if (cardNumber.length() < 10) {
			for (; cardNumber.length() < 10;) {
				cardNumber = "0" + cardNumber;
			}
		}
		// 截取10位
		else {
			cardNumber = cardNumber.substring(cardNumber.length() - 10,
					cardNumber.length());
		}

		String s = null;
		try {
			s = String.valueOf(luhnCheckDigit(cardNumber));
			s = s.trim().toString();
			s += cardNumber.substring(8, 10);
			s += cardNumber.substring(6, 8);
			s += cardNumber.substring(4, 6);
			s += cardNumber.substring(2, 4);
			s += cardNumber.substring(0, 2);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return s;
	}

	/**
	 * Input that is not exactly 11 characters after trimming comes back trimmed but otherwise
	 * unchanged; "39078563412" decodes to "1234567890".
	 */
	public static String decode(String cardNumber) {
		cardNumber = cardNumber.trim();
		if (cardNumber.length() != 11) {
			return cardNumber;
		}
		try {
			String s = cardNumber.substring(9, 11);
			s += cardNumber.substring(7, 9);
			s += cardNumber.substring(5, 7);
			s += cardNumber.substring(3, 5);
			s += cardNumber.substring(1, 3);
			return s;
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return cardNumber;
	}

	private static int luhnCheckDigit(String cardNumber) {
		int i = 0;
		try {
			int i0 = Integer.parseInt(cardNumber.substring(0, 1));

			// 第偶数位数字的二倍后的各位数字之和
			int i1 = Integer.parseInt(cardNumber.substring(1, 2)) * 2;
			String s1 = "" + i1;
			s1 = s1.trim();
			s1 = s1.toString();
			// A doubled digit of 10 or more is replaced by the sum of its two digits, e.g. 6
			// doubled is 12, counted as 3.
			if (s1.length() > 1) {
				i1 = Integer.parseInt(s1.substring(0, 1))
						+ Integer.parseInt(s1.substring(1, 2));
			}

			int i2 = Integer.parseInt(cardNumber.substring(2, 3));
			int i3 = Integer.parseInt(cardNumber.substring(3, 4)) * 2;
			String s2 = "" + i3;
			s2 = s2.trim();
			s2 = s2.toString();
			if (s2.length() > 1) {
				i3 = Integer.parseInt(s2.substring(0, 1))
						+ Integer.parseInt(s2.substring(1, 2));
			}

			int i4 = Integer.parseInt(cardNumber.substring(4, 5));
			int i5 = Integer.parseInt(cardNumber.substring(5, 6)) * 2;
			String s3 = "" + i5;
			s3 = s3.trim();
			s3 = s3.toString();
			if (s3.length() > 1) {
				i5 = Integer.parseInt(s3.substring(0, 1))
						+ Integer.parseInt(s3.substring(1, 2));
			}

			int i6 = Integer.parseInt(cardNumber.substring(6, 7));
			int i7 = Integer.parseInt(cardNumber.substring(7, 8)) * 2;
			String s4 = "" + i7;
			s4 = s4.trim();
			s4 = s4.toString();
			if (s4.length() > 1) {
				i7 = Integer.parseInt(s4.substring(0, 1))
						+ Integer.parseInt(s4.substring(1, 2));
			}

			int i8 = Integer.parseInt(cardNumber.substring(8, 9));
			int i9 = Integer.parseInt(cardNumber.substring(9, 10)) * 2;
			String s5 = "" + i9;
			s5 = s5.trim();
			s5 = s5.toString();
			if (s5.length() > 1) {
				i9 = Integer.parseInt(s5.substring(0, 1))
						+ Integer.parseInt(s5.substring(1, 2));
			}

			// Each term is at most 9, so the sum is at most 90. For "1234567890" it is
			// 1+4+3+8+5+3+7+7+9+0 = 47, which gives (4+1)*10-47 = 3.
			int sum = i0 + i1 + i2 + i3 + i4 + i5 + i6 + i7 + i8 + i9;
			String s6 = "" + sum;
			s6 = s6.trim();
			s6 = s6.toString();
			// distance from the sum up to the next multiple of ten
			if (s6.length() > 1) {
				i = (Integer.parseInt(s6.substring(0, 1)) + 1) * 10 - sum;
			} else {
				i = 10 - sum;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		String s7 = "" + i;
		s7 = s7.trim();
		s7 = s7.toString();
		// A sum that is already a multiple of ten yields 10 above, e.g. 40 gives (4+1)*10-40 = 10,
		// and that is reduced to 0 here. A non-digit character makes parsing fail, and the result
		// stays 0.
		if (s7.length() > 1) {
			i -= 10;
		}

		return i;
	}
}
