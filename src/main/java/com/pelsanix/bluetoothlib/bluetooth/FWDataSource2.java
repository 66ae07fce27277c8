/*
 * Loads a firmware image from a file path into memory and hands it out in pieces, by default 512
 * bytes with no header, either copied into a caller's buffer or as a new array. getInstance
 * returns one shared instance, and load must succeed before pieces are requested. Block size and
 * header length are static and are replaced by each three-argument load.
 */
package com.pelsanix.bluetoothlib.bluetooth;

import com.pelsanix.bluetoothlib.util.KLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FWDataSource2 {
	private static final String TAG = "FWDataSource2";
	public static int MAX_BLOCK_UPGRADE = 512;
	private static int VERSION_LENGTH = 0;
	private static FWDataSource2 mObj = null;
	private String mVersion = null;
	private byte[] mFWData = null;
	private int mPieces = 0;

	public static FWDataSource2 getInstance() {
		if (mObj == null) {
			mObj = new FWDataSource2();
		}
		return mObj;
	}

	protected FWDataSource2() {		
	}

	/**
	 * Returns true only when at least one piece exists; for example, a 1300-byte file with
	 * 512-byte blocks gives 2 remainder 276, so 3 pieces. On an I/O error it returns false, and
	 * the stream is still closed.
	 */
	public boolean load(String upk) {
		boolean bRet = false;
		InputStream in = null;
		try {
			File file = new File(upk);
			in = new FileInputStream(file);
			
			int length = in.available();
			KLog.d(" load length: "+length);
			mFWData = null;
			mFWData = new byte[length];
			in.read(mFWData);
			length -= VERSION_LENGTH;
			mPieces = length / MAX_BLOCK_UPGRADE;
			if ((length % MAX_BLOCK_UPGRADE) > 0)
				mPieces += 1;
		} catch (IOException e) {
			return bRet;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		if (mPieces > 0)
			bRet = true;
		return bRet;
	}

	/**
	 * The static values stay changed even if the load that follows fails.
	 */
	public boolean load(String upk, int maxBlock, int verLen) {
		MAX_BLOCK_UPGRADE = maxBlock;
		VERSION_LENGTH = verLen;
		return load(upk);
	}

	public int getFWSize() {
		return (null == mFWData) ? 0 : mFWData.length - VERSION_LENGTH;
	}

	public String getVersion() {
		return mVersion;
	}

	public boolean getVersionBytes(byte[] dst, int offset, int len) {
		boolean bRet = false;
		if (null != mFWData && VERSION_LENGTH == len) {
			System.arraycopy(mFWData, 0, dst, offset, len);
			bRet = true;
		}
		return bRet;
	}

	public int getMaxPieces() {
		return mPieces;
	}

	public int getFWDataPart(int index, byte[] dst, int offset, int length) {
		int nLength;
		if (null == mFWData) {
			nLength = 0;
		} else if (mPieces <= 0) {
			nLength = 0;
		} else {
			int nOffset = MAX_BLOCK_UPGRADE * index + VERSION_LENGTH;
			nLength = MAX_BLOCK_UPGRADE;
			if ((nOffset + nLength) >= mFWData.length) {
				nLength = mFWData.length - nOffset;
			}
			if (dst.length - offset < nLength) {
				nLength = 0;
			} else {
				System.arraycopy(mFWData, nOffset, dst, offset, nLength);
			}
		}
		return nLength;
	}

	/**
	 * Returns a new array holding the piece at offset, or null when nothing usable is loaded. length is not
	 * consulted.
	 */
	public byte[] getFWDataPart(int index, int offset, int length) {
		int nLength = 0;
		byte[] _data = null;
		if (mFWData == null) {
			nLength = 0;
		} else if (mPieces <= 0) {
			nLength = 0;
		} else {
			int nOffset = MAX_BLOCK_UPGRADE * index + VERSION_LENGTH;
			nLength = MAX_BLOCK_UPGRADE;
			if ((nOffset + nLength) >= mFWData.length) {
				nLength = mFWData.length - nOffset;
			}
			KLog.d(" getFWDataPart nLength: "+nLength);
			// The array holds offset leading zero bytes before the piece. For example, index 2 of
			// a 1300-byte file starts at 1024 and is 276 bytes, so offset 3 gives a 279-byte
			// array.
			_data = new byte[offset + nLength];
			if (_data != null) {
				System.arraycopy(mFWData, nOffset, _data, offset, nLength);
			}
		}
		return _data;
	}

	/**
	 * The stream is closed in finally as well; returns true only once the write and the first
	 * close succeed.
	 */
	public boolean saveFile(String savePath, String fileName, byte[] data,
			int offset) {
		boolean bRet = false;
		FileOutputStream fos = null;
		try {
			File _file = new File(savePath, fileName);
			fos = new FileOutputStream(_file);
			fos.write(data, offset, data.length - offset);
			fos.close();
			bRet = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
		return bRet;
	}

}
