/*
 * Drives press-and-hold voice recording from a view's touch events. Pressing starts the shared
 * RecordManager and a RecordPopWindow, sliding up more than 80 pixels switches the popup to its
 * discard state, and lifting then cancels or stops to match that state. The RecordManager
 * callbacks update the popup and forward results to an optional RecordListener. timeLen carries
 * the recording length from onTimeChange to onRecordFinish.
 */
package com.dratetix.gaixuntong.im.voice;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.dratetix.gaixuntong.im.view.RecordPopWindow;

public class RecordController implements View.OnTouchListener, RecordManager.RecordStateListener
{

    private Context mContext;
    private RecordPopWindow mRecordPopWindow;
    private RecordManager mRecordManager;
    private RecordListener mRecordListener;
    private int timeLen;
    public RecordController(Context context)
    {
        mContext = context;
        mRecordPopWindow = new RecordPopWindow(mContext);
        mRecordManager = RecordManager.getInstance();
        mRecordManager.setVoiceVolumeListener(this);
    }

    /**
     * True only when more than 100 ms have passed since the last release; because mLastTouchUpTime
     * starts at construction time, presses in the first 100 ms also fail.
     */
    private boolean canVoice()
    {
        long current = System.currentTimeMillis();
        return current - mLastTouchUpTime > 100;
    }

    public void setRecordListener(RecordListener recordListener)
    {
        this.mRecordListener = recordListener;
    }

    private final int UP_MOVE_CHECK_NUM = 80;
    private long mLastTouchUpTime = System.currentTimeMillis();
    private int mLastY = 0;
    /**
     * True when the finger is more than 80 pixels above the down point: down at 500 and now at 410
     * gives 90, so true.
     */
    private boolean upMove(int y)
    {
        return (mLastY - y > UP_MOVE_CHECK_NUM);
    }
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            mLastY = (int) event.getY();
            // Swallows presses that come too soon after the last release or while a recording is
            // running.
            if (!canVoice() || mRecordManager.isRunning())
            {
                return true;
            }

            if (mRecordListener != null)
            {
                mRecordListener.recordStart();
            }

            mRecordPopWindow.startRecord();
            mRecordManager.startRecord();
            // Re-dispatches this same event to v, changed to ACTION_MOVE, so the move branch runs
            // at once.
            event.setAction(MotionEvent.ACTION_MOVE);
            v.dispatchTouchEvent(event);
        }
        else if (event.getAction() == MotionEvent.ACTION_MOVE)
        {
            if (!mRecordManager.isRunning())
            {
                return false;
            }

            if (!mRecordPopWindow.isRubishVoiceImgShow())
            {
                if (upMove((int) event.getY()))
                {
                    mRecordPopWindow.setRubishTip();
                }

                return true;
            }

            // Moving back within 80 pixels restores the recording display; a difference of exactly
            // 80 neither enters nor leaves the discard state.
            if (mLastY - event.getY() < UP_MOVE_CHECK_NUM)
            {
                mRecordPopWindow.startRecord();
            }
            return true;
        }
        else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
        {
            mLastY = 0;
            if (!mRecordManager.isRunning())
            {
                return false;
            }
            if (mRecordPopWindow.isRubishVoiceImgShow())
            {
                mRecordManager.cancel();
            }
            else
            {
                mRecordManager.stopRecord();
            }

            // canVoice debounces against this stamp, which is set only when a running recording
            // ends.
            mLastTouchUpTime = System.currentTimeMillis();
        }

        return false;
    }

    @Override
    public void onRecordStartLoading()
    {
        mRecordPopWindow.show();
    }

    @Override
    public void onRecordStart()
    {

    }

    @Override
    public void onRecordFinish(String voicePath)
    {
        android.util.Log.d("roamer", "onRecordFinish");
        mRecordPopWindow.dismiss();
        if (mRecordListener != null)
        {
            // timeLen is the last value set by onTimeChange, capped at 59000.
            mRecordListener.recordSuccess(voicePath,timeLen);
        }
    }

    @Override
    public void onRecordCancel()
    {
        mRecordPopWindow.dismiss();

        if (mRecordListener != null)
        {
            mRecordListener.recordCancel();
        }
    }

    @Override
    public void onRecordVoiceChange(int volume)
    {
        double percent = 0;
        // Volumes of 500 or less are ignored; above that, the percent is volume/10000 capped at
        // 1.0, so 2500 gives 0.25 and 15000 gives 1.0.
        if (volume > 500)
        {
            percent = volume / 10000.0;

            if (percent > 1.0)
            {
                percent = 1.0;
            }
        }

        if (percent > 0)
        {
            mRecordPopWindow.setVoicePercent(percent);
        }
    }

    @Override
    public void onTimeChange(int milliseconds)
    {
        // Splits the time into whole seconds and tenths: 12345 ms gives s=12 and ms=3.
        int s = milliseconds / 1000;
        int ms = milliseconds % 1000 / 100;

        mRecordPopWindow.setVoiceSecond(s, ms);
        // Past 59 s the length is clamped to 59000 and the recording is stopped.
        if(milliseconds > 59*1000){
            timeLen = 59 * 1000;
            mRecordManager.stopRecord();
        }else {
            timeLen = milliseconds;
        }
    }

    @Override
    public void onRecordError()
    {
        mRecordPopWindow.dismiss();
        Toast.makeText(mContext, "录音出错啦！", Toast.LENGTH_SHORT).show();
        if (mRecordListener != null)
        {
            mRecordListener.recordCancel();
        }
    }

    /**
     * A too-short take only dismisses the popup and shows a toast; unlike onRecordError, it does
     * not notify the RecordListener.
     */
    @Override
    public void onTooShoot()
    {
        mRecordPopWindow.dismiss();
        Toast.makeText(mContext, "录音时间太短啦！", Toast.LENGTH_SHORT).show();
    }

    /**
     * Aborts from outside the touch flow by hiding the popup and cancelling the manager.
     */
    public void cancel()
    {
        if (mRecordPopWindow != null)
        {
            mRecordPopWindow.dismiss();
        }

        if (mRecordManager != null)
        {
            mRecordManager.cancel();
        }
    }
}
