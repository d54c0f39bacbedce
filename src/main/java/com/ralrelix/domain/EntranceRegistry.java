/*
 * Keeps one process-wide list that mixes DrmContent entries with type bindings and class
 * relations, and answers lookups over it. DrmContent enters through register, which ignores a
 * repeated drmKey, or through loadEntrances, which fills an empty list from the Entrance row of
 * each logged-in user. findByClass and findRelatedTypes skip entries of other kinds, while
 * register, findById and unregister cast every entry to DrmContent.
 */
package com.ralrelix.domain;

import android.database.Cursor;

import binding.ContentBinding;

import database.DatabaseProvider;

import handler.TypeHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.sqlite.database.sqlite.SQLiteDatabase;

import relation.ClassRelation;

import app.storage.SyncDatabase;

import util.StringUtils;

public final class EntranceRegistry {
	public static EntranceRegistry instance;
	public final ArrayList entries;

	public EntranceRegistry(int mode) {
		switch (mode) {
			case 1:
				System.getProperty("java.io.tmpdir");
				entries = new ArrayList();
				return;
			default:
				entries = new ArrayList();
				return;
		}
	}

	public static EntranceRegistry getInstance() {
		if (instance == null) {
			synchronized (EntranceRegistry.class) {
				if (instance == null) {
					instance = new EntranceRegistry(0);
				}
			}
		}
		return instance;
	}

	/**
	 * If an entry with an equal drmKey already exists, the call returns without binding or adding,
	 * so the first registration for a key wins.
	 */
	public void register(DrmContent content, UserInfo user) {
		synchronized (this.entries) {
			Iterator iterator = this.entries.iterator();
			while (iterator.hasNext()) {
				DrmContent existing = (DrmContent) iterator.next();
				if (!existing.drmKey.equals(content.drmKey)) {
					continue;
				}
				return;
			}
			content.bindContent(user);
			this.entries.add(content);
		}
	}

	/**
	 * Each entry goes to StringUtils.checkObject before the list is emptied; an empty list makes
	 * the next findById reload from the database.
	 */
	public void releaseAll() {
		synchronized (this.entries) {
			Iterator iterator = this.entries.iterator();
			while (true) {
				if (iterator.hasNext()) {
					Object entry = iterator.next();
					StringUtils.checkObject(entry);
				} else {
					this.entries.clear();
					return;
				}
			}
		}
	}

	/**
	 * Returns the handler of the first binding, in list order, whose type equals the given class
	 * or is a supertype of it, or null when none does.
	 */
	public synchronized TypeHandler findByClass(Class type) {
		int size = this.entries.size();
		for (int i = 0; i < size; ++i) {
			// The list also holds the registered DrmContent entries, which bind no type.
			if (!(this.entries.get(i) instanceof ContentBinding)) {
				continue;
			}
			ContentBinding candidate = (ContentBinding) this.entries.get(i);
			if (candidate.type.isAssignableFrom(type)) {
				return candidate.handler;
			}
		}
		return null;
	}

	public DrmContent findById(String drmKey) {
		// Fills an empty list from the database first, so a lookup on a fresh registry does not
		// simply miss.
		loadEntrances();
		synchronized (this.entries) {
			for (int i = 0; i < this.entries.size(); ++i) {
				if (drmKey.equals(((DrmContent) this.entries.get(i)).drmKey)) {
					return ((DrmContent) this.entries.get(i));
				}
			}
			return null;
		}
	}

	/**
	 * If baseType covers type, the result is just baseType. Otherwise it collects each relation
	 * target, once and in list order, whose source covers type and which lies under baseType.
	 * Example: type String, baseType Number, relation CharSequence to Integer gives [Integer].
	 */
	public synchronized ArrayList findRelatedTypes(Class type, Class baseType) {
		ArrayList result = new ArrayList();
		if (baseType.isAssignableFrom(type)) {
			result.add(baseType);
		} else {
			for (Object entry : this.entries) {
				// The list also holds the registered DrmContent entries, which link no types.
				if (!(entry instanceof ClassRelation)) {
					continue;
				}
				ClassRelation link = (ClassRelation) entry;
				if (link.source.isAssignableFrom(type) && baseType.isAssignableFrom(link.target)) {
					if (!result.contains(link.target)) {
						result.add(link.target);
					}
				}
			}
		}
		return result;
	}

	/**
	 * Reads users only while the list is empty, so once any entry exists nothing is loaded. Each
	 * logged-in user adds the DrmContent built from the Entrance row whose vendor matches, bound
	 * to that user.
	 */
	public synchronized void loadEntrances() {
		synchronized (this.entries) {
			if (this.entries.size() == 0) {
				SyncDatabase userDBHelper = new SyncDatabase(21);
				List<UserInfo> users = userDBHelper.loadAllRecords();
				if (users != null) {
					for (UserInfo rs : users) {
						if (!rs.loggedIn) {
							continue;
						}
						SQLiteDatabase database = DatabaseProvider.getDatabase();
						// Creating the table if absent lets the query run on a fresh database;
						// vendor is the primary key, so at most one row matches.
						database.execSQL("create table if not exists Entrance(vendor varchar(200) not null,homepage varchar(50), help varchar(200), description varchar(200),type double(20), historyLend varchar(200), loginMethod varchar(200), deviceLimit varchar(50),sort varchar(100), longitude varchar(200), latitude varchar(200), libtype varchar(200),ralrelixType varchar(200),  disable varchar(10) default '0', loginAPI varchar(200), loginRequire varchar(50) default '0',serviceEndpoint varchar(200), assetType varchar(50), serviceVersion varchar(200),colibs varchar(300), areaStr varchar(200), isSelected boolean default 0, defaultPin int default 0,contentServer varchar(200), contentType int default 0,onlineRead varchar(200), primary key(vendor));");
						DrmContent entry = null;
						Cursor cursor = null;
						try {
							cursor = database.query("Entrance", null, "vendor=?", new String[] { rs.vendor }, null, null, null);
							if (cursor.moveToFirst()) {
								entry = SyncDatabase.entranceFromCursor(cursor);
							}
						} finally {
							if (cursor != null) {
								cursor.close();
							}
							SQLiteDatabase.releaseMemory();
						}
						if (entry != null) {
							entry.bindContent(rs);
							this.entries.add(entry);
						}
					}
				}
			}
		}
	}


	/**
	 * Removes the entry with a matching drmKey and saves the first user whose vendor and userId
	 * match as logged out, so loadEntrances does not restore it. Without a match nothing changes.
	 */
	public void unregister(DrmContent entry) {
		synchronized (this.entries) {
			SyncDatabase userDBHelper = new SyncDatabase(21);
			List<UserInfo> userList = userDBHelper.loadAllRecords();
			Iterator entryIterator = this.entries.iterator();
			while (entryIterator.hasNext()) {
				DrmContent existing = (DrmContent) entryIterator.next();
				if (!existing.drmKey.equals(entry.drmKey)) {
					continue;
				}
				this.entries.remove(existing);
				Iterator userIterator = userList == null ? null : userList.iterator();
				while (userIterator != null && userIterator.hasNext()) {
					UserInfo user = (UserInfo) userIterator.next();
					if (!user.vendor.equals(entry.drmKey) || !user.userId.equals(entry.contentInfo.userId)) {
						continue;
					}
					user.loggedIn = false;
					userDBHelper.updateUser(user);
					break;
				}
				return;
			}
		}
	}
}
