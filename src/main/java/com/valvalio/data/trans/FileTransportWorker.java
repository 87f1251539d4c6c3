/*
 * Base class for a file-server connection made of one NIO SocketChannel registered with its own
 * Selector. connect must run first: it opens both, connects with a blocking call bounded by
 * CONNECT_TIMEOUT, then switches the channel to non-blocking and registers it for reads.
 * readFilePacket pulls one length-prefixed packet, sendDataToServer writes an encoded
 * SendFilePacket, and close shuts the selector and the channel. splitData cuts a byte array into
 * chunks of at most 1019 bytes.
 */
package com.valvalio.data.trans;

import com.valvalio.youxin.tools.ByteConvert;
import com.valvalio.youxin.tools.IOUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

/**
 * <p>
 * 思路 创建Socket链接后,将链接放入Selector对象中。
 * </p>
 */
public abstract class FileTransportWorker {
    // 超时常量
    protected static final int CONNECT_TIMEOUT = 30000;
    /**
     * read() also uses this as its own deadline, measured from the start of each call.
     */
    protected static final int READ_TIMEOUT = 30000;

    protected SocketChannel client;
    protected Selector selector;

    public void connect() throws Exception {
        selector = Selector.open();
        InetSocketAddress isa = new InetSocketAddress(ProtocolConst.HOST2, 6000);
        client = SocketChannel.open();
        // 设置连接超时
        client.socket().connect(isa, CONNECT_TIMEOUT);
        // 设置读取超时
        client.socket().setSoTimeout(READ_TIMEOUT);
        // 设置保持连接
        client.socket().setKeepAlive(true);
        // 设置成非阻塞......
        client.configureBlocking(false);
        // register throws IllegalBlockingModeException on a blocking channel, so
        // configureBlocking(false) must come first.
        client.register(selector, SelectionKey.OP_READ);
    }

    /**
     * 关闭socket链接
     */
    public void close() {
        // 关闭selector
        if (selector != null) {
            try {
                selector.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // 关闭socket链接
        if (client != null) {
            try {
                client.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 读取一个数据包：先读4字节长度，再读包体
     * @param selectionKey
     * @return
     * @throws IOException
     */
    public FilePacket readFilePacket(SelectionKey selectionKey) throws IOException {
        FilePacket packet = null;
        if (selectionKey.isReadable()) {
            // 使用NIO读取Channel中的数据,这个缓冲区容量应该事先设置.
            SocketChannel sc = (SocketChannel) selectionKey.channel();
            ByteBuffer buff = ByteBuffer.allocate(4);
            this.read(sc, 4, buff);
            ((Buffer) buff).clear();// 读取完长度之后,clear位置
            // array() returns the whole backing array regardless of position, so the four header
            // bytes are taken as read.
            byte[] by = buff.array();
            int packet_len = (int) (ByteConvert.bytesToUint(by));
            // Only bodies of 1 to 1023 bytes are read; for any other length null is returned and
            // the body bytes stay unread in the channel.
            if (packet_len < 1024 && packet_len > 0) {
                // A length of 200 gives a 204-byte buffer with the header in its first four bytes;
                // it is handed to IOUtil.byteToFilePacket with its position at the end.
                ByteBuffer bb = ByteBuffer.allocate(packet_len + 4);// 包头将字节值加上
                ((Buffer) bb).clear();
                bb.put(by);
                this.read(sc, packet_len, bb);
                packet = IOUtil.byteToFilePacket(bb);
            }
        }
        return packet;
    }

    /**
     * 读取指定长度的数据
     * @param sc
     * @param length
     * @param des
     * @throws IOException
     */
    private void read(SocketChannel sc, int length, ByteBuffer des) throws IOException {
        // Reads exactly length bytes into des, appending at its position, by polling the
        // non-blocking channel; ch counts the bytes received so far.
        int ch = 0;
        long start = System.currentTimeMillis();
        while (ch < length) {
            // Each outer pass sizes the buffer to the bytes still missing, so no more than length
            // bytes are taken from the channel.
            ByteBuffer temp = ByteBuffer.allocate(length - ch);
            while (true) {
                int m_ch = sc.read(temp);
                // -1 means the peer closed the stream, which is reported as an IOException.
                if (m_ch < 0) {
                    throw new IOException();
                }
                // A read of 0 goes back to the outer loop to try again until READ_TIMEOUT ms have
                // passed since the call began, then an IOException is thrown.
                if (m_ch <= 0) {
                    if (System.currentTimeMillis() - start > READ_TIMEOUT) {
                        System.out.println("================read data time out 。");
                        if (sc.read(temp) < 0) {
                            System.out.println("================read -1 。");
                        }
                        throw new IOException();
                    }
                    break;
                }
                ch += m_ch;
                ((Buffer) temp).flip();
                des.put(temp);
            }
        }
    }

    /**
     * 发送数据
     * @param sfp
     * @return
     */
    public boolean sendDataToServer(SendFilePacket sfp) {
        boolean z = false;
        try {
        	// 发送数据
            ByteBuffer buffer = ByteBuffer.wrap(sfp.getBufferData().array());
            int size = buffer.remaining();
            int actually = 0;
            // On a non-blocking channel write may take only part of the buffer or nothing, so it
            // repeats until the buffer is drained.
            while (buffer.hasRemaining()) {
                actually += client.write(buffer);
            }
            if (actually == size) {
                z = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return z;
    }

    /**
     * 将大文件进行拆分
     * @param data
     * @return
     */
    public byte[][] splitData(byte[] data) {
        // data must be non-null. For 2500 bytes, 2500 / 1019 = 2 with remainder 462, so there are
        // three chunks of 1019, 1019 and 462 bytes; 2038 bytes splits evenly into two.
        byte[][] nData = null;
        if (data.length > 1019) {
            int pNo = 0;
            if (data.length % 1019 == 0) {
                pNo = data.length / 1019;
            } else {
                pNo = data.length / 1019 + 1;
            }
            nData = new byte[pNo][];
            for (int i = 0; i < pNo; i++) {
                byte[] tempBytes = new byte[1019];
                if (i == pNo - 1 && data.length % 1019 != 0) {
                    tempBytes = new byte[data.length % 1019];
                }
                int add = 0;
                for (int j = i * 1019; j < i * 1019
                        + tempBytes.length; j++) {
                    try {
                        tempBytes[add] = data[j];
                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                    add++;
                }
                nData[i] = tempBytes;
            }
        } else {
            // Arrays of up to 1019 bytes, empty ones included, come back as a single copied chunk.
            nData = new byte[1][];
            byte[] tempBytes = new byte[data.length];
            for (int i = 0; i < data.length; i++) {
                tempBytes[i] = data[i];
            }
            nData[0] = tempBytes;
        }
        return nData;
    }
}
