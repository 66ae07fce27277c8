/*
 * Runs a firmware update of a device over a text command link, as a state machine held in
 * mOpterStateData. mFirstState is the phase (READY, ERASE, WRITE, GO_START), and mSecondState or
 * mWirteDataState is the step inside that phase. Each step writes one command or data line through
 * the ControlDeviceCallBack. resolveReadData parses the reply, moves the step forward on OK or a
 * zero status, and calls opterRestData to send the next step. A Handler task repeats the current
 * step when no reply comes, and progress and the final result are reported through sendUpdateInfo.
 */
package com.pelsanix.bluetoothlib.bluetooth;

import android.os.Handler;

import com.pelsanix.bluetoothlib.util.BodyTonerCmdFormater;
import com.pelsanix.bluetoothlib.util.KLog;

public class IspUpdate
{

	private static final String TAG = "IspUpdate";

	/**
	 * Values of mFirstState, also passed to sendUpdateInfo. GO_START (4) sits between WRITE (3)
	 * and FINAL (5), and sendCurProgress2UI depends on this order because it treats any value
	 * below WRITE as the ready phase.
	 */
	public static final byte ISP_STATE_NONE = 0x0;
	public static final byte ISP_STATE_READY = 0x1;
	public static final byte ISP_STATE_ERASE = 0x2;
	public static final byte ISP_STATE_WRITE = 0x3;
	public static final byte ISP_STATE_FINAL = 0x5;
	public static final byte ISP_STATE_GO_START=0x4;
	public static final byte ISP_STATE_SUCCESS=0x6;
	public static final byte ISP_STATE_REST=0x7;
	public static final byte ISP_STATE_REPLY_ZERO=0x8;
	public static final byte ISP_STATE_NOT_SEND_FILE_BEGIN=0x9;
	public static final byte ISP_STATE_NOT_SEND_FILE_ING=0xA;
	public static final byte ISP_STATE_NOT_SEND_FILE_END=0xB;

	/**
	 * Sent to the device as "A 1" or "A 0". When true, opterUpdateWriteRamData sends one uuencoded
	 * line per call and waits for a reply before the next. When false, it sends a whole group of
	 * lines in a single call.
	 */
	private boolean isAnswer = false;

	/*-------------------------------- from ram update begin----------------------------*/
	/**
	 * 升级Test步骤
	 */
	private static final byte ISP_STATE_READY_ASK = 0x1;
	/**
	 * Steps inside READY. Each odd value means its command was sent; the next even value is
	 * reached when resolveReadData adds one to mSecondState on an OK or 0 reply, so each pair must
	 * stay adjacent.
	 */
	private static final byte ISP_STATE_READY_ASK_OK = 0x2;
	private static final byte ISP_STATE_READY_SYNCHRONIZED = 0x3;
	private static final byte ISP_STATE_READY_SYNCHRONIZED_OK= 0x4;
	private static final byte ISP_STATE_READY_SET_MHZ = 0x5;
	private static final byte ISP_STATE_READY_SET_MHZ_OK = 0x6;
	private static final byte ISP_STATE_READY_ANSWER = 0x7;
	private static final byte ISP_STATE_READY_ANSWER_OK = 0x8;
	private static final byte ISP_STATE_READY_UNLOCK = 0x9;
	private static final byte ISP_STATE_READY_UNLOCK_OK = 0xa;
	/**
	 * Set when the device answers with "?". The next step repeats the "?" prompt until a
	 * "Synchronized" line arrives, which moves the step to ASK_OK.
	 */
	private static final byte ISP_STATE_READY_FOR_ASK = 0xb;

	/**
	 * Steps inside ERASE, following the same odd-sent, even-acknowledged pattern: prepare the
	 * sectors, then erase them.
	 */
	private static final byte ISP_STATE_ERASE_PREPARE=0x1;
	private static final byte ISP_STATE_ERASE_PREPARE_OK=0x2;
	private static final byte ISP_STATE_ERASE_OPTER=0x3;
	private static final byte ISP_STATE_ERASE_OPTER_OK=0x4;

	/**
	 * Steps inside WRITE, also reused by GO_START. The order W command, data, prepare, copy to
	 * flash is the order opterUpdateWrite walks, and each OK value is one above its command so
	 * that a success reply can simply increment it.
	 */
	private static final byte ISP_STATE_WRITE_TO_RAM_CMD=0x1;
	private static final byte ISP_STATE_WRITE_TO_RAM_CMD_OK=0x2;
	private static final byte ISP_STATE_WRITE_TO_RAM_DATA=0x3;
	private static final byte ISP_STATE_WRITE_TO_RAM_DATA_OK=0x4;
	private static final byte ISP_STATE_WRITE_PREPARE=0x5;
	private static final byte ISP_STATE_WRITE_PREPARE_OK=0x6;
	private static final byte ISP_STATE_WRITE_RAM_TO_FLASH=0x7;
	private static final byte ISP_STATE_WRITE_RAM_TO_FLASH_OK=0x8;
	private static final byte ISP_STATE_WRITE_GO_START_CMD=0x9;
	private static final byte ISP_STATE_WRITE_GO_START_CMD_OK=0xa;


	/**
	 * True on the path started without ISP mode (beginUpdate(false) or startSendCmd2GoStart).
	 * After the erase it skips writing and goes to GO_START, and when G succeeds restUpdate runs
	 * on a new thread to start again from READY.
	 */
	private boolean isRest=false;
	/**
	 * Highest write percentage reported so far; sendCurProgress2UI reports only values above it.
	 */
	private short mUpdateProgress=0;

	/*-------------------------------- from ram update end----------------------------*/

	/*-------------------------------- from flash update begin----------------------------*/
	/**
	 * 升级Test步骤
	 */
	private static final byte ISP_STATE_WRITE_TO_RAM_DATA_63BYTE=0x1;
	/**
	 * Values of mWirteDataState while one RAM block is streamed. 63BYTE means a line was sent,
	 * OVER means it was acknowledged, CHECKSUM means the group sum was sent, and the reply to the
	 * sum turns CHECKSUM into CHECKSUM_OK (OK increments 3 to 4) or into CHECKSUM_ERROR (RESEND).
	 */
	private static final byte ISP_STATE_WRITE_TO_RAM_DATA_63BYTE_OVER=0x2;
	private static final byte ISP_STATE_WRITE_TO_RAM_DATA_CHECKSUM=0x3;
	private static final byte ISP_STATE_WRITE_TO_RAM_DATA_CHECKSUM_OK=0x4;
	private static final byte ISP_STATE_WRITE_TO_RAM_DATA_CHECKSUM_ERROR=0x5;
	private static final byte ISP_STATE_WRITE_TO_RAM_DATA_OVER=0x6;


	/**
	 * RAM buffer address, used as the target of every W command in WRITE and as the source of
	 * every C copy to flash.
	 */
	private final int RAM_START_ADDR=0x10001000;
	private final int RAM_MAX_LEN=1024;
	private final int FLASH_START_ADDR=0;

	/**
	 * One uuencoded line carries at most 42 source bytes: 14 groups of 3 become 56 characters,
	 * plus a length character and CR LF, giving the 59-byte line. A group has up to 20 lines, so
	 * 840 source bytes go between two checksums.
	 */
	private final byte UUCODE_MAX_CHAR=42;
	private final byte UUCODE_MAX_SEND_COUNT=20;
	private final byte UUCODE_PACK_LEN=59;

	/*-------------------------------- from flash update end----------------------------*/

	/*-------------------------------- send GO START CMD----------------------------------------*/

	private final int GO_START_ADDR=0x7C00;

	/**
	 * Sent as the data line of the W command in GO_START, followed by GO_START_CMD_CHECK as its
	 * checksum line. GO_START_CMD_LEN is the byte count given in that W command and in the C copy.
	 */
	private final String GO_START_CMD="0`4@\"20%@_N<,[0#@!`#Z!0``\r\n";
	private final String GO_START_CMD_CHECK="1462\r\n";
	private final byte GO_START_CMD_LEN=(byte)16;
	/**
	 * RAM address used by the W command that GO_START sends.
	 */
	private final int GO_START_ARM_ADDR=0x10000000;

	/**
	 * Counts numeric error replies in resolveReadData. The update ends after 5 of them in the
	 * READY ask step, or 15 in the later phases; beginUpdate and restUpdate set it back to zero.
	 */
	private byte mAskCount=0;
	private byte mAskCountQ=0;

	/*-------------------------------- send GO START CMD----------------------------------------*/

	private class OpterStateData{
		/**
		 * Phase, step and data-streaming step. They are volatile because the Handler retry task,
		 * the thread that runs restUpdate and the caller of resolveReadData all read and change
		 * them.
		 */
		volatile byte mFirstState;
		volatile byte mSecondState;
		volatile byte mWirteDataState;

		/**
		 * mPiecesData is the current firmware block, mGroupData the uuencoded lines of the current
		 * group, and mGroupCheckSum the decimal byte sum of that group followed by CR LF.
		 */
		byte[] mPiecesData;
		byte[][] mGroupData;
		String mGroupCheckSum;

		/**
		 * Indices of the piece (which also selects its 1 KB flash slot), of the group within the
		 * piece, and of the line within the group.
		 */
		int mSendPiecesIdx;
		int mSendGroupIdx;
		int mSendLineIdx;

		/**
		 * Sets the piece index to the piece count, one past the last index, so progress starts at
		 * zero before any block is loaded, and rewinds the group and line indices.
		 */
		void initOpterData(int maxPieces,int maxPiecesSize){
			mSendPiecesIdx=maxPieces;
			mSendGroupIdx=0;
			mSendLineIdx=0;
		}
		// writes the two's complement of the sum of the first seven words into the eighth word
		private void checkData(byte[] data){
			int value=0,i=0;
			for(i=0;i<7*4;i+=4){
				value+=byteArrayToIntH(data,i);
			}

			// Words are read little-endian by byteArrayToIntH. The eighth word becomes the negated
			// sum, so all eight words add up to zero. If the first seven sum to 0x100, the eighth
			// is 0xFFFFFF00, stored as 00 FF FF FF.
			byte[] _check = intToByteArrayH((~value)+1);
			printForTest(_check);
			for(i=0;i<4;i++){
				data[28+i]=_check[i];
			}

		}
		/**
		 * Accepts a block only when data is non-null and piecesIdx is at most 28. It resets the
		 * group index so streaming starts at group 0. For piece 0 it first rewrites bytes 28 to 31
		 * through checkData. On a rejected block it changes no state and returns false.
		 */
		private boolean initPiecesData(byte[] data,int piecesIdx) {
			if(data!=null&& piecesIdx<=28){
				mPiecesData=data;
				mSendPiecesIdx=piecesIdx;
				mSendGroupIdx=0;


				if(piecesIdx==0){
					PrintfLn("******************************************************");
					checkData(data);
					PrintfLn("******************************************************");
				}

				return true;
			}
			return false;
		}

		/**
		 * Cuts group groupIdx out of mPiecesData, 840 bytes per group, then uuencodes it and
		 * builds its checksum text. It returns false once the group's start offset reaches the end
		 * of the block, which opterUpdateWriteRamData takes to mean the block is done. For a
		 * 1024-byte block, group 0 holds 840 bytes, group 1 the last 184, and group 2 would start
		 * at 1680 and fails.
		 */
		boolean initGroupData(int groupIdx) {
			mSendGroupIdx=groupIdx;
			mSendLineIdx=0;
			mGroupCheckSum=null;

			int _len = groupIdx*(UUCODE_MAX_CHAR*UUCODE_MAX_SEND_COUNT);
			if(_len<mPiecesData.length) {
				int len =Math.min((UUCODE_MAX_CHAR*UUCODE_MAX_SEND_COUNT), mPiecesData.length-_len);
				byte[] _data = new byte[len];
				System.arraycopy(mPiecesData, _len, _data, 0, len);
				mGroupData = getGroupData(_data,len);
				mGroupCheckSum = (sumCheck(_data)+"\r\n");
				return true;
			}
			return false;
		}
		/**
		 * Records the index and returns null past the last line, which callers treat as the cue to
		 * send the group checksum.
		 */
		byte[] getLineData(int lineIdx) {
			mSendLineIdx = lineIdx;
			return lineIdx<mGroupData.length?mGroupData[lineIdx]:null;
		}

		/**
		 * Bytes of the decimal sum plus CR LF, or null when no group has been built since the last
		 * reset.
		 */
		byte[] getGroupSumCheck() {
			return mGroupCheckSum!=null?mGroupCheckSum.getBytes():null;
		}

		/**
		 * Sector number given to the P command, at four 1 KB pieces per sector: piece 9 gives 9/4
		 * = 2.
		 */
		int getCurOpterFlshIdx() {
			return (mSendPiecesIdx)/4;
		}
		/**
		 * Flash address for the C command, 1024 bytes per piece: piece 3 gives 3072.
		 */
		int getCurFlashAddr() {
			return mSendPiecesIdx*1024+FLASH_START_ADDR;
		}
		/**
		 * Block length for the C command; sendCmd2CopyRam2Flase rounds it up to a size the command
		 * accepts.
		 */
		int getCurFlashCopyLen() {
			return mPiecesData!=null?mPiecesData.length:0;
		}

		// uuencodes the data into lines of at most UUCODE_MAX_CHAR source bytes
		public byte[][] getGroupData(byte[] data,int len) {
			if(data==null)
				return null;
			len=Math.min(data.length,len);

			// Line count rounds up. The 184-byte last group gives 184/42 = 4 full lines plus 16
			// bytes, so 5 lines.
			int _arrCount=len/UUCODE_MAX_CHAR;
			if(len%UUCODE_MAX_CHAR>0)
				_arrCount++;

			byte[][] writeData = new byte[_arrCount][UUCODE_PACK_LEN];
			int nbytes=len;
			int pos;
			byte ch1,ch2,ch3;
			int count=0;
			int i, n;
			while (nbytes > 0) {
				n = Math.min((int)UUCODE_MAX_CHAR, nbytes);
				nbytes -= n;

				pos=0;
				// A short last line is sized exactly. For 16 bytes, 16/3 is 5 remainder 1, so 6
				// groups make 6*4+3 = 27 bytes.
				if(n<UUCODE_MAX_CHAR){
					int _l = n/3;
					if(n%3!=0)
						_l++;
					writeData[count] = new byte[(_l*4+3)];
					PrintfLn(" n:"+n+" _l:"+_l+"="+(_l*4)+"3");
				}
				// The first character encodes how many source bytes the line carries.
				writeData[count][pos++] = ENCODE_BYTE((byte) n);
				// Line count starts at offset count*42 in data. Reads past the end of data are
				// taken as zero, so a line whose length is not a multiple of 3 ends with zero
				// padding.
				for (i = count*UUCODE_MAX_CHAR; i < count*UUCODE_MAX_CHAR+n; i += 3) {
					ch1 = data[i];
					if ((i + 1) < data.length) {
						ch2 = data[i + 1];
					} else {
						ch2 = 0x00;
					}
					if ((i + 2) < data.length) {
						ch3 = data[i + 2];
					} else {
						ch3 = 0x00;
					}
					// Splits three bytes into four 6-bit values, each made printable by
					// ENCODE_BYTE.
					writeData[count][pos++] = ENCODE_BYTE((byte) ((ch1 & 0xfc) >> 2));
					writeData[count][pos++] = ENCODE_BYTE((byte) (((ch1 & 0x03) << 4) + ((ch2 & 0xf0) >> 4)));
					writeData[count][pos++] = ENCODE_BYTE((byte) (((ch2 & 0x0f) << 2) + ((ch3 & 0xc0) >> 6)));
					writeData[count][pos++] = ENCODE_BYTE((byte) (ch3 & 0x3f));
				}
				// Every line, full or short, ends with CR LF.
				writeData[count][pos++] = '\r';
				writeData[count][pos++] = '\n';
				count++;
			}
			return writeData;
		}

	}

	/**
	 * The single state object shared by every send, reply and retry path.
	 */
	private OpterStateData mOpterStateData=new OpterStateData();
	/**
	 * Firmware piece now being written. It counts down from the last piece to 0, and -1 means
	 * every piece has been copied; the retry task checks this to decide between success and
	 * failure.
	 */
	private int mOpterPiecesIdx=0;
	private String mFileName;

	/**
	 * A null fileName makes beginUpdate use its built-in default name.
	 */
	public IspUpdate(String fileName){
		mFileName=fileName;
	}

	private EnumIspCmd mLastIspCmd = null;



	/**
	 * 对应Isp升级的命令列表
	 */
	private static final String[] StrIspCmd={
			">isp",
			"?",
			"Synchronized",
			"U 23130",
			"E",
			"W",
			"P",
			"C",
			"A",
			"G",
			"ESC" };

	/**
	 * 根据命令值，获取对应的命令
	 */
	public enum EnumIspCmd{
		/**
		 * Command strings are looked up with ordinal(), so these constants must stay in the same
		 * order as the entries of StrIspCmd.
		 */
		ISP_CMD_UPDATE_MODE,		// 0
		ISP_CMD_BEGIN_UPDATE_MODEL,	// 1
		ISP_CMD_SYNCHRONIZED,		// 2
		ISP_CMD_UNLOCK,				// 3
		ISP_CMD_ERASE_SECTOR,		// 4
		ISP_CMD_WRITE_RAM,			// 5
		ISP_CMD_PREPARE_SECTOR,		// 6
		ISP_CMD_COPY_RAM2FLASH,		// 7
		ISP_CMD_ANSWER,				// 8
		ISP_CMD_GO_START,			// 9
		ISP_CMD_ESC,				// 10
	}
	/**
	 * ISP_CMD_END is appended to each command sent through sendCmd2Device. ISP_CMD_END_EXT is also
	 * accepted after a "?" reply.
	 */
	private static final String ISP_CMD_END = "\r\n";
	private static final String ISP_CMD_END_EXT = "\n\n";
	/**
	 * Text looked for in long replies while the phase is NONE or READY; finding it ends the
	 * update.
	 */
	public static final String CMD_SEND_ERROR_CHARGING="isp mode need charging be connected";
    /**
     * Numeric status codes the device replies with. resolveReadData treats 0 as success,
     * CMD_LOCKED during the erase as a cue to unlock again, and the others as errors counted in
     * mAskCount.
     */
    public static final byte CMD_SUCCESS=0x0 ;
    public static final byte CMD_NULL=-1;
	public static final byte INVALID_COMMAND=0x1 ;// Invalid command
	public static final byte SRC_ADDR_ERROR=0x2;// Source address is not on word boundary
	public static final byte DST_ADDR_ERROR=0x3;// Destination address is not on a word boundary
	public static final byte SRC_ADDR_NOT_MAPPED=0x4;// Source address is not mapped in the memory map
	public static final byte DST_ADDR_NOT_MAPPED=0x5;// Destination address is not mapped in the memory map
	public static final byte COUNT_ERROR=0x6;// Byte count is not multiple of 4 or is not a permitted value
	public static final byte INVALID_SECTOR=0x7;// Sector number is invalid or end sector number is greater than start sector number
	public static final byte SECTOR_NOT_BLANK=0x8 ;//Sector is not blank
	public static final byte SECTOR_NOT_PREPARED_FOR_WRITE_OPERATION=0x9;// sector to prepare sector for write operation was not executed
	public static final byte COMPARE_ERROR=0xA ;// Source and destination data not equal
	public static final byte BUSY=0xB ;// flash programming hardware interface is busy
	public static final byte PARAM_ERROR=0xC ;// Insufficient number of parameters or invalid parameter
	public static final byte ADDR_ERROR=0xD ;// Address is not on word boundary
	public static final byte ADDR_NOT_MAPPED=0xE ;//Address is not mapped in the memory map
	public static final byte CMD_LOCKED=0xF ; // Command is locked
	public static final byte INVALID_CODE=0x10 ;// Unlock code is invalid
	public static final byte INVALID_BAUD_RATE=0x11 ;// Invalid baud rate setting
	public static final byte INVALID_STOP_BIT=0x12 ;// Invalid stop bit setting
	public static final byte CODE_READ_PROTECTION_ENABLED=0x13 ;// Code read protection enabled

	private static final String ISP_REPLY_OK="OK";
	private static final String ISP_REPLY_RESEND="RESEND";

	// write data to device method
	private ControlDeviceCallBack mWriteDataCallBack = null;
	/**
	 * Every byte sent and every progress report goes through this callback. Until it is set, every
	 * send returns false and nothing is reported.
	 */
	public void setWriteData2Device_CallBack(ControlDeviceCallBack callBack) {
		mWriteDataCallBack = callBack;
	}

	public boolean opterReadDataFromDevice(byte[] data){
		return false;
	}

	/**
	 * True in every phase except FINAL and SUCCESS, including NONE before the first start and REST
	 * while restUpdate runs.
	 */
	public boolean getIsUpdateIng() {
		return mOpterStateData.mFirstState!=ISP_STATE_FINAL&&mOpterStateData.mFirstState!=ISP_STATE_SUCCESS;
	}

	/**
	 * Sends the command for the current READY step. A sent step resends its own command, an OK
	 * step moves to the next command and sends it, and UNLOCK_OK hands over to the erase phase.
	 * The result is the write result, or false for a step it does not know.
	 */
	private boolean opterUpdateReady(OpterStateData opterState) {
		switch(opterState.mFirstState){
			case ISP_STATE_READY:
				switch(opterState.mSecondState){
					// Step 0 is treated like the ask step, so a state reset to zero starts with
					// "?".
					case 0:
					case ISP_STATE_READY_ASK:
						opterState.mSecondState=ISP_STATE_READY_ASK;
						return sendCmd2BeginUpdate();
					case ISP_STATE_READY_FOR_ASK:
						return sendCmd2BeginUpdate();
					case ISP_STATE_READY_ASK_OK:
						opterState.mSecondState=ISP_STATE_READY_SYNCHRONIZED;
						// Blocks the calling thread for one second between the acknowledged prompt
						// and "Synchronized".
						try {
							PrintfLn("*****ISP_STATE_READY_ASK_OK sleep ************8  ");
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						return sendCmd2Synchronized();
					case ISP_STATE_READY_SYNCHRONIZED:
						return sendCmd2Synchronized();
					case ISP_STATE_READY_SYNCHRONIZED_OK:
						opterState.mSecondState=ISP_STATE_READY_SET_MHZ;
						return sendCmd2CpuMHz();
					case ISP_STATE_READY_SET_MHZ:
						return sendCmd2CpuMHz();
					case ISP_STATE_READY_SET_MHZ_OK:
						opterState.mSecondState=ISP_STATE_READY_ANSWER;
						return sendCmd2Answer(isAnswer);
					case ISP_STATE_READY_ANSWER:
						return sendCmd2Answer(isAnswer);
					case ISP_STATE_READY_ANSWER_OK:
						opterState.mSecondState=ISP_STATE_READY_UNLOCK;
						return sendCmd2UnLock();
					case ISP_STATE_READY_UNLOCK:
						return sendCmd2UnLock();
					// Unlock done: the erase phase starts right away by preparing sectors.
					case ISP_STATE_READY_UNLOCK_OK:
						opterState.mFirstState=ISP_STATE_ERASE;
						opterState.mSecondState=ISP_STATE_ERASE_PREPARE;
						return opterUpdateErase(opterState);
				}
			break;
		}
		return false;
	}

	/**
	 * Prepares sectors 0 to 7, then erases them; P must succeed before E is sent for the same
	 * range. After the erase, isRest chooses GO_START over writing the firmware.
	 */
	private boolean opterUpdateErase(OpterStateData opterState) {
		boolean _return=false;
		switch(opterState.mFirstState){
			case ISP_STATE_ERASE:
				switch(opterState.mSecondState){
					case 0:
					case ISP_STATE_ERASE_PREPARE:
						return sendCmd2PrepareSector(0,7);
					case ISP_STATE_ERASE_PREPARE_OK:
						opterState.mSecondState=ISP_STATE_ERASE_OPTER;
						return sendCmd2EraseSector(0,7);
					case ISP_STATE_ERASE_OPTER:
						return sendCmd2EraseSector(0,7);
					// With isRest the firmware blocks are not written; the path goes straight to
					// GO_START.
					case ISP_STATE_ERASE_OPTER_OK:
						_return = true;
						if(isRest) {
							opterState.mFirstState = ISP_STATE_GO_START;
							opterState.mSecondState = 0;
							opterGoStart(mOpterStateData);
						}else{
							opterState.mFirstState = ISP_STATE_WRITE;
							opterState.mSecondState = ISP_STATE_WRITE_TO_RAM_CMD;
							return opterUpdateWrite(opterState);
						}
						break;
				}
				break;
		}
		return _return;
	}

	/**
	 * Runs the cycle for each block: W command, data lines and checksums, P for the block's
	 * sector, C from RAM to flash. It then moves to the next lower piece, and after piece 0 goes
	 * to GO_START.
	 */
	private boolean opterUpdateWrite(OpterStateData opterState) {
		boolean _return=false;
		PrintfLn(" opterUpdateWrite mFirstState:"+mOpterStateData.mFirstState+" mSecondState:"+mOpterStateData.mSecondState+" mWirteDataState:"+mOpterStateData.mWirteDataState);
		switch(opterState.mFirstState){
			case ISP_STATE_WRITE:
				switch(opterState.mSecondState){
					case ISP_STATE_WRITE_TO_RAM_CMD_OK:
						opterState.mSecondState=ISP_STATE_WRITE_TO_RAM_DATA;
						opterState.mWirteDataState=0;
						return opterUpdateWriteRamData(opterState);

					// All groups acknowledged: the block's sector is prepared before the copy.
					case ISP_STATE_WRITE_TO_RAM_DATA_OK:
						opterState.mSecondState=ISP_STATE_WRITE_PREPARE;
						return sendCmd2PrepareSector(opterState.getCurOpterFlshIdx(),opterState.getCurOpterFlshIdx());
					case ISP_STATE_WRITE_PREPARE:
						return sendCmd2PrepareSector(opterState.getCurOpterFlshIdx(),opterState.getCurOpterFlshIdx());
					case ISP_STATE_WRITE_PREPARE_OK:
						opterState.mSecondState=ISP_STATE_WRITE_RAM_TO_FLASH;
						return sendCmd2CopyRam2Flase(opterState.getCurFlashAddr(),RAM_START_ADDR,opterState.getCurFlashCopyLen());
					case ISP_STATE_WRITE_RAM_TO_FLASH:
						return sendCmd2CopyRam2Flase(opterState.getCurFlashAddr(),RAM_START_ADDR,opterState.getCurFlashCopyLen());
					case ISP_STATE_WRITE_RAM_TO_FLASH_OK:
						opterState.mSecondState=ISP_STATE_WRITE_TO_RAM_CMD;
						// Pieces are written from the last to the first, so piece 0 is copied to
						// flash last.
						mOpterPiecesIdx--;
						return opterUpdateWrite(opterState);
					// Loads piece mOpterPiecesIdx from FWDataSource and sends a W for its full
					// length. When the index drops below zero, GO_START starts.
					case ISP_STATE_WRITE_TO_RAM_CMD:
						PrintfLn(" opterUpdateWrite mOpterPiecesIdx:"+mOpterPiecesIdx);
						if(mOpterPiecesIdx>=0){
							PrintfLn(" opterUpdateWrite mOpterPiecesIdx:"+mOpterPiecesIdx+" MAX_BLOCK_UPGRADE:"+FWDataSource.MAX_BLOCK_UPGRADE);
							byte[] data = new byte[FWDataSource.MAX_BLOCK_UPGRADE];
							int len=FWDataSource.getInstance().getFWDataPart(mOpterPiecesIdx,data,0,FWDataSource.MAX_BLOCK_UPGRADE);
							PrintfLn(" opterUpdateWrite data:"+data+" len:"+len);
							// A short last block is padded with 0xFF up to MAX_BLOCK_UPGRADE, so
							// the W length, the uuencoded data and the C length all cover a whole
							// block.
							if(len<FWDataSource.MAX_BLOCK_UPGRADE){
								for(int i=len;i<FWDataSource.MAX_BLOCK_UPGRADE;i++)
									data[i]=(byte)0xff;
							}
							// When initPiecesData rejects the block, no W command is sent and the
							// update ends.
							if(opterState.initPiecesData(data,mOpterPiecesIdx))
								return sendCmd2WriteRam(RAM_START_ADDR,data.length);
							opterState.mFirstState=ISP_STATE_FINAL;
							if(mWriteDataCallBack!=null)
								mWriteDataCallBack.sendUpdateInfo(ISP_STATE_FINAL, 0, "block data error!");
							return false;
						}else{
							opterState.mFirstState=ISP_STATE_GO_START;
							opterState.mSecondState=0;
							opterGoStart(mOpterStateData);
							return true;
						}
					case ISP_STATE_WRITE_TO_RAM_DATA:
						return opterUpdateWriteRamData(opterState);
				}
				break;
		}
		return _return;
	}

	/**
	 * Walks the GO_START steps. Step 0 sends U. Later steps send a W at GO_START_ARM_ADDR followed
	 * by the GO_START_CMD line and its checksum, and then G. The last step reports 100 %, or with
	 * isRest starts restUpdate.
	 */
	private boolean opterGoStart(OpterStateData opterState) {
		boolean _return=false;
		PrintfLn(" opterGoStart mFirstState:"+mOpterStateData.mFirstState+" mSecondState:"+mOpterStateData.mSecondState+" mWirteDataState:"+mOpterStateData.mWirteDataState);
		switch(opterState.mFirstState){
			case ISP_STATE_GO_START:
				switch(opterState.mSecondState){
					case 0:
						// Step 0 unlocks first; the success reply moves mSecondState to 1, the W
						// step.
						return sendCmd2UnLock();
					case ISP_STATE_WRITE_TO_RAM_CMD:
						PrintfLn(" opterGoStart ISP_STATE_WRITE_TO_RAM_CMD...");
						sendCmd2WriteRam(GO_START_ARM_ADDR,GO_START_CMD_LEN);
					case ISP_STATE_WRITE_TO_RAM_CMD_OK:
						opterState.mSecondState=ISP_STATE_WRITE_TO_RAM_DATA_CHECKSUM;
						opterState.mWirteDataState=0;
						return opterGoStart(opterState);
					case ISP_STATE_WRITE_TO_RAM_DATA_CHECKSUM:
						// The data line and its checksum line are written back to back within one
						// step.
						_return = sendData2Device(GO_START_CMD.getBytes());
						_return = sendData2Device(GO_START_CMD_CHECK.getBytes());
						break;
					case ISP_STATE_WRITE_TO_RAM_DATA_OK:
						opterState.mSecondState=ISP_STATE_WRITE_GO_START_CMD;
						sendCmd2GoStart();
						_return = true;
						break;
					case ISP_STATE_WRITE_PREPARE:
						return sendCmd2PrepareSector(7,7);
					case ISP_STATE_WRITE_PREPARE_OK:
						opterState.mSecondState=ISP_STATE_WRITE_RAM_TO_FLASH;
						return sendCmd2CopyRam2Flase(GO_START_ADDR,RAM_START_ADDR,GO_START_CMD_LEN);
					case ISP_STATE_WRITE_RAM_TO_FLASH:
						return sendCmd2CopyRam2Flase(GO_START_ADDR,RAM_START_ADDR,GO_START_CMD_LEN);
					case ISP_STATE_WRITE_RAM_TO_FLASH_OK:
						opterState.mSecondState=ISP_STATE_WRITE_GO_START_CMD;
						sendCmd2GoStart();
						_return = true;
						if(mWriteDataCallBack != null) mWriteDataCallBack.sendUpdateInfo(opterState.mFirstState, (short)100, null);
						break;
					case ISP_STATE_WRITE_GO_START_CMD:
						return sendCmd2GoStart();
					case ISP_STATE_WRITE_GO_START_CMD_OK:
						// The phase is set to REST before the thread starts, so opterRestData does
						// nothing for it and getIsUpdateIng stays true until restUpdate sets
						// READY.
						if(isRest){
							isRest=false;
							opterState.mFirstState=ISP_STATE_REST;
							// restUpdate sleeps and polls, so it runs on its own thread and leaves
							// the caller free.
							new Thread(){
								@Override
								public void run() {
									restUpdate();
								}
							}.start();
						}else {
							opterState.mFirstState = ISP_STATE_SUCCESS;
							if (mWriteDataCallBack != null)
								mWriteDataCallBack.sendUpdateInfo(opterState.mFirstState, (short) 100, null);
						}
						_return = true;
				}
				break;

		}
		return _return;
	}

	/**
	 * Streams the current block one group at a time: build the group, send its lines, send its
	 * decimal sum, then on CHECKSUM_OK move to the next group. When no group is left it reports
	 * WRITE_TO_RAM_DATA_OK back to opterUpdateWrite.
	 */
	private boolean opterUpdateWriteRamData(OpterStateData opterState) {
		boolean _return=false;
		PrintfLn(" opterUpdateWriteRamData mFirstState:"+mOpterStateData.mFirstState+" mSecondState:"+mOpterStateData.mSecondState+" mWirteDataState:"+mOpterStateData.mWirteDataState);
		switch(opterState.mWirteDataState){
			// Case 0 builds the group at mSendGroupIdx, then falls through to send its first line.
			case 0:
				PrintfLn(" opterUpdateWriteRamData mSendGroupIdx:"+opterState.mSendGroupIdx);
				if( !opterState.initGroupData(opterState.mSendGroupIdx)){
					opterState.mWirteDataState=ISP_STATE_WRITE_TO_RAM_DATA_OVER;
					opterState.mSecondState=ISP_STATE_WRITE_TO_RAM_DATA_OK;
					_return = opterUpdateWrite(opterState);
					break;
				}
				opterState.mSendLineIdx=0;
				opterState.mWirteDataState=ISP_STATE_WRITE_TO_RAM_DATA_63BYTE;
			case ISP_STATE_WRITE_TO_RAM_DATA_63BYTE:
				// In isAnswer mode only one line is sent here; resolveReadData marks it OVER on
				// any reply, and the OVER case then sends the next line.
				if(isAnswer) {
					PrintfLn(" opterUpdateWriteRamData ISP_STATE_WRITE_TO_RAM_DATA_63BYTE mSendGroupIdx:" + opterState.mSendGroupIdx + " mSendLineIdx:" + opterState.mSendLineIdx+ " mSendPiecesIdx:" + opterState.mSendPiecesIdx);
					byte[] _lineData = opterState.getLineData(opterState.mSendLineIdx);
					if (_lineData != null) {
						return sendData2Device(_lineData);
					} else {
						opterState.mWirteDataState = ISP_STATE_WRITE_TO_RAM_DATA_CHECKSUM;
						opterState.mSendLineIdx = 0;
						return opterUpdateWriteRamData(opterState);
					}
				}else{
					PrintfLn(" opterUpdateWriteRamData not isAnswer ISP_STATE_WRITE_TO_RAM_DATA_63BYTE mSendGroupIdx:" + opterState.mSendGroupIdx + " mSendPiecesIdx:" + opterState.mSendPiecesIdx);
					byte[] _lineData;
					// The loop runs to UUCODE_MAX_SEND_COUNT inclusive. After at most 20 lines,
					// the index past the end returns null and hands over to the checksum step.
					for(int i=0; i<=UUCODE_MAX_SEND_COUNT; i++){

						_lineData = opterState.getLineData(i);
						if (_lineData != null) {
							sendData2Device(_lineData);
							sendCurProgress2UI();
						} else {
							opterState.mWirteDataState = ISP_STATE_WRITE_TO_RAM_DATA_CHECKSUM;
							opterState.mSendLineIdx = 0;
							return opterUpdateWriteRamData(opterState);
						}
					}
				}
			// A line was acknowledged: move to the next line and send it.
			case ISP_STATE_WRITE_TO_RAM_DATA_63BYTE_OVER:
				opterState.mSendLineIdx++;
				opterState.mWirteDataState=ISP_STATE_WRITE_TO_RAM_DATA_63BYTE;
				_return=opterUpdateWriteRamData(opterState);
				break;
			// Sends the group's decimal sum. OK turns the step into CHECKSUM_OK and RESEND into
			// CHECKSUM_ERROR.
			case ISP_STATE_WRITE_TO_RAM_DATA_CHECKSUM:
				byte[] _data = opterState.getGroupSumCheck();
				PrintfLn(" opterUpdateWriteRamData _data:"+_data+" mGroupCheckSum:"+opterState.mGroupCheckSum);
				if(_data!=null) {
					return sendData2Device(_data);
				}
				break;
			// Checksum accepted: build and send the next group.
			case ISP_STATE_WRITE_TO_RAM_DATA_CHECKSUM_OK:
				opterState.mWirteDataState=0;
				opterState.mSendGroupIdx++;
				return opterUpdateWriteRamData(opterState);

			case ISP_STATE_WRITE_TO_RAM_DATA_CHECKSUM_ERROR:
				opterState.mWirteDataState=ISP_STATE_WRITE_TO_RAM_DATA_63BYTE;
				_return=opterUpdateWriteRamData(opterState);
				break;
		}
		return _return;
	}

	/**
	 * Reports progress, then runs the current phase's step. A true result makes callers re-arm the
	 * retry task. NONE, FINAL, SUCCESS and REST fall to default and return false, which ends the
	 * retry cycle.
	 */
	private boolean opterRestData() {
		boolean _return=false;
		PrintfLn(" opterRestData mFirstState:"+mOpterStateData.mFirstState+" mSecondState:"+mOpterStateData.mSecondState+" mWirteDataState:"+mOpterStateData.mWirteDataState);
		switch(mOpterStateData.mFirstState){
			case ISP_STATE_READY:
				sendCurReadyProgress2UI();
				_return = opterUpdateReady(mOpterStateData);
				break;

			case ISP_STATE_ERASE:
				sendCurReadyProgress2UI();
				_return = opterUpdateErase(mOpterStateData);
				break;

			case ISP_STATE_WRITE:
				sendCurProgress2UI();
				_return = opterUpdateWrite(mOpterStateData);
				break;
			case ISP_STATE_GO_START:
				_return = opterGoStart(mOpterStateData);
				break;
			default:
				break;
		}
		return _return;
	}
	/**
	 * Plain counter bumped on every ready or erase step and reported as the progress value in
	 * those phases, not as a percentage.
	 */
	private short mReadyProgress=0;
	/**
	 * Before WRITE it reports the ready counter. From WRITE on it reports the percentage, and only
	 * when it has risen.
	 */
	private void sendCurProgress2UI(){
		if(mOpterStateData.mFirstState<ISP_STATE_WRITE){
			sendCurReadyProgress2UI();
		}else{
			int _updateProgress=getCurProgress();
			if(_updateProgress>mUpdateProgress){
				mUpdateProgress=(short)_updateProgress;
				if(mWriteDataCallBack != null)
					mWriteDataCallBack.sendUpdateInfo(mOpterStateData.mFirstState, mUpdateProgress, null);
			}
		}
	}
	private void sendCurReadyProgress2UI(){
		if(mWriteDataCallBack != null) {
			mWriteDataCallBack.sendUpdateInfo(mOpterStateData.mFirstState, mReadyProgress++, null);
		}
	}

	private int getCurProgress(){
		int _ret=0;
		int _total=FWDataSource.getInstance().getMaxPieces();
		if(_total>0) {
			int idx = mOpterStateData.mSendPiecesIdx-1;

			int _groupIdx;
			if(mOpterStateData.mSendGroupIdx>1){
				_groupIdx=1;
			}else{
				_groupIdx=mOpterStateData.mSendGroupIdx;
			}

			_groupIdx=_groupIdx*UUCODE_MAX_SEND_COUNT+mOpterStateData.mSendLineIdx;
			int _send=((_total-mOpterStateData.mSendPiecesIdx-1)*(25))+_groupIdx;
			_ret = (int) ((((float)_send / (float)(_total * 25)) * 100));

		}
		return _ret;
	}

	/**
	 * Loads the firmware, resets progress, and starts the ready phase. It then blocks the calling
	 * thread for up to five 3-second polls. It returns true as soon as the state has left the
	 * waiting step; otherwise it reports a timeout, sets FINAL and returns false.
	 */
	public boolean beginUpdate(boolean isIspModel){
		PrintfLn("beginUpdate mFileName:"+mFileName+" isIspModel:"+isIspModel);
		mOpterPiecesIdx=0;
		if(mFileName==null) {
			mFileName="BluetensX.bin";
		}
		
		if(mWriteDataCallBack!=null)
			mWriteDataCallBack.sendUpdateInfo((byte)0, (short)0, null);
		
		if(mFileName!=null){
			FWDataSource fwds=FWDataSource.getInstance();
			if(fwds.load(mFileName,1024,0)){
				// Writing starts from the last piece, so mOpterPiecesIdx begins at count-1.
				mOpterStateData.initOpterData(fwds.getMaxPieces(), 1024);
				mOpterPiecesIdx=fwds.getMaxPieces()-1;

				PrintfLn(" beginUpdate mOpterPiecesIdx:"+mOpterPiecesIdx);
			}else{
				PrintfLn(" beginUpdate load file is final!");
			}

		}
		mUpdateProgress=0;
		mReadyProgress=0;
		if(isIspModel){
			mOpterStateData.mFirstState=ISP_STATE_READY;
			// The ISP path starts at the Synchronized step, so its first write is "Synchronized".
			mOpterStateData.mSecondState=ISP_STATE_READY_SYNCHRONIZED;
			opterRestData();
			mAskCount=0;
			mAskCountQ=0;
			// an interrupted wait is retried without being counted
			for(int i=0;i<5;) {
				try {
					Thread.sleep(3000);
					if(mOpterStateData.mFirstState==ISP_STATE_READY&&(mOpterStateData.mSecondState==ISP_STATE_READY_SYNCHRONIZED||mOpterStateData.mSecondState==ISP_STATE_READY_ASK)) {
						// On the first poll with no progress, the state drops back to the ask
						// step, so the later polls send "?".
						if(i==0){
							mOpterStateData.mFirstState=ISP_STATE_READY;
							mOpterStateData.mSecondState=ISP_STATE_READY_ASK;
						}
						delRepeatSendData();
						opterRestData();
						i++;
					}else{
						return true;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}else{
			mOpterStateData.mFirstState=ISP_STATE_READY;
			mOpterStateData.mSecondState=ISP_STATE_READY_ASK;
			mAskCount=0;
			mAskCountQ=0;
			// The non-ISP path sends nothing before its first poll. isRest makes it skip the
			// firmware write after the erase and go straight to GO_START.
			isRest=true;
			for(int i=0;i<5;) {
				try {
					Thread.sleep(3000);
					if(mOpterStateData.mFirstState==ISP_STATE_READY&&mOpterStateData.mSecondState==ISP_STATE_READY_ASK) {
						delRepeatSendData();
						// The second poll sends ">isp"; the other polls resend "?" through
						// opterRestData.
						if(i==1){
							sendCmd2UpdateModel();
						}else {
							opterRestData();
						}
						i++;
					}else{
						return true;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		// A push-received zero count of 2 or more is reported as REPLY_ZERO with a send timeout,
		// and any other count as a ready timeout; both end in FINAL.
		if(BodyTonerCmdFormater.getPushReceivedZeroCount()>=2) {
			if(mWriteDataCallBack!=null)
				mWriteDataCallBack.sendUpdateInfo(ISP_STATE_REPLY_ZERO, 0, "send data time out!");
			mOpterStateData.mFirstState=ISP_STATE_FINAL;
		}else{
			if(mWriteDataCallBack!=null)
				mWriteDataCallBack.sendUpdateInfo(ISP_STATE_FINAL, 0, "ready time out!");
			mOpterStateData.mFirstState=ISP_STATE_FINAL;
		}

		return false;

	}
	/**
	 * After a 2-second pause, resets to the ask step and sends "?". It then polls every 4 seconds,
	 * up to 3 times, and returns true once the state leaves the ask step. Otherwise it reports a
	 * timeout like beginUpdate and ends in FINAL.
	 */
	private boolean restUpdate(){
		boolean _return=true;

		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		mUpdateProgress=0;
		mOpterStateData.mFirstState=ISP_STATE_READY;
		mOpterStateData.mSecondState=ISP_STATE_READY_ASK;
		delRepeatSendData();
		opterRestData();
		mAskCount=0;
		mAskCountQ=0;
		// an interrupted wait is retried without being counted
		for(int i=0;i<3;) {
			try {
				Thread.sleep(4000);
				if(mOpterStateData.mFirstState==ISP_STATE_READY&&mOpterStateData.mSecondState==ISP_STATE_READY_ASK) {
					delRepeatSendData();
					opterRestData();
					i++;
				}
				else{
					return true;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if(BodyTonerCmdFormater.getPushReceivedZeroCount()>=2) {
			if(mWriteDataCallBack!=null)
				mWriteDataCallBack.sendUpdateInfo(ISP_STATE_REPLY_ZERO, 0, "send data time out!");
			_return=false;
			mOpterStateData.mFirstState=ISP_STATE_FINAL;
		}else{
			if(mWriteDataCallBack!=null)
				mWriteDataCallBack.sendUpdateInfo(ISP_STATE_FINAL, 0, "ready time out!");
			_return=false;
			mOpterStateData.mFirstState=ISP_STATE_FINAL;
		}
		return _return;
	}

	/**
	 * <p>
	 *     发送命令到设备.<br/>
	 * </p>
	 */
	private boolean sendCmd2Device(String cmd)
	{
		// Appends CR LF and writes the bytes. Without a callback, or with a null or empty cmd,
		// nothing is written and the result is false.
		String sendCmd;
		boolean b_ret = false;
		if(mWriteDataCallBack != null && cmd != null && !cmd.isEmpty())
		{
			sendCmd = cmd + ISP_CMD_END;
			b_ret = mWriteDataCallBack.writeData(sendCmd.getBytes());
		}
		return b_ret;
	}
	/**
	 * Writes raw bytes with no line ending added; uuencoded lines and checksum texts already end
	 * in CR LF.
	 */
	private boolean sendData2Device(byte[] data) {
		boolean b_ret = false;
		if(mWriteDataCallBack != null&&data!=null)
		{
			b_ret = mWriteDataCallBack.writeData(data);
		}
		return b_ret;
	}
	
	
	/**
	 * <p>
	 *     发送指令：'>isp'    (切换到升级模式).<br/>
	 * </p>
	 */
	public boolean sendCmd2UpdateModel()
	{
		// Sent only from the non-ISP polling loop in beginUpdate.
		mLastIspCmd = EnumIspCmd.ISP_CMD_UPDATE_MODE;
		return sendCmd2Device(StrIspCmd[EnumIspCmd.ISP_CMD_UPDATE_MODE.ordinal()]);
	}
	
	

	/**
	 * <p>
	 *     发送指令：'？'(设备返回应答).<br/>
	 * </p>
	 */
	public boolean sendCmd2BeginUpdate()
	{
		mLastIspCmd = EnumIspCmd.ISP_CMD_BEGIN_UPDATE_MODEL;
		// "?" is written bare, without the CR LF that sendCmd2Device adds to the other commands.
		if(mWriteDataCallBack!=null) {
			String sendCmd = StrIspCmd[EnumIspCmd.ISP_CMD_BEGIN_UPDATE_MODEL.ordinal()];
			return mWriteDataCallBack.writeData(sendCmd.getBytes());
		}
		return false;
	}



	/**
	 * <p>
	 *     发送指令：'Synchronized'(同步命令).<br/>
	 * </p>
	 */
	private boolean sendCmd2Synchronized()
	{
		mLastIspCmd = EnumIspCmd.ISP_CMD_SYNCHRONIZED;
		return sendCmd2Device(StrIspCmd[EnumIspCmd.ISP_CMD_SYNCHRONIZED.ordinal()]);
	}

	
	/**
	 * <p>
	 *     发送指令：'12000'(同步命令).<br/>
	 * </p>
	 */
	private boolean sendCmd2CpuMHz()
	{
		mLastIspCmd = EnumIspCmd.ISP_CMD_SYNCHRONIZED;
		return sendCmd2Device("12000");
	}

	
	/**
	 * <p>
	 *     发送指令：'A 1' 或 'A 0'.<br/>
	 * </p>
	 */
	private boolean sendCmd2Answer(boolean isAnswer)
	{
		String cmdStr ;
		mLastIspCmd = EnumIspCmd.ISP_CMD_ANSWER;
		// The flag picks the argument, giving "A 1" or "A 0".
		if(isAnswer)
			cmdStr = StrIspCmd[EnumIspCmd.ISP_CMD_ANSWER.ordinal()]+" 1";
		else
			cmdStr = StrIspCmd[EnumIspCmd.ISP_CMD_ANSWER.ordinal()]+" 0";
		return sendCmd2Device(cmdStr);
	}


	/**
	 * <p>
	 *     发送指令：U 23130 (同步命令).<br/>
	 * </p>
	 */
	private boolean sendCmd2UnLock()
	{
		mLastIspCmd = EnumIspCmd.ISP_CMD_UNLOCK;
		return sendCmd2Device(StrIspCmd[EnumIspCmd.ISP_CMD_UNLOCK.ordinal()]);
	}


	/**
	 * <p>
	 *     发送指令：E (擦除扇区).<br/>
	 * </p>
	 */
	private boolean sendCmd2EraseSector(int startIdx,int endIdx)
	{
		mLastIspCmd = EnumIspCmd.ISP_CMD_ERASE_SECTOR;
		return sendCmd2Device(StrIspCmd[EnumIspCmd.ISP_CMD_ERASE_SECTOR.ordinal()]+" "+startIdx+" "+endIdx);
	}

	
	/**
	 * <p>
	 *     发送指令：W (写RAM).<br/>
	 * </p>
	 */
	private boolean sendCmd2WriteRam(int startAddr,int wirteLen)
	{
		mLastIspCmd = EnumIspCmd.ISP_CMD_WRITE_RAM;
		// Numbers are written in decimal, so a block write reads "W 268439552 1024" for
		// RAM_START_ADDR 0x10001000.
		return sendCmd2Device(StrIspCmd[EnumIspCmd.ISP_CMD_WRITE_RAM.ordinal()]+" "+startAddr+" "+wirteLen);
	}

	private boolean sendCmd2GoStart(){
		mLastIspCmd = EnumIspCmd.ISP_CMD_GO_START;
		// 268435456 is the decimal form of 0x10000000, the value of GO_START_ARM_ADDR.
		return sendCmd2Device(StrIspCmd[EnumIspCmd.ISP_CMD_GO_START.ordinal()]+" 268435456"+" "+"T");
	}
	/**
	 * Reloads the pieces as beginUpdate does, sets GO_START step 0 with isRest, and sends U. If
	 * that write succeeds it arms the retry task and returns true.
	 */
	public boolean startSendCmd2GoStart(){
		if(mFileName!=null){
			FWDataSource fwds=FWDataSource.getInstance();
			if(fwds.load(mFileName,1024,0)){
				mOpterStateData.initOpterData(fwds.getMaxPieces(), 1024);
				mOpterPiecesIdx=fwds.getMaxPieces()-1;

				PrintfLn(" beginUpdate mOpterPiecesIdx:"+mOpterPiecesIdx);
			}else{
				PrintfLn(" beginUpdate load file is final!");
			}
		}
		mUpdateProgress=0;
		mReadyProgress=0;
		mOpterStateData.mFirstState=ISP_STATE_GO_START;
		mOpterStateData.mSecondState=0;
		isRest=true;
		if(opterGoStart(mOpterStateData)){
			repeatSendData();
			return true;
		}
		return false;

	}
	/**
	 * <p>
	 *     发送指令：P (准备扇区).<br/>
	 * </p>
	 */
	private boolean sendCmd2PrepareSector(int beginIdx,int endIdx)
	{
		mLastIspCmd = EnumIspCmd.ISP_CMD_PREPARE_SECTOR;
		// Sends "P begin end" for the sector range, in decimal.
		return sendCmd2Device(StrIspCmd[EnumIspCmd.ISP_CMD_PREPARE_SECTOR.ordinal()]+" "+beginIdx+" "+endIdx);
	}

	
	/**
	 * <p>
	 *     发送指令：C (写RAM到Flash).<br/>
	 * </p>
	 */
	private boolean sendCmd2CopyRam2Flase(int flashAddr,int ramAddr,int dataLen)
	{
		mLastIspCmd = EnumIspCmd.ISP_CMD_COPY_RAM2FLASH;
		int _len;
		// Rounds the length up to 256, 512, 1024 or 4096: 184 gives 256, 600 gives 1024, and the
		// 16-byte GO_START_CMD_LEN gives 256.
		if(dataLen<=256)
			_len=256;
		else if(dataLen<=512)
			_len=512;
		else if(dataLen<=1024)
			_len=1024;
		else
			_len=4096;
		PrintfLn("sendCmd2CopyRam2Flase daaLen:"+dataLen+" len:"+_len);
		return sendCmd2Device(StrIspCmd[EnumIspCmd.ISP_CMD_COPY_RAM2FLASH.ordinal()]+" "+flashAddr+" "+ramAddr+" "+_len);
	}


	/**
	 * Parses one device reply. data must not be null. When a step advanced, it cancels the pending
	 * retry, sends the next step and re-arms the retry if something was sent. When the update has
	 * failed, it reports FINAL.
	 */
	public void resolveReadData(byte[] data)
	{
		PrintfLn(" resolveReadData data len:"+data.length+" str:"+new String(data));
		boolean isOpter = false;
		String _strdata ;

		// While a line is outstanding in isAnswer mode, any reply counts as its acknowledgement.
		if(mOpterStateData.mFirstState==ISP_STATE_WRITE&&mOpterStateData.mSecondState==ISP_STATE_WRITE_TO_RAM_DATA&&mOpterStateData.mWirteDataState==ISP_STATE_WRITE_TO_RAM_DATA_63BYTE) {
			mOpterStateData.mWirteDataState = ISP_STATE_WRITE_TO_RAM_DATA_63BYTE_OVER;
			delRepeatSendData();
			opterRestData();
			return;
		}else if(data.length>20){
			_strdata = new String(data);
			if( _strdata.contains("isp mode need charger be connected")){
				mOpterStateData.mFirstState=ISP_STATE_FINAL;
			}
			else if((mOpterStateData.mFirstState==ISP_STATE_NONE||ISP_STATE_READY==mOpterStateData.mFirstState)&&_strdata.contains(CMD_SEND_ERROR_CHARGING)){
					mOpterStateData.mFirstState = ISP_STATE_FINAL;
			}
			return;
		}

		isOpter = false;
		_strdata = new String(data);
		PrintfLn(" resolveReadData _strdata:"+_strdata);
		// A reply containing "AT+NAME" restarts the ask step, which resends "?".
		if(_strdata.contains("AT+NAME")){
			mOpterStateData.mFirstState=ISP_STATE_READY;
			mOpterStateData.mSecondState=ISP_STATE_READY_ASK;
			isOpter=true;
		}else if(_strdata.contains(StrIspCmd[EnumIspCmd.ISP_CMD_SYNCHRONIZED.ordinal()] + ISP_CMD_END)
				&&(mOpterStateData.mFirstState==ISP_STATE_READY||mOpterStateData.mFirstState==0)){
			PrintfLn(" resolveReadData ISP_CMD_SYNCHRONIZED 1 isOpter:"+isOpter+" mFirstState:"+mOpterStateData.mFirstState+" mSecondState:"+mOpterStateData.mSecondState);
			// In READY after "?", "Synchronized" moves to ASK_OK. In phase 0 it starts READY at
			// the ask step.
			if(mOpterStateData.mFirstState==ISP_STATE_READY){
				if(mOpterStateData.mSecondState==ISP_STATE_READY_ASK||mOpterStateData.mSecondState==ISP_STATE_READY_FOR_ASK){
					mOpterStateData.mSecondState=ISP_STATE_READY_ASK_OK;
					isOpter=true;
				}
			}else{
				mOpterStateData.mFirstState=ISP_STATE_READY;
				mOpterStateData.mSecondState=ISP_STATE_READY_ASK;
				isOpter=true;
			}
			PrintfLn(" resolveReadData ISP_CMD_SYNCHRONIZED 2 isOpter:"+isOpter+" mFirstState:"+mOpterStateData.mFirstState+" mSecondState:"+mOpterStateData.mSecondState);

		}else if((_strdata.contains(StrIspCmd[EnumIspCmd.ISP_CMD_BEGIN_UPDATE_MODEL.ordinal()] + ISP_CMD_END)
					||_strdata.contains(StrIspCmd[EnumIspCmd.ISP_CMD_BEGIN_UPDATE_MODEL.ordinal()] + ISP_CMD_END_EXT)
					||_strdata.equals(StrIspCmd[EnumIspCmd.ISP_CMD_BEGIN_UPDATE_MODEL.ordinal()]))
				&&((mOpterStateData.mFirstState==ISP_STATE_READY||mOpterStateData.mFirstState==0)||(!isAnswer))){
			// A "?" reply moves to FOR_ASK, so "?" is repeated until "Synchronized" arrives.
			mOpterStateData.mSecondState=ISP_STATE_READY_FOR_ASK;
			isOpter=true;
		// echoes of the commands just sent are ignored
		}else if(_strdata.startsWith(StrIspCmd[EnumIspCmd.ISP_CMD_UNLOCK.ordinal()]+" ")&&mOpterStateData.mFirstState==ISP_STATE_READY){
			isOpter=false;
		}else if(_strdata.startsWith(StrIspCmd[EnumIspCmd.ISP_CMD_ERASE_SECTOR.ordinal()]+" ")&&mOpterStateData.mFirstState==ISP_STATE_ERASE){
			isOpter=false;
		}else if(_strdata.startsWith(StrIspCmd[EnumIspCmd.ISP_CMD_WRITE_RAM.ordinal()]+" ")&&mOpterStateData.mFirstState==ISP_STATE_WRITE){
			isOpter=false;
		}else if(_strdata.startsWith(StrIspCmd[EnumIspCmd.ISP_CMD_PREPARE_SECTOR.ordinal()]+" ")&&
				(mOpterStateData.mFirstState==ISP_STATE_WRITE||mOpterStateData.mFirstState==ISP_STATE_ERASE)){
			isOpter=false;
		}else if(_strdata.startsWith(StrIspCmd[EnumIspCmd.ISP_CMD_COPY_RAM2FLASH.ordinal()]+" ")&&mOpterStateData.mFirstState==ISP_STATE_WRITE){
			isOpter=false;
		}else if(_strdata.startsWith(StrIspCmd[EnumIspCmd.ISP_CMD_ANSWER.ordinal()]+" ")&&mOpterStateData.mFirstState==ISP_STATE_READY){
			isOpter=false;
		}else if(_strdata.startsWith(ISP_REPLY_OK)){
				// OK adds one to mWirteDataState during data streaming and to mSecondState
				// otherwise, relying on each OK value being one above its command.
				if(mOpterStateData.mFirstState==ISP_STATE_WRITE&&mOpterStateData.mSecondState==ISP_STATE_WRITE_TO_RAM_DATA){
					mOpterStateData.mWirteDataState++;
				}else
					mOpterStateData.mSecondState++;
				isOpter = true;
		}else if(_strdata.startsWith(ISP_REPLY_RESEND)){
			// RESEND matters only after a checksum was sent; it marks the group for resending. In
			// every other step it just resends the current step.
			if(mOpterStateData.mFirstState==ISP_STATE_WRITE&&mOpterStateData.mSecondState==ISP_STATE_WRITE_TO_RAM_DATA){
				if(mOpterStateData.mWirteDataState==ISP_STATE_WRITE_TO_RAM_DATA_CHECKSUM)
					mOpterStateData.mWirteDataState=ISP_STATE_WRITE_TO_RAM_DATA_CHECKSUM_ERROR;
			}
			isOpter=true;
		}else if(data.length<6){
			// A reply that does not parse as a number keeps the default of 1 and is handled as an
			// INVALID_COMMAND error.
			int _state = 1;
			try {
				_state= Integer.valueOf(_strdata.replace(ISP_CMD_END, ""));
			}catch(Exception e){
				e.printStackTrace();
			}
			PrintfLn(" resolveReadData _state:"+_state);
			if(_state==CMD_SUCCESS){
				if(mOpterStateData.mFirstState==ISP_STATE_WRITE&&mOpterStateData.mSecondState==ISP_STATE_WRITE_TO_RAM_DATA){
					mOpterStateData.mWirteDataState++;
				}else
					mOpterStateData.mSecondState++;
				isOpter=true;
			}else if(_state== CMD_LOCKED){
				// A locked reply during the erase goes back to the unlock step. When U succeeds,
				// UNLOCK_OK starts the erase phase again from the prepare step.
				if(mOpterStateData.mFirstState==ISP_STATE_ERASE&&mOpterStateData.mSecondState==ISP_STATE_ERASE_OPTER){
					mOpterStateData.mFirstState = ISP_STATE_READY;
					mOpterStateData.mSecondState= ISP_STATE_READY_UNLOCK;
					isOpter=true;
				}
			}
			else if(_state>0xFF){
				// Numbers above 255 are ignored, and no retry or report follows.
				isOpter=false;
				PrintfLn(" resolveReadData _state > 255  un:"+_state);
			}else {
				PrintfLn(readStatus2Message(_state));
				// In the READY ask step an error is retried while mAskCount is below 5. In the
				// later phases it is retried while below 15. In NONE, ERASE or other READY steps
				// the update ends at once.
				if(ISP_STATE_READY==mOpterStateData.mFirstState&&ISP_STATE_READY_ASK==mOpterStateData.mSecondState) {
					if(mAskCount<5)
						isOpter = true;
					else
						mOpterStateData.mFirstState=ISP_STATE_FINAL;
				}else if(mOpterStateData.mFirstState!=ISP_STATE_NONE&&ISP_STATE_READY!=mOpterStateData.mFirstState&&ISP_STATE_ERASE!=mOpterStateData.mFirstState){
					if(ISP_STATE_WRITE==mOpterStateData.mFirstState&&ISP_STATE_WRITE_TO_RAM_DATA==mOpterStateData.mSecondState){
						// An error while streaming sends the block again from its W command; that
						// step reloads the piece and initPiecesData resets the group index.
						mOpterStateData.mSecondState=ISP_STATE_WRITE_TO_RAM_CMD;
					}
					if(mAskCount<15)
						isOpter = true;
					else
						mOpterStateData.mFirstState = ISP_STATE_FINAL;
				}else {
					mOpterStateData.mFirstState=ISP_STATE_FINAL;
				}
				mAskCount++;

			}
		}

		// Only replies that move the state cause a send. Echoes and ignored replies leave the
		// pending retry running.
		if(isOpter){
			delRepeatSendData();
			if(opterRestData()){
				repeatSendData();
			}
		}else if(mOpterStateData.mFirstState==ISP_STATE_FINAL&&mWriteDataCallBack!=null) {
			mWriteDataCallBack.sendUpdateInfo(ISP_STATE_FINAL, 0, "repeat data time out!");
		}

	}

	/**
	 * Printable uuencode character: 0 becomes a backquote and any other value is raised by 32, so
	 * 42 becomes 74, the letter J.
	 */
	private byte ENCODE_BYTE(int b)
	{
		b = b & 0xFF;
		return (byte)((b == 0) ? '`' : ((b + ' ') ));
	}



	/**
	 * <p>
	 *     转化命令的状态为字符串.<br/>
	 * </p>
	 */
	public String readStatus2Message(int status)
	{
		// Returns "" for success, null for 0xFF, and "Unkwnow error" for codes not listed.
		String strErrMsg = null;
		switch(status){
			case CMD_SUCCESS:
				strErrMsg = "";
				break;
			case INVALID_COMMAND:// Invalid command
				strErrMsg = "INVALID_COMMAND";
				break;
			case SRC_ADDR_ERROR:// Source address is not on a word boundary
				strErrMsg = "SRC_ADDR_ERROR: source address is not on word boundary";
				break;
			case DST_ADDR_ERROR:// Destination address is not on a word boundary
				strErrMsg = "DST_ADDR_ERROR: destination address is not on a correct boundary";
				break;
			case SRC_ADDR_NOT_MAPPED:// Source address is not mapped in the memory map
				strErrMsg = "SRC_ADDR_NOT_MAPPED: source address is not mapped in the memory map";
				break;
			case DST_ADDR_NOT_MAPPED:// Destination address is not mapped in the memory map
				strErrMsg = "DST_ADDR_NOT_MAPPED: destination address is not mapped in the memory map; count value is taken into consideration where applicable";
				break;
			case COUNT_ERROR:// Byte count is not multiple of 4 or is not a permitted value
				strErrMsg = "COUNT_ERROR: byte count is not multiple of 4 or is not a permitted value";
				break;
			case INVALID_SECTOR:// Sector number invalid or end sector number greater than start sector number
				strErrMsg = "INVALID_SECTOR: sector number is invalid or end sector number is greater than start sector number";
				break;
			case SECTOR_NOT_BLANK:
				strErrMsg = "SECTOR_NOT_BLANK";
				break;
			case SECTOR_NOT_PREPARED_FOR_WRITE_OPERATION:// Command to prepare sector for write operation was not executed
				strErrMsg = "SECTOR_NOT_PREPARED_FOR_WRITE_OPERATION: command to prepare sector for write operation was not executed";
				break;
			case COMPARE_ERROR:// Source and destination data not equal
				strErrMsg = "COMPARE_ERROR: source and destination data not equal";
				break;
			case BUSY:// Flash programming hardware interface is busy
				strErrMsg = "BUSY: flash programming hardware interface is busy";
				break;
			case PARAM_ERROR:// Insufficient number of parameters or invalid parameter
				strErrMsg = "PARAM_ERROR: insufficient number of parameters or invalid parameter";
				break;
			case ADDR_ERROR:// Address is not on word boundary
				strErrMsg = "ADDR_ERROR: address is not on word boundary";
				break;
			case ADDR_NOT_MAPPED:// Address is not mapped in the memory map
				strErrMsg = "ADDR_NOT_MAPPED: address is not mapped in the memory map; count value is taken in to consideration where applicable";
				break;
			case CMD_LOCKED:// Command locked
				strErrMsg = "CMD_LOCKED";
				break;
			case INVALID_CODE:// UnLock code is invalid
				strErrMsg = "INVALID_CODE: unlock code is invalid";
				break;
			case INVALID_BAUD_RATE:// Invalid baud rate setting
				strErrMsg = "INVALID_BAUD_RATE: invalid baud rate setting";
				break;
			case INVALID_STOP_BIT:// Invalid stop bit setting
				strErrMsg = "INVALID_STOP_BIT: invalid stop bit setting";
				break;
			case CODE_READ_PROTECTION_ENABLED:// Code read protection enabled
				strErrMsg = "CODE READ PROTECTION ENABLED";
				break;
			case 0xFF:
				strErrMsg = null;
				break;
			default:
				strErrMsg = "Unkwnow error";
				break;
		}

		return strErrMsg;
	}



	/**********************************************************************************************
	 * @name  SumCheck
	 * @brief : 计算和校验.
	 * @param[in1]  msg  : 待校验的数据
	 * @param[in2]  length  : 要求返回的数据长度
	 * @retval byte[] :
	 * @return : 成功
	 */
	private byte[] SumCheck(byte[] msg,int length)
	{
		// Sums the bytes as unsigned values and returns the lowest length bytes of the sum,
		// big-endian: a sum of 0x1234 with length 2 gives {0x12, 0x34}.
		long mSum = 0;
		byte[] mByte = new byte[length];
		
		/**
		 *逐Byte添加位数和
		 */
		for(byte byteMsg:msg){		
			long mNum = ((long)byteMsg >= 0) ? byteMsg : ((long)byteMsg + 256);
			mSum += mNum;		
		}		 
		/**
		 * 位数和转化为Byte数组
		 */
		for(int liv_Count = 0;liv_Count < length;liv_Count++){
			mByte[length - liv_Count - 1] = (byte) (mSum >> (liv_Count * 8) & 0xFF);
		}		
		return mByte;
	}
	/**
	 * Decimal text of the unsigned byte sum, with no wraparound: bytes {0x01, 0xFF} give "256".
	 * This text is the group checksum line.
	 */
	private String sumCheck(byte[] msg)
	{
		long mSum = 0;

		/**
		 *逐Byte添加位数和
		 */
		for(byte byteMsg:msg){
			// Negative bytes get 256 added, so each byte counts as 0 to 255.
			long mNum = ((long)byteMsg >= 0) ? byteMsg : ((long)byteMsg + 256);
			mSum += mNum;
		}
		String data = String.format("%d", mSum);
		PrintfLn("sumCheck:"+data+" mSum:"+mSum);
		return data;
	}
	/**
	 * Little-endian: 0x11223344 gives {0x44, 0x33, 0x22, 0x11}.
	 */
	public static byte[] intToByteArrayH(int i) {
		byte[] result = new byte[4];
		result[3] = (byte) ((i >> 24) & 0xFF);
		result[2] = (byte) ((i >> 16) & 0xFF);
		result[1] = (byte) ((i >> 8) & 0xFF);
		result[0] = (byte) (i & 0xFF);
		return result;
	}
	/**
	 * Reads four bytes from offset in little-endian order, the inverse of intToByteArrayH;
	 * offset+3 must lie inside b.
	 */
	public static int byteArrayToIntH(byte[] b, int offset) {
		int value = 0;
		for (int i = 0; i < 4; i++) {
			int shift = i * 8;
			value +=(b[i + offset] & 0xFF) << shift;
		}
		return value;
	}

	/**
	 * The retry waits 1 second in READY and 3 seconds in the other phases.
	 */
	private void repeatSendData(){
		if(mOpterStateData.mFirstState==ISP_STATE_READY)
			mHandler.postDelayed(mRepeatDataTask,1000);
		else
			mHandler.postDelayed(mRepeatDataTask,3000);
	}
	/**
	 * Runs the current step again and arms the retry if it sent anything, so outside code can
	 * resume a stalled exchange.
	 */
	public void callRepeatSedData(){
		if(opterRestData()){
			repeatSendData();
		}
	}
	/**
	 * Every reply that moves the state resets repeatCount, so each step gets its own six retries.
	 */
	private void delRepeatSendData(){
		repeatCount=0;
		mHandler.removeCallbacks(mRepeatDataTask);
	}
	/**
	 * Retries of the current step since its last accepted reply.
	 */
	private byte repeatCount=0;
	/**
	 * A Handler built with no arguments binds to the creating thread's Looper. The instance must
	 * therefore be built on a thread with a Looper, and the retry task runs on that thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Runs when a step got no reply in time. With a zero count of 2 or more, it reports success if
	 * every piece was already copied and REPLY_ZERO failure otherwise. Without that, it reruns the
	 * step up to six times, then reports FINAL.
	 */
	private Runnable mRepeatDataTask= new Runnable() {
		@Override
		public void run() {
			PrintfLn("****** mRepeatDataTask opterRestData repeatCount:*****"+repeatCount);
			if(BodyTonerCmdFormater.getPushReceivedZeroCount()>=2) {
				if(mOpterPiecesIdx>=0){
					if(mOpterStateData.mFirstState==ISP_STATE_WRITE){
						mOpterStateData.mFirstState=ISP_STATE_FINAL;
						if(mWriteDataCallBack!=null)
							mWriteDataCallBack.sendUpdateInfo(ISP_STATE_REPLY_ZERO, 0, "send data time out!");

					}else{
						mOpterStateData.mFirstState=ISP_STATE_FINAL;
						if(mWriteDataCallBack!=null)
							mWriteDataCallBack.sendUpdateInfo(ISP_STATE_REPLY_ZERO, 0, "send data time out!");
					}
				}else{
					mOpterStateData.mFirstState=ISP_STATE_SUCCESS;
					if(mWriteDataCallBack!=null)
						mWriteDataCallBack.sendUpdateInfo(mOpterStateData.mFirstState, (short)100, null);
				}
			}else{
				if(repeatCount<6) {
					// After three unanswered retries at the GO_START data step, the update is
					// reported as successful.
					if (repeatCount >= 3 && (mOpterStateData.mFirstState == ISP_STATE_GO_START && mOpterStateData.mSecondState == ISP_STATE_WRITE_TO_RAM_DATA_CHECKSUM)) {
						mOpterStateData.mFirstState = ISP_STATE_SUCCESS;
						if (mWriteDataCallBack != null)
							mWriteDataCallBack.sendUpdateInfo(mOpterStateData.mFirstState, (short) 100, null);
					} else {
						if (opterRestData()) {
							repeatSendData();
						}
					}
				}
				else
				{
					mOpterStateData.mFirstState=ISP_STATE_FINAL;
					if(mWriteDataCallBack!=null)
						mWriteDataCallBack.sendUpdateInfo(ISP_STATE_FINAL, 0, "send data time out!");
				}
				// The count rises even when opterRestData sent nothing, and then no further retry
				// is scheduled.
				repeatCount++;
			}
		}
	};

	/**
	 * Prefixes every log line with the class tag before handing it to KLog.
	 */
	private void PrintfLn(String msg)
	{
		KLog.d(TAG+":"+msg);
	}

	/**
	 * Logs bytes as two-digit hex separated by spaces: {0x00, 0xFF} gives "printForTest:00 FF ".
	 */
	public void printForTest(byte[] input){
		StringBuffer sb=new StringBuffer();
		sb.append("printForTest:");
		for(byte b:input){
			sb.append(String.format("%02X ",b));
		}
		KLog.d(sb.toString());
	}
}
