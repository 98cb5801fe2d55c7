/*
 * Lets the user pick a province from the city.xml asset, and then a city through PcCityActivity,
 * and returns the choice as a "value" extra with RESULT_OK. The static locStr array is shared with
 * PcCityActivity: slot 0 holds the province and slot 1 the city. Whichever screen ends the flow
 * writes these slots before this screen's finish runs. That overridden finish joins the non-empty
 * slots with a space, so every way out (a pick, back, or the title button) produces a result,
 * which is empty when the slots were cleared. The static instance field lets PcCityActivity close
 * this screen.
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

public class PcProvinceActivity extends Activity {
    /**
     * Index 0 is the province and index 1 the city. The array is static, so its values survive
     * between openings of the screen until they are cleared or overwritten here or in
     * PcCityActivity.
     */
    public static String[] locStr = new String[2];
    public static PcProvinceActivity instance = null;
    private AddrAdapter provinceAdapter;
    private ListView showList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addr_main_activity);
        instance = this;

        findViewById(R.id.title_l_tv1).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both slots are cleared before finish, so the returned value is an empty string,
                // marking a cancelled pick.
                locStr[0] = "";
                locStr[1] = "";
                PcProvinceActivity.this.finish();
            }
        });
        showList = (ListView) findViewById(R.id.showList);
        showList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                if (provinceAdapter.getItem(position) != null
                        && provinceAdapter.getItem(position).length() > 0) {
                    // The province is stored and any older city is dropped before the city screen
                    // opens, so a city from an earlier pick never pairs with this province.
                    locStr[0] = provinceAdapter.getItem(position);
                    locStr[1] = "";
                    // getCity is used here only to decide whether a city step is needed.
                    // PcCityActivity parses the asset again from the province name it receives in
                    // the "value" extra. A null list (parse or read error) or an empty one
                    // finishes at once, returning the province alone.
                    List<String> resultList = getCity(provinceAdapter
                            .getItem(position));
                    if (resultList != null && resultList.size() > 0) {
                        Intent intent = new Intent(getApplicationContext(),
                                PcCityActivity.class);
                        intent.putExtra("value", provinceAdapter.getItem(position));
                        startActivity(intent);
                    } else {
                        PcProvinceActivity.this.finish();
                    }
                }
            }
        });
        List<String> resultList = getProvince();
        provinceAdapter = new AddrAdapter(resultList, this);
        showList.setAdapter(provinceAdapter);
    }

    /**
     * Back clears both slots before finish, so the result is an empty string rather than an
     * earlier pick.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            locStr[0] = "";
            locStr[1] = "";
            finish();
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Builds the result from locStr just before the activity closes. Each non-empty slot is
     * appended after a space, and the leading space is cut only when the joined text is longer
     * than two characters. Example: {"A","B"} gives " A B", which is cut to "A B". Two cleared
     * slots give "", returned as is. Any exception while joining falls back to an empty string.
     * The result is always sent with RESULT_OK, so callers must read the extra to tell a pick from
     * a cancel.
     */
    public void finish() {
        String loc = "";
        try {
            for (int i = 0; i < locStr.length; i++) {
                if (locStr[i] != null && locStr[i].length() > 0) {
                    loc = loc + " " + locStr[i];
                }
            }
            if (loc.length() > 2) {
                loc = loc.substring(1);
            }
        } catch (Exception e) {
            loc = "";
        }
        Intent mIntent = new Intent();
        mIntent.putExtra("value", loc);
        // 设置结果，并进行传送
        this.setResult(RESULT_OK, mIntent);
        super.finish();
    }

    /**
     * Collects province names. Each "key" whose text is "state" arms nextRead for the next
     * "string" element, which is added once and then disarms the flag. Later strings are skipped
     * until the next "state" key. A parse or read error returns whatever was gathered, possibly an
     * empty list.
     */
    private List<String> getProvince() {
        List<String> resultList = new ArrayList<String>();
        int eventType;
        try {
            boolean nextRead = false;
            XmlPullParser xrpCity = Xml.newPullParser();
            xrpCity.setInput(getAssets().open("city.xml"), "UTF-8");
            while ((eventType = xrpCity.getEventType()) != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String name = xrpCity.getName();
                        if ("key".equals(name)) {
                            xrpCity.next();
                            String value = xrpCity.getText();
                            if ("state".equals(value)) {
                                nextRead = true;
                            }
                        } else if ("string".equals(name) && nextRead) {
                            xrpCity.next();
                            resultList.add(xrpCity.getText());
                            nextRead = false;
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
     * Runs the same scan as PcCityActivity.getCity, gathering the strings after the matched
     * province's name until the next "state" key. The difference is that a parse or read error
     * here returns null instead of a partial list, and the caller treats null like a province with
     * no cities.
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
            resultList = null;
        } catch (IOException e) {
            e.printStackTrace();
            resultList = null;
        }

        return resultList;
    }
}
