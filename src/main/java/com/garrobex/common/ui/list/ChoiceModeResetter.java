/*
 * Replays a synthetic press on a list row: it touches the row's centre with choice mode switched
 * off, then cancels the touch 700 ms later and restores the saved choice mode. A small state
 * machine decides what reset has to undo: whether it creates the tasks, drops a pending touch, or
 * runs the restore at once.
 */
package com.garrobex.common.ui.list;

import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.garrobex.widget.listview.BBListView;

public class ChoiceModeResetter implements Resettable {

    private BBListView listView;
    private TouchItemTask touchTask;
    private RestoreTask restoreTask;
    private ResetState state = ResetState.UNINITIALIZED;
    private LinearLayoutManager layoutManager;

    public ChoiceModeResetter(BBListView listView,
                              LinearLayoutManager layoutManager) {
        this.listView = listView;
        this.layoutManager = layoutManager;
    }

    /**
     * Builds a one-point MotionEvent at the given coordinates, sends it through the list's normal
     * touch dispatch, then recycles it.
     */
    private void dispatchTouch(int x, int y, int action) {

        long eventTime = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(eventTime, eventTime, action, x, y, 0);
        listView.dispatchTouchEvent(event);
        event.recycle();
    }

    private class TouchItemTask implements Runnable {

        int position;

        @Override
        public void run() {

            // If the row at position has no laid-out view, nothing is dispatched and the state
            // stays unchanged.
            View item = layoutManager.findViewByPosition(position);
            if (item != null) {

                // Example: with a list width of 1080 and a row top of 200 and height of 120, the
                // touch lands at (540, 260).
                int touchX = listView.getMeasuredWidth() / 2;
                int touchY = item.getTop() + (item.getMeasuredHeight() / 2);

                // The choice mode is saved before being turned off, so RestoreTask can put it back
                // after the press.
                int savedChoiceMode = listView.getChoiceMode();
                listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
                dispatchTouch(touchX, touchY, MotionEvent.ACTION_DOWN);
                restoreTask.saveState(touchX, touchY, savedChoiceMode);
                Handler handler = getHandler();
                // The cancel and restore are posted on the list's handler 700 ms after the press.
                handler.postDelayed(restoreTask, 700);
                state = ResetState.IN_PROGRESS;
            }
        }
    }

    /**
     * Remembers where the press landed, so the cancel event hits the same point as the down event.
     */
    private class RestoreTask implements Runnable {

        int touchX;
        int touchY;
        int savedChoiceMode;

        void saveState(int x, int y, int choiceMode) {
            touchX = x;
            touchY = y;
            savedChoiceMode = choiceMode;
        }

        @Override
        public void run() {

            dispatchTouch(touchX, touchY, MotionEvent.ACTION_CANCEL);
            listView.setChoiceMode(savedChoiceMode);
            state = ResetState.IDLE;
        }
    }

    private Handler getHandler() {

        return listView.getHandler();
    }

    @Override
    public void reset() {

        // UNINITIALIZED creates the tasks, SCHEDULED drops a pending touch, and IN_PROGRESS runs
        // the restore at once instead of waiting. Every path ends in IDLE.
        Handler handler = getHandler();
        switch (state) {

            case UNINITIALIZED:
                touchTask = new TouchItemTask();
                restoreTask = new RestoreTask();
                break;
            case SCHEDULED:
                handler.removeCallbacks(touchTask);
                break;
            case IN_PROGRESS:
                handler.removeCallbacks(restoreTask);
                restoreTask.run();
                break;
        }

        state = ResetState.IDLE;
    }

    private enum ResetState {

        UNINITIALIZED, IDLE, SCHEDULED, IN_PROGRESS
    }
}
