/*
 * Upserts model objects into the local SQLite tables through one DAO per table, and hands out a
 * lazily created shared instance. Each Store method first looks up an existing row by username,
 * href or API id. If there is none it inserts the object; otherwise it copies the incoming fields
 * that differ onto the stored row and writes it back, usually only when something changed. Nested
 * objects (a user's shop, a preference's shop and user, an address's user) are stored first, so
 * that their keys can be set on the parent row before it is written.
 */
package io.almezo.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import androidx.fragment.app.Fragment;

import java.util.Date;

import io.almezo.models.Address;
import io.almezo.models.Conversation;
import io.almezo.models.Category;
import io.almezo.models.Shelf;
import io.almezo.models.Shop;
import io.almezo.models.ShopPreference;
import io.almezo.models.User;

public class DataStore {

	/**
	 * Volatile so that a thread passing the unlocked null check in from(Context) sees a fully
	 * constructed instance.
	 */
	static volatile DataStore singleton = null;	
	public static final String TAG = "DataStore";
	
	/**
	 * Before the singleton exists the fragment must be attached, because a detached fragment's
	 * getActivity() is null and from(Context) would then fail on it.
	 */
	public static DataStore from(Fragment fragment) {
		return from(fragment.getActivity());
	}
	
	/**
	 * Only the first caller's application context is kept; later calls return the same instance and ignore
	 * their argument.
	 */
	public static DataStore from(Context context) {
		// The outer check avoids locking once the instance exists. The inner check stops two
		// threads that both saw null from each building one.
		if (singleton == null) {
			synchronized(DataStore.class) {
				if(singleton == null)
					singleton = new DataStore(context.getApplicationContext());
			}
		}
		return singleton;
	}

	
	private UserDao mUserDao;
	private ShopDao mShopDao;
	private AddressDao mAddressDao;
	
	private ShopPreferenceDao mShopPrefDao;
	
	private ShelfDao mShelfDao;
	
	private Context mContext;
	
	/**
	 * Public, so callers can still build separate instances outside the singleton. All five DAO
	 * fields share the context given here.
	 */
	public DataStore(Context context) {
		mContext = context;
		mUserDao = new UserDao(mContext);
		mShopDao = new ShopDao(mContext);
		mAddressDao = new AddressDao(mContext);
		mShopPrefDao = new ShopPreferenceDao(mContext);
		mShelfDao = new ShelfDao(mContext);
	}
	
	/**
	 * Upserts by username and returns it. The user's shop is stored first, and its id is set on
	 * the user. A new user is inserted only when apiId is set; otherwise null is returned. For an
	 * existing row, only non-null incoming fields that differ replace stored ones, so a null
	 * nickname keeps the stored nickname. The row is written only if something changed.
	 */
	public String StoreUser(User user) {
		if(user == null)
			return null;
		
		String shopID = StoreShop(user.shop);
		// HeadID is blanked on every input, and on an existing row at the check below.
		user.HeadID = "";
		user.ShopID = shopID;
		
		User existedUser = mUserDao.Get(user.username);
		if(existedUser == null) {
			if(user.apiId == null)
				return null;
			
			mUserDao.Insert(user);
			return user.username;
		}
		
		boolean isChanged = false;

		if(!"".equals(existedUser.HeadID)) {
			existedUser.HeadID = "";
			isChanged = true;
		}
		
		// A null shopID (no shop, or a shop StoreShop could not resolve) keeps the stored link.
		if(shopID != null && !shopID.equals(existedUser.ShopID)) {
			existedUser.ShopID = shopID;
			isChanged = true;
		}
		
		if(user.nickname != null && !user.nickname.equals(existedUser.nickname)) {
			existedUser.nickname = user.nickname;
			isChanged = true;
		}
		
		if(user.gender != null && !user.gender.equals(existedUser.gender)) {
			existedUser.gender = user.gender;
			isChanged = true;
		}
		
		if(user.address != null && !user.address.equals(existedUser.address)) {
			existedUser.address = user.address;
			isChanged = true;
		}
		
		if(user.telephone != null && !user.telephone.equals(existedUser.telephone)) {
			existedUser.telephone = user.telephone;
			isChanged = true;
		}
		
		if(user.receiver != null && !user.receiver.equals(existedUser.receiver)) {
			existedUser.receiver = user.receiver;
			isChanged = true;
		}
		
		if(isChanged)
			mUserDao.update(existedUser);
		
		return existedUser.username;
	}
	
	/**
	 * The shop is loaded through ShopID; a null ShopID makes GetShop return null, so user.shop is
	 * then null.
	 */
	public User GetUser(String username) {
		if(username == null)
			return null;
		
		User user = mUserDao.Get(username);
		if(user != null)
			user.shop = GetShop(user.ShopID);
		return user;
	}
	
	/**
	 * Returns true only when a matching preference existed and was deleted. The DAO lookup takes
	 * the user id first.
	 */
	public boolean DeleteShopPreference(String shopID, String userID) {
		if(shopID == null || userID == null)
			return false;
		
		ShopPreference item = mShopPrefDao.Get(userID, shopID);
		if(item == null)
			return false;
		
		mShopPrefDao.Delete(item);
		
		return true;
	}
	
	
	/**
	 * Stores the shop and then the user, puts their keys on the preference, and matches an
	 * existing row by the preference's href. A new preference is inserted and its own ApiID
	 * returned. Otherwise the shop and user links change only when the new value is non-null and
	 * different, and the stored ApiID is returned.
	 */
	public String StoreShopPreference(ShopPreference shopPref) {
		if(shopPref == null)
			return null;
		
		Log.v(TAG, "StoreShopPreference: " + shopPref.shop + "," + (shopPref.shop == null ? null : shopPref.shop.href));
		
		String shopID = StoreShop(shopPref.shop);
		shopPref.ShopID = shopID;
			
		String username = StoreUser(shopPref.user);
		shopPref.UserID = username;
		
		Log.v(TAG, "StoreShopPreference: " + shopID + "," + username);
		ShopPreference itemToStore = mShopPrefDao.getByHref(shopPref.href);
				
		
		if(itemToStore == null) {
			mShopPrefDao.Insert(shopPref);
			return shopPref.ApiID;
		}
		
		boolean isChanged = false;
		
		if(shopID != null && !shopID.equals(itemToStore.ShopID)) {
			itemToStore.ShopID = shopID;
			isChanged = true;
		}
		
		if(username != null && !username.equals(itemToStore.UserID)) {
			itemToStore.UserID = username;
			isChanged = true;
		}
		
		// Order is copied whenever it differs, with no null-style guard, unlike the two link
		// fields above.
		if(itemToStore.order != shopPref.order) {
			itemToStore.order = shopPref.order;
			isChanged = true;
		}
		
		if(isChanged)
			mShopPrefDao.update(itemToStore);
		
		return itemToStore.ApiID;
	}
	
	/**
	 * Matched by href. A shop without apiId is never inserted or updated: the call only returns
	 * the apiId of a stored row with the same href, or null.
	 */
	public String StoreShop(Shop shop) {
		if(shop == null)
			return null;
		
		if(shop.apiId == null) {
			if(shop.href != null) {
				Shop itemToStore = mShopDao.getByHref(shop.href);
				if(itemToStore != null)
					return itemToStore.apiId;
			}
			
			return null;
		}
		
		// With apiId set, a shop whose href has no row is inserted as is.
		Shop itemToStore = mShopDao.getByHref(shop.href);
		if(itemToStore == null) {
			if(shop.apiId == null)
				return null;
			
			mShopDao.Insert(shop);
			return shop.apiId;
		}
		
		boolean isChanged = false;
		
		// A stored row that lacks an API id adopts the incoming one.
		if(itemToStore.apiId == null && shop.apiId != null) {
			itemToStore.apiId = shop.apiId;
			isChanged = true;
		}
			
		
		// already exists
		if(shop.status != null && !shop.status.equals(itemToStore.status)) {
			itemToStore.status = shop.status;
			isChanged = true;
		}
		
		if(shop.description != null && !shop.description.equals(itemToStore.description)) {
			itemToStore.description = shop.description;
			isChanged = true;
		}
		
		// Counts overwrite only when the incoming value is positive, so zero keeps the stored
		// count: stored favCount 12 with incoming 0 stays 12, while incoming 15 makes it 15.
		if(shop.favCount > 0 && shop.favCount != itemToStore.favCount) {
			itemToStore.favCount = shop.favCount;
			isChanged = true;
		}
		
		if(shop.goodCount > 0 && shop.goodCount != itemToStore.goodCount) {
			itemToStore.goodCount = shop.goodCount;
			isChanged = true;
		}
		
		if(shop.reviewCount > 0  && shop.reviewCount != itemToStore.reviewCount) {
			itemToStore.reviewCount = shop.reviewCount;
			isChanged = true;
		}
		
		if(shop.middleCount > 0 && shop.middleCount != itemToStore.middleCount) {
			itemToStore.middleCount = shop.middleCount;
			isChanged = true;
		}
		
		if(shop.badCount > 0 && shop.badCount != itemToStore.badCount) {
			itemToStore.badCount = shop.badCount;
			isChanged = true;
		}
		
		if(shop.almeZoNumber != null && !shop.almeZoNumber.equals(itemToStore.almeZoNumber)) {
			itemToStore.almeZoNumber = shop.almeZoNumber;
			isChanged = true;
		}
		
		// From here on, fields are copied whenever they differ, with no null or positive guard.
		if(shop.isVisit != itemToStore.isVisit) {
			itemToStore.isVisit = shop.isVisit;
			isChanged = true;
		}
		
		if(shop.startHour != itemToStore.startHour) {
			itemToStore.startHour = shop.startHour;
			isChanged = true;
		}
		
		if(shop.endHour != itemToStore.endHour) {
			itemToStore.endHour = shop.endHour;
			isChanged = true;
		}
		
		if(shop.fare != itemToStore.fare) {
			itemToStore.fare = shop.fare;
			isChanged = true;
		}
		
		if(shop.alipayAccount != itemToStore.alipayAccount) {
			itemToStore.alipayAccount = shop.alipayAccount;
			isChanged = true;
		}
		
		if(shop.alipayName != itemToStore.alipayName) {
			itemToStore.alipayName = shop.alipayName;
			isChanged = true;
		}
		
		if(shop.browseCount != itemToStore.browseCount) {
			itemToStore.browseCount = shop.browseCount;
			isChanged = true;
		}
		
		if(isChanged)
			mShopDao.update(itemToStore);
		
		return itemToStore.apiId;
	}
	
	/**
	 * Looks the shop up by API id; a null id returns null without a query.
	 */
	public Shop GetShop(String apiId) {
		if(apiId == null)
			return null;
		
		return mShopDao.Get(apiId);
	}
	
	/**
	 * A new CategoryDao is made on each call rather than kept as a field.
	 */
	public Category GetCategory(String apiId) {
		if(apiId == null)
			return null;
		
		return new CategoryDao(mContext).Get(apiId);
	}
	
	/**
	 * Calls onUpgrade directly, which drops every table it lists and recreates them empty. The
	 * version arguments are not read by that method.
	 */
	public void ClearAll() {
		SQLiteOpenHelper db = new DbHelper(mContext);
		SQLiteDatabase dbWriter = db.getWritableDatabase();
		db.onUpgrade(dbWriter, 0, 1);
		db.close();
	}
	 
	/**
	 * Matched by apiID, with the address's user stored first. On an existing row, non-null
	 * differing fields are copied and isDefault is synced, but the update is issued even when
	 * nothing changed. The input's apiID is returned in both paths.
	 */
	public String StoreAddress(Address address) {
		if(address == null)
			return null;
		
		String username = StoreUser(address.user);
		address.UserID = username;
		
		Address itemToStore = mAddressDao.Get(address.apiID);
		if(itemToStore == null) {
			mAddressDao.Insert(address);
			return address.apiID;
		}
		
		if(username != null && !username.equals(itemToStore.UserID)) {
			itemToStore.UserID = username;
		}
		
		if(address.address != null && !address.address.equals(itemToStore.address)) {
			itemToStore.address = address.address;
		}
		
		if(address.addressName != null && !address.addressName.equals(itemToStore.addressName)) {
			itemToStore.addressName = address.addressName;
		}
		
		if(address.receiver != null && !address.receiver.equals(itemToStore.receiver)) {
			itemToStore.receiver = address.receiver;
		}
		
		if(address.telephone != null && !address.telephone.equals(itemToStore.telephone)) {
			itemToStore.telephone = address.telephone;
		}
		
		if(address.isDefault != itemToStore.isDefault) {
			itemToStore.isDefault = address.isDefault;
		}
		
		mAddressDao.update(itemToStore);
		
		return address.apiID;
	}
	
	/**
	 * The address must be non-null. Returns whatever the DAO's Delete reports.
	 */
	public int DeleteAddress(Address address) {
		return mAddressDao.Delete(address.apiID);
	}
	
	/**
	 * Matched by API ID. The conversation's shop is stored first, so its id goes on the row; a
	 * conversation without an update time gets the current time.
	 */
	public String StoreConversation(Conversation conversation) {
		if(conversation == null)
			return null;
		ConversationDao dao = new ConversationDao(mContext);
		if(conversation.shop != null) {
			conversation.ShopID = StoreShop(conversation.shop);
			// Target defaults to the shop's name only when there is a shop and no target set.
			if(conversation.Target == null)
				conversation.Target = conversation.shop.name;
		}
		if(conversation.lastUpdateTime == null)
			conversation.lastUpdateTime = new Date();
		// An existing conversation is overwritten from the input object as a whole, not merged
		// field by field.
		if(dao.Get(conversation.ApiID) == null)
			dao.Insert(conversation);
		else
			dao.update(conversation);
		return conversation.ApiID;
	}
	
	/**
	 * Matched by href. On an existing row, name and order are synced, and each change triggers its
	 * own update, so changing both writes twice. Returns the input's apiID.
	 */
	public String StoreShelf(Shelf shelf) {
		if(shelf == null)
			return null;
		
		Shelf itemToStore = mShelfDao.getByHref(shelf.href);
		if(itemToStore == null) {
			mShelfDao.Insert(shelf);
			return shelf.apiID;
		}
		
		if(!itemToStore.name.equals(shelf.name)) {
			itemToStore.name = shelf.name;
			mShelfDao.update(itemToStore);
		}
		
		if(itemToStore.order != shelf.order) {
			itemToStore.order = shelf.order;
			mShelfDao.update(itemToStore);
		}
		
		return shelf.apiID;
	}
	
}
