/*
 * Checks DataStore and its DAOs against the Robolectric application's storage. TestApp.start
 * clears the DataStore singleton before each test, so from() builds a new store. The tests write
 * rows, read them back through the store or a DAO, and check overwrites, deletes and the keys each
 * lookup uses.
 */
package io.almezo.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.almezo.TestApp;
import io.almezo.models.Address;
import io.almezo.models.RecommendShop;
import io.almezo.models.Shop;
import io.almezo.models.ShopPreference;
import io.almezo.models.User;

@RunWith(RobolectricTestRunner.class)
public class DataStoreTest {

    private DataStore mStore;

    @Before
    public void setUp() {
        TestApp.start();
        mStore = DataStore.from(RuntimeEnvironment.getApplication());
    }

    @After
    public void finish() {
        TestApp.finish();
    }

    /**
     * Every call gives the same apiId, username and shop, so repeated calls describe the same rows
     * and only the nickname differs.
     */
    private static User user(String nickname) {
        User user = new User();
        user.apiId = "7";
        user.username = "13900000000";
        user.nickname = nickname;
        user.shop = new Shop();
        user.shop.apiId = "s1";
        user.shop.name = "鲜果坊";
        return user;
    }

    @Test
    public void storesAUserWithItsShopAndReadsThemBack() {
        mStore.StoreUser(user("小明"));
        // A second store for the same username replaces the first, so the read gives "小红". The
        // shop saved along with the user can be read on its own by its id.
        mStore.StoreUser(user("小红"));

        User read = mStore.GetUser("13900000000");
        assertEquals("小红", read.nickname);
        assertEquals("鲜果坊", read.shop.name);
        assertEquals("鲜果坊", mStore.GetShop("s1").name);
    }

    @Test
    public void aNewUserWithoutAnIdIsNotStored() {
        User user = user("小明");
        user.apiId = null;
        // Without apiId, StoreUser returns null and writes nothing, so the lookup by username
        // finds nothing.
        assertNull(mStore.StoreUser(user));
        assertNull(mStore.GetUser("13900000000"));
    }

    @Test
    public void storesUpdatesAndDeletesAnAddress() {
        Address address = new Address();
        address.apiID = "a1";
        address.user = user("小明");
        address.receiver = "张三";
        address.address = "西湖区文三路1号";
        mStore.StoreAddress(address);
        address.receiver = "李四";
        // Storing again with the same apiID updates the row rather than adding one, so the delete
        // below removes exactly 1.
        mStore.StoreAddress(address);

        AddressDao dao = new AddressDao(RuntimeEnvironment.getApplication());
        assertEquals("李四", dao.Get("a1").receiver);
        // The address's UserID is the user's username, not its apiId "7".
        assertEquals("13900000000", dao.Get("a1").UserID);
        assertEquals(1, mStore.DeleteAddress(address));
        assertNull(dao.Get("a1"));
    }

    @Test
    public void deletesAShopPreferenceByShopAndUser() {
        ShopPreference pref = new ShopPreference();
        pref.ApiID = "p1";
        pref.href = "/shopPreference/p1";
        pref.shop = user("小明").shop;
        pref.user = user("小明");
        mStore.StoreShopPreference(pref);

        // A wrong shop id matches nothing. After the real delete, the same call returns false
        // because the row is gone.
        assertFalse(mStore.DeleteShopPreference("s2", "13900000000"));
        assertTrue(mStore.DeleteShopPreference("s1", "13900000000"));
        assertFalse(mStore.DeleteShopPreference("s1", "13900000000"));
    }

    /**
     * Only the user and landmark vary, so both inserted rows share category, shop and shopOrder 1.
     */
    private static RecommendShop recommend(String user, String landmark) {
        RecommendShop shop = new RecommendShop();
        shop.UserID = user;
        shop.LandmarkID = landmark;
        shop.CategoryID = "c1";
        shop.ShopID = "s1";
        shop.shopOrder = 1;
        return shop;
    }

    @Test
    public void deletingARecommendedShopKeepsTheSameOrderInOtherLandmarks() {
        RecommendShopDao dao = new RecommendShopDao(RuntimeEnvironment.getApplication());
        // A second pass with a null user covers rows stored without a user.
        for (String user : new String[]{"u1", null}) {
            dao.Insert(recommend(user, "l1"));
            dao.Insert(recommend(user, "l2"));
            dao.Delete(recommend(user, "l1"));
            assertNull(dao.Get(user, "l1", "c1", 1));
            assertEquals("l2", dao.Get(user, "l2", "c1", 1).LandmarkID);
        }
    }
}
