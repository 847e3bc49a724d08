package interfaces;

/**
 * Told when a CustomVideoView starts or pauses playing.
 */
public interface IVideoViewCallbacks {
    void OnPlay();

    void OnPause();
}
