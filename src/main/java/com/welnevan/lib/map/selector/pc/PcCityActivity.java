/*
 * Shows the cities of one province, read from the city.xml asset, and records the picked city in
 * slot 1 of the shared PcProvinceActivity.locStr array. onCreate takes the province name from the
 * "value" extra, fills the list through getCity and wires up the list and the title button.
 * Picking a non-empty city finishes this screen and then the province screen, whose finish joins
 * locStr into the returned result. Back or the title button clear slot 1 and close only this
 * screen, which leaves the province list showing. The static instance field is reassigned on every
 * creation.
 */
package com.welnevan.lib.map.selector.pc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evtetix.lib.R;
import com.welnevan.lib.map.selector.adapter.AddrAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PcCityActivity extends Activity {
    /**
     * Holds the most recently created screen; it is set in onCreate and not cleared here.
     */
    public static PcCityActivity instance = null;
    private AddrAdapter provinceAdapter;
    private ListView showList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addr_main_activity);
        instance = this;
        Intent mIntent = getIntent();
        // Must be non-null, because getCity calls equals on it for each province entry it meets in
        // the asset.
        String value = mIntent.getStringExtra("value");

        findViewById(R.id.title_l_tv1).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clearing slot 1 before closing keeps a city from an earlier pick out of the
                // result the province screen reports later.
                PcProvinceActivity.locStr[1] = "";
                PcCityActivity.this.finish();
            }
        });
        showList = (ListView) findViewById(R.id.showList);
        showList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Null or empty entries are ignored, so tapping such a row leaves both screens
                // open.
                if (provinceAdapter.getItem(position) != null
                        && provinceAdapter.getItem(position).length() > 0) {
                    PcProvinceActivity.locStr[1] = provinceAdapter.getItem(position);
                    // This screen closes first and the province screen second, so
                    // PcProvinceActivity.finish builds its result with slot 1 already filled. The
                    // null check covers the case where no province screen has been created.
                    PcCityActivity.this.finish();
                    if (PcProvinceActivity.instance != null) {
                        PcProvinceActivity.instance.finish();
                    }
                }
            }
        });
        // An unmatched province or an unreadable asset yields an empty list, which shows as an
        // empty screen.
        List<String> resultList = getCity(value);
        provinceAdapter = new AddrAdapter(resultList, this);
        showList.setAdapter(provinceAdapter);
    }

    /**
     * Back is consumed here and returns true: slot 1 is cleared and only this screen closes. Every
     * other key goes to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            PcProvinceActivity.locStr[1] = "";
            finish();
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Streams city.xml with a pull parser. A "key" element whose text is "state" arms nextRead, so
     * the next "string" is read as a province name. If that name equals provinceName, readCity
     * turns on and each following "string" is added as a city, until the next "state" key returns
     * the list. Example: with provinceName A, the sequence key state, string A, string x, string
     * y, key state, string B yields [x, y]. On a parse or read error the cities gathered so far
     * are returned, possibly none.
     */
    private List<String> getCity(String provinceName) {
        List<String> resultList = new ArrayList<String>();
        int eventType;
        try {

            boolean nextRead = false;
            boolean readCity = false;
            XmlPullParser xrpCity = Xml.newPullParser();
            xrpCity.setInput(getAssets().open("city.xml"), "UTF-8");
            while ((eventType = xrpCity.getEventType()) != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String name = xrpCity.getName();
                        if ("key".equals(name)) {
                            // next() moves from the start tag to its text node so getText returns
                            // the key's content. The next() at the end of the loop then steps past
                            // that element.
                            xrpCity.next();
                            String value = xrpCity.getText();
                            if ("state".equals(value)) {
                                nextRead = true;
                                if (readCity) {
                                    return resultList;
                                }
                                readCity = false;
                            }
                        } else if ("string".equals(name) && nextRead) {
                            xrpCity.next();
                            nextRead = false;
                            if (provinceName.equals(xrpCity.getText())) {
                                readCity = true;
                            }
                        } else if ("string".equals(name) && readCity) {
                            xrpCity.next();
                            resultList.add(xrpCity.getText());
                        }
                        break;
                    default:
                        break;
                }
                eventType = xrpCity.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return resultList;
    }

    /**
     * Looks up the areas of a city in area.xml. Strings after an "areas" key are collected. A
     * "city" key switches to reading the city name: if it equals citName, the collected areas are
     * returned, and otherwise they are cleared for the next entry. This means each entry's areas
     * must come before its city name. A parse or read error returns null. With no match, the list
     * holds only the areas read after the last city name.
     */
    private List<String> getRegion(String citName) {
        List<String> resultList = new ArrayList<String>();
        int eventType;
        try {

            boolean nextRead = false;
            boolean readCity = false;
            XmlPullParser xrpCity = Xml.newPullParser();
            xrpCity.setInput(getAssets().open("area.xml"), "UTF-8");
            while ((eventType = xrpCity.getEventType()) != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String name = xrpCity.getName();
                        if ("key".equals(name)) {
                            xrpCity.next();
                            String value = xrpCity.getText();
                            if ("areas".equals(value)) {
                                nextRead = true;
                                readCity = false;
                            } else if ("city".equals(value)) {
                                readCity = true;
                                nextRead = false;
                            }
                        } else if ("string".equals(name) && nextRead) {
                            xrpCity.next();
                            resultList.add(xrpCity.getText());
                        } else if ("string".equals(name) && readCity) {
                            xrpCity.next();
                            if (citName.equals(xrpCity.getText())) {
                                return resultList;
                            }
                            resultList.clear();
                        }
                        break;
                    default:
                        break;
                }
                eventType = xrpCity.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            resultList = null;
        } catch (IOException e) {
            e.printStackTrace();
            resultList = null;
        }

        return resultList;
    }
}
