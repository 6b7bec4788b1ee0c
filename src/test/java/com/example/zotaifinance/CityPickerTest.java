/*
 * Drives CityPickerActivity under Robolectric with AMapLocationClient preset to a place, then
 * reads the picker's ListView back through its adapter. open sets the place, builds the activity
 * and idles the main looper. groups treats each disabled row as a section title and each enabled
 * row as a city under the latest title. The tests check the section order, that a tap finishes
 * with result code 1 and a picked_city extra, and that tapping the failed-location row locates
 * again.
 */
package com.example.zotaifinance;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.example.zotaifinance.activity.CityPickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The city picker: the city file grouped through PinyinUtils, the located city, a pick's result. */
@RunWith(RobolectricTestRunner.class)
public class CityPickerTest {

    /**
     * The place must be set before buildActivity, because setup creates the picker. Idling
     * afterwards runs whatever it posted, so the located row is filled before any assertion.
     */
    private static CityPickerActivity open(String city, String district) {
        AMapLocationClient.setPlace(city, district);
        CityPickerActivity picker = Robolectric.buildActivity(CityPickerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return picker;
    }

    /**
     * Builds row i through the adapter with no recycled view and reads tv_city_name. This works
     * for title rows and city rows alike, with no layout pass.
     */
    private static String row(ListView list, int i) {
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_city_name)).getText().toString();
    }

    /** Group title to the cities under it, in order. */
    private static Map<String, List<String>> groups(ListView list) {
        // LinkedHashMap keeps titles in adapter order, which the first test compares as a list. A
        // disabled row opens a new list, so the first adapter row must be a title.
        Map<String, List<String>> groups = new LinkedHashMap<>();
        List<String> current = null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().isEnabled(i)) {
                current.add(row(list, i));
            } else {
                current = new ArrayList<>();
                groups.put(row(list, i), current);
            }
        }
        return groups;
    }

    @Test
    public void citiesAreGroupedAfterTheLocatedAndHotCities() {
        CityPickerActivity picker = open("深圳市", "南山区");
        Map<String, List<String>> groups = groups((ListView) picker.findViewById(R.id.lv_city));
        assertEquals(Arrays.asList("定位", "热门", "A", "B", "C", "D", "E", "F", "G", "H", "J", "K", "L", "M", "N", "P",
                "Q", "R", "S", "T", "W", "X", "Y", "Z"), new ArrayList<>(groups.keySet()));
        // The located city is listed without the 市 suffix that the place was set with.
        assertEquals(Arrays.asList("深圳"), groups.get("定位"));
        assertEquals(Arrays.asList("北京", "上海", "广州", "深圳", "杭州", "南京", "成都", "武汉", "天津", "重庆"), groups.get("热门"));
        assertEquals("阿克苏", groups.get("A").get(0));
        assertTrue(groups.get("C").containsAll(Arrays.asList("重庆", "长沙", "成都")));
        assertTrue(groups.get("X").contains("厦门"));
        assertTrue(groups.get("L").contains("吕梁"));
    }

    @Test
    public void aPickEndsWithResultOneAndTheCity() {
        CityPickerActivity picker = open("深圳市", "南山区");
        ListView list = (ListView) picker.findViewById(R.id.lv_city);
        // Position 7 counts the 定位 title, 深圳, the 热门 title, then 北京, 上海, 广州 and 深圳, which leaves
        // 杭州 at 7.
        shadowOf(list).performItemClick(7);
        assertTrue(picker.isFinishing());
        assertEquals(1, shadowOf(picker).getResultCode());
        assertEquals("杭州", shadowOf(picker).getResultIntent().getStringExtra("picked_city"));
    }

    @Test
    public void aFailedFixIsShownAndATapLocatesAgain() {
        CityPickerActivity picker = open(null, null);
        ListView list = (ListView) picker.findViewById(R.id.lv_city);
        // Row 1 sits under the 定位 title. With no place it holds the failure text instead of a
        // city.
        assertEquals("定位失败，点击重试", row(list, 1));
        // The new place is set before the tap so the repeated fix finds 杭州. Until the looper
        // idles, the row shows the in-progress text. The second tap on the same row then picks the
        // freshly located city.
        AMapLocationClient.setPlace("杭州市", "西湖区");
        shadowOf(list).performItemClick(1);
        assertEquals("正在定位...", row(list, 1));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(list).performItemClick(1);
        assertEquals("杭州", shadowOf(picker).getResultIntent().getStringExtra("picked_city"));
    }
}
