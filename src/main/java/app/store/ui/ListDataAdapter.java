/*
 * One ListView adapter serving three sources, picked by the constructor: the device list of a
 * DeleteDeviceDialog, the items of a CopiesPopupWindow, or an internal Vector. The mode field
 * selects the branch in every method, and source and helper hold objects whose types depend on it:
 * a date formatter, a LayoutInflater, or a started LooperThread. Counts and items are read live
 * from the source on each call, so the rows follow the dialog's or popup's current data on the
 * next layout pass.
 */
package app.store.ui;

import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.zalnetor.ActionClickListener;

import com.ralrelix.domain.Device;
import com.ralrelix.domain.TextTriplet;
import com.ralrelix.vo.DeviceVO;

import filebrowser.LooperThread;
import filebrowser.MessageHandler;

import util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import tw.com.jaltetix.r00.storeassetract.R;

public final class ListDataAdapter extends BaseAdapter {
    /**
     * Cast back to the type matching mode before each use; a wrong mode and type pair fails with
     * ClassCastException.
     */
    public final Object source;
    public final Object helper;

    public ListDataAdapter(DeleteDeviceDialog deleteDeviceDialog) {
        this.mode = 0;
        this.source = deleteDeviceDialog;
        // Formats device join times as year/month/day and 24-hour time in the device's default
        // time zone.
        this.helper = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    }

    public ListDataAdapter(CopiesPopupWindow copiesPopupWindow, Context context) {
        this.mode = 1;
        this.source = copiesPopupWindow;
        this.helper = LayoutInflater.from(context);
    }

    // 0: devices of a DeleteDeviceDialog, 1: entries of a CopiesPopupWindow, 2: a Vector
    public final int mode;

    public ListDataAdapter() {
        this.mode = 2;
        this.source = new Vector();
        new MessageHandler(Looper.getMainLooper(), 0);
        LooperThread looperThread = new LooperThread(0);
        looperThread.handler = null;
        looperThread.started = false;
        looperThread.waiting = false;
        this.helper = looperThread;
        ((LooperThread) this.helper).start();
    }

    @Override
    public final int getCount() {
        // A missing device list or item list counts as empty, so the ListView shows no rows
        // instead of failing.
        switch (this.mode) {
            case 0:
                DeviceVO deviceVO = ((DeleteDeviceDialog) this.source).deviceData;
                if (deviceVO != null) {
                    return deviceVO.getDevices().size();
                }
                return 0;
            case 1:
                ArrayList<TextTriplet> arrayList = ((CopiesPopupWindow) this.source).items;
                if (arrayList != null) {
                    return arrayList.size();
                }
                return 0;
            default:
                return ((Vector) this.source).size();
        }
    }

    @Override
    public final Object getItem(int i) {
        switch (this.mode) {
            case 0:
                // Returns null when the data is gone; positions past the list size throw
                // IndexOutOfBoundsException from the list.
                DeviceVO deviceVO = ((DeleteDeviceDialog) this.source).deviceData;
                if (deviceVO != null) {
                    return deviceVO.getDevices().get(i);
                }
                return null;
            case 1:
                ArrayList<TextTriplet> arrayList = ((CopiesPopupWindow) this.source).items;
                if (arrayList != null) {
                    return arrayList.get(i);
                }
                return null;
            default:
                return ((Vector) this.source).get(i);
        }
    }

    @Override
    public final long getItemId(int i) {
        // Only device rows get their position as id; the other modes report 0 for every row.
        switch (this.mode) {
            case 0:
                return i;
            case 1:
            default:
                return 0L;
        }
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        switch (this.mode) {
            case 0:
                DeviceItemViews deviceItemViews;
                View inflate;
                // With no view to reuse, the row is inflated once and its views cached in a
                // DeviceItemViews set as the tag; recycled rows read that tag back.
                if (view == null) {
                    deviceItemViews = new DeviceItemViews();
                    inflate = View.inflate(((DeleteDeviceDialog) this.source).getActivity(), R.layout.delete_device_item, null);
                    deviceItemViews.nameView = inflate.findViewById(R.id.deviceNameTV);
                    deviceItemViews.joinTimeView = inflate.findViewById(R.id.deviceJoinTimeTV);
                    deviceItemViews.removeButton = inflate.findViewById(R.id.removeDeviceIB);
                    inflate.setTag(deviceItemViews);
                } else {
                    inflate = view;
                    deviceItemViews = (DeviceItemViews) view.getTag();
                }
                Device device = (Device) getItem(i);
                deviceItemViews.nameView.setText(device.getName());
                // join_time is a string of seconds, parsed and multiplied by 1000 for Date's
                // milliseconds; for example "90" becomes 90000 ms. A non-numeric value throws
                // NumberFormatException.
                deviceItemViews.joinTimeView.setText(((SimpleDateFormat) this.helper).format(new Date(Long.valueOf(device.getJoin_time()).longValue() * 1000)));
                // The listener is replaced on every bind so a recycled row acts on the device it
                // now shows, not the one it held before.
                deviceItemViews.removeButton.setOnClickListener(new ActionClickListener(this, device, 1));
                return inflate;
            case 1:
                CopyItemViews copyItemViews;
                View view2;
                if (view == null) {
                    CopyItemViews copyItemViews2 = new CopyItemViews();
                    view2 = ((LayoutInflater) this.helper).inflate(R.layout.region_item_layout, null);
                    copyItemViews2.rowLayout = view2.findViewById(R.id.item);
                    copyItemViews2.titleView = view2.findViewById(R.id.regionTV);
                    copyItemViews2.coverView = view2.findViewById(R.id.regionBtn);
                    view2.setTag(copyItemViews2);
                    copyItemViews = copyItemViews2;
                } else {
                    view2 = view;
                    copyItemViews = (CopyItemViews) view.getTag();
                }
                // Each row's click listener gets its current position, so recycled rows report the
                // right index.
                copyItemViews.rowLayout.setOnClickListener(new CopyChoiceListener(this, i));
                CopiesPopupWindow copiesPopupWindow = (CopiesPopupWindow) this.source;
                TextTriplet textTriplet = null;
                ArrayList<TextTriplet> arrayList = copiesPopupWindow.items;
                if (arrayList != null) {
                    textTriplet = arrayList.get(i);
                }
                // Only the row at selectedIndex shows the selected marker; with selectedIndex 2,
                // row 2 gets the on drawable and every other row the transparent one.
                if (textTriplet != null) {
                    copyItemViews.titleView.setText((CharSequence) textTriplet.second);
                    copyItemViews.coverView.setImageResource(i == copiesPopupWindow.selectedIndex ? R.drawable.ll_region_item_select_on : R.drawable.transparent);
                }
                return view2;
            default:
                Object obj = ((Vector) this.source).get(i);
                StringUtils.fail(obj);
                throw null;
        }
    }
}
