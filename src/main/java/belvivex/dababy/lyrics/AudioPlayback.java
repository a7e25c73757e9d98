/*
 * The four states travel in broadcasts as their name() strings.
 */
package belvivex.dababy.lyrics;

/**
 * Audio playback, as its state broadcasts name it.
 */
public class AudioPlayback {
    public enum PlaybackState {
        Preparing, Playing, Paused, Stopped
    }
}
