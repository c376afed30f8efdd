package appcorecheck;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.*;

import androidx.appcompat.app.AppCompatActivity;

import com.zensatec.client.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppcoreScratchTest {
    @Test
    public void layoutsInflate() {
        AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        a.setTheme(com.gus.sinans.R.style.AppTheme);
        LayoutInflater inf = LayoutInflater.from(a);
        int[] layouts = {R.layout.activity_main, R.layout.navigation_header_layout, R.layout.navigation_footer_layout,
                R.layout.fragment_loading, R.layout.fragment_card, R.layout.card_list_group, R.layout.card_list_item,
                R.layout.dish_option_group_layout, R.layout.dish_option_item_layout, R.layout.cart_dish_row};
        for (int l : layouts) assertNotNull(inf.inflate(l, null));
        View main = inf.inflate(R.layout.activity_main, null);
        assertTrue(main.findViewById(R.id.pager) instanceof CustomViewPager);
        assertTrue(main.findViewById(R.id.login_interface) instanceof RelativeLayout);
        View card = inf.inflate(R.layout.fragment_card, null);
        assertTrue(card.findViewById(R.id.card_extra_scroll) instanceof AdjustedScrollView);
        View front = inf.inflate(R.layout.fragment_loading, null);
        assertNotNull(((ImageView) front.findViewById(R.id.front_card_button_icon)).getDrawable());
        View group = inf.inflate(R.layout.card_list_group, null);
        assertTrue(group.findViewById(R.id.card_group_count_background).getBackground() instanceof android.graphics.drawable.GradientDrawable);
        new NavigationArrayAdapter(a.getApplicationContext(), new String[]{"x"}).getView(0, null, new ListView(a));
        assertEquals(a.getString(R.string.db_id), "1");
        a.getResources().getInteger(R.integer.card_dish_description_cutoff);
    }

    @Test
    public void helper() {
        assertEquals(450, Helper.parsePrice("4,50\u20ac"));
        assertEquals(1200, Helper.parsePrice("12"));
        assertEquals("4,50\u20ac", Helper.printPrice(450));
        assertEquals("0,05", Helper.printPriceBare(5));
        assertEquals("05", Helper.printTime("5"));
        String key = "s-u-c-c-e-s-s-thats-the-way-you-spell-success";
        String enc = Helper.StringXORer.encode("tok123VALID4111xxxx1111", key);
        assertEquals("tok123VALID4111xxxx1111", Helper.StringXORer.decode(enc, key));
        assertEquals(1, Helper.StringXORer.decode("defaultStringIfNothingFound", key).split("VALID").length);
        assertEquals(java.util.Base64.getEncoder().encodeToString(xor("geheim".getBytes(), "abc".getBytes())),
                Helper.StringXORerReal.encode("geheim", "abc"));
        assertTrue(Helper.getBoolean("1") && Helper.getBoolean("true") && !Helper.getBoolean("0"));
        assertEquals(-1, Helper.choiceFromRespect(""));
        assertEquals(17, Helper.choiceFromRespect("17"));
        assertEquals("Montag", Helper.printDay("monday"));
        assertTrue(Helper.isEmailValid("a@b.de"));
    }

    static byte[] xor(byte[] d, byte[] k) { byte[] o = new byte[d.length]; for (int i = 0; i < d.length; i++) o[i] = (byte) (d[i] ^ k[i % k.length]); return o; }

    @Test
    public void cookies() throws Exception {
        android.content.Context c = org.robolectric.RuntimeEnvironment.getApplication();
        PersistentCookieStore s = new PersistentCookieStore(c);
        java.net.HttpCookie h = new java.net.HttpCookie("PHPSESSID", "abc");
        h.setDomain("order.shop.example"); h.setPath("/");
        s.add(new java.net.URI("https://order.shop.example/be.php"), h);
        PersistentCookieStore s2 = new PersistentCookieStore(c);
        assertEquals(1, s2.get(new java.net.URI("https://order.shop.example/login.php")).size());
        assertEquals("abc", s2.getCookies().get(0).getValue());
    }
}
