/*
 * Loads a firmware image from the app's assets, treats its first VERSION_LENGTH bytes as a header,
 * and hands out the rest in fixed-size pieces for transfer. getInstance returns one shared
 * instance. A load call must succeed before the size, header, piece or compare methods return
 * useful data, and the three-argument load also needs setContext first. Piece size and header
 * length are static, so each load changes them for every later read.
 */
package com.pelsanix.bluetoothlib.bluetooth;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.pelsanix.bluetoothlib.xlib.XLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import com.pelsanix.bluetoothlib.util.XByteFormat;

public class FWDataSource {
	private static final String TAG = "FWDataSource";
	public static int MAX_BLOCK_UPGRADE = 128;
	private static int VERSION_LENGTH = 5;
	private static FWDataSource mObj = null;
	private String mVersion = null;
	private byte[] mFWData = null;
	/**
	 * Number of pieces is the body length divided by MAX_BLOCK_UPGRADE, rounded up. For example, a
	 * 1005-byte asset with a 5-byte header and 128-byte blocks gives 1000/128 = 7 remainder 104,
	 * so 8 pieces.
	 */
	private int mPieces = 0;
	private Context mContext;

	public static FWDataSource getInstance() {
		if (mObj == null) {
			mObj = new FWDataSource();
		}
		return mObj;
	}
	
	/**
	 * Only the three-argument load reads this context; while it is null, that overload returns
	 * false and leaves the loaded data as it was.
	 */
	public void setContext(Context cxt){
		this.mContext = cxt;
	}

	protected FWDataSource() {		
	}

	/**
	 * Resets piece size to 128 and header length to 5, then reads the whole asset. Returns false
	 * on an I/O error or when no piece remains after the header.
	 */
	public boolean load(String upk, Context context) {
		boolean bRet = true;
		try {
			MAX_BLOCK_UPGRADE = 128;
			VERSION_LENGTH = 5;
			InputStream in = context.getResources().getAssets().open(upk);
			int length;
			try {
				length = in.available();
				mFWData = null;
				mFWData = new byte[length];
				XByteFormat.readFully(in, mFWData);
			} finally {
				in.close();
			}
			length -= VERSION_LENGTH;
			mPieces = length / MAX_BLOCK_UPGRADE;
			if ((length % MAX_BLOCK_UPGRADE) > 0)
				mPieces += 1;
			// Each of bytes 0 to 4 is printed as a signed decimal padded to two digits; these five
			// indices are read whatever the header length is.
			mVersion = String.format("%02d%02d%02d%02d%02d", mFWData[0],mFWData[1],mFWData[2],mFWData[3],mFWData[4]);
			XLog.v(TAG, "FWVersion:" + mVersion);
		} catch (IOException e) {
			Log.e(TAG, "load " + upk + "fail!", e);
			return false;
		}
		if (mPieces <= 0)
			bRet = false;
		return bRet;
	}
	

	/**
	 * The static block size and header length are overwritten before the context check, so they
	 * change even when this returns false.
	 */
	public boolean load(String upk, int maxBlock, int verLen) {
		boolean bRet = true;
		MAX_BLOCK_UPGRADE = maxBlock;
		VERSION_LENGTH = verLen;
		if(mContext!=null){
			try {
				InputStream in = mContext.getResources().getAssets().open(upk);
				int length;
				try {
					length = in.available();
					mFWData = null;
					mFWData = new byte[length];
					XByteFormat.readFully(in, mFWData);
				} finally {
					in.close();
				}
				length -= VERSION_LENGTH;
				mPieces = length / MAX_BLOCK_UPGRADE;
				if ((length % MAX_BLOCK_UPGRADE) > 0)
					mPieces += 1;
				mVersion = String.format("%02d%02d%02d%02d%02d", mFWData[0],mFWData[1],mFWData[2],mFWData[3],mFWData[4]);
				Log.d(TAG, "FWVersion:" + mVersion);
			} catch (IOException e) {
				Log.d(TAG, "load " + upk + "fail!", e);
				return false;
			}
			if (mPieces <= 0)
				bRet = false;
		}else{
			bRet = false;
		}
		
		return bRet;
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

	/**
	 * Piece index maps to byte index*MAX_BLOCK_UPGRADE + VERSION_LENGTH, and the last piece is cut
	 * at the end of the data. For example, index 7 of a 1005-byte asset starts at 901 and yields
	 * 104 bytes; the length argument is not read.
	 */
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
			// When dst has no room for the piece after offset, nothing is copied and 0 is returned.
			if (dst.length - offset < nLength) {
				nLength = 0;
			} else {
				System.arraycopy(mFWData, nOffset, dst, offset, nLength);
			}
		}
		return nLength;
	}

	private String mFileRead;
	private String mFileLocal;
	private byte[] mSaveRead;

	/**
	 * Stores the names and buffer in fields and returns at once; the new thread reads those fields
	 * when it runs, so a later call made before then replaces them.
	 */
	public void saveData2SD(String filename, String local, byte[] data) {
		mFileRead = filename;
		mFileLocal = local;
		mSaveRead = data;
		new SAveDAta2SDThread().start();
	}

	/**
	 * Writes only when external storage is mounted, into a bluetens folder under its root. The
	 * read buffer is saved whole, and the loaded firmware is saved without its header.
	 */
	private class SAveDAta2SDThread extends Thread {
		public void run() {
			try {
				String savePath = "";
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					savePath = Environment.getExternalStorageDirectory() + "/"
							+ "bluetens";
					File file = new File(savePath);
					if (!file.exists()) {
						file.mkdir();
					}
					if (mFileRead != null && mSaveRead != null) {
						saveFile(savePath, mFileRead, mSaveRead, 0);
					}
					if (mFileLocal != null)
						saveFile(savePath, mFileLocal, mFWData, VERSION_LENGTH);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public boolean saveFile(String savePath, String fileName, byte[] data,
			int offset) {
		boolean bRet = false;
		try {
			File _file = new File(savePath, fileName);
			FileOutputStream fos = new FileOutputStream(_file);
			try {
				fos.write(data, offset, data.length - offset);
			} finally {
				fos.close();
			}
			bRet = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bRet;
	}

	/**
	 * True only when data is at least as long as the body and matches it byte for byte; extra
	 * trailing bytes are ignored and each mismatch is logged. Needs a loaded image.
	 */
	public boolean checkDataByFWData(byte[] data) {
		if (data.length >= mFWData.length - VERSION_LENGTH) {
			int count = 0;
			for (int i = 0; i < mFWData.length - VERSION_LENGTH; i++) {
				if (data[i] != mFWData[VERSION_LENGTH + i]) {
					count++;
					Log.d(TAG, " checkDataByFWData i:" + i + " read:" + data[i]
							+ " write:" + mFWData[VERSION_LENGTH + i]);
				}
			}
			Log.d(TAG, "checkDataByFWData  count:" + count);
			if (count == 0)
				return true;
		}
		return false;
	}

}
