/*
 * onCreate builds one list of rows from a located entry, the hot cities and the file's cities, and
 * group sorts it by pinyin and splits it under title rows. The adapter, item clicks and the letter
 * side bar all index into that same rows list. locate and the location listener switch
 * locateState, and each switch redraws the list, so the located row's text and its click follow
 * LOCATING, SUCCESS or FAILED. A click on any other city returns it through pick.
 */
package com.example.zotaifinance.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.example.zotaifinance.R;
import com.example.zotaifinance.model.LocateState;
import com.example.zotaifinance.utils.PinyinUtils;
import com.example.zotaifinance.utils.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Picks a city: the located city first, then the hot cities, then the cities of assets/cities.txt
 * under the first letters of their pinyin. A pick ends the screen with result code 1 and the city
 * in the extra picked_city.
 */
public class CityPickerActivity extends BaseActivity {
    /** The hot cities, in the order shown. */
    static final String[] HOT = {"北京", "上海", "广州", "深圳", "杭州", "南京", "成都", "武汉", "天津", "重庆"};

    /**
     * Filled once in onCreate and not changed after, so a row's index here is both its list
     * position and its side-bar target.
     */
    private final List<City> rows = new ArrayList<City>();
    private CityAdapter adapter;
    private AMapLocationClient locationClient;
    /**
     * Read by the click handler and getView; written by locate and the location listener.
     */
    private int locateState = LocateState.LOCATING;
    /**
     * Null until a fix succeeds; it is shown or picked only while locateState is SUCCESS.
     */
    private String locatedCity;

    /** A row of the list: a group's title, or a city, its pinyin starting "0" (located) or "1" (hot). */
    static class City {
        final String name;
        final String pinyin;
        final boolean title;

        City(String name, String pinyin, boolean title) {
            this.name = name;
            this.pinyin = pinyin;
            this.title = title;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_picker);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        List<City> cities = new ArrayList<City>();
        // The name stays empty because getView draws this row from locateState; key 0 sorts it
        // ahead of the hot cities' keys and of keys starting with a letter.
        cities.add(new City("", "0", false));
        for (int i = 0; i < HOT.length; i++) {
            // Keys 10 to 19 keep the hot cities in array order after sorting; this holds only
            // while HOT has at most ten entries, since an eleventh key, 110, would sort between 11
            // and 12.
            cities.add(new City(HOT[i], "1" + i, false));
        }
        cities.addAll(readCities(this));
        group(cities, rows);

        ListView list = (ListView) findViewById(R.id.lv_city);
        adapter = new CityAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                City city = rows.get(position);
                if (city.title) {
                    return;
                }
                // Taps on the located row do nothing while LOCATING, and a failed fix retries
                // instead of picking.
                if (city.pinyin.startsWith("0")) {
                    if (locateState == LocateState.SUCCESS) {
                        pick(locatedCity);
                    } else if (locateState == LocateState.FAILED) {
                        locate();
                    }
                } else {
                    pick(city.name);
                }
            }
        });
        // Must come after group, since the bar is built from the title rows.
        addLetters(list);

        locationClient = new AMapLocationClient(this);
        AMapLocationClientOption option = new AMapLocationClientOption();
        // One fix per startLocation, so a retry has to call locate again.
        option.setOnceLocation(true);
        locationClient.setLocationOption(option);
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                // Any nonzero error code marks the fix failed, which turns the located row into a
                // retry button.
                if (location.getErrorCode() == 0) {
                    locatedCity = StringUtils.extractLocation(location.getCity(), location.getDistrict());
                    locateState = LocateState.SUCCESS;
                } else {
                    locateState = LocateState.FAILED;
                }
                adapter.notifyDataSetChanged();
            }
        });
        locate();
    }

    private void locate() {
        // The state and redraw come before startLocation so the row shows 正在定位... while a fix is
        // pending, on retries too.
        locateState = LocateState.LOCATING;
        adapter.notifyDataSetChanged();
        locationClient.startLocation();
    }

    private void pick(String city) {
        // Result code 1, not RESULT_OK (-1), so callers have to test for 1.
        setResult(1, new Intent().putExtra("picked_city", city));
        finish();
    }

    @Override
    protected void onDestroy() {
        locationClient.stopLocation();
        super.onDestroy();
    }

    /** The cities of the app's city file, in the file's order. */
    static List<City> readCities(Context context) {
        List<City> cities = new ArrayList<City>();
        try {
            // Each kept line holds exactly two whitespace-separated fields, name then pinyin.
            BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets().open("cities.txt"), "UTF-8"));
            try {
                for (String line; (line = in.readLine()) != null; ) {
                    String[] parts = line.trim().split("\\s+");
                    // The # test reads the untrimmed line, so only a # in the first column skips
                    // it; lines with one or three fields are dropped without notice.
                    if (parts.length == 2 && !line.startsWith("#")) {
                        cities.add(new City(parts[0], parts[1], false));
                    }
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // On a read error the cities read so far are kept, so a missing file leaves only the
            // located and hot rows.
            e.printStackTrace();
        }
        return cities;
    }

    /**
     * Sorts the cities by pinyin into rows, a title row before each group: the group is the
     * city's pinyin's first letter through PinyinUtils ("定位" for "0", "热门" for "1").
     */
    static void group(List<City> cities, List<City> rows) {
        // Sorts a copy and leaves the caller's list in its order; the sort is stable, so equal
        // keys keep file order, and rows is appended to, not cleared.
        List<City> sorted = new ArrayList<City>(cities);
        Collections.sort(sorted, new Comparator<City>() {
            @Override
            public int compare(City a, City b) {
                return a.pinyin.compareToIgnoreCase(b.pinyin);
            }
        });
        String group = null;
        for (City city : sorted) {
            String letter = PinyinUtils.getFirstLetter(city.pinyin);
            if (!letter.equals(group)) {
                // A title row borrows its first city's pinyin; a new title starts whenever the
                // letter differs from the previous city's, so each group relies on the sort
                // putting its keys together.
                rows.add(new City(letter, city.pinyin, true));
                group = letter;
            }
            rows.add(city);
        }
    }

    /** The side bar of group titles; a tap scrolls the list to that group. */
    private void addLetters(final ListView list) {
        LinearLayout letters = (LinearLayout) findViewById(R.id.ll_letters);
        for (int i = 0; i < rows.size(); i++) {
            if (!rows.get(i).title) {
                continue;
            }
            final int position = i;
            TextView letter = new TextView(this);
            letter.setText(rows.get(i).name.substring(0, 1));
            letter.setGravity(Gravity.CENTER);
            letter.setTextSize(11);
            letter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    list.setSelection(position);
                }
            });
            // Height 0 with weight 1 splits the bar's height equally among the letters.
            letters.addView(letter, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        }
    }

    private class CityAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Two view types make recycled rows come back with their own kind's layout, which getView
         * relies on because it inflates only when convertView is null.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return rows.get(position).title ? 0 : 1;
        }

        /**
         * Disabled title rows don't highlight and don't reach the click listener.
         */
        @Override
        public boolean isEnabled(int position) {
            return !rows.get(position).title;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            City city = rows.get(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(CityPickerActivity.this).inflate(
                        city.title ? R.layout.item_city_title : R.layout.item_city, parent, false);
            }
            TextView name = (TextView) convertView.findViewById(R.id.tv_city_name);
            if (city.title) {
                name.setText(city.name);
            } else if (city.pinyin.startsWith("0")) {
                name.setText(locateState == LocateState.SUCCESS ? locatedCity
                        : locateState == LocateState.FAILED ? "定位失败，点击重试" : "正在定位...");
            } else {
                name.setText(city.name);
            }
            return convertView;
        }
    }
}
