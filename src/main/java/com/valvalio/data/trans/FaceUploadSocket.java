/*
 * Uploads one image to a file server over the channel and selector that FileTransportWorker sets
 * up, and reports the outcome through CallBack. run connects, sends a request packet, then reacts
 * to each reply by its command code. An accepted request leads to a begin packet, the begin reply
 * starts the chunked data stream and an end packet, and a final reply reports success or failure
 * before the socket closes.
 */
package com.valvalio.data.trans;

import com.valvalio.data.infos.UserInfo;

import java.nio.channels.SelectionKey;

public class FaceUploadSocket extends FileTransportWorker implements Runnable{

	private String subField;
	private byte[] imgData;
	/**
	 * Returned unchanged in every callback so the caller can match a result to its upload.
	 */
	private int faceId=1000; 

	public interface CallBack{
		public void onResult(boolean success, int faceId);
	}
	private CallBack callback;

	public FaceUploadSocket(UserInfo user, byte[] data, String filePro, int faceId) {
		super();
		// Tab-separated request fields: user id, password, a file name built as id_faceId.jpeg,
		// the byte length, the user id again, and filePro. Example: user "u1", face 5 and 2048
		// bytes give the name "u1_5.jpeg" and length 2048.
		subField = new StringBuilder().append(user.getId()).append("\t").
			append(user.getPwd()).append("\t").
			append(user.getId()).append("_").append(faceId).append(".jpeg").append("\t").
			append(data.length).append("\t").
			append(user.getId()).append("\t").
			append(filePro).toString();
		imgData = data;
		this.faceId = faceId;
	}

	public void setCallback(CallBack c) {
		this.callback = c;
	}

	public void run(){
		try{
			connect();
		}catch(Exception e){
			if(callback!=null) callback.onResult(false,faceId);
			return;
		}

		// A connect that returns without throwing but leaves the channel unconnected ends run with
		// no callback at all.
		if(!client.isConnected()){
			return;
		}

		sendTransReqUpload();
		try {
			while (selector.select() > 0) {
				// 遍历每个有可用IO操作Channel对应的SelectionKey
				for (SelectionKey sk : selector.selectedKeys()) {
					try{
						// 删除正在处理的SelectionKey
						selector.selectedKeys().remove(sk);
						// 读取该SelectionKey对应的Channel中的数据包
						FilePacket fp = readFilePacket(sk);
						if(fp==null) continue;
						switch(fp.getCmdCode()){
						case 16:
							dealTransReqUpload(fp);
							break;
						case 4://开始上传
							dealTransBeginUpload(fp);
							break;
						case 5:
						case 17:
							if(callback!=null) callback.onResult(false,faceId);
							this.close();
							break;
						case 12:
							if(callback!=null) callback.onResult(true,faceId);
							this.close();
							break;
						case 13:
							this.close();
							break;
						default: 
							this.close();
						}
					}catch(Exception e){
						if(callback!=null) callback.onResult(false,faceId);
						e.printStackTrace();
						selector.selectedKeys().remove(sk);
						this.close();
					}
				} 
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			this.close();
		}
	}

	public void dealTransReqUpload(FilePacket fp){
		if(fp.getSubField().startsWith("Err")){
			if(callback!=null) callback.onResult(false,faceId);
			this.close();
		}else{
			sendTransBeginUpload();
		}
	}

	public void dealTransBeginUpload(FilePacket fp){
		boolean flag = sendTransStreamUpload();
		if(flag){
			sendTransEndUpload();
		}else{
			if(callback!=null) callback.onResult(false,faceId);
			this.close();
		}
	}

	private void sendTransReqUpload(){
		FilePacket fp = new FilePacket((byte) 16, subField);
		SendFilePacket sfp = new SendFilePacket(fp);
		sendDataToServer(sfp);
	}

	private void sendTransBeginUpload(){
		FilePacket fp = new FilePacket((byte) 4);
		SendFilePacket sfp = new SendFilePacket(fp);
		sendDataToServer(sfp);
	}

	/**
	 * Splits imgData with splitData and sends each chunk as a command 8 packet, pausing 100 ms
	 * after each send. It stops at the first failed send and returns false, which makes
	 * dealTransBeginUpload report failure. Example: four chunks add about 400 ms of pauses.
	 */
	public boolean sendTransStreamUpload(){
		boolean flag = true;
		byte[][] data = splitData(imgData);
		for(int i=0;i<data.length;i++){
			FilePacket fp = new FilePacket((byte) 8, data[i]);
			SendFilePacket sfp = new SendFilePacket(fp);
			flag = sendDataToServer(sfp);
			if(!flag) break;
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return flag;
	}

	public void sendTransEndUpload(){
		FilePacket fp = new FilePacket((byte) 12);
		SendFilePacket sfp = new SendFilePacket(fp);
		sendDataToServer(sfp);
	}

}
