/*
 * Converts between a card's 10-digit inner id and its 11-digit printed number, and checks a
 * printed number. The printed number is the check digit from doGetCheckCode followed by the inner
 * id's five digit pairs in reverse order. OuterIdToInnerId undoes that reordering, and
 * isRightCardId recomputes the check digit from its result and compares it with the first
 * character.
 */
package com.jy.sptcc.nfc;

/**
 * 公交卡卡号转换工具类
 *
 */
public abstract class CardIdTransfer {

	/**
	 * 根据内码，计算校验码
	 * @param originalID 内码
	 * @return 校验码
	 */
	public static int doGetCheckCode(String originalID)
	{
		// Expects at least 10 digits. Any parse or length error gives -1, which matches no digit. Digits
		// in odd positions count as they are. Digits in even positions are doubled, and a
		// two-digit product has its digits added, e.g. 7 gives 14, then 5.
		int CheckCode = 0;
		try
		{
			int num1 = Integer.parseInt(originalID.substring(0, 1));
			int num2 = Integer.parseInt(originalID.substring(1, 2)) * 2;
			String num2_2 = (num2 + "").trim();
	 		if (num2_2.length() > 1)
	 		{
	 			num2 = Integer.parseInt(num2_2.substring(0, 1)) + Integer.parseInt(num2_2.substring(1, 2));
	 		}
	 		
	 		int num3 = Integer.parseInt(originalID.substring(2, 3));
			int num4 = Integer.parseInt(originalID.substring(3, 4)) * 2;	
			String num4_2 = (num4 + "").trim();
	 		if (num4_2.length() > 1)
	 		{
	 			num4 = Integer.parseInt(num4_2.substring(0, 1)) + Integer.parseInt(num4_2.substring(1, 2));
	 		}
	 		
	 		int num5 = Integer.parseInt(originalID.substring(4, 5));
			int num6 = Integer.parseInt(originalID.substring(5, 6)) * 2;
			String num6_2 = (num6 + "").trim();
	 		if (num6_2.length() > 1)
	 		{
	 			num6 = Integer.parseInt(num6_2.substring(0, 1)) + Integer.parseInt(num6_2.substring(1, 2));
	 		}
	 		
	 		int num7 = Integer.parseInt(originalID.substring(6, 7));
			int num8 = Integer.parseInt(originalID.substring(7, 8)) * 2;	
			String num8_2 = (num8 + "").trim();
	 		if (num8_2.length() > 1)
	 		{
	 			num8 = Integer.parseInt(num8_2.substring(0, 1)) + Integer.parseInt(num8_2.substring(1, 2));
	 		}
	 		
	 		int num9 = Integer.parseInt(originalID.substring(8, 9));
			int num10 = Integer.parseInt(originalID.substring(9, 10)) * 2;
			String num10_2 = (num10 + "").trim();
	 		if (num10_2.length() > 1)
	 		{
	 			num10 = Integer.parseInt(num10_2.substring(0, 1)) + Integer.parseInt(num10_2.substring(1, 2));
	 		}

			// The sum is at most 90: five odd-position digits give at most 45, and five folded
			// doubles give at most 45.
			int all = num1 + num2 + num3 + num4 + num5 + num6 + num7 + num8 + num9 + num10;

			String all_2 = (all + "").trim();
	 		if (all_2.length() > 1)
	 		{
	 			// Takes the distance up to the next multiple of ten. For example, 37 gives 40 - 37
	 			// = 3, and a sum of 40 gives 10, which is reduced to 0 below.
	 			CheckCode = (Integer.parseInt(all_2.substring(0, 1)) + 1) * 10 - all;
	 		}
	 		else
	 		{
	 			// Single-digit sum: 7 gives 3, and 0 gives 10, which is reduced to 0 below.
	 			CheckCode = 10 - all;
	 		}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			return -1;
		}

		// Only 10 can reach here with two digits, so on this path the check digit ends in the
		// range 0 to 9.
		if ((CheckCode + "").trim().length() > 1) {CheckCode -= 10;}
		return CheckCode;
	}
	
	/**
	 * 根据内码生成卡号.
	 * @param InnerId 10位内码
	 */
	public static String InnerIdToOuterId(String InnerId)
	{
		String s = InnerId.trim();
		String OuterId = null;

		// Shorter ids are left-padded with zeros, so "12345" becomes "0000012345". Longer ids keep
		// only their last ten characters.
		if (s.length() < 10)
			while (s.length() < 10) s = "0" + s;
		else s = s.substring(s.length() - 10, s.length());

		try
		{
			//计算校验位
			OuterId = (doGetCheckCode(s) + "").trim();
			// Pairs are appended from the end of the inner id back to the start. For example,
			// 0123456789 has check digit 7 (sum 43, 50 - 43) and becomes 78967452301.
			OuterId += s.substring(8, 10);
			OuterId += s.substring(6, 8);
			OuterId += s.substring(4, 6);
			OuterId += s.substring(2, 4);
			OuterId += s.substring(0, 2);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return OuterId;
	}

	/**
	 * 根据卡号拿内码
	 * @param OuterId 卡号
	 */
	public static String OuterIdToInnerId(String OuterId)
	{
		String s = OuterId.trim();
		String InnerId = null;
		// Only an 11-character number is converted: the check digit is dropped and pairs are taken
		// from positions 9, 7, 5, 3 and 1, so 78967452301 gives 0123456789. Any other length is
		// returned trimmed but otherwise unchanged.
		if (s.length() == 11)
		{
			try
			{
				InnerId = s.substring(9, 11);
				InnerId += s.substring(7, 9);
				InnerId += s.substring(5, 7);
				InnerId += s.substring(3, 5);
				InnerId += s.substring(1, 3);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		} else {
		    InnerId = s;
        }
		return InnerId;
	}

	/**
	 * 验证输入卡号是否正确
	 * @param cardid 输入卡号, 11位
	 */
	public static boolean isRightCardId(String cardid)
	{
		boolean bor = false;
		// A null or empty number throws inside the try, and the result stays false.
		try
		{
			if (!cardid.equals("00000000000"))
			{
				//获取内码
				String InnerId = CardIdTransfer.OuterIdToInnerId(cardid);

				//获取校验位
				String CheckCode = (CardIdTransfer.doGetCheckCode(InnerId) + "").trim();
				String FirstN = cardid.substring(0, 1).toString();
				if (FirstN.equals(CheckCode)||FirstN==CheckCode)
				{

				    bor = true;
				}

			}
			else
			{
				bor = false;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return bor;
	}
	
	/**
	 * Prints 51212121212. The digit sum is 5 + 20 = 25, giving check digit 30 - 25 = 5, and
	 * reversing identical pairs changes nothing.
	 */
	public static void main(String[] args) {
		System.out.println(InnerIdToOuterId("1212121212"));
	}
}
