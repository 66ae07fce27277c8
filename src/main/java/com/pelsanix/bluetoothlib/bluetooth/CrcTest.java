/*
 * Builds 20-byte OTA packets: 16 payload bytes, zero-padded, behind a 4-byte header holding a
 * 16-bit packet index and the CRC16-CCITT of the padded payload, both little-endian. Both
 * formatGetOtaPack overloads fill a temporary 16-byte block, checksum it with CRC16_CCITT, write
 * the header, log it, then append the block.
 */
package com.pelsanix.bluetoothlib.bluetooth;

import com.pelsanix.bluetoothlib.util.KLog;

public class CrcTest
{
    private final static String TAG = "CrcTest";

    /**
     * CRC16-CCITT（多项式0x1021，初始值0），计算buffer[offset, length)
     */
    public static short CRC16_CCITT(byte[] buffer, int length, int offset)
    {
        final short POLYNORIAL = 0x1021;
        short rest = 0;

        // length is an end index, not a count: with offset 2 and length 5, bytes 2, 3 and 4 are
        // processed.
        for (int i = offset; i < length; i++)
        {
            // The compound assignment narrows to short, so sign-extension bits from a negative
            // byte drop away and only the byte lands in the high 8 bits.
            rest ^= buffer[i] << 8;
            for (int j = 0; j < 8; j++)
            {
                if ((rest & 0x8000) == 0)
                {
                    rest <<= 1;
                }
                else
                {
                    rest <<= 1;
                    rest ^= POLYNORIAL;
                }
            }
        }
        return rest;
    }

    public static byte[] formatGetOtaPack(byte[] buffer, int idx) {
        int length = buffer.length;
        final int contentLen = 16;//只有16个字节，不足的部分填充为0
        final int otaPackHeadLen = 4;//标识两个字节的索引和校验码两个字节总共4个字节
        final int sumLen = contentLen + otaPackHeadLen;//数据总长度为contentLen + otaPackHeadLen
        byte[] _data = new byte[sumLen];
        byte[] tmpbuffer = new byte[contentLen];
        int _startIdx = idx;

        int i ;
        // buffer must hold at most 16 bytes or this copy overruns tmpbuffer; shorter input leaves
        // the rest zero.
        for(i = 0; i < length; i++) {
            tmpbuffer[i] = buffer[i];
        }

        short _crc = CRC16_CCITT(tmpbuffer, contentLen, 0);
        // 包头：索引和CRC均为低字节在前
        _data[1] = (byte)(_startIdx >> 8 & 0xFF);
        // Only the low 16 bits of idx are kept: idx 0x0102 gives bytes 0x02, 0x01.
        _data[0] = (byte)(_startIdx & 0xFF);

        _data[3] = (byte)(_crc >> 8 & 0xFF);
        _data[2] = (byte)(_crc & 0xFF);

        System.out.print("数据头：");
        // The header is logged before the payload is copied in, so the log shows 16 trailing
        // zeros.
        printForTest(_data);

        for(i = 0; i < contentLen; i++) {
            _data[otaPackHeadLen+i] = tmpbuffer[i];
        }
        return _data;
    }

    /**
     * 从buffer中取16字节数据，加上索引和CRC组成20字节的包
     * @param buffer    源数据
     * @param bufferOffset 取数据的偏移量
     * @param maxBlkLen 有效数据长度，超出部分填充为0
     * @param idx       0,1,2,3...
     * @return
     */
    public static byte[] formatGetOtaPack(byte[] buffer, long bufferOffset, int maxBlkLen, long idx)
    {
        final int contentLen = 16;//只有16个字节，不足的部分填充为0
        final int otaPackHeadLen = 4;//标识两个字节的索引和校验码两个字节总共4个字节
        final int sumLen = contentLen + otaPackHeadLen;//数据总长度为contentLen + otaPackHeadLen
        byte[] _data = new byte[sumLen];
        byte[] tmpbuffer = new byte[contentLen];
        long _startIdx = idx;

        int i ;
        for(i = 0; i < contentLen; i++) {
            // The offset cancels out, so this is i < maxBlkLen: maxBlkLen 10 copies 10 bytes from
            // bufferOffset and pads 6 zeros; buffer must reach bufferOffset plus that count.
            if((i+bufferOffset) < (maxBlkLen+bufferOffset)) {
                tmpbuffer[i] = buffer[(int) bufferOffset+i];
            }
            else{
                tmpbuffer[i] = 0x00;
            }
        }

        short _crc = CRC16_CCITT(tmpbuffer, contentLen, 0);
        // 包头：索引和CRC均为低字节在前
        _data[1] = (byte)(_startIdx >> 8 & 0xFF);
        _data[0] = (byte)(_startIdx & 0xFF);

        _data[3] = (byte)(_crc >> 8 & 0xFF);
        _data[2] = (byte)(_crc & 0xFF);

        System.out.print("数据头：");
        printForTest(_data);

        for(i = 0; i < contentLen; i++) {
            _data[otaPackHeadLen+i] = tmpbuffer[i];
        }
        return _data;
    }

    private static void printForTest(byte[] input)
    {
        StringBuffer sb = new StringBuffer();
        sb.append("printForTest:");
        for (byte b : input)
        {
            // %02X prints a negative byte as two unsigned hex digits, so -1 appears as FF.
            sb.append(String.format("%02X ", b));
        }
        logPrintf(sb.toString());
    }

    private static void logPrintf(String msg)
    {
        KLog.d(TAG + ":" + msg);
    }
}
