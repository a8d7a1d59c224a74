package app.sync2;

import storage.FileStore;

import app.account.server.Account2;
import app.account.server.NavigationHolder;

import app.persistence.FileMetadataHandle;
import app.persistence.ListPersistence;

import app.sync3.ErrorLog;
import app.sync3.SyncHelper;
import app.task.EscalatingTask;

import com.sap.sports.mobile.android.network.ex.HttpException;
import com.sap.sports.mobile.android.persistence.BusinessObject;
import com.sap.sports.mobile.android.sync.OutboundAbortedException;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Uploads one outbox item identified by cacheName and itemKey, then updates the local persistence
 * and records failures in the error log.
 */
public abstract class SingleObjectSyncTask extends EscalatingTask {
    public BusinessObject oldObject;
    public BusinessObject newObject;
    public final FileMetadataHandle persistence;
    public int flags;

    public final String cacheName;
    public final String itemKey;

    public SingleObjectSyncTask(byte mode, Account2 account, String cacheName, String itemKey) {
        super(account, mode);
        this.cacheName = cacheName;
        this.itemKey = itemKey;
        SyncHelper.instance.getClass();
        this.persistence = SyncHelper.getOrCreatePersistenceObject(account, cacheName);
    }

    // 2 marks an existing old object, 1 a new object.
    public final void updateFlags() {
        this.flags = 0;
        if (this.oldObject != null) {
            this.flags = 2;
        }

        if (this.newObject != null) {
            this.flags |= 1;
        }

    }

    @Override
    public final void onPrepare() {
        SyncHelper syncHelper = SyncHelper.instance;
        String cache = this.cacheName;
        String item = this.itemKey;
        syncHelper.getClass();
        SyncHelper.broadcastChange(cache, this.session, 3, item);
    }

    @Override
    public final void finishFailed() {
        // A recoverable failure leaves the item in the outbox so it can be sent again; otherwise
        // it is dropped and logged.
        if (this.isRecoverable()) {
            this.release();
            SyncHelper syncHelper = SyncHelper.instance;
            Account2 account = this.session;
            String cache = this.cacheName;
            syncHelper.getClass();
            SyncHelper.broadcastChange(cache, account, 4, this.itemKey);
        } else {
            this.removeFromCache();
            SyncHelper syncHelper = SyncHelper.instance;
            Account2 account = this.session;
            String cache = this.cacheName;
            String item = this.itemKey;
            BusinessObject o = this.oldObject;
            // The label for the error comes from the old object and falls back to the new one.
            if(o == null) {
                o = this.newObject;
            }
            Throwable throwable = this.error;
            int flags = this.flags;
            syncHelper.getClass();
            ErrorLog errorLog = (ErrorLog)SyncHelper.getOrCreatePersistenceObject(account, "Error");
            synchronized(errorLog) {
                List<com.sap.sports.mobile.android.sync.Error> list = (List)errorLog.load();
                if (list == null) {
                    list = new LinkedList();
                }

                String type = o == null ? "unknown" : o.getObjectType();
                String name;
                String messageText;
                if (o == null) {
                    name = "unknown";
                } else {
                    SyncHelper.instance.getClass();
                    name = SyncHelper.getTypeName(o);
                }

                if (o == null) {
                    messageText = "unknown";
                } else {
                    SyncHelper.instance.getClass();
                    messageText = SyncHelper.getObjectTitle(account, o);
                }

                String localizedMessage;
                if (throwable == null) {
                    localizedMessage = null;
                } else {
                    localizedMessage = throwable.getLocalizedMessage();
                }

                com.sap.sports.mobile.android.sync.Error error = new com.sap.sports.mobile.android.sync.Error(account, cache, item, type, name, messageText, localizedMessage, flags);
                ((List) list).remove(error);
                ((List) list).add(error);
                errorLog.save(list);
                syncHelper = SyncHelper.instance;
                syncHelper.getClass();
                // Sent while still holding the error log lock, before the task's own completion
                // broadcast.
                SyncHelper.broadcastChange("Error", account, 0, null);
            }
            this.release();
            SyncHelper syncHelper2 = SyncHelper.instance;
            Account2 account2 = this.session;
            String cache2 = this.cacheName;
            syncHelper2.getClass();
            SyncHelper.broadcastChange(cache2, account2, 5, this.itemKey);
        }
    }

    @Override
    public void finishSuccess() {
        this.removeFromCache();
        // A single-object persistence is overwritten with newObject, which may be null.
        if (!(this.persistence instanceof ListPersistence)) {
            FileMetadataHandle persistence = this.persistence;
            if (persistence != null) {
                persistence.save(this.newObject);
            }
        } else {
            ListPersistence listPersistence = (ListPersistence)this.persistence;
            BusinessObject oldObject = this.oldObject;
            BusinessObject newObject = this.newObject;
            synchronized (listPersistence) {
                String oldId;
                if (oldObject == null) {
                    oldId = null;
                } else {
                    oldId = (String) oldObject.getObjectId();
                }

                String newId;
                if (newObject == null) {
                    newId = null;
                } else {
                    newId = (String) newObject.getObjectId();
                }
                List<BusinessObject> origList = (List) listPersistence.load();
                LinkedList newList = new LinkedList();
                List list = origList;
                if (origList != null) {
                    for (Object entry : list) {
                        BusinessObject item = (BusinessObject) entry;
                        Object id = item.getObjectId();
                        // Drops every entry whose id matches the old or the new id, so a renamed
                        // or replaced object does not remain twice.
                        if ((newId == null || !newId.equals(id)) && (oldId == null || !oldId.equals(id))) {
                            newList.add(item);
                        }
                    }
                }
                // The new object is added and the list brought back into its order; if newObject
                // is null the item is simply removed.
                if (newObject != null) {
                    newList.add(newObject);
                }

                listPersistence.save(listPersistence.finish(newList));
            }
        }
        this.release();
        SyncHelper syncHelper = SyncHelper.instance;
        Account2 account = this.session;
        String cache = this.cacheName;
        syncHelper.getClass();
        SyncHelper.broadcastChange(cache, account, 6, this.itemKey);
    }

    public final boolean loadFromCache() {
        synchronized(session.store) {
            Map map = (Map)session.store.read(this.cacheName);
            this.newObject = map == null ? null : (BusinessObject)map.get(this.itemKey);
            // True only when the key is present, even if it maps to null; newObject is null
            // whenever the map is missing.
            return map != null && map.containsKey(this.itemKey);
        }
    }

    public final void removeFromCache() {
        synchronized(session.store) {
            Map map = (Map)session.store.read(this.cacheName);
            if (map != null) {
                // List caches keep one outbox map entry per item; for any other cache the whole
                // outbox entry belongs to this single item and is deleted.
                if (this.persistence instanceof ListPersistence) {
                    map.remove(this.itemKey);
                    // An empty map is deleted instead of being written back.
                    if (map.isEmpty()) {
                        session.store.delete(this.cacheName);
                    } else {
                        FileStore store = session.store;
                        String cacheName = this.cacheName;
                        store.write((Serializable)map, cacheName);
                    }
                } else {
                    session.store.delete(this.cacheName);
                }
            }
        }
    }

    public final boolean isRecoverable() {
        Exception e = this.error;
        // An aborted outbound send never counts as recoverable.
        if (e instanceof OutboundAbortedException) {
            return false;
        }

        NavigationHolder.instance.getClass();
        // Non-HTTP errors and HTTP 502, 503 and 504 are recoverable; every other HTTP status is
        // not.
        return !(e instanceof HttpException) || ((HttpException)e).httpStatusCode == 502 || ((HttpException)e).httpStatusCode == 503 || ((HttpException)e).httpStatusCode == 504;
    }
}
