/*
 * Runs queued downloads one at a time. Each FileDownloadSocket gets its own thread, and the next
 * one starts only after the current socket's isFileDownSucc returns true.
 */
package com.valvalio.data.trans;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class FileDownSaver extends Thread {
    private Queue<FileDownloadSocket> fdsQueue = new ConcurrentLinkedQueue<FileDownloadSocket>();

    public void addPacket(FileDownloadSocket fds) {
        fdsQueue.add(fds);
        wakeUp();
    }

    protected synchronized void wakeUp() {
        notify();
    }

    public synchronized void run() {
        while (true) {
            if (fdsQueue.size() <= 0) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            }
            FileDownloadSocket fds = fdsQueue.poll();
            Thread thread = new Thread(fds);
            thread.start();
            // wait(1000) releases the monitor so addPacket's notify can still get in; success is
            // rechecked at least once a second, and a notify only ends a wait early.
            while (!fds.isFileDownSucc()) {
                try {
                    wait(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }
    }
}
