/*
 * Demo screen that shows selected image paths in a grid and rebuilds that grid from a picker
 * result. onCreate sets up the adapter, computes a shared column width after layout, and wires
 * both the button and the grid taps to addImg. onActivityResult turns the returned path list into
 * ImageBean entries. The path list is static and shared with the static remove method, and
 * onCreate must initialise it before the click handler or remove touches it.
 */
package com.welnevan.lib.img.selecter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.evtetix.lib.R;
import com.welnevan.lib.img.selecter.show.ImageBean;
import com.welnevan.lib.img.selecter.show.ScreenUtil;
import com.welnevan.lib.img.selecter.show.ShowImageAdapter;

import java.util.ArrayList;
import java.util.List;

public class DemoMainActivity extends Activity {
    private GridView gridView;
    private ShowImageAdapter adapter;
    private List<ImageBean> selectedImage = new ArrayList<>();

    /**
     * Column width in pixels, public and static so it can be read without an instance. It stays 0
     * until a layout pass fits at least one column.
     */
    public static int columnWidth = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ScreenUtil.init(this);
        setContentView(R.layout.welnevan_image_multiimageselector_activity_main);

        mSelectPath = new ArrayList<String>();

        findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addImg();
            }
        });

        gridView = (GridView) findViewById(R.id.image_grid);

        adapter = (ShowImageAdapter) new ShowImageAdapter(this).setList(selectedImage);
        gridView.setAdapter(adapter);

        // Runs on every global layout, not only the first, and is never removed, so columnWidth
        // follows later size changes.
        gridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout() {
                int width = gridView.getWidth();
                int height = gridView.getHeight();
                int desireSize = getResources().getDimensionPixelOffset(R.dimen.image_size);
                int numCount = width / desireSize;
                int columnSpace = getResources().getDimensionPixelOffset(R.dimen.space_size);
                // 宽度不足一列时不计算
                if (numCount > 0) {
                    // Splits the width left after the gaps between columns. For example, width
                    // 1000, image_size 300 and space_size 10 give numCount 3 and (1000 - 20) / 3 =
                    // 326.
                    columnWidth = (width - columnSpace * (numCount - 1)) / numCount;
                }
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int ps, long l) {
                // A position equal to the path count is treated as the add-image slot; any other
                // position only shows a toast.
                if (ps == mSelectPath.size()) {
                    // 这里配置成 ---点击最后一张图片后自动 添加图片
                    addImg();
                } else {
                    Toast.makeText(getApplicationContext(), "ps = " + ps, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void addImg() {
    }

    private static final int REQUEST_IMAGE = 2;
    /**
     * Static so remove can edit it without an activity instance; each picker result replaces the
     * whole list.
     */
    private static ArrayList<String> mSelectPath;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK && data != null) {
            mSelectPath = data.getStringArrayListExtra("select_result");

            if (data != null) {
                selectedImage.clear();
                // Each path becomes a checked ImageBean whose ID is its index in the returned
                // list, replacing the previous selection.
                for (int i = 0; i < mSelectPath.size(); i++) {
                    ImageBean imageBean = new ImageBean();
                    imageBean.setID(i);
                    imageBean.setImageUri(mSelectPath.get(i));
                    imageBean.setIsChecked(true);
                    selectedImage.add(imageBean);
                }

                adapter.setList(selectedImage).notifyDataSetChanged();
            }
        }
    }

    /**
     * Removes by value: it looks up the path at position, then removes the first equal string. It
     * throws IndexOutOfBoundsException for a bad position and leaves selectedImage and the adapter
     * unchanged.
     */
    public static void remove(int position) {
        mSelectPath.remove(mSelectPath.get(position));
    }
}
