/*
 * Gathers the fragments of one multi-part packet that share a random number, and reports through
 * isOK when all of them have arrived.
 */
package com.valvalio.data.trans;

import java.util.concurrent.ConcurrentLinkedQueue;

public class PacketCollector {
	private int packetIndex = 0;
	private int randomNum = 0;
	private int indexNum = 0;

	public ConcurrentLinkedQueue<DataPacket> packetQueue;

	public PacketCollector() {
		packetQueue = new ConcurrentLinkedQueue<DataPacket>();
	}

	public void addPacket(DataPacket dp) {

		// A packet with a different random number starts a new group and discards any partial one.
		if (packetQueue.isEmpty() || (!packetQueue.isEmpty() && dp.getRandomNum() != randomNum)) {
			clear();
			randomNum = dp.getRandomNum();
		}

		add(dp);
	}

	private void add(DataPacket dp) {
		// Example: three fragments with random number 7 arrive and the third has getPack() 3 and
		// getPackIndex() 3, so packetIndex and indexNum are both 3 and isOK returns true.
		if (dp.getPack() == 3) {
			packetIndex = dp.getPackIndex();
		}
		packetQueue.add(dp);
		indexNum++;
	}

	public boolean isOK() {
		return packetIndex > 0 && packetIndex == indexNum;
	}

	public void clear() {
		packetQueue.clear();
		packetIndex = 0;
		randomNum = 0;
		indexNum = 0;
	}

}
