/*
 * Sends queued SendDataPacket buffers through a NetTransportWorker on its own thread, one at a
 * time in queue order, while DataApplication.self reports online. Otherwise it waits until woken.
 */
package com.valvalio.data.trans;

import com.valvalio.youxin.activity.DataApplication;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MessageWorker extends Thread {
	protected NetTransportWorker worker;
	protected Queue<SendDataPacket> sendQueue;

	public MessageWorker(NetTransportWorker w) {
		worker = w;
		sendQueue = new ConcurrentLinkedQueue<SendDataPacket>();
	}

	public void addPacket(SendDataPacket sdp) {
		sendQueue.add(sdp);
		wakeUp();
	}

	/** 唤醒线程 */
	public synchronized void wakeUp() {
		notify();
	}

	@Override
	public void run() {

		while (true) {

			try {
		
				if (DataApplication.self.isOnline() && !(sendQueue.size() <= 0)) {
					SendDataPacket packet = sendQueue.peek();
					ByteBuffer buffer = packet.getBufferData();
					boolean writed = worker.writeBuf(buffer.array());
					// A packet leaves the queue only after writeBuf reports success; a false
					// result or an IOException leaves it at the head to be retried on the next
					// pass.
					if (writed){
						sendQueue.poll();
					}
				} else {
					synchronized (this) {
						if (!DataApplication.self.isOnline() || sendQueue.size() <= 0) {
							this.wait();
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
