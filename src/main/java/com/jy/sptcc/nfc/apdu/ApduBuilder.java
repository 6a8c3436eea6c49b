package com.jy.sptcc.nfc.apdu;

import android.util.Log;

import com.jy.sptcc.nfc.BtMessageHandler;
import com.jy.sptcc.nfc.codec.ByteUtils;
import com.jy.sptcc.nfc.codec.HexUtils;
import com.jy.sptcc.nfc.transaction.CardReader;

import java.nio.ByteBuffer;

/**
 * Implementation of {@link CardCommands} that sends framed commands through the Bluetooth reader.
 */
public final class ApduBuilder extends ApduData implements CardCommands {
	/**
	 * May be null. wrap then returns FAILURE_DATA without sending anything.
	 */
	private final BtMessageHandler reader; // The hardware reader for APDU commands
	public String defaultCommand = "020004C33900FA03";
	public String cardUid = null; // The card UID

	public ApduBuilder(BtMessageHandler reader) {
		this.reader = reader;
	}

	/**
	 * 将命令封装成读卡器报文（STX、长度、C2B6报文头、命令、LRC、ETX），发送后返回响应数据。
	 * 
	 * @param cmd
	 *            待封装的命令
	 */
	private byte[] wrap(byte[] cmd) {
		// Frame layout: STX 02, two length bytes, C2 B6 plus cmd, LRC, ETX 03. For a 5-byte cmd
		// the packet is 7 bytes and the frame 12.
		byte[] STX = { 0x02 };
		byte[] ETX = { 0x3 };
		byte[] packetHead = { (byte) 0xC2, (byte) 0xB6 };
		byte[] packetData = new byte[packetHead.length + cmd.length];
		System.arraycopy(packetHead, 0, packetData, 0, packetHead.length);
		System.arraycopy(cmd, 0, packetData, packetHead.length, cmd.length);

		// Bytes 2 and 3 of the four-byte length fill the two-byte length field.
		byte[] bLen = ByteUtils.intToBytes(packetData.length);
		byte[] dataLenByte = { bLen[2], bLen[3] };

		byte[] rawRespData = new byte[packetData.length];
		System.arraycopy(packetData, 0, rawRespData, 0, packetData.length);
		// Running XOR over a copy, so the last element is the XOR of all packet bytes. This LRC
		// covers C2 B6 and cmd but not STX or the length. For the header alone, C2 ^ B6 = 74.
		for (int i = 1; i < rawRespData.length; i++) {
			rawRespData[i] ^= rawRespData[i - 1];
		}
		byte[] LRC = { rawRespData[rawRespData.length - 1] };
		byte[] fram = new byte[STX.length + dataLenByte.length + packetData.length + LRC.length + ETX.length];
		System.arraycopy(STX, 0, fram, 0, STX.length);
		System.arraycopy(dataLenByte, 0, fram, STX.length, dataLenByte.length);
		System.arraycopy(packetData, 0, fram, STX.length + dataLenByte.length, packetData.length);
		System.arraycopy(LRC, 0, fram, STX.length + dataLenByte.length + packetData.length, LRC.length);
		int etxOffset = STX.length + dataLenByte.length + packetData.length;
		// ETX goes right after the LRC.
		System.arraycopy(ETX, 0, fram, LRC.length + etxOffset, ETX.length);

		byte[] resp = null;
		try {
			if (reader != null) {
				reader.write(fram);
				byte[] data = reader.read();
				// Reply bytes 1 and 2 give the length, which includes the two bytes at offsets 3
				// and 4. So len - 2 bytes from offset 5 are returned.
				int len = ByteUtils.bytesToIntRange(data, 1, 2);
				resp = new byte[len - 2];
				HexUtils.copyBytes(resp, 0, data, 5, len - 2);
			} else {
				resp = ApduResponse.FAILURE_DATA;
			}
		} catch (Exception e) {
			// Any failure while sending or parsing yields FAILURE_DATA, so callers see status
			// 6F00.
			resp = ApduResponse.FAILURE_DATA;
		}
		return resp;
	}

	/**
	 * Selects a file in the IC chip.
	 * 
	 * @param data
	 *            The byte data for select file command.
	 * @return APDU response.状态值为9000（成功）
	 */
	public ApduResponse selectFile(byte... data) {
		// 将数据防在字节缓冲数组中，长度为数据字节长度+6，第一个字节为（CLA）用来定义报文的结构，2~4字节为（INS），为命令字节，5
		// 字节命令数据包含的数据字节个数
		ByteBuffer buf = ByteBuffer.allocate(data.length + 6);
		// Five header bytes, the data and a trailing Le of 0 make data.length + 6.
		buf.put((byte) 0).put((byte) 0xA4).put((byte) 0).put((byte) 0).put((byte) data.length).put(data)
				.put((byte) 0);
		return new ApduResponse(wrap(buf.array()));
	}

	/***
	 *
	 * 发送原始命令，并从响应中复制4字节卡号
	 * 
	 * @param cmd
	 * @param carduid
	 * @return
	 */

	public boolean readCardId(byte[] cmd, byte[] carduid) {
		// cmd is sent as given, not through wrap, so it must already be a full frame.
		byte[] resp = null;
		boolean fetch = false;
		try {
			if (reader != null) {
				reader.write(cmd);
				resp = reader.read();
			}
			// Zero bytes at offsets 3 and 4 mark a card found. The UID is the 4 bytes at offset 7.
			// Any exception, including no reply, returns false.
			if ((resp[3] == 0) && (resp[4] == 0)) {
				HexUtils.copyBytes(carduid, 0, resp, 7, 4);
				fetch = true;
			}
		} catch (Exception e) {
		}
		return fetch;
	}

	/**
	 * Selects a application in the IC chip.
	 * 
	 * @param data
	 *            The byte data for select file command.
	 * @return APDU response.状态值为9000（成功）
	 */
	public ApduResponse selectApplication(byte... data) {
		// 将数据防在字节缓冲数组中，长度为数据字节长度+6，第一个字节为（CLA）用来定义报文的结构，2~4字节为（INS），为命令字节，5
		// 字节命令数据包含的数据字节个数
		ByteBuffer buf = ByteBuffer.allocate(data.length + 6);
		// Same layout as selectFile but with P1 04 and P2 02.
		buf.put((byte) 0).put((byte) 0xA4).put((byte) 0x04).put((byte) 0x02).put((byte) data.length)
				.put(data).put((byte) 0);
		return new ApduResponse(wrap(buf.array()));
	}

	/**
	 * Gets the balance byte information from the IC chip.
	 * @return APDU response.
	 */
	public ApduResponse getBalance() {
		// Le 04 asks for four bytes.
		return new ApduResponse(wrap(new byte[] { (byte) 0x80, 0x5C, 0x00, 0x02, 0x04 }));
	}

	/**
	 * Reads data bytes in the IC chip.
	 * 
	 * @param sfi
	 *            相对于 当前目录中的一个文件的读二进制命令的短格式文件标识号（SFI.
	 * @return APDU response.
	 */
	public ApduResponse readBinary(int sfi) {
		// P1 sets the high bit and puts sfi in the low five bits, e.g. sfi 21 (0x15) gives P1 95.
		return new ApduResponse(wrap(new byte[] { (byte) 0x00, (byte) 0xB0, (byte) (0x80 | sfi & 0x1F),
				0x00, 0x00 }));
	}

	/**
	 * Reads data bytes in the IC chip.
	 * 
	 * @param sfi
	 *            短文件标示符sfi 5bit
	 * @param index
	 *            记录号
	 * @return APDU response.
	 */
	public ApduResponse readRecord(int sfi, int index) {
		// P2 is sfi shifted left three bits with low bits 100, e.g. sfi 1 and index 2 give P1 02,
		// P2 0C.
		return new ApduResponse(
				wrap(new byte[] { (byte) 0, (byte) 0xB2, (byte) index, (byte) ((sfi << 3) | 4), (byte) 0 }));
	}

	/**
	 * Verifies pin.
	 * 
	 * @return ApDU response.
	 */
	public ApduResponse verifyPin() {
		// Lc 03 followed by a fixed three-byte value.
		return new ApduResponse(wrap(new byte[] { 0x00, 0x20, 0x00, 0x00, 0x03, (byte) 0x88,
				(byte) 0x88, (byte) 0x88 }));
	}

	/**
	 * Gets the data of challenge.
	 * @return APDU response.
	 */
	public ApduResponse getChallenge() {
		// Same command as getRandomNumber, asking for four bytes.
		return new ApduResponse(wrap(new byte[] { 0x00, (byte) 0x84, 0x00, 0x00, 0x04 }));
	}

	/**
	 * 写扇区数据
	 */
	public ApduResponse writeBinary(byte... data) {
		// No trailing Le, so the buffer is five header bytes plus the data.
		ByteBuffer buf = ByteBuffer.allocate(data.length + 5);
		buf.put((byte) 0x04).put((byte) 0xD6).put((byte) 0x95).put((byte) 0x18).put((byte) data.length)
				.put(data);
		return new ApduResponse(wrap(buf.array()));
	}

	/**
	 * Updates binary data on the card. The length byte is always 8.
	 * @param data data to write.
	 * @return APDU response.
	 */
	public ApduResponse updateBinary(byte... data) {
		ByteBuffer buf = ByteBuffer.allocate(data.length + 5);
		buf.put((byte) 0x04).put((byte) 0xD6).put((byte) 0x95).put((byte) 0x18).put((byte) 8).put(data);
		Log.e("updateBinary1", HexUtils.toHex(buf.array()));
		return new ApduResponse(wrap(buf.array()));
	}

	/**
	 * Gets the data of random number.
	 * @return APDU response.
	 */
	public ApduResponse getRandomNumber() {
		return new ApduResponse(wrap(new byte[] { 0x00, (byte) 0x84, 0x00, 0x00, 0x04 }));
	}

	/**
	 * 交易初始化
	 * @param data
	 * @return APDU response.
	 */
	public ApduResponse initTransaction(byte... data) {
		ByteBuffer buf = ByteBuffer.allocate(data.length + 6);
		// Le 10 asks for 16 bytes.
		buf.put((byte) 0x80).put((byte) 0x50).put((byte) 0x00).put((byte) 0x02).put((byte) data.length)
				.put(data).put((byte) 0x10);
		return new ApduResponse(wrap(buf.array()));
	}

	/**
	 * Initialises a credit operation.
	 * @param data
	 * @return APDU response.
	 */
	public ApduResponse initCredit(byte... data) {
		ByteBuffer buf = ByteBuffer.allocate(data.length + 6);
		// P1 01 here, unlike initTransaction's 00, and Le 0F asks for 15 bytes.
		buf.put((byte) 0x80).put((byte) 0x50).put((byte) 0x01).put((byte) 0x02).put((byte) data.length)
				.put(data).put((byte) 0x0F);
		return new ApduResponse(wrap(buf.array()));
	}

	/**
	 * Gets effective status of card.
	 * 
	 * @return Always true.
	 */
	public boolean isReady() {
		return true;
	}

	/**
	 * Does nothing.
	 */
	public void reset() {
	}

	/**
	 * 交易认证
	 * 
	 * @param data
	 * @return APDU response.
	 */
	public ApduResponse debit(byte... data) {
		ByteBuffer buf = ByteBuffer.allocate(data.length + 6);
		// Le 04 asks for four bytes.
		buf.put((byte) 0x80).put((byte) 0x52).put((byte) 0x00).put((byte) 0x00).put((byte) data.length)
				.put(data).put((byte) 0x04);
		return new ApduResponse(wrap(buf.array()));
	}

	/**
	 * 读卡
	 * 
	 * @return APDU response, or null if a step fails.
	 */
	public ApduResponse readCardInfo() {
		// Starts from a fixed 9000 reply so the first check passes. The result is bytes 2 and 3 of
		// file 21 followed by 9000, or null if selection or the read of file 21 fails.
		ApduResponse air = new ApduResponse(new byte[] { 0x00, 0x00, (byte) 0x90, 0x00 });
		if (air.isSuccess()) {
			air = selectApplication(CardReader.apduReadCity);
			if (air.isSuccess()) { // 读取文件21，取其中第3、4字节
				air = readBinary(21);
				byte[] file = air.getBytes();
				if (file.length < 4) {
					return null;
				}
				return new ApduResponse(new byte[] { file[2], file[3], (byte) 0x90, 0x00 });
			}
		}
		return null;
	}

	/**
	 * 内部认证
	 * 
	 * @param data
	 * @return APDU response.
	 */
	public ApduResponse internalAuthenticate(byte... data) {
		ByteBuffer buf = ByteBuffer.allocate(data.length + 6);
		// Le 08 asks for eight bytes.
		buf.put((byte) 0x80).put((byte) 0x5a).put((byte) 0x00).put((byte) 0x02).put((byte) data.length)
				.put(data).put((byte) 0x08);
		return new ApduResponse(wrap(buf.array()));
	}
}
