/*
 * Shows a popup whose white content is a title bar (cancel, title, ok) above two equal-width
 * WheelViews. The constructor first parses the asset into the parallel lists firsts and seconds.
 * It then fills wheel1 with the first-level names, and showSeconds fills wheel2 with the children
 * of wheel1's current item. A changing listener on wheel1 repeats that fill whenever its index
 * changes. Both buttons dismiss the popup first, then call the listener.
 */
package com.evtetix.lib.modularity.pcd_select.style1.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtetix.lib.modularity.pcd_select.style1.widget.OnWheelChangedListener;
import com.evtetix.lib.modularity.pcd_select.style1.widget.WheelView;
import com.evtetix.lib.modularity.pcd_select.style1.widget.adapters.ArrayWheelAdapter;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Bottom popup with two linked wheels read from an XML asset: each element under the root is a
 * first-wheel item, its child elements are the second wheel's items for it. An element's shown
 * name is its "name" attribute, else its text; its reported value is its "value" attribute, else
 * the name. OK reports the two values.
 */
public class TwoItemSelectBottomPopupWindow extends PopupWindow {

    /**
     * ok gets the value strings of the two current items, with "" as the second when the chosen
     * first item has no children. It is not called at all when the asset gave no items.
     */
    public interface SelectedListener {
        void ok(Object model1, Object model2);

        void cancel();
    }

    /** Parsed asset: {name, value} per first item, and the {name, value} list under each. */
    private final List<String[]> firsts = new ArrayList<String[]>();
    /**
     * seconds.get(i) holds the children of firsts.get(i). parse always adds to both lists
     * together, and showSeconds and the ok handler index both by wheel1's current item.
     */
    private final List<List<String[]>> seconds = new ArrayList<List<String[]>>();
    private final WheelView wheel1, wheel2;
    private final Activity activity;

    public TwoItemSelectBottomPopupWindow(Activity activity, String assetXmlName, String title, int color1, int color2,
                                          final SelectedListener listener) {
        // The content is an empty LinearLayout that is fetched back with getContentView and filled
        // further down. The last argument makes the popup focusable.
        super(new LinearLayout(activity), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.activity = activity;
        // Must run before the wheel adapters are made, because they read firsts and seconds.
        parse(assetXmlName);

        LinearLayout bar = new LinearLayout(activity);
        TextView cancel = text("取消", color2, 0);
        // Weight 1 lets the title take all the bar width left between the two wrap-content
        // buttons.
        TextView titleView = text(title, color1, 1);
        TextView ok = text("确定", color1, 0);
        bar.addView(cancel);
        bar.addView(titleView);
        bar.addView(ok);

        LinearLayout wheels = new LinearLayout(activity);
        wheel1 = new WheelView(activity);
        wheel2 = new WheelView(activity);
        wheels.addView(wheel1, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        wheels.addView(wheel2, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        // setViewAdapter puts wheel1 at item 0 without notifying listeners, so the first fill of
        // wheel2 comes from the explicit showSeconds call below.
        wheel1.setViewAdapter(new ArrayWheelAdapter<String>(activity, names(firsts)));
        wheel1.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                showSeconds();
            }
        });
        showSeconds();

        LinearLayout root = (LinearLayout) getContentView();
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.addView(bar);
        root.addView(wheels);
        // The window background is transparent, so only the root's white background shows.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.cancel();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Example: wheel1 at 1 and wheel2 at 0 report firsts[1][1] and seconds[1][0][1],
                // where index 1 of each pair is its value.
                if (!firsts.isEmpty()) {
                    List<String[]> items = seconds.get(wheel1.getCurrentItem());
                    listener.ok(firsts.get(wheel1.getCurrentItem())[1],
                            items.isEmpty() ? "" : items.get(wheel2.getCurrentItem())[1]);
                }
            }
        });
    }

    private TextView text(String s, int color, float weight) {
        TextView tv = new TextView(activity);
        int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(16);
        // Forces full alpha, so a colour given as 0xRRGGBB still shows. For example, 0x3366cc
        // becomes 0xff3366cc.
        tv.setTextColor(color | 0xff000000);
        tv.setText(s);
        // Weight 0 gives a wrap-content width; any other weight gives width 0 so the weight sets
        // the share.
        tv.setLayoutParams(new LinearLayout.LayoutParams(weight == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : 0,
                ViewGroup.LayoutParams.WRAP_CONTENT, weight));
        return tv;
    }

    private void showSeconds() {
        // An empty asset gives wheel2 an empty adapter instead of indexing an empty seconds.
        List<String[]> items = firsts.isEmpty() ? new ArrayList<String[]>() : seconds.get(wheel1.getCurrentItem());
        wheel2.setViewAdapter(new ArrayWheelAdapter<String>(activity, names(items)));
        wheel2.setCurrentItem(0);
    }

    /**
     * Takes element 0, the shown name, of each pair, keeping order so wheel index i matches list
     * index i.
     */
    private static String[] names(List<String[]> items) {
        String[] names = new String[items.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = items.get(i)[0];
        }
        return names;
    }

    /**
     * Any error, such as a missing asset or bad XML, is printed and swallowed, leaving whatever
     * was parsed before it. The two lists stay the same length even then.
     */
    private void parse(String assetXmlName) {
        try {
            InputStream in = activity.getAssets().open(assetXmlName);
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    // The root element is depth 1, its children are 2 and theirs are 3. Deeper
                    // elements and all non-start events are skipped.
                    int depth = parser.getDepth();
                    if (event != XmlPullParser.START_TAG || depth < 2 || depth > 3) {
                        continue;
                    }
                    String value = parser.getAttributeValue(null, "value");
                    String name = parser.getAttributeValue(null, "name");
                    // nextText returns the element's text and moves to its end tag. A first-level
                    // element that has child elements but no name attribute makes it throw, which
                    // ends parsing there.
                    if (name == null) {
                        name = parser.nextText().trim();
                    }
                    String[] item = {name, value == null ? name : value};
                    // Example: <r><p name="A" value="1"><c>B</c></p></r> adds {"A","1"} to firsts,
                    // then {"B","B"} to the list under it.
                    if (depth == 2) {
                        firsts.add(item);
                        seconds.add(new ArrayList<String[]>());
                    } else if (!seconds.isEmpty()) {
                        seconds.get(seconds.size() - 1).add(item);
                    }
                }
            } finally {
                // Runs in finally so the stream is closed even when parsing throws.
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
