package views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

import interfaces.IVideoViewCallbacks;

/**
 * VideoView that tells a listener when playing starts or pauses, whether from code or from its
 * MediaController (which also goes through start and pause).
 */
public class CustomVideoView extends VideoView {

    private IVideoViewCallbacks callbacks;

    public CustomVideoView(Context context) {
        super(context);
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnVideoViewCallbacks(IVideoViewCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void start() {
        super.start();
        if (callbacks != null)
            callbacks.OnPlay();
    }

    @Override
    public void pause() {
        super.pause();
        if (callbacks != null)
            callbacks.OnPause();
    }
}
