package com.growingio.android.sdk.snappy;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * This filter stream is used to decompress Snappy compressed input
 * <p/>
 * 简而言之，原流 -> 解压 -> snappy读取 -> 输出流\n
 * snappy的流格式, 其中数据划分为: {frame(块头) + data(数据)}用来作为这个流的传输单元\n
 *
 * @note 作废
 */
@Deprecated
public class SnappyInputStream
        extends AbstractSnappyInputStream {
    /**
     * total header size (frame header size included)
     * 头的大小( 包含frame头的大小 )
     */
    private static final int HEADER_SIZE = 7;

    public SnappyInputStream(InputStream in)
            throws IOException { // strictly 构造函数, 默认打开校验开关
        this(in, true);
    }

    /***
     * 构造函数
     *
     * @param in
     * @param strictChecksum 校验开关
     * @throws IOException
     */
    public SnappyInputStream(InputStream in, boolean strictChecksum)
            throws IOException {
        super(in, 32768, HEADER_SIZE, strictChecksum, SnappyOutputStream.MAGIC_HEADER);    // 调用父类的构造函数
    }

    /***
     * 解析块头
     * @param chunkHeader
     * @return
     * @throws IOException
     */
    @Override    // 父类中定义的虚函数的实现
    protected FrameMetaData parseFrameMetaData(byte[] chunkHeader)
            throws IOException {
        // Header byte 0 is the frame flag and bytes 1-2 are a big-endian chunk size: 0x01 0x00
        // gives 256.
        int b0 = chunkHeader[0] & 0xFF;    // 解析一下3种头
        int b1 = chunkHeader[1] & 0xFF;
        int b2 = chunkHeader[2] & 0xFF;
        FrameAction frameAction = null;
        int chunkSize = b1 << 8 | b2;
        switch (b0) {
            case 0: // 非压缩头
                frameAction = FrameAction.RAW;
                break;
            case 1: // 压缩头
                frameAction = FrameAction.UNCOMPRESS;
                break;
            case 115: // 起始头
                // Arrays.equals also compares length, so this matches only when the header buffer
                // is exactly as long as MAGIC_HEADER and equal to it.
                if (Arrays.equals(SnappyOutputStream.MAGIC_HEADER, chunkHeader)) {    // 是头字符则跳过
                    frameAction = FrameAction.SKIP;
                    chunkSize = 0;
                } else {
                    throw new IOException(String.format("invalid compressed flag in header: 0x%02x", b0));
                }
                break;
            default:
                throw new IOException(String.format("invalid compressed flag in header: 0x%02x", b0));
        }
        // The size must be 1..32768, the same limit as the buffer size passed to the parent. Only
        // skipped magic frames may carry size 0.
        if ((chunkSize <= 0 || 32768 < chunkSize) && frameAction != FrameAction.SKIP) {
            throw new IOException("invalid block size in header: " + chunkSize);
        }
        return new FrameMetaData(frameAction, chunkSize);
    }

    @Override    // 解析checkSum
    protected FrameData parseFrameData(byte[] headerBuffer, byte[] compressed, int frameSize) {
        // Bytes 3-6 hold a big-endian checksum: 00 00 01 02 gives 258. The compressed bytes and
        // frameSize are not read here.
        int b0 = headerBuffer[3] & 0xFF;
        int b1 = headerBuffer[4] & 0xFF;
        int b2 = headerBuffer[5] & 0xFF;
        int b3 = headerBuffer[6] & 0xFF;
        int checksum = b0 << 24 | b1 << 16 | b2 << 8 | b3;    // 生成校验和
        return new FrameData(checksum, 0);
    }
}
