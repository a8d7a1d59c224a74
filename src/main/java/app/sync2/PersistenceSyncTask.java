package app.sync2;

import app.persistence.ChangeSet;
import app.persistence.FileMetadataHandle;
import app.persistence.ListPersistence;

import app.account.server.Account2;

import app.feed.ui.FeedMessageSync;
import app.logon.LogonCallback;
import app.sync3.SyncHelper;
import app.task.ListenedTask;
import app.task.TaskListener;
import app.util.Logger;

import com.sap.sports.mobile.android.network.ex.ProcessingException;
import com.sap.sports.mobile.android.persistence.BusinessObject;
import com.sap.sports.teamone.base.api.ApiVersionException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;

/**
 * Background task that fetches from the backend and writes the result into a local persistence,
 * either as one object (mode 1) or as a list (mode 0).
 */
public abstract class PersistenceSyncTask extends ListenedTask {
    public final int mode;
    public final FileMetadataHandle persistence;

    /**
     * Mode 1: a single object is synced.
     */
    public PersistenceSyncTask(Account2 account, String type, LogonCallback owner) {
        super(account, (byte) 0, owner);
        this.mode = 1;
        addKeySuffix(type);
        SyncHelper.instance.getClass();
        this.persistence = SyncHelper.getOrCreatePersistenceObject(account, type);
    }

    /**
     * Mode 0: a list is synced; the cast fails here if the persistence for this type is not a
     * ListPersistence.
     */
    public PersistenceSyncTask(Account2 account, String type, TaskListener owner) {
        super(account, (byte) 0, owner);
        this.mode = 0;
        addKeySuffix(type);
        SyncHelper.instance.getClass();
        this.persistence = (ListPersistence) SyncHelper.getOrCreatePersistenceObject(account, type);
    }

    @Override
    public final Object compute() throws ProcessingException, ApiVersionException, UnsupportedEncodingException, JSONException {
        BusinessObject newObject;
        boolean changed;
        switch (mode) {
            case 1:
                if (persistence != null) {
                    BusinessObject oldObject;
                    long version;
                    // Version and content are read together under the lock so they match each
                    // other.
                    synchronized (persistence) {
                        version = persistence.getVersion();
                        oldObject = (BusinessObject) persistence.load();
                    }
                    // The backend call runs outside the lock so the persistence is not blocked for
                    // its duration.
                    newObject = fetchBackendObject();
                    synchronized (persistence) {
                        // A changed version means the persistence was written while the backend call ran.
                        if (version == persistence.getVersion()) {
                            // Both null counts as unchanged, so nothing is written and no
                            // broadcast follows.
                            changed = !Objects.equals(oldObject, newObject);
                            if (Logger.isDebugEnabled()) {
                                Logger.debug(getClass(), "Old entry = " + (oldObject != null) + ", new entry = " + (newObject != null) + ", changed = " + changed);
                            }
                            if (changed) {
                                persistence.save(newObject);
                            }
                        } else {
                            // Throwing instead of writing keeps a concurrent local write from
                            // being overwritten by data fetched before it.
                            throw new ProcessingException("Persistence modified during backend sync");
                        }
                    }
                    // The broadcast is sent after the lock is released, and only when the stored
                    // object actually changed.
                    if (!Objects.equals(oldObject, newObject)) {
                        SyncHelper syncHelper = SyncHelper.instance;
                        String cache = persistence.getCacheKey();
                        Account2 account = this.session;
                        syncHelper.getClass();
                        SyncHelper.broadcastChange(cache, account, 1, null);
                    }
                    // The fetched object is returned even when it equals the stored one.
                    return newObject;
                }
                throw new ProcessingException("Persistence is null");
            default:
                ListPersistence listPersistence = (ListPersistence) persistence;
                if (listPersistence != null) {
                    long version;
                    ChangeSet updateChangeSet;
                    List<BusinessObject> oldList;
                    synchronized (listPersistence) {
                        version = ((ListPersistence) persistence).getVersion();
                        oldList = (List) ((ListPersistence) persistence).load();
                    }
                    // As in mode 1, the fetch runs between two locked sections and the version
                    // check below detects writes made meanwhile.
                    List<BusinessObject> newList = fetchBackendList();
                    synchronized (((ListPersistence) persistence)) {
                        if (version == ((ListPersistence) persistence).getVersion()) {
                            updateChangeSet = diff(oldList, newList);
                            if (Logger.isDebugEnabled()) {
                                Logger.debug(getClass(), updateChangeSet.toString());
                            }
                            // With no changes, null is returned instead of the fetched list, and
                            // the persistence is left untouched.
                            newList = updateChangeSet.hasChanges() ? ((ListPersistence) persistence).applyChanges(updateChangeSet) : null;
                        } else {
                            throw new ProcessingException("Persistence modified during backend sync");
                        }
                    }
                    if (updateChangeSet.hasChanges()) {
                        SyncHelper syncHelper = SyncHelper.instance;
                        String cache = ((ListPersistence) persistence).getCacheKey();
                        Account2 account = this.session;
                        syncHelper.getClass();
                        SyncHelper.broadcastChange(cache, account, 1, null);
                    }
                    // The hook receives the change set whether or not it holds changes.
                    onSyncResult(updateChangeSet);
                    return newList;
                }
                throw new ProcessingException("List persistence is null");
        }
    }

    /**
     * Splits two lists into deleted, created, updated (with the matching old object in previous at
     * the same position) and kept, matched by object id.
     */
    public ChangeSet diff(List<BusinessObject> oldList, List<BusinessObject> newList) {
        Object id;
        // Only FeedMessageSync subclasses use merge mode.
        boolean ignoreChanges = this instanceof FeedMessageSync;
        ChangeSet changeSet = new ChangeSet();
        changeSet.oldItems = oldList;
        changeSet.newItems = newList;
        changeSet.merge = ignoreChanges;
        changeSet.deleted = new LinkedList();
        changeSet.created = new LinkedList();
        changeSet.updated = new LinkedList();
        changeSet.previous = new LinkedList();
        changeSet.kept = new LinkedList();
        // A null list is treated as empty; if ids repeat within one list, the last object with
        // that id wins.
        Map<Object, BusinessObject> oldMap = new HashMap();
        if (oldList != null) {
            for (BusinessObject bo: oldList) {
                oldMap.put(bo.getObjectId(), bo);
            }
        }

        Map<Object, BusinessObject> newMap = new HashMap();
        if (newList != null) {
            for (BusinessObject bo: newList) {
                newMap.put(bo.getObjectId(), bo);
            }
        }

        Iterator iter;
        if (ignoreChanges) {
            // Merge mode: every shared object counts as updated and nothing is deleted.
            iter = newMap.keySet().iterator();

            while(iter.hasNext()) {
                id = iter.next();
                // In merge mode a shared id is always listed as updated, even when the objects are
                // equal.
                if (oldMap.containsKey(id)) {
                    ((LinkedList) changeSet.updated).add(newMap.get(id));
                    ((LinkedList) changeSet.previous).add(oldMap.get(id));
                } else {
                    ((LinkedList) changeSet.created).add(newMap.get(id));
                }
            }

            iter = oldMap.keySet().iterator();

            while(iter.hasNext()) {
                id = iter.next();
                // Old objects missing from the new list are kept instead of deleted, so merge mode
                // never removes anything.
                if (!newMap.containsKey(id)) {
                    ((LinkedList) changeSet.kept).add(oldMap.get(id));
                }
            }
        } else {
            iter = oldMap.keySet().iterator();

            BusinessObject newBo;
            while(iter.hasNext()) {
                id = iter.next();
                BusinessObject oldBo = (BusinessObject)oldMap.get(id);
                if (!newMap.containsKey(id)) {
                    ((LinkedList) changeSet.deleted).add(oldBo);
                } else {
                    newBo = (BusinessObject)newMap.get(id);
                    // Example: old {A, B}, new {B', C} with B' unequal to B gives deleted [A],
                    // updated [B'], previous [B], created [C].
                    if (oldBo.equals(newBo)) {
                        ((LinkedList) changeSet.kept).add(oldBo);
                    } else {
                        ((LinkedList) changeSet.updated).add(newBo);
                        ((LinkedList) changeSet.previous).add(oldBo);
                    }
                }
            }

            iter = newMap.keySet().iterator();

            while(iter.hasNext()) {
                id = iter.next();
                if (!oldMap.containsKey(id)) {
                    ((LinkedList) changeSet.created).add(newMap.get(id));
                }
            }
        }

        return changeSet;
    }

    // Hook for subclasses; does nothing by default.
    public void onSyncResult(ChangeSet changeSet) {
    }

    // Each subclass syncs either one object or a list and overrides only the matching fetch.
    public BusinessObject fetchBackendObject() throws ProcessingException, ApiVersionException, UnsupportedEncodingException, JSONException {
        throw new ProcessingException("No object sync for " + getClass().getSimpleName());
    }

    public List<BusinessObject> fetchBackendList() throws ProcessingException, UnsupportedEncodingException, JSONException {
        throw new ProcessingException("No list sync for " + getClass().getSimpleName());
    }
}
