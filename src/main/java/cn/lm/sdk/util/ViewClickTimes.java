/*
 * Turns a view's clicks into a multi-click trigger: the callback fires only when the last times
 * clicks all fall within timeBetween milliseconds of uptime.
 */
package cn.lm.sdk.util;

import android.os.SystemClock;
import android.view.View;

import java.util.Arrays;

public class ViewClickTimes {
    public static void setClickTimes(View view, final int times, final long timeBetween, final ViewClickListene viewClickListene) {
        // Holds the newest times click timestamps, oldest first; times must be at least 1.
        final long[] mHits = new long[times];
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shifts left to drop the oldest timestamp and records the new click last. With
                // times 5 and timeBetween 1000, a fifth click within one second of the first fires
                // the callback. The zeros written by fill make the next trigger need a full new
                // run of clicks.
                System.arraycopy(mHits, 1, mHits, 0, times - 1);
                mHits[times - 1] = SystemClock.uptimeMillis();
                if (mHits[times - 1] - mHits[0] <= timeBetween) {
                    Logger.d(timeBetween + "毫秒内点击" + times + "次");
                    Arrays.fill(mHits, 0);//重新初始化数组
                    if (viewClickListene != null)
                        viewClickListene.setOnClickListener();
                }
            }
        });
    }

    public interface ViewClickListene {
        void setOnClickListener();
    }
}
