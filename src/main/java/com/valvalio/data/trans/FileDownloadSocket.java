/*
 * Downloads one member's head image from the file server on its own thread and saves it locally.
 * run() connects, sends the request built in the constructor, then reads packets from the selector
 * and dispatches them by command code. An accepted request reply triggers the begin command, begin
 * starts a new chunk list, stream packets append chunks, and the end packet saves the image,
 * notifies the UI and closes. Every exit from run() leaves fileDownSucc true, whether or not the
 * download succeeded.
 */
package com.valvalio.data.trans;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.valvalio.data.infos.UserInfo;
import com.valvalio.youxin.activity.DataApplication;
import com.valvalio.youxin.activity.RtxBaseActivity;
import com.valvalio.youxin.tools.CommonUtil;
import com.valvalio.youxin.tools.FileUtils;

import java.nio.channels.SelectionKey;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 图片下载处理类
 */
public class FileDownloadSocket extends FileTransportWorker implements Runnable {

    /** 被处理数据的用户 */
    private UserInfo member;
    /** 子域内容 */
    private String subField;
    /** 文件接受字节流 */
    private static List<byte[]> downloadStream;
    // 用于查看从文件服务器下载头像成功时是否需要刷新头像
    private volatile boolean fileDownSucc;
    // 头像显示控件
    private ImageView view;
    // 消息处理
    private Handler handler;

    /**
     * Builds the tab-separated request from self's getId and getPwd values, a file name made of
     * the member's id and head ID, and two zeros; member id 34 with head ID 5 gives the name
     * 34_5.jpeg. view and handler stay null here, so no bitmap is posted.
     */
    public FileDownloadSocket(UserInfo self, UserInfo member) {
        this.member = member;
        this.fileDownSucc = false;
        this.subField = self.getId() + "\t" + self.getPwd() + "\t" + member.getId() + "_" + member.getHeadID() + ".jpeg"
                + "\t" + 0 + "\t" + 0;
    }

    /**
     * A non-null view makes dealTransEndDown post a rounded head bitmap through handler, so
     * handler must be non-null whenever view is.
     */
    public FileDownloadSocket(UserInfo self, UserInfo member, ImageView view, Handler handler) {
        this.member = member;
        this.fileDownSucc = false;
        this.subField = self.getId() + "\t" + self.getPwd() + "\t" + member.getId() + "_" + member.getHeadID() + ".jpeg"
                + "\t" + 0 + "\t" + 0;
        this.view = view;
        this.handler = handler;
    }

    @Override
    public void run() {
        if (!hasSdcard()) {
            fileDownSucc = true;
            return;
        }
        try {
            this.connect();
        } catch (Exception e1) {
            fileDownSucc = true;
            return;
        }
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            fileDownSucc = true;
            e.printStackTrace();
        }
        if (!client.isConnected()) {// no connect
            fileDownSucc = true;
            return;
        }
        // Only the code 80 request is sent here; later sends happen inside the handlers, driven by
        // the server's replies.
        sendTransReqDown();
        FilePacket fp = null;
        try {
            // select() blocks until the channel is readable; once a handler has called close(),
            // isOpen() is false and the loop ends.
            while (selector != null && selector.isOpen() && selector.select() > 0) {
                Set<SelectionKey> readyKeys = selector.selectedKeys();
                Iterator<SelectionKey> readyItors = readyKeys.iterator();
                while (readyItors.hasNext()) {
                    SelectionKey key = readyItors.next();
                    try {
                        // Selected keys stay in the set until removed, so without this the next
                        // select() would report the key again.
                        selector.selectedKeys().remove(key);
                        fp = this.readFilePacket(key);
                        // null means the key was not readable or the length prefix was outside
                        // 1..1023; such keys are skipped.
                        if (fp == null) {
                            continue;
                        }
                        // Codes 80, 68, 72 and 76 advance the download; 81, 69, 77 and any other
                        // code close the connection, and 77 also discards the received chunks.
                        switch (fp.getCmdCode()) {
                            case 80:
                                dealTransReqDown(fp);
                                break;
                            case 68:
                                dealTransBeginDown(fp);
                                break;
                            case 72:
                                dealTransStreamDown(fp);
                                break;
                            case 76:
                                dealTransEndDown();
                                break;
                            case 81:
                                close();
                                break;
                            case 69:
                                close();
                                break;
                            case 77:
                                downloadStream.clear();
                                close();
                                break;
                            default:
                                close();
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        selector.selectedKeys().remove(key);
                        fileDownSucc = true;
                        this.close();
                    }
                }
            }
        } catch (Exception e) {
            fileDownSucc = true;
            e.printStackTrace();
        } finally {
            // Runs on every exit, so once run() returns the flag is true and the channel is
            // closed, even if a handler already closed it.
            fileDownSucc = true;
            this.close();
        }
    }

    /****
     * 处理请求下载响应
     ******/
    public void dealTransReqDown(FilePacket fp) {
        String subField = fp.getSubField();
        // A reply starting with Err ends the download; any other reply is taken as acceptance and
        // the begin command is sent.
        if (subField.startsWith("Err")) {
            this.close();
            return;
        }
        sendTransBeginDown();
    }

    /****
     * 处理开始下载响应命令
     ******/
    public void dealTransBeginDown(FilePacket fp) {
        // 要开始下载文件时把downloadStream清空。
        downloadStream = new ArrayList<byte[]>();
        // downloadStream is static, so one list is shared by all instances; replacing it here
        // keeps chunks of an earlier download out of this file.
        downloadStream.clear();
    }

    /****
     * 处理文件下载流命令
     ******/
    public void dealTransStreamDown(FilePacket fp) {
        byte[] subFile = fp.getSubFile();
        downloadStream.add(subFile);
    }

    /*********
     * 处理下载完成命令 保存文件到本地文件夹
     ********/
    public void dealTransEndDown() {
        if (downloadStream != null) {
            if (hasSdcard()) {
                FileUtils fileUtils = new FileUtils();
                // The chunks are saved under the member's id; if saving fails nothing is posted,
                // but the list is still cleared and the connection closed below.
                boolean flag = fileUtils.saveImg(downloadStream, member.getId());
                if (flag) {
                    if (view != null) {

                        Bitmap bitmap = CommonUtil.createHead(DataApplication.getInstance().getResources(),
                                member.getHeadID(), true, member.getId());
                        Bitmap cBit = CommonUtil.getRoundedCornerBitmap(bitmap);
                        // The source bitmap is recycled only when its size differs from cBit's;
                        // when the sizes match it is left alone.
                        if (bitmap != null
                                && (bitmap.getHeight() != cBit.getHeight() || bitmap.getWidth() != cBit.getWidth())) {
                            if (!bitmap.isRecycled()) {
                                bitmap.recycle();
                            }
                        }
                        // what carries the member's head ID and obj the rounded bitmap, so the
                        // receiver can tell which head the image belongs to.
                        Message message = handler.obtainMessage(member.getHeadID(), cBit);
                        handler.sendMessage(message);

                    }
                    Message m = Message.obtain();
                    m.what = 899;
                    RtxBaseActivity.sendMessage(m);
                }
            }
            downloadStream.clear();
            fileDownSucc = true;
            this.close();
        }
    }

    /*******
     * 发送要下载文件请求
     * 
     *******/
    private void sendTransReqDown() {
        FilePacket fp = new FilePacket((byte) 80, subField);
        SendFilePacket sfp = new SendFilePacket(fp);
        sendDataToServer(sfp);
    }

    /*******
     * 发送开始下载文件请求
     * 
     *******/
    private void sendTransBeginDown() {
        FilePacket fp = new FilePacket((byte) 68);
        SendFilePacket sfp = new SendFilePacket(fp);
        sendDataToServer(sfp);
    }

    // 用于查看从文件服务器下载头像成功时是否需要刷新头像
    public boolean isFileDownSucc() {
        // true means the attempt has finished, since run() sets it on every exit, not that the
        // image was saved.
        return fileDownSucc;
    }

    public void setFileDownSucc(boolean fileDownSucc) {
        this.fileDownSucc = fileDownSucc;
    }

    /***
     * 查看SD卡
     * */
    public boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }
}
