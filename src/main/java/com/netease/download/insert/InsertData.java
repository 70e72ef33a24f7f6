/*
 * Holds one item handed to InsertCenter. Either it carries hex-encoded bytes to write at
 * startOffset, or, with finished set, it marks one of a file's partCount parts as complete. Static
 * helpers convert bytes to uppercase hex and back, using two characters per byte.
 */
package com.netease.download.insert;

/**
 * 待写入文件的数据
 */
public class InsertData implements Comparable{

    protected static final char[] hexDigits = "0123456789ABCDEF".toCharArray();// 存储16进制

    private String hexData = null; // 数据的16进制的String形式
    private long startOffset = 0; // 在文件上的起始位置
    private long extra = 0; // 暂时没用
    private int byteCount = 0; // 写入文件的字节数
    private String filePath = null;// 需要写入数据的文件路径
    private boolean finished = false; // 是否结束
    private int partCount = -1; // 文件需要分开part的总数量

    public InsertData(String hexData, long startOffset, int byteCount, String filePath, boolean isFinish,
            int partCount)
    {
        this.hexData = hexData;
        this.startOffset = startOffset;
        this.byteCount = byteCount;
        this.filePath = filePath;
        this.finished = isFinish;
        this.partCount = partCount;
    }

    public String getHexData()
    {
        return hexData;
    }

    public long getStartOffset()
    {
        return startOffset;
    }

    public String getFilePath()
    {
        return filePath;
    }

    public boolean isFinished()
    {
        return finished;
    }

    public int getPartCount()
    {
        return partCount;
    }

    public int getByteCount()
    {
        return byteCount;
    }

    /**
     * 将byte[]的数据转换为16进制的字符串
     */
    public static String toHex(byte[] buf)
    {
        // Each byte becomes two characters, high half first; for example {0x1F, 0xA0} gives
        // "1FA0".
        char[] chars = new char[2 * buf.length];
        for (int i = 0; i < buf.length; ++i)
        {
            // Masking before the unsigned shift keeps negative bytes in range: byte 0xA0 (-96)
            // gives index 10, 'A'.
            chars[2 * i] = hexDigits[(buf[i] & 0xF0) >>> 4];
            chars[2 * i + 1] = hexDigits[buf[i] & 0x0F];
        }
        return new String(chars);
    }

    /**
     * 将16进制的字符串转换为byte[]的数据
     */
    public static byte[] fromHex(String str)
    {
        byte[] bytes = null;
        // Returns null for null or empty input. For odd lengths the last character is ignored,
        // since the length is str.length() / 2.
        if (str != null && !str.equals(""))
        {
            // Uppercasing lets lowercase digits match the uppercase digit string.
            str = str.toUpperCase();
            bytes = new byte[str.length() / 2];
            char[] ss = str.toCharArray();
            for (int i = 0; i < bytes.length; ++i)
            {
                byte b0 = hexValue(ss[2 * i]);
                byte b1 = hexValue(ss[2 * i + 1]);
                // For example "1F" gives 1 << 4 | 15 = 31.
                bytes[i] = (byte) (b0 << 4 | b1);
            }
        }
        return bytes;
    }

    private static byte hexValue(char c) {
        // A digit's position in the string is its value, for example 'C' gives 12.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    @Override
    public String toString() {
        // The printed end offset is exclusive here (start plus byte count), unlike the inclusive
        // one logged by the writer.
        return " 是否完成=" + finished + ", 开始位置=" + startOffset + ", 结束位置=" + (startOffset + byteCount) + ", 字节数=" + byteCount +
                "，文件路径=" + filePath;
    }

    @Override
    public int compareTo(Object another) {
        return 0;
    }
}
