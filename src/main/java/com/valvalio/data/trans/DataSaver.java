/*
 * Background writer that takes user, org and group records queued by other threads and stores them
 * through the user, group and org DAOs on its own thread, so callers never wait on database work.
 * Each addPacket call enqueues and then notifies the monitor. run drains the user queue, then the
 * org queue, then the group queue, and waits only once all three are empty. A record that throws
 * is logged and dropped, and the loop goes on with the next one.
 */
package com.valvalio.data.trans;

import android.util.Log;

import com.valvalio.data.infos.GroupData;
import com.valvalio.data.infos.OrgData;
import com.valvalio.data.infos.UserInfoData;
import com.valvalio.youxin.activity.DataApplication;
import com.valvalio.youxin.tools.DatabaseManager;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DataSaver extends Thread {

    private static final String TAG = "DataSaver";
    /**
     * Concurrent queues let producers add without holding the monitor; only the notify and the
     * final emptiness check need it.
     */
    private Queue<UserInfoData> userInfoQueue = new ConcurrentLinkedQueue<UserInfoData>();
    private Queue<GroupData> groupDataQueue = new ConcurrentLinkedQueue<GroupData>();
    private Queue<OrgData> orgDataQueue = new ConcurrentLinkedQueue<OrgData>();

    /**
     * The three DAOs are fetched once, when the saver is built, so DataApplication.getInstance()
     * must already return the application at that point.
     */
    private UserInfoDao userInfoDao = UserInfoDao.getDBProxy(DataApplication.getInstance());
    private GroupDao groupDao = GroupDao.getDBProxy(DataApplication.getInstance());
    private OrgDao orgDao = OrgDao.getDBProxy(DataApplication.getInstance());


    public void addPacket(UserInfoData userInfoData) {
        userInfoQueue.add(userInfoData);
        wakeUp();
    }

    public synchronized void addPacket(OrgData orgData) {
        orgDataQueue.add(orgData);
        wakeUp();
    }

    public void addPacket(GroupData groupData) {
        groupDataQueue.add(groupData);
        wakeUp();
    }

    /**
     * notify needs this object's monitor, which is why it sits in a synchronized method. run
     * checks for empty queues and waits inside that same monitor. An item added just before that
     * check is seen by it, and an item added after it blocks here until wait releases the monitor,
     * so no wakeup is lost.
     */
    protected synchronized void wakeUp() {
        notify();
    }

    @Override
    public void run() {
        UserInfoData userInfoData = null;
        OrgData orgData = null;
        GroupData groupData = null;
        while (true) {
            try {
                // poll removes each record before it is handled, so a record that throws further
                // down has already left the queue and is not retried.
                while (userInfoQueue.size() > 0) {
                    userInfoData = userInfoQueue.poll();
                    if (userInfoData != null) {
                        // Statuses 0, 300 and 306 insert the user, 1 updates it and 2 deletes the
                        // friend row and its cache entry; any other status is dropped without a
                        // write.
                        switch (userInfoData.getStatus()) {
                            case 0:
                            case 300:
                            case 306:
                                userInfoDao.save(userInfoData.getUserInfo(), userInfoData.getSelfId());
                                break;
                            case 1:// 修改好友信息
                                userInfoDao.update(userInfoData.getUserInfo(), userInfoData.getSelfId());
                                break;
                            case 2:// 删除好友信息
                                // The database row is removed first and the DatabaseManager cache
                                // entry second; if deleteFriend throws, the cache removal is
                                // skipped for that record.
                                userInfoDao.deleteFriend(userInfoData.getSelfId(), userInfoData.getUserInfo().getId());
                                // 还需要从缓存里删除
                                DatabaseManager.getInstance().removeNear(userInfoData.getUserInfo().getId(), userInfoData.getSelfId(), 1);
                                break;
                        }
                    }
                }
                while (orgDataQueue.size() > 0) {
                    orgData = orgDataQueue.poll();
                    if (orgData != null) {
                        orgDao.save(orgData.getOrgList(), orgData.getPid(), orgData.getSelf());
                    }
                }
                while (groupDataQueue.size() > 0) {
                    groupData = groupDataQueue.poll();
                    if (groupData != null) {
                        // Statuses not listed here match no case and are discarded silently.
                        switch (groupData.getStatus()) {
                            case 306:
                            case 317:
                                groupDao.saveGroup(groupData.getGroup(), groupData.getSelfId());
                                break;
                            case 327:
                            case 8004:
                                // 本地没有该群时保存整个群，否则只保存成员
                            {
                                // findGroup reads before the write, and both run on this single
                                // thread, so two queued records for one group are applied in queue
                                // order.
                                if (groupDao.findGroup(groupData.getSelfId(), groupData.getGroup().getId()) == null) {
                                    groupDao.saveGroup(groupData.getGroup(), groupData.getSelfId());// 保存群信息
                                } else {
                                    groupDao.saveGroupMem(groupData.getGroup().getId(), groupData.getSelfId(), groupData.getMember());// 保存群成员
                                }
                            }
                            break;
                            case 325:
                                groupDao.saveGroupMem(groupData.getGroup().getId(), groupData.getSelfId(), groupData.getMember());// 保存群成员
                                break;
                            case 319:
                            case 321:
                            case 324:
                                groupDao.delGroup(groupData.getSelfId(), groupData.getGroup().getId());// 在群列表中删除该群
                                break;
                            case 328:
                                // Unlike status 325, this overload takes the whole group object
                                // rather than a group id plus one member.
                                groupDao.saveGroupMem(groupData.getGroup(), groupData.getSelfId());
                                break;
                            case 322:
                                groupDao.delGroupMem(groupData.getGroup().getId(), groupData.getSelfId(), groupData.getMember().getId());
                                break;
                            case 408:// 修改群组信息
                                groupDao.updateGroup(groupData.getGroup(), groupData.getSelfId());
                                break;
                            case 406:// 修改成员信息
                                groupDao.updateGroupMem(groupData.getGroup().getId(), groupData.getSelfId(), groupData.getMember());
                                break;
                            case 8005:// 修改群名称
                                groupDao.updateGroupName(groupData.getGroup().getId(), groupData.getGroup().getName(), groupData.getSelfId());
                                break;
                        }
                    }
                }
                synchronized (this) {
                    if (userInfoQueue.isEmpty() && orgDataQueue.isEmpty() && groupDataQueue.isEmpty()) {
                        this.wait();
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Error DataSaver ", e);
            }
        }
    }
}
