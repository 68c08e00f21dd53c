/*
 * A Button whose click first asks the listener to validate the input. Only on valid input does it
 * disable itself, start a 60 s CountDownTimer that ticks every second, and then ask the listener
 * to send the code. Each tick writes the seconds left through the fyos_count_down format. When the
 * timer ends, or when the caller calls reset, the button is enabled again and gets its send label
 * back.
 */
package com.melretec.ossdk.agent.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.melretec.ossdk.agent.util.ResUtil;

/**
 * The send-code button: after a send it stays disabled for 60 seconds, showing the seconds
 * left.
 */
public class SendAgainButton extends Button {
    private CountDownTimer timer;

    public SendAgainButton(Context context) {
        super(context);
    }

    public SendAgainButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCountDownListener(final CountDownListener listener) {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!listener.checkInput()) {
                    listener.onInputInvalid();
                    return;
                }
                setEnabled(false);
                // Started before onSendCode so that a refused send can call reset and cancel it.
                // The first tick comes at the start and shows 60; after 10 s it shows 50.
                timer = new CountDownTimer(60000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        setText(getContext().getString(ResUtil.getStringId("fyos_count_down"),
                                (int) (millisUntilFinished / 1000)));
                    }

                    @Override
                    public void onFinish() {
                        reset();
                        listener.onCountDownEnd();
                    }
                }.start();
                listener.onSendCode();
            }
        });
    }

    /**
     * Stops the count-down and makes the button ready to send again.
     */
    public void reset() {
        // timer is null before the first send, so reset is safe to call at any point.
        if (timer != null) {
            timer.cancel();
        }
        setEnabled(true);
        // The string resource id is passed straight to setText(int).
        setText(ResUtil.getStringId("fyos_send_code"));
    }

    public interface CountDownListener {
        void onCountDownEnd();

        void onSendCode();

        boolean checkInput();

        void onInputInvalid();
    }
}
