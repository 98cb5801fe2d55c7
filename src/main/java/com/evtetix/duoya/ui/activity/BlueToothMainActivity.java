/*
 * Lists the Bluetooth speakers that the shared IBluzDevice connector finds, and connects the one
 * tapped. devices holds each device once, in the order found. showDevices rebuilds the adapter's
 * strings from it, so a row's position equals its index in devices. The discovery listener is
 * installed in initComm and removed in onDestroy; between those two calls, discovery start and
 * finish drive the status line.
 */
package com.evtetix.duoya.ui.activity;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actions.ibluz.factory.IBluzDevice;
import com.evtetix.duoya.MainActivity;
import com.evtetix.duoya.R;
import com.evtetix.duoya.ui.activity.base.BaseActivity;
import com.evtetix.lib.util.HToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 * Finds the speakers nearby and connects the chosen one through the home screen's connector, whose
 * connection listener then sets up MainActivity.mBluzManager.
 */
public class BlueToothMainActivity extends BaseActivity {
    @ViewInject(R.id.bt_status_tv)
    private TextView bt_status_tv;
    @ViewInject(R.id.listView)
    private ListView listView;

    private IBluzDevice connector;
    /**
     * Row index in the list equals index here, which is how a tap finds its device.
     */
    private final ArrayList<BluetoothDevice> devices = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    private final IBluzDevice.OnDiscoveryListener discoveryListener = new IBluzDevice.OnDiscoveryListener() {
        @Override
        public void onConnectionStateChanged(BluetoothDevice device, int state) {
            // A connection change only moves the "已连接" mark, so the rows are just redrawn.
            showDevices();
        }

        @Override
        public void onDiscoveryStarted() {
            bt_status_tv.setText("正在搜索设备...");
        }

        @Override
        public void onDiscoveryFinished() {
            // When the search ends with nothing found, the status line tells the user to tap it to
            // search again.
            bt_status_tv.setText(devices.isEmpty() ? "没有找到设备，点击此处重新搜索" : "点击设备进行连接");
        }

        @Override
        public void onFound(BluetoothDevice device) {
            // BluetoothDevice equality compares addresses, so a device reported again during a
            // scan is not added twice.
            if (!devices.contains(device)) {
                devices.add(device);
                showDevices();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_blue_tooth_main, R.mipmap.back_btn);
        ViewUtils.inject(this);
        initComm();
    }

    @Override
    public void initComm() {
        title_center_tv.setText("蓝牙设备");
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BluetoothDevice device = devices.get(position);
                // Tapping the device that is already connected does nothing.
                if (!device.equals(connector.getConnectedDevice())) {
                    HToastUtil.showShort("正在连接...");
                    connector.connect(device);
                }
            }
        });

        // Without the home screen's connector there is nothing to search with, so the screen
        // closes; onDestroy checks for null for this case.
        connector = MainActivity.getBluzDevice();
        if (connector == null) {
            finish();
            return;
        }
        connector.setOnDiscoveryListener(discoveryListener);
        // The connected device is listed first, so it shows even if the search does not report it.
        BluetoothDevice connected = connector.getConnectedDevice();
        if (connected != null) {
            devices.add(connected);
        }
        showDevices();
        connector.startDiscovery();
    }

    private void showDevices() {
        BluetoothDevice connected = connector.getConnectedDevice();
        adapter.clear();
        for (BluetoothDevice device : devices) {
            String name = device.getName();
            // For example, a connected "Speaker" gives "Speaker\n" plus its address plus "  已连接";
            // a device with no name shows its address only.
            adapter.add((name == null ? "" : name + "\n") + device.getAddress() + (device.equals(connected) ? "  已连接" : ""));
        }
    }

    /**
     * Searches again.
     */
    @Override
    public void titleRightEvent(View view) {
        // Cancelling first restarts a search that may still be running.
        connector.cancelDiscovery();
        connector.startDiscovery();
    }

    @Override
    protected void onDestroy() {
        if (connector != null) {
            connector.cancelDiscovery();
            // The listener is cleared so that the connector's callbacks no longer reach this
            // destroyed screen.
            connector.setOnDiscoveryListener(null);
        }
        super.onDestroy();
    }
}
